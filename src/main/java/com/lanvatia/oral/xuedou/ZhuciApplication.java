/*
 * Keeps process-wide state on the Application object: an oral login flag, a user id and the
 * competition id list. All of it is reachable through the static instance that onCreate sets.
 */
package com.lanvatia.oral.xuedou;

import android.app.Application;

/**
 * 应用类：保存当前实例以及登录、用户、竞赛ID等全局状态。
 */
public class ZhuciApplication extends Application {
	private static ZhuciApplication instance;

	private boolean mOralLogined;
	private String mUserId;
	// OralMatchAdapter 拼接的竞赛ID列表，例如 "3,7"
	private String mCompititionIds;

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this runs; the platform runs it before any activity is
		// created.
		instance = this;
	}

	public static ZhuciApplication getInstance() {
		return instance;
	}

	public void setOralLogined(boolean logined) {
		mOralLogined = logined;
	}

	public void setUserId(String userId) {
		mUserId = userId;
	}

	public String getCompititionIds() {
		return mCompititionIds;
	}

	public void setCompititionIds(String ids) {
		mCompititionIds = ids;
	}
}
