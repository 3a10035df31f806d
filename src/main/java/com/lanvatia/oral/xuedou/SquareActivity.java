/*
 * Lists the square's topics together with the current user's praise and favourite marks. onCreate
 * only wires the back and help buttons. The download runs in onResume on a worker thread, using
 * the stored user id, or an empty id when no account is stored. The reply reaches mHandler on the
 * main thread, which parses the rows and the two id sets and installs a fresh SquareAdapter.
 */
package com.lanvatia.oral.xuedou;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.lanvatia.oral.xuedou.data.SquareAdapter;
import com.lanvatia.oral.xuedou.data.UserInfo;
import com.lanvatia.oral.xuedou.helper.HttpUtil;
import com.lanvatia.oral.xuedou.helper.JSONUtil;
import com.lanvatia.oral.xuedou.helper.NoTitleActivity;
import com.lanvatia.oral.xuedou.helper.Util;

/**
 * 话题广场：列出话题及当前用户的赞和收藏标记；计数、切换和登录由 SquareAdapter 处理。
 */
public class SquareActivity extends NoTitleActivity {

	private final int DOWNLOAD_TOPICS_OK = 0;

	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.square);
		mListView = (ListView) findViewById(R.id.square_list);
		findViewById(R.id.square_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.square_help_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SquareActivity.this, HelpCreateTopicActivity.class));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 每次回到前台都重新下载，在广场上登录后赞和收藏标记随之更新
		UserInfo user = Util.getUserInfo(this);
		// Without an account the request is still made, with an empty user_id.
		final String userId = user != null ? user.getUserId() : "";
		new Thread(new Runnable() {
			@Override
			public void run() {
				String reply = HttpUtil.sendGetRequest(
						"https://app.example/api/Topics/getTopicList?user_id=" + userId);
				// The raw reply is posted so that all parsing happens on the main thread.
				mHandler.obtainMessage(DOWNLOAD_TOPICS_OK, reply).sendToTarget();
			}
		}).start();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_TOPICS_OK:
				String reply = (String) msg.obj;
				// A new adapter is built on every resume, so any state held by the previous
				// adapter is dropped.
				mListView.setAdapter(new SquareAdapter(SquareActivity.this, mListView,
						JSONUtil.parseTopicList(reply),
						JSONUtil.parseIdSet(reply, "favouriteIds"),
						JSONUtil.parseIdSet(reply, "praiseIds")));
				break;
			}
		}
	};
}
