/*
 * Base activity that removes the window title bar; requestWindowFeature only works before content
 * is set, so subclasses must call super.onCreate before setContentView.
 */
package com.lanvatia.oral.xuedou.helper;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * 无标题栏的 Activity 基类。
 */
public class NoTitleActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
}
