/*
 * Shows one oral exam question (a word, a sentence or a paragraph), records the learner reading it
 * through the speech engine held statically by OralMatchListActivity, replays the recording, and
 * shows and broadcasts a score. Construction inflates the layout, registers the item for
 * engine-init callbacks and enables or disables recording from the engine's current status.
 * loadData fills in mType, mScheduledScore and mEvaluateStr, which recordvoice then uses to build
 * the request JSON passed to startRecord. Engine callbacks drive the record progress ring and the
 * result, and the two button setters share the DISABLED/IDLE/RUNNING codes to keep the controls in
 * step.
 */
package com.lanvatia.oral.xuedou.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanvatia.common.AiUtil;
import com.lanvatia.core.AiSpeechEngine;
import com.lanvatia.core.listeners.AiSpeechEngineListener;
import com.lanvatia.oral.xuedou.OralMatchListActivity;
import com.lanvatia.oral.xuedou.R;
import com.lanvatia.oral.xuedou.data.OralExamQuestion;
import com.lanvatia.oral.xuedou.data.UserInfo;
import com.lanvatia.oral.xuedou.helper.IEngineInitListener;
import com.lanvatia.oral.xuedou.helper.Util;
import com.lanvatia.oral.xuedou.imageloader.UserIconImageLoader;

