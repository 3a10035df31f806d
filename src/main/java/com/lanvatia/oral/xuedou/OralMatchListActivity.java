/*
 * Lists competitions and prepares the speech evaluation engine, which other screens reach through
 * the static engine and instance fields. onCreate publishes this activity, registers a receiver
 * for registration broadcasts, then starts two worker threads. One creates and initialises the
 * engine; the other downloads and parses the competition list. Both report to mHandler on the main
 * thread, which records the engine status and notifies any IEngineInitListener, or installs the
 * OralMatchAdapter or shows a toast. The receiver forwards joined-status updates to that adapter.
 */
package com.lanvatia.oral.xuedou;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanvatia.core.AiSpeechEngine;
import com.lanvatia.oral.xuedou.data.CompetitionInfo;
import com.lanvatia.oral.xuedou.data.OralMatchAdapter;
import com.lanvatia.oral.xuedou.helper.HttpUtil;
import com.lanvatia.oral.xuedou.helper.IEngineInitListener;
import com.lanvatia.oral.xuedou.helper.JSONUtil;
import com.lanvatia.oral.xuedou.helper.NoTitleActivity;
import com.lanvatia.oral.xuedou.helper.SerializableIntegerMap;
import com.lanvatia.oral.xuedou.helper.Util;

import java.util.List;

/**
 * 竞赛列表。同时创建并初始化口语测评引擎，供 OralEvaluteItem 使用。
 */
public class OralMatchListActivity extends NoTitleActivity {
	/**
	 * Set in onCreate, so it refers to the most recently created instance.
	 */
	public static OralMatchListActivity instance;
	public static AiSpeechEngine engine;
	// -2 启动, -1 空闲, 0 初始化成功, 1 初始化失败
	private static int mEngineStatus = -1;

	private ListView mListView;
	private OralMatchAdapter mAdapter;
	/**
	 * Optional; callbacks are skipped while it is null, so a listener set after initialisation
	 * finished learns the outcome only from getEngineStatus.
	 */
	private IEngineInitListener mListener;
	private RegisteredReceiver mReceiver;

	private final int ENGINE_INIT_OK = 0;
	private final int ENGINE_INIT_FAILED = 1;
	private final int DOWNLOAD_LIST_OK = 2;
	private final int DOWNLOAD_LIST_FAILED = 3;

	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ENGINE_INIT_OK:
				// The status is set before the callback so a listener that queries getEngineStatus
				// sees the final value.
				mEngineStatus = 0;
				if (mListener != null) {
					mListener.engineInitSuccess();
				}
				break;
			case ENGINE_INIT_FAILED:
				mEngineStatus = 1;
				if (mListener != null) {
					mListener.engineInitError();
				}
				break;
			case DOWNLOAD_LIST_OK:
				mAdapter = new OralMatchAdapter(OralMatchListActivity.this, mListView,
						(List<CompetitionInfo>) msg.obj);
				mListView.setAdapter(mAdapter);
				break;
			case DOWNLOAD_LIST_FAILED:
				Util.showToast(OralMatchListActivity.this, R.string.match_list_failed);
				break;
			}
		}
	};

	public static int getEngineStatus() {
		return mEngineStatus;
	}

	public void setListener(IEngineInitListener listener) {
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.oral_match_list);
		ImageView mBackBtn = (ImageView) findViewById(R.id.mBackBtn);
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mListView = (ListView) findViewById(R.id.mMatchListView);

		mReceiver = new RegisteredReceiver();
		registerReceiver(mReceiver, new IntentFilter("com.lanvatia.zhuci.REGISTERED"),
				"com.lanvatia.zhuci.permission.BROADCAST", null);

		initEngineThread();
		downloadListThread();
	}

	private void initEngineThread() {
		// -2 marks initialisation in progress until the handler replaces it with 0 or 1.
		mEngineStatus = -2;
		// The engine is built on the main thread with the application context because it is held
		// in a static field. Only init() runs on the worker.
		engine = new AiSpeechEngine(getApplicationContext());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// init() blocks on the worker thread, and its boolean result picks the message.
				mHandler.sendEmptyMessage(engine.init() ? ENGINE_INIT_OK : ENGINE_INIT_FAILED);
			}
		}).start();
	}

	private void downloadListThread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = HttpUtil
						.sendGetRequest("https://app.example/api/Competition/getCompetitionList");
				// A null list means the request or the parse failed.
				List<CompetitionInfo> list = JSONUtil.parseCompetitionList(result);
				if (list != null) {
					mHandler.obtainMessage(DOWNLOAD_LIST_OK, list).sendToTarget();
				} else {
					mHandler.sendEmptyMessage(DOWNLOAD_LIST_FAILED);
				}
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	/**
	 * 登录后的参赛状态（StatusItems）或报名成功（CompetitionId）转交给列表
	 */
	private class RegisteredReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Both extras may arrive in one broadcast; each is applied independently.
			if (intent.hasExtra("StatusItems")) {
				SerializableIntegerMap map = (SerializableIntegerMap) intent
						.getSerializableExtra("StatusItems");
				mAdapter.setmJoinedStatus(map.getMap());
			}
			if (intent.hasExtra("CompetitionId")) {
				mAdapter.setJoinedStatus(intent.getIntExtra("CompetitionId", 0));
			}
		}
	}
}
