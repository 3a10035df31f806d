/*
 * Callback pair through which speech engine setup reports whether it succeeded or failed.
 */
package com.lanvatia.oral.xuedou.helper;

/**
 * 语音引擎初始化结果的回调。
 */
public interface IEngineInitListener {
	void engineInitSuccess();

	void engineInitError();
}
