/*
 * One page of a hot-word pager, which shows a word, its phonetic, meaning and example from a JSON
 * object in an inflated layout. setData fills the texts and scrolls to the top, and recycle clears
 * them.
 */
package com.lanvatia.oral.xuedou.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanvatia.oral.xuedou.R;

import org.json.JSONObject;

/**
 * 热词翻页中的一页：词、音标、释义和例句，内容过长时可上下滚动。
 */
public class HotWordViewItem extends FrameLayout {

	private ScrollView mScrollView;
	private TextView mWord;
	private TextView mPhonetic;
	private TextView mMeaning;
	private TextView mExample;

	public HotWordViewItem(Context context) {
		super(context);
		// Inflating with this as root attaches the layout as a child, so the finds below search
		// it.
		LayoutInflater.from(context).inflate(R.layout.hot_word_item, this);
		mScrollView = (ScrollView) findViewById(R.id.hot_word_scroll);
		mWord = (TextView) findViewById(R.id.hot_word_word);
		mPhonetic = (TextView) findViewById(R.id.hot_word_phonetic);
		mMeaning = (TextView) findViewById(R.id.hot_word_meaning);
		mExample = (TextView) findViewById(R.id.hot_word_example);
	}

	/**
	 * Missing fields show as empty text, because optString gives the empty string.
	 */
	public void setData(JSONObject obj) {
		mWord.setText(obj.optString("word"));
		mPhonetic.setText(obj.optString("phonetic"));
		mMeaning.setText(obj.optString("meaning"));
		mExample.setText(obj.optString("example"));
		resetStatus();
	}

	/** 回到 setData 之后的样子：滚回顶部 */
	public void resetStatus() {
		mScrollView.scrollTo(0, 0);
	}

	/** 翻到本页时调用 */
	public void onResumeExecute() {
		// It does the same as resetStatus, so a page visited again starts at the top.
		resetStatus();
	}

	/** 移出翻页后放下内容 */
	public void recycle() {
		// null text shows as empty.
		mWord.setText(null);
		mPhonetic.setText(null);
		mMeaning.setText(null);
		mExample.setText(null);
	}
}
