/*
 * Shows the signed-in user's favourite topics. onCreate wires the back button, reads the stored
 * account and, only when one exists, fetches the favourite list on a worker thread. The raw reply
 * goes to mHandler on the main thread, which parses it into topic rows plus the favourite and
 * praise id sets and builds a FavouriteAdapter from them.
 */
package com.lanvatia.oral.xuedou;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.lanvatia.oral.xuedou.data.FavouriteAdapter;
import com.lanvatia.oral.xuedou.data.UserInfo;
import com.lanvatia.oral.xuedou.helper.HttpUtil;
import com.lanvatia.oral.xuedou.helper.JSONUtil;
import com.lanvatia.oral.xuedou.helper.NoTitleActivity;
import com.lanvatia.oral.xuedou.helper.Util;

/**
 * 我的收藏：当前用户收藏的话题；未登录时列表为空。
 */
public class FavouriteActivity extends NoTitleActivity {

	private final int DOWNLOAD_FAVOURITES_OK = 0;

	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favourite);
		mListView = (ListView) findViewById(R.id.favourite_list);
		findViewById(R.id.favourite_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// A null account returns before any request is made, so the list never gets an adapter.
		final UserInfo user = Util.getUserInfo(this);
		if (user == null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				String reply = HttpUtil.sendGetRequest(
						"https://app.example/api/UserTopicRelations/getFavoriteList?user_id="
								+ user.getUserId());
				// Only the network call runs on the worker; the reply, which may be null, is
				// posted as-is so parsing and adapter work happen on the main thread.
				mHandler.obtainMessage(DOWNLOAD_FAVOURITES_OK, reply).sendToTarget();
			}
		}).start();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_FAVOURITES_OK:
				String reply = (String) msg.obj;
				// The same reply string is parsed three times: once for the rows and once for each
				// id set FavouriteAdapter receives.
				mListView.setAdapter(new FavouriteAdapter(FavouriteActivity.this, mListView,
						JSONUtil.parseFavouriteList(reply),
						JSONUtil.parseIdSet(reply, "favouriteIds"),
						JSONUtil.parseIdSet(reply, "praiseIds")));
				break;
			}
		}
	};
}
