/*
 * Shows the same hot words twice, as a looping ViewPager and as a plain list, and keeps both on
 * one selected word through the static mSelectedPos. The word array is downloaded and parsed on a
 * worker thread, then handed to mHandler, which calls showHotWords on the main thread. A list tap
 * sets the position and turns the pager to the nearest page for that word. A pager swipe reduces
 * the page number modulo the word count back to a list position.
 */
package com.lanvatia.oral.xuedou;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanvatia.oral.xuedou.data.HotWordAdapter;
import com.lanvatia.oral.xuedou.data.SearchWordListAdapter;
import com.lanvatia.oral.xuedou.helper.HttpUtil;
import com.lanvatia.oral.xuedou.helper.JSONUtil;
import com.lanvatia.oral.xuedou.helper.NoTitleActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * 热词：上方翻页显示每个词，下方列出同样的词；选中的词在两处保持一致。
 */
public class HotWordsActivity extends NoTitleActivity {

	/** 当前选中的词（列表行号，也是 JSON 数组下标），SearchWordListAdapter 据此高亮 */
	public static int mSelectedPos;

	private final int DOWNLOAD_HOT_WORDS_OK = 0;

	private ViewPager mViewPager;
	private ListView mListView;
	private HotWordAdapter mPagerAdapter;
	private SearchWordListAdapter mWordAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hot_words);
		// Reset on every create because the field is static and would otherwise keep the previous
		// screen's selection.
		mSelectedPos = 0;
		mViewPager = (ViewPager) findViewById(R.id.hot_words_pager);
		mListView = (ListView) findViewById(R.id.hot_words_list);
		findViewById(R.id.hot_words_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				String reply = HttpUtil.sendGetRequest("https://app.example/api/HotWords/getHotWords");
				mHandler.obtainMessage(DOWNLOAD_HOT_WORDS_OK, JSONUtil.parseHotWords(reply)).sendToTarget();
			}
		}).start();
	}

	private void showHotWords(JSONArray arr) {
		// Each word becomes a one-entry map under the key "word", the row shape
		// SearchWordListAdapter receives.
		List<HashMap<String, String>> words = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < arr.length(); i++) {
			HashMap<String, String> word = new HashMap<String, String>();
			word.put("word", arr.optJSONObject(i).optString("word"));
			words.add(word);
		}
		mWordAdapter = new SearchWordListAdapter(this, words);
		mListView.setAdapter(mWordAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The shared selection is set before the refresh so the adapter highlights the
				// tapped row.
				mSelectedPos = position;
				mWordAdapter.notifyDataSetChanged();
				turnPagerTo(position);
			}
		});

		mPagerAdapter = new HotWordAdapter(this, arr);
		mViewPager.setAdapter(mPagerAdapter);
		// 第 0、1 页已建好，此后的销毁请求照常处理
		mPagerAdapter.setIniteFlag(true);
		// 从远离 0、显示第一个词的页开始，每个词最近的页都是真实的页
		mViewPager.setCurrentItem(1000 * mPagerAdapter.getTotalNumber(), false);
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Pages repeat the words cyclically, so page 5003 with 5 words selects word 3.
				mSelectedPos = position % mPagerAdapter.getTotalNumber();
				mWordAdapter.notifyDataSetChanged();
				mPagerAdapter.useCurrentItem(position);
			}
		});
	}

	/**
	 * 翻到显示第 index 个词、离当前页最近的位置。
	 */
	private void turnPagerTo(int index) {
		// current - current % length is the first page of the current cycle, and adding index
		// gives that word in this cycle. The checks then move one cycle back or forward when that
		// is more than half a cycle closer. With 5 words at page 5004 choosing word 0: target 5000
		// is 4 behind, more than 2, so it becomes 5005, one page ahead.
		int length = mPagerAdapter.getTotalNumber();
		int current = mViewPager.getCurrentItem();
		int target = current - current % length + index;
		if (target - current > length / 2) {
			target -= length;
		} else if (current - target > length / 2) {
			target += length;
		}
		mViewPager.setCurrentItem(target, false);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_HOT_WORDS_OK:
				// A null array is ignored, leaving both views without adapters.
				if (msg.obj != null) {
					showHotWords((JSONArray) msg.obj);
				}
				break;
			}
		}
	};
}