import java.math.BigDecimal;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class OralEvaluteItem extends FrameLayout implements IEngineInitListener{
	private final String TAG = "OralEvaluteItem";
	
	/**
	 * coreType values sent in the request, picked by mType: 1 is word, 2 is sentence, 3 is
	 * paragraph.
	 */
	private final String CORE_TYPE_WORD = "en.word.score";
	private final String CORE_TYPE_SENTENCE = "en.sent.score";
	private final String CORE_TYPE_PRAGRAPH = "en.pred.exam";
	/**
	 * Message code that returns the replay button to idle once playback has stopped.
	 */
	private final int UPDATE_PROGRESS = 1;
	private ScrollView mContentScrollView;
	private LinearLayout mContentLinearLayout;
	private AutoFitTextView mEvaluateContent;
	private CircleProgressBar mRecordProgress;
	private CircleProgressBar mReplayRecord;
	private MediaPlayer mRecordPlayer;
	private LinearLayout mOralEvaluatePanel;
	private String mEvaluateStr;
	private TextView mCategoryScore;
	private TextView mOralScore;
	private int mType;
	/**
	 * Question points earned from the last accepted result; stays 0 until a score arrives.
	 */
	private int mConvertScore;
	/**
	 * Full points of the question, set by loadData and used to scale the engine's 0-100 overall
	 * score.
	 */
	private int mScheduledScore;
	/**
	 * Position of this item, sent as the Position extra of the score broadcast.
	 */
	private int mIndex;
	private Context context;
	private UserIconImageLoader mUserIconImageLoader;
	private UserInfo mUserInfo;

	private boolean isCanceled = false;
	/**
	 * Created with no Looper argument, so it uses the constructing thread's Looper and messages
	 * run on that thread.
	 */
	private Handler mHandler = new Handler(){
		@Override  
		public void handleMessage(Message msg) {
			switch (msg.what) {  
			case UPDATE_PROGRESS:
				setReplayButtonStatus(BUTTON_STATUS_IDLE);
				break;  
			}
		}
	};

	/**
	 * All three constructors do the same steps; setupView must come before initEngineStatus, which
	 * reads mRecordProgress.
	 */
	public OralEvaluteItem(Context context, int index) {
		super(context);
		this.context = context;
		mUserIconImageLoader = new UserIconImageLoader(context);
		mUserInfo = Util.getUserInfo(context);
		mIndex = index;
		setupView();
		initEngineStatus();
	}
	
	public OralEvaluteItem(Context context, AttributeSet attrs, int index) {
		super(context, attrs);
		this.context = context;
		mUserIconImageLoader = new UserIconImageLoader(context);
		mUserInfo = Util.getUserInfo(context);
		mIndex = index;
		setupView();
		initEngineStatus();
	}

	public OralEvaluteItem(Context context, AttributeSet attrs, int defStyle, int index) {
		super(context, attrs, defStyle);
		this.context = context;
		mUserIconImageLoader = new UserIconImageLoader(context);
		mUserInfo = Util.getUserInfo(context);
		mIndex = index;
		setupView();
		initEngineStatus();
	}

	private void setupView() {
		// Needs OralMatchListActivity.instance to be set already; registers this item to receive
		// engineInitSuccess/engineInitError.
		OralMatchListActivity.instance.setListener(this);
		setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Inflated with no parent, so addView below applies FrameLayout's default params to the
		// root view.
		View view = inflater.inflate(R.layout.oral_evalute_item, null);
		
		FrameLayout mOralEvaluateFrameLayout = (FrameLayout) view.findViewById(R.id.mOralEvaluateFrameLayout);
		// Both containers consume every touch they receive, so those events stop here and go no
		// further up.
		mOralEvaluateFrameLayout.setOnTouchListener(mNoMoveTouchListener);
		mOralEvaluatePanel = (LinearLayout) view.findViewById(R.id.mOralEvaluatePanel);
		mOralEvaluatePanel.setOnTouchListener(mNoMoveTouchListener);
		mContentScrollView = (ScrollView) view.findViewById(R.id.mContentScrollView);
		mCategoryScore = (TextView) view.findViewById(R.id.mCategoryScore);
		mEvaluateContent = (AutoFitTextView) view.findViewById(R.id.mEvaluateContent);
		mOralScore =  (TextView) view.findViewById(R.id.oral_valute_score_tv);
		mRecordProgress = (CircleProgressBar) view.findViewById(R.id.oral_record_voice_progressbar);
		mRecordProgress.setOnClickListener(mEvaluateOnClickListener);
		mReplayRecord = (CircleProgressBar) view.findViewById(R.id.oral_play_record_progressbar);
		// Replay stays off until a recording has produced something to play.
		mReplayRecord.setEnabled(false);
		mReplayRecord.setOnClickListener(mEvaluateOnClickListener);
		Typeface tf = Typeface.createFromAsset(context.getAssets(),  
				"fonts/EngLishFont.ttf");
		mEvaluateContent.setTypeface(tf);
		
		addView(view);
	}
	
	/**
	 * 判断引擎初始化状态，初始化成功时设置监听
	 * engine 状态： 
	 * -2 = 启动
	 * -1 = 空闲
	 *  0 = 完成/初始化成功
	 *  1 = 初始化失败
	 */
	private void initEngineStatus(){
		// Status codes follow the comment above; any other value leaves the record button as it
		// is.
		int status = OralMatchListActivity.getEngineStatus();
		Log.i(TAG, "engine status = "+status);
		if(status == -2 || status == -1){
			mRecordProgress.setEnabled(false);
			Log.i(TAG, "initializing,status = "+status);
		}else if(status == 0){
			mRecordProgress.setEnabled(true);
			// The listener is attached here only if the engine is already ready; otherwise
			// engineInitSuccess attaches it later.
			OralMatchListActivity.engine.setAiSpeechEngineListener(engineListener);
			Log.i(TAG, "initialized,status = "+status);
		}else if(status == 1){
			mRecordProgress.setEnabled(false);
			Log.e(TAG, "initEngineStatus() error,status = "+status);
		}
		
	}
	
	public void onResumeExecute() {
		resetStatus();
	}

	/**
	 * Null data is ignored. A type outside 1-3 leaves mType, the category label and the text size
	 * unchanged, but the content text is still replaced.
	 */
	public void loadData(OralExamQuestion data) {
		if (null != data) {
			int type_resId = 0;
			float textSize = 0;
			switch (data.getType()) {
			case 1:
				mType=1;
				type_resId = R.string.oral_word_category_score;
				textSize = context.getResources().getDimension(R.dimen.oral_word_font_size);
				mEvaluateContent.setGravity(Gravity.CENTER);
				mEvaluateContent.setMaxLines(1);
				mEvaluateContent.setAutoFit(true);
				mContentScrollView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
				break;
			case 2:
				mType=2;
				type_resId = R.string.oral_sentence_category_score;
				textSize = context.getResources().getDimension(R.dimen.oral_sentence_font_size);
				mEvaluateContent.setGravity(Gravity.CENTER);
				mEvaluateContent.setSingleLine(false);
				mEvaluateContent.setAutoFit(false);
				mContentScrollView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
				break;
			case 3:
				mType=3;
				type_resId = R.string.oral_pragraph_category_score;
				textSize = context.getResources().getDimension(R.dimen.oral_paragraph_font_size);
				mEvaluateContent.setGravity(Gravity.TOP);
				mEvaluateContent.setSingleLine(false);
				mEvaluateContent.setAutoFit(false);
				mContentScrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
				break;
			}
			
			if(type_resId > 0){
				mScheduledScore = data.getScheduledScore();
				// The category label format is given the question's points as its argument.
				mCategoryScore.setText(context.getString(type_resId, mScheduledScore));
			}
			
			if(textSize > 0){
				mEvaluateContent.setTextSize(textSize);
			}
			
			mEvaluateStr = data.getContent();
			mEvaluateContent.setText(mEvaluateStr);
			
		}
	}
	
	public int getConvertedScore(){
		return mConvertScore;
	}
	
	public void reloadData(OralExamQuestion data) {
		loadData(data);
	}

	public boolean isCanceled() {
		return isCanceled;
	}

	/**
	 * The flag only mutes the start and finish sounds in recordvoice and onFinishRecording.
	 */
	public void setCanceled(boolean isCanceled) {
		this.isCanceled = isCanceled;
		boolean isBusy = false;
		if (OralMatchListActivity.engine != null) {
			if (OralMatchListActivity.engine.isRecording() || OralMatchListActivity.engine.isReplaying()) {
				isBusy = true;
			} else {
				isBusy = false;
			}
		}
	}
	
	/**
	 * Id returned by the latest startRecord; responses carrying any other id are ignored.
	 */
	private String lastRecordId;

	/**
	 * Acts as a toggle: while recording it stops the engine and idles both buttons; otherwise it
	 * resets state and starts a new recording.
	 */
	private void recordvoice() {
		Log.i("Process", "enter recordvoice()------");
		if (null == OralMatchListActivity.engine) {
			return;
		}
		
		boolean isRecording = OralMatchListActivity.engine.isRecording();

		if (isRecording) {
			setRecordButtonStatus(BUTTON_STATUS_IDLE);
			setReplayButtonStatus(BUTTON_STATUS_IDLE);
			OralMatchListActivity.engine.stop();
		} else {
			Log.i("Process", "recordvoice()$resetStatus()------");
			resetStatus();
			setRecordButtonStatus(BUTTON_STATUS_RUNNING);
			// 设置监听
			OralMatchListActivity.engine
					.setAiSpeechEngineListener(engineListener);

			// Recording length grows with the reference text: 5 words give 2 + 0.6 * 5 = 5.0.
			recordDuration = 2 + (0.6f * (AiUtil.getWordCount(mEvaluateStr)));
			Log.i("RecordDuration", "recordvoice() ,duration = "
					+ recordDuration);

			// record cfg: coretype, refText ...
			JSONObject requestParams = new JSONObject();
			try {
				JSONObject refTextObj = new JSONObject();
				// Words and sentences send the text as a plain refText; paragraphs wrap it in an
				// object with a fixed qid and lm and add a precision value.
				if (mType == 1) {
					requestParams.put("coreType", CORE_TYPE_WORD);
					requestParams.put("refText", mEvaluateStr);

				} else if (mType == 2) {
					requestParams.put("coreType", CORE_TYPE_SENTENCE);
					requestParams.put("refText", mEvaluateStr);
				} else if (mType == 3) {
					requestParams.put("coreType", CORE_TYPE_PRAGRAPH);

					refTextObj.put("qid", "PAPER-000001-QT-000001");
					refTextObj.put("lm",
							mEvaluateStr);
					requestParams.put("refText", refTextObj);

					requestParams.put("precision", 0.5);
				}

				// rank 100 is sent for every type, so overall comes back on a 0-100 scale and
				// scales cleanly by mScheduledScore.
				requestParams.put("rank", 100);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			String cachePath = context.getCacheDir().getAbsolutePath();

			// The cache directory is passed to Util.delelteFiles and is then the directory
			// startRecord writes into.
			Util.delelteFiles(cachePath);

			// record customized parameters

			JSONObject recordObj = new JSONObject();
			try {
				// user id
				JSONObject appObj = new JSONObject();
				// The engine's device id is used as the user id.
				appObj.put("userId",
						AiSpeechEngine.getDeviceId(context.getApplicationContext()));
				recordObj.put("app", appObj);

				// audio

				JSONObject audioObj = new JSONObject();
				// Audio is requested as 16 kHz mono WAV with 2-byte samples.
				audioObj.put("audioType", "wav");
				audioObj.put("sampleRate", 16000);
				audioObj.put("channel", 1);
				audioObj.put("sampleBytes", 2);

				recordObj.put("audio", audioObj);

				// request

				recordObj.put("request", requestParams);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (!isCanceled) {
				Util.recordStartSound(context);
			}

			Log.i(TAG, "record cfg = " + recordObj.toString());

			// The true flag and recordDuration are passed straight to the engine together with the
			// JSON config.
			lastRecordId = OralMatchListActivity.engine.startRecord(cachePath, true,
					recordDuration, recordObj);

			// A null id means recording did not start, so the UI goes back to its reset state.
			if (null == lastRecordId) {
				resetStatus();
			}
		}
	}

	private Handler handler = new Handler();

	private OnTouchListener mNoMoveTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
	};

	private OnClickListener mEvaluateOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.oral_record_voice_progressbar:
				// Recording starts only if the engine reports itself initialized; otherwise a
				// toast is shown, which needs context to be an Activity.
				if(OralMatchListActivity.engine.isInitialized()){
					recordvoice();
				}else {
					Util.toastMessage((Activity) context,context.getResources().getString(R.string.init_engine_failed));
				}
				break;
			case R.id.oral_play_record_progressbar:
				replayRecord();
				break;
			}
		}
	};

	/**
	 * Replay progress step, reset to 0 each time playback starts.
	 */
	private int current = 0;
	
	private void replayRecord() {
		if (null != OralMatchListActivity.engine) {
			// The engine's player is cached so mSimulateProgress can poll its state and duration.
			mRecordPlayer = OralMatchListActivity.engine.getMediaPlayer();
			boolean isReplaying = OralMatchListActivity.engine.isReplaying();
			if (isReplaying) {
				setReplayButtonStatus(BUTTON_STATUS_IDLE);
				OralMatchListActivity.engine.stopReplay();
				mHandler.removeCallbacks(mSimulateProgress);
			} else {
				setReplayButtonStatus(BUTTON_STATUS_RUNNING);

				OralMatchListActivity.engine.startReplay();
				
				current = 0;

				// The first progress tick runs 10 ms after playback starts.
				mHandler.postDelayed(mSimulateProgress, 10);
			}
		}
	}

    /**
     * While the player is playing, each tick advances the ring by one and runs again after
     * duration/100 ms. A 4050 ms clip gives 40 ms, since the integer division happens before ceil.
     * When playback stops it sends UPDATE_PROGRESS; with no player nothing is rescheduled.
     */
    Runnable mSimulateProgress = new Runnable() {
		public void run() {
			if (mRecordPlayer != null) {
				if (mRecordPlayer.isPlaying()) {
					int duration = mRecordPlayer.getDuration();
					
					long delay = (long)Math.ceil(duration/100);

					mReplayRecord.setMainProgress(++current);
					
					mHandler.postDelayed(mSimulateProgress, delay);
				}else{
					mHandler.sendEmptyMessage(UPDATE_PROGRESS);  
				}
			}
		}
	};
	
	/**
	 * Set by recordvoice and used by onRecording as the denominator for progress.
	 */
	private float recordDuration;

	/**
	 * 录音结束，送分，刷新UI
	 * @param scores
	 * @param questionPosition
	 */
	private void recordRealScores(int scores, int questionPosition) {
		// The converted score and item position go out as a broadcast for receivers of this
		// action.
		Intent it = new Intent();
		it.putExtra("Position", questionPosition);
		it.putExtra("Score", scores);
		it.setAction("com.lanvatia.zhuci.ORALCONVERTEDSCORES");
		context.sendBroadcast(it);
	}

	private AiSpeechEngineListener engineListener = new AiSpeechEngineListener() {

		@Override
		public void onRecording(AiSpeechEngine engine, float passedTime) {
			Log.i(TAG, "passedTime=" + passedTime + ",recordDuration ="
					+ recordDuration);
			// Elapsed time becomes a percentage of the planned length: 2.5 of 5.0 gives 50.
			int now = Math.round(100f * passedTime / recordDuration);

			mRecordProgress.setMainProgress(now);
		}

		/**
		 * 当最后一次录音完成输出json结果
		 */
		@Override
		public void onReceiveResponseJson(AiSpeechEngine engine, final String pid, String json) {
			Log.d(TAG, "onReceiveResponseJson: " + json);
			
			// Only the response for the most recent startRecord is shown; stale or unrelated
			// responses are dropped.
			if(pid.equals(lastRecordId)) {
				Log.d(TAG, "show score result");
				try {
					JSONObject dict = new JSONObject(json);
					// An error response resets the item and is only logged; no score is set or
					// broadcast.
					if (dict.has("errId")) {
						resetStatus();
						int errId = dict.getInt("errId");
						String error = dict.getString("error");
						String errMsg = String.format(Locale.CHINA,
								"[%d]: %s", errId, error);
						Log.e(TAG, "evaluate score error:" + errMsg);
					} else {
						JSONObject result = dict.getJSONObject("result");

						int overall = result.getInt("overall");
						Log.i(TAG, "overall =" + overall);
						// The overall score is scaled to the question's points and rounded half
						// up. For example, 5 points with an overall of 90 gives 4.5, so 5.
						BigDecimal b = new BigDecimal(mScheduledScore * overall / 100.0);
						mConvertScore = b.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
						setReplayButtonStatus(BUTTON_STATUS_IDLE);
						setScoreStatus(mConvertScore);
						recordRealScores(mConvertScore, mIndex);
					}
					Log.i("Process", "onReceiveResponseJson(),录音结束。。。。。 ");
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}

		/**
		 * 录音结束调用，初始化按钮状态，重置当前进度条值
		 * 
		 * @param engine
		 * @param reason
		 */
		@Override
		public void onFinishRecording(AiSpeechEngine engine, int reason) {
			// The finish sound is muted under the same flag as the start sound.
			if (!isCanceled) {
				Util.recordFinishSound(context);
			}

			// Only reasons 0 and 1 return both buttons to idle; other reasons leave them as they
			// are.
			if (reason == 0 || reason == 1) {
				setRecordButtonStatus(BUTTON_STATUS_IDLE);
				setReplayButtonStatus(BUTTON_STATUS_IDLE);
			}
		}

		/*
		 * 播放完毕，初始化按钮状态
		 */
		@Override
		public void onFinishReplaying(AiSpeechEngine engine, int reason) {
			// Only reason 0 idles the replay button; progress polling also idles it through
			// UPDATE_PROGRESS.
			if (reason == 0) {
				setReplayButtonStatus(BUTTON_STATUS_IDLE);
			}
		}
	};

	/**
	 * State codes shared by setRecordButtonStatus and setReplayButtonStatus.
	 */
	private int BUTTON_STATUS_DISABLED = -1;
	private int BUTTON_STATUS_IDLE = 0;
	private int BUTTON_STATUS_RUNNING = 1;

	/*
	 * 重置引擎，初始化按钮状态并隐藏分数
	 */
	public void resetStatus() {
		if (null != OralMatchListActivity.engine) {
			OralMatchListActivity.engine.reset();
		}
		setRecordButtonStatus(BUTTON_STATUS_IDLE);
		setReplayButtonStatus(BUTTON_STATUS_DISABLED);
		setScoreStatus(-1);
	}
	
	@Override
	public void engineInitSuccess() {
		Log.i(TAG, "engineInitSuccess--------------->");
		// The button update is posted 50 ms later through a Handler bound to the constructing
		// thread, so it runs there even if the callback arrives on another thread.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				setRecordButtonStatus(BUTTON_STATUS_IDLE);
			}
		}, 50);

		// 设置监听
		OralMatchListActivity.engine.setAiSpeechEngineListener(engineListener);

		// Caches the engine's player here as well, because replayRecord refreshes it only when
		// replay is used.
		mRecordPlayer = OralMatchListActivity.engine.getMediaPlayer();
	}

	@Override
	public void engineInitError() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				setRecordButtonStatus(BUTTON_STATUS_DISABLED);
			}
		}, 50);
	}
	
	/**
	 * 设置录音进度条的状态，enable 和 data
	 * @param status
	 */
	private void setRecordButtonStatus(int status) {
		Log.i(TAG, "------------------>status----->" + status);
		if (status == BUTTON_STATUS_DISABLED) {
			mRecordProgress.setEnabled(false);
			mRecordProgress.setBackgroundResource(R.drawable.ic_bg_record);
		} else if (status == BUTTON_STATUS_IDLE) {
			mRecordProgress.setEnabled(true);
			mRecordProgress.setBackgroundResource(R.drawable.ic_bg_record);
			mRecordProgress.setMainProgress(0);

		} else if (status == BUTTON_STATUS_RUNNING) {
			mRecordProgress.setEnabled(true);

			mRecordProgress.setMainProgress(0);
			mRecordProgress.setBackgroundResource(R.drawable.ic_bg_record_light);

			mReplayRecord.setClickable(false);
			mReplayRecord.setEnabled(false);
			mOralScore.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * 解码图片并设为录音按钮背景
	 * @param resId 图片
	 */
	@SuppressLint("NewApi")
	private void setRecordButtonBg(int resId) {
		TypedValue value = new TypedValue();
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inTargetDensity = value.density;
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), resId, opts);
		mRecordProgress.setBackground(new BitmapDrawable(getResources(), bmp)); 
	}

	/**
	 * IDLE and RUNNING both leave replay clickable so a second tap can stop playback; RUNNING only
	 * swaps in the playing icon. Both reset the progress ring.
	 */
	private void setReplayButtonStatus(int status) {

		if (status == BUTTON_STATUS_DISABLED) {
			mReplayRecord.setClickable(false);
			mReplayRecord.setEnabled(false);
			mReplayRecord
					.setBackgroundResource(R.drawable.ic_play_record_again);

		} else if (status == BUTTON_STATUS_IDLE) {
			mReplayRecord.setClickable(true);
			mReplayRecord.setEnabled(true);

			mReplayRecord
					.setBackgroundResource(R.drawable.ic_play_record_again);
			mReplayRecord.setMainProgress(0);

		} else if (status == BUTTON_STATUS_RUNNING) {
			mReplayRecord.setClickable(true);
			mReplayRecord.setEnabled(true);

			mReplayRecord.setBackgroundResource(R.drawable.ic_voice_playing);
			mReplayRecord.setMainProgress(0);

		}

	}

	/**
	 * Any negative score (resetStatus passes -1) hides the score view; zero and above are shown as
	 * plain numbers.
	 */
	private void setScoreStatus(int score) {
		if (score < 0) {
			mOralScore.setVisibility(View.INVISIBLE);
		} else {
			mOralScore.setVisibility(View.VISIBLE);
			mOralScore.setText(score + "");
		}
	}

}
