/*
 * Menu screen whose four buttons each start one other screen, bound through openOnClick.
 */
package com.lanvatia.oral.xuedou;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanvatia.oral.xuedou.helper.NoTitleActivity;

/**
 * 启动页：四个按钮分别打开比赛列表、话题广场、我的收藏和热词。
 */
public class MainActivity extends NoTitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		openOnClick(R.id.main_match_btn, OralMatchListActivity.class);
		openOnClick(R.id.main_square_btn, SquareActivity.class);
		openOnClick(R.id.main_favourite_btn, FavouriteActivity.class);
		openOnClick(R.id.main_hot_words_btn, HotWordsActivity.class);
	}

	/**
	 * screen is final so the anonymous listener can capture it. Each click sends an explicit
	 * Intent for that class from this activity.
	 */
	private void openOnClick(int buttonId, final Class<?> screen) {
		findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, screen));
			}
		});
	}
}
