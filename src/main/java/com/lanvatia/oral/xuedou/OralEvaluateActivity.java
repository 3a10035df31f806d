/*
 * Runs an oral exam for one competition. onCreate reads the competition id and limit from the
 * intent, registers a receiver for per-page scores and downloads the questions on a worker thread.
 * The worker stores the parsed pages in mPages and signals mHandler: on success the question
 * adapter is installed and page 0 labelled, on failure a toast is shown and the screen closes.
 * Score broadcasts fill mScores by page. The next button advances the pager, or on the last page
 * sums the scores and opens ExamScoreActivity.
 */
package com.lanvatia.oral.xuedou;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvatia.oral.xuedou.data.OralExamQuestion;
import com.lanvatia.oral.xuedou.data.OralExamQuestionAdapter;
import com.lanvatia.oral.xuedou.helper.HttpUtil;
import com.lanvatia.oral.xuedou.helper.JSONUtil;
import com.lanvatia.oral.xuedou.helper.NoTitleActivity;
import com.lanvatia.oral.xuedou.helper.Util;
import com.lanvatia.oral.xuedou.widget.RestrictedSlideViewPager;

import java.util.HashMap;
import java.util.Map;

/**
 * 口语考试：逐页显示试题，收集每页得分，最后一页后进入成绩页。
 */
public class OralEvaluateActivity extends NoTitleActivity {
	private TextView mPageIndicator;
	private RestrictedSlideViewPager mViewPager;
	private Button mNextBtn;

	/**
	 * Null until the download thread assigns it, and stays null when parsing fails.
	 */
	private Map<Integer, OralExamQuestion> mPages;
	// 以页码为主键的每页得分
	private Map<Integer, Integer> mScores = new HashMap<Integer, Integer>();
	private int mCompetitionId;
	private int mLimitedNum;
	private ScoreReceiver mReceiver;

	private final int DOWNLOAD_OK = 0;
	private final int DOWNLOAD_FAILED = 1;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_OK:
				mViewPager.setAdapter(new OralExamQuestionAdapter(OralEvaluateActivity.this, mPages));
				// The first page is labelled directly here; later pages are labelled by the
				// page-change listener.
				updatePage(0);
				break;
			case DOWNLOAD_FAILED:
				Util.showToast(OralEvaluateActivity.this, R.string.download_exam_questions_failed);
				finish();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oral_evaluate);
		// Both default to 0 when the starting intent omits them, and both are passed on unchanged
		// to the score screen.
		mCompetitionId = getIntent().getIntExtra("CompetitionId", 0);
		mLimitedNum = getIntent().getIntExtra("LimitedNum", 0);

		ImageView mBackBtn = (ImageView) findViewById(R.id.mBackBtn);
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mPageIndicator = (TextView) findViewById(R.id.mPageIndicator);
		mViewPager = (RestrictedSlideViewPager) findViewById(R.id.mExamViewPager);
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updatePage(position);
			}
		});
		mNextBtn = (Button) findViewById(R.id.mNextBtn);
		mNextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nextPage();
			}
		});

		// Only senders holding the given permission can deliver to this receiver; it is
		// unregistered in onDestroy.
		mReceiver = new ScoreReceiver();
		registerReceiver(mReceiver, new IntentFilter("com.lanvatia.zhuci.ORALCONVERTEDSCORES"),
				"com.lanvatia.zhuci.permission.BROADCAST", null);

		downloadQuestionsThread();
	}

	private void downloadQuestionsThread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = HttpUtil
						.sendGetRequest("https://app.example/api/Competition/getCompetitionQuestions?competition_id="
								+ mCompetitionId);
				// Written on the worker and read on the main thread only after the message below
				// is handled.
				mPages = JSONUtil.parseExamQuestions(result);
				mHandler.sendEmptyMessage(mPages != null ? DOWNLOAD_OK : DOWNLOAD_FAILED);
			}
		}).start();
	}

	/**
	 * Position is shown 1-based: position 2 of 5 pages reads as page 3 of 5. The button reads
	 * finish only when position + 1 equals the count.
	 */
	private void updatePage(int position) {
		int count = mPages.size();
		mPageIndicator.setText(getString(R.string.match_exam_page, position + 1, count));
		mNextBtn.setText(position + 1 < count ? R.string.match_exam_next : R.string.match_exam_finish);
	}

	private void nextPage() {
		// Taps before the questions arrive, or after a failed parse, do nothing.
		if (mPages == null) {
			return;
		}
		// On the last page next equals the page count, e.g. 5 with 5 pages, which takes the finish
		// branch.
		int next = mViewPager.getCurrentItem() + 1;
		if (next < mPages.size()) {
			mViewPager.setCurrentItem(next);
		} else {
			int total = 0;
			// Pages that never reported a score add nothing, so the total covers only reported
			// pages.
			for (Integer score : mScores.values()) {
				total += score;
			}
			Intent it = new Intent();
			it.putExtra("CompetitionId", mCompetitionId);
			it.putExtra("TotalScores", total);
			it.putExtra("LimitedNum", mLimitedNum);
			it.setClass(this, ExamScoreActivity.class);
			startActivity(it);
			// Closing the exam means back from the score screen does not return to it.
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	/**
	 * OralEvaluteItem 每次得分后发送的广播：Position 页码，Score 该页得分
	 */
	private class ScoreReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing Position or Score extra counts as 0, and a page scored again overwrites
			// its earlier score.
			mScores.put(intent.getIntExtra("Position", 0), intent.getIntExtra("Score", 0));
		}
	}
}
