/*
 * Builds a compound view by inflating a layout with a share image, a score text and a
 * remaining-words text, and adding it to this layout. Each constructor saves the context and sets
 * up the child views, so updateUI can be called right after construction. updateUI shows the score
 * and, when words remain, a reminder containing that count. Clicking the share image calls
 * share().
 */
package com.lanvatia.oral.xuedou.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvatia.oral.xuedou.R;

public class TopicScore extends LinearLayout {

	private Context c;
	private TextView mTopicScore;
	private TextView mLeftWords;

	public TopicScore(Context context) {
		super(context);
		c = context;
		setupViews();
	}

	public TopicScore(Context context, AttributeSet attrs) {
		super(context, attrs);
		c = context;
		setupViews();
	}

	public TopicScore(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		c = context;
		setupViews();
	}

	private void setupViews() {
		// With a null parent, the inflated root loses its layout params, and addView then gives it
		// default LinearLayout params.
		View v = LayoutInflater.from(c).inflate(R.layout.topic_score, null);
		mTopicScoreShare = (ImageView) v.findViewById(R.id.topic_score_share);
		mTopicScoreShare.setOnClickListener(mClickListener);
		mTopicScore = (TextView) v.findViewById(R.id.topic_score_tv);
		mLeftWords = (TextView) v.findViewById(R.id.topic_left_words);
		addView(v);
	}

	private ImageView mTopicScoreShare;
	private OnClickListener mClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.topic_score_share:
				share();
				break;
			default:
				break;
			}
		}

	};

	private void share() {

	}

	// 0 score. 1 words left.
	public void updateUI(int[] scoreAndLefts) {
		// The array must hold at least two entries, or reading index 1 throws. For {85, 3} this
		// shows 85 and a two-line reminder that includes 3.
		mTopicScore.setText("" + scoreAndLefts[0]);
		// At zero or below the hint is cleared, so no earlier reminder stays.
		if (scoreAndLefts[1] > 0) {
			StringBuilder sb = new StringBuilder();
			sb.append("还有").append(scoreAndLefts[1]).append("个单词没有评测完呢").append("\n").append("赶快去完成吧");
			mLeftWords.setText(sb.toString());
		} else {
			mLeftWords.setText("");
		}
	}
}
