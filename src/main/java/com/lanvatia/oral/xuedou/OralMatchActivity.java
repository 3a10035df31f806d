/*
 * Shows one competition's page in one of two layouts: a poster, detail text and contestant strip,
 * or a personal rank card with the full ranking list when status is 1. onCreate inflates both
 * layouts up front, then starts background threads that fetch the user's contestant record, the
 * ranking list and the contestant list. Each thread stores its parsed result in a field and posts
 * a message code to mHandler, which updates the views. Later changes come from two receivers: a
 * login broadcast saves the account and queries joined status, and a registration broadcast
 * switches layouts.
 */
package com.lanvatia.oral.xuedou;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvatia.oral.xuedou.data.AuditionsRankAdapter;
import com.lanvatia.oral.xuedou.data.CompetitionInfo;
import com.lanvatia.oral.xuedou.data.ContestantList;
import com.lanvatia.oral.xuedou.data.HorizontalListViewAdapter;
import com.lanvatia.oral.xuedou.data.MemberInfo;
import com.lanvatia.oral.xuedou.data.UserInfo;
import com.lanvatia.oral.xuedou.helper.HttpUtil;
import com.lanvatia.oral.xuedou.helper.JSONUtil;
import com.lanvatia.oral.xuedou.helper.NoTitleActivity;
import com.lanvatia.oral.xuedou.helper.SerializableIntegerMap;
import com.lanvatia.oral.xuedou.helper.SerializableMap;
import com.lanvatia.oral.xuedou.helper.Util;
import com.lanvatia.oral.xuedou.imageloader.CircleImageViewLoaderUtil;
import com.lanvatia.oral.xuedou.imageloader.CustomImageLoader;
import com.lanvatia.oral.xuedou.thirdparty.ThirdPartyUtil;
import com.lanvatia.oral.xuedou.widget.CircleImageView;
import com.lanvatia.oral.xuedou.widget.HorizontalListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OralMatchActivity extends NoTitleActivity {
	private String TAG = "OralMatchActivity";
	/**
	 * Set in onCreate to the most recently created instance.
	 */
	public static OralMatchActivity instance;

	private View mNotLoginView;
	private View mLoginedView;
	private ImageView mSpokenExamImage;
	private ImageView mBackBtn;
	private TextView mAttendMembers;
	private HorizontalListView mListView;
	private TextView mDetail;
	private TextView mShowDetail;
	private Button mAttendBtn;

	private CompetitionInfo mCompetitionInfo;
	private Map<String, String> mSupplimentaryItems;
	private ZhuciApplication app;
	/**
	 * Competition id to joined status, filled by startJoinedThread from the server reply and read
	 * by jumpToOtherPage.
	 */
	private Map<Integer, Integer> mJoinedStatus;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so it listens for the activity's whole
	 * life, unlike mLoginReceiver, which follows onResume and onPause.
	 */
	private RegisterReceiver mReceiver;
	/**
	 * Same object as mCompetitionInfo, assigned in initCommonData; jumpToOtherPage reads this
	 * alias.
	 */
	private CompetitionInfo info;
	private UserInfo mUserInfo;
	private LinearLayout mLinearLayout;
	private Button mLoginBtn;
	private Button mMemberRankDetailBtn;
	private ListView mTotalRankList;
	private ImageLoader mCircleAvatarImageLoader;
	private CircleImageView mIndividualAvatar;
	private ImageView mRoyalCrown;
	private TextView mMemberName;
	private TextView mIndividualRankTxt;
	private TextView mIndividualScoreTxt;
	private TextView mCurrentTime;
	private TextView mLatestScore;
	private TextView mPromoteNumTxt;
	private TextView mPromoteNumCaution;
	private ImageView ic_back_icon;
	/**
	 * Null until the ranking list is parsed; downloadRankThread skips the ranking request once it
	 * is set.
	 */
	private Map<Integer, MemberInfo> mRankMembers;
	private ContestantList contestantList;

	private HorizontalListViewAdapter adapter;

	private CustomImageLoader mCustomImageLoader;

	private AuditionsRankAdapter mRankAdapter;

	/**
	 * Taken from the "status" extra (default 0), then overwritten by RegisterReceiver and
	 * jumpToOtherPage; 1 selects the rank layout and 0 the poster layout.
	 */
	private int status = 0;

	private MemberInfo mMemberInfo;

	/**
	 * Message codes posted from worker threads to mHandler, one OK and FAILED pair per download;
	 * they only need to be distinct from one another.
	 */
	private final int DOWNLOAD_RANK_LIST_OK = 2;
	private final int DOWNLOAD_RANK_LIST_FAILED = 3;
	private final int DOWNLOAD_CONTENSTANT_OK = 4;
	private final int DOWNLOAD_CONTENSTANT_FAILED = 5;
	private final int DOWNLOAD_CONTESTANT_LIST_OK = 6;
	private final int DOWNLOAD_CONTESTANT_LIST_FAILED = 7;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		mUserInfo = Util.getUserInfo(this);
		app = (ZhuciApplication) getApplication();
		LayoutInflater mInflater = LayoutInflater.from(this);
		mNotLoginView = mInflater.inflate(R.layout.spoken_exam_detail, null);
		mLoginedView = mInflater.inflate(R.layout.member_rank_layout, null);
		// Must run before initNotLoginView, because setNotLoginContent reads mCompetitionInfo and
		// mCustomImageLoader.
		initCommonData();
		initNotLoginView();
		initLoginedView();
		// With no saved user, or status 0, the poster layout is shown. A saved user with status 1
		// gets the rank layout.
		if (mUserInfo == null || status == 0) {
			setContentView(mNotLoginView);
		} else {
			setContentView(mLoginedView);
		}
		// Both layouts are already bound, so the handler can fill either one whichever is on
		// screen.
		downloadRankThread();
		getNotLoginedContestantsThread();
		mReceiver = new RegisterReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lanvatia.zhuci.REGISTERED");
		// Only senders holding this permission can deliver the broadcast.
		registerReceiver(mReceiver, filter, "com.lanvatia.zhuci.permission.BROADCAST", null);
	}

	private void initCommonData() {
		status = getIntent().getIntExtra("status", 0);
		mCompetitionInfo = (CompetitionInfo) getIntent().getSerializableExtra(
				"info");
		info = mCompetitionInfo;
		mCustomImageLoader = new CustomImageLoader(this);
		mCustomImageLoader.setDefaultImgId(R.drawable.ic_bg_spoken_exam);
		mCircleAvatarImageLoader = CircleImageViewLoaderUtil.initImageLoader(
				this, mCircleAvatarImageLoader, "OralMemberAvatar");
	}

	/**
	 * When offline, posts DOWNLOAD_CONTENSTANT_FAILED so the personal card shows zeros, and
	 * fetches nothing. Otherwise one worker thread fetches the user's contestant record (only if a
	 * user is saved), then the ranking list (only if not loaded yet), posting a result code after
	 * each.
	 */
	private void downloadRankThread() {
		if (!Util.isNetworkAvailable(this)) {
			mHandler.sendEmptyMessage(DOWNLOAD_CONTENSTANT_FAILED);
			return;
		}

		// Read on the calling thread and captured by the Runnable; this requires the "info" extra
		// to have supplied mCompetitionInfo.
		final int competitionId = mCompetitionInfo.getCompetitionId();
		new Thread(new Runnable() {
			@Override
			public void run() {
				/** 获取个人资料 */
				if (mUserInfo != null) {
					StringBuilder personalDetail = new StringBuilder();
					personalDetail
							.append("https://contest-api.example/api/Competition/getContestantInfo")
							.append("?accessToken=")
							.append(mUserInfo.getAccessToken())
							.append("&openId=").append(mUserInfo.getOpenId())
							.append("&competition_id=").append(competitionId);
					String details = HttpUtil.sendGetRequest(personalDetail
							.toString());
					// Parsed before the error check, so mMemberInfo is replaced even on failure;
					// the handler only uses it after DOWNLOAD_CONTENSTANT_OK.
					mMemberInfo = JSONUtil.parseMemberInfo(details);
					if (!Util.isDownloadError(details)) {
						mHandler.sendEmptyMessage(DOWNLOAD_CONTENSTANT_OK);
					} else {
						mHandler.sendEmptyMessage(DOWNLOAD_CONTENSTANT_FAILED);
					}
				}

				if (mRankMembers == null) {
					StringBuilder rankList = new StringBuilder();
					rankList.append("https://contest-api.example/api/Competition/getCompetitionRankingList")
							.append("?competition_id=").append(competitionId);
					String rankListDetail = HttpUtil.sendGetRequest(rankList
							.toString());
					mRankMembers = JSONUtil.parseRankList(rankListDetail);
					if (!Util.isDownloadError(rankListDetail)) {
						mHandler.sendEmptyMessage(DOWNLOAD_RANK_LIST_OK);
					} else {
						mHandler.sendEmptyMessage(DOWNLOAD_RANK_LIST_FAILED);
					}
				}
			}
		}).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads the stored user only when none is held, so an account saved while this activity
		// was paused is picked up by the attend button.
		if (mUserInfo == null) {
			mUserInfo = Util.getUserInfo(this);
		}
		// A new receiver each time the activity resumes, paired with the unregister in onPause.
		mLoginReceiver = new LoginReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lanvatia.zhuci.USERLOGIN");
		registerReceiver(mLoginReceiver, filter, "com.lanvatia.zhuci.permission.BROADCAST", null);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		if (mLoginReceiver != null) {
			unregisterReceiver(mLoginReceiver);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/** 使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = ThirdPartyUtil.createSocialService()
				.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

	}

	/**
	 * Builds a UserInfo from the login broadcast's extras. The user id is the account type
	 * followed by the uid, e.g. type "qq" with uid "123" gives "qq123". The account is then
	 * persisted and its joined status queried.
	 */
	private void saveUserInfo(Intent intent) {
		String accountType = intent.getStringExtra("accountType");
		String accountName = intent.getStringExtra("accountName");
		String accountLogo = intent.getStringExtra("accountLogo");
		String openId = intent.getStringExtra("uid");
		String token = intent.getStringExtra("access_token");
		ZhuciApplication.getInstance().setUserId(accountType + openId);
		UserInfo info = new UserInfo(); // 构造用户信息
		info.setType(accountType);
		info.setNickName(accountName);
		info.setLogoUrl(accountLogo);
		info.setAccessToken(token);
		info.setOpenId(openId);
		info.setUserId(accountType + openId);
		saveCurrentUserInfo(info);
		startJoinedThread(info);
	}

	/**
	 * 查询用户已参加比赛的状态，并广播通知
	 * 
	 * @param info
	 *            当前登录用户
	 */
	private void startJoinedThread(final UserInfo info) {
		// Network call on a worker thread; the query covers every competition id the application
		// returns, not just this one.
		new Thread(new Runnable() {
			@Override
			public void run() {
				StringBuilder sb = new StringBuilder();
				sb.append("https://contest-api.example/api/Competition/joinedCompetitionStatus")
						.append("?openId=").append(info.getOpenId())
						.append("&accessToken=").append(info.getAccessToken())
						.append("&competition_id=")
						.append(app.getCompititionIds());
				String result = HttpUtil.sendGetRequest(sb.toString());
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject root = new JSONObject(result);
						// A missing or null "json" member means nothing is broadcast and no page
						// is opened.
						if (!root.isNull("json")) {
							JSONObject json = root.getJSONObject("json");
							mJoinedStatus = JSONUtil
									.parseJoinedMatchesStatus(json);
							if (mJoinedStatus != null
									&& !mJoinedStatus.isEmpty()) {
								Intent it = new Intent();
								Bundle b = new Bundle();
								SerializableIntegerMap serialableMap = new SerializableIntegerMap();
								serialableMap.setMap(mJoinedStatus);
								b.putSerializable("StatusItems", serialableMap);
								it.putExtras(b);
								it.setAction("com.lanvatia.zhuci.REGISTERED");
								// RegisterReceiver in this activity receives this broadcast and
								// reads "StatusItems" to pick a layout.
								sendBroadcast(it);
								// Runs on the worker thread right after the broadcast is sent.
								jumpToOtherPage();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Reached on every path, including an empty reply or a JSON parse failure.
				setResult(RESULT_OK);
			}
		}).start();
	}

	/**
	 * Opens registration only when the joined-status map has this competition with status 0,
	 * passing its id, limit and property map.
	 */
	private void jumpToOtherPage() {
		if (mJoinedStatus.containsKey(info.getCompetitionId())) {
			status = mJoinedStatus.get(info.getCompetitionId());
			Intent it = new Intent();
			Bundle b = new Bundle();
			if (info != null && status == 0) {
				b.putInt("CompetitionId", info.getCompetitionId());
				b.putInt("LimitedNum", info.getLimitedNum());
				SerializableMap serialableMap = new SerializableMap();
				serialableMap.setMap(info.getContestantPropertyInfo());
				b.putSerializable("Items", serialableMap);
				it.putExtras(b);
				it.setClass(this, RegisterActivity.class);
				startActivity(it);
			}
		}
	}

	/**
	 * 保存用户信息
	 * 
	 * @param info
	 */
	private void saveCurrentUserInfo(UserInfo info) {
		if (info != null) {
			SharedPreferences user = getSharedPreferences(
					"currentUserInfo",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = user.edit();
			// Clearing first means no key left from an earlier account survives alongside the new
			// one.
			edit.clear();
			edit.putString("accountType", info.getType());
			edit.putString("accountName",
					info.getNickName());
			edit.putString("accountLogo",
					info.getLogoUrl());
			edit.putString("access_token",
					info.getAccessToken());
			edit.putString("uid", info.getOpenId());
			edit.putString("userId", info.getUserId());
			// commit writes synchronously; its boolean result is ignored.
			edit.commit();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration made in onCreate.
		if (mReceiver != null)
			unregisterReceiver(mReceiver);
		if (adapter != null) {
			adapter = null;
		}
		if (mSupplimentaryItems != null) {
			mSupplimentaryItems.clear();
			mSupplimentaryItems = null;
		}
		if (mCompetitionInfo != null) {
			mCompetitionInfo = null;
		}
		if (mCustomImageLoader != null) {
			mCustomImageLoader = null;
		}
		if (mRankMembers != null) {
			mRankMembers.clear();
			mRankMembers = null;
		}
		if (mRankAdapter != null) {
			mRankAdapter = null;
		}
		if (mCircleAvatarImageLoader != null) {
			mCircleAvatarImageLoader = null;
		}
	}

	private void changeToNotLoginView() {
		setContentView(mNotLoginView);
	}

	private void changeToLoginedView() {
		setContentView(mLoginedView);
	}

	private void initNotLoginView() {
		mSpokenExamImage = (ImageView) mNotLoginView
				.findViewById(R.id.mSpokenExamImage);
		mBackBtn = (ImageView) mNotLoginView.findViewById(R.id.mBackBtn);
		mBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mDetail = (TextView) mNotLoginView.findViewById(R.id.mExamDetail);
		mShowDetail = (TextView) mNotLoginView.findViewById(R.id.mShowDetail);
		mShowDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startMatchDetailActivity();
			}
		});
		mAttendMembers = (TextView) mNotLoginView
				.findViewById(R.id.mAttendedMember);

		mListView = (HorizontalListView) mNotLoginView
				.findViewById(R.id.mHorizontalListView);
		// setSpace(50) is the spacing applied between items in the horizontal contestant strip.
		mListView.setSpace(50);
		mAttendBtn = (Button) mNotLoginView.findViewById(R.id.mAttendBtn);
		mAttendBtn.setOnClickListener(mOnClickListener);
		// contestantList is still null here, because its download starts later in onCreate. The
		// count shows 0 until DOWNLOAD_CONTESTANT_LIST_OK calls this method again.
		initNotLoginMember();
		setNotLoginContent(mCompetitionInfo);
	}

	/**
	 * An empty reply and a reply flagged by Util.isDownloadError both lead to
	 * DOWNLOAD_CONTESTANT_LIST_FAILED. A list is parsed only from a non-empty reply.
	 */
	private void getNotLoginedContestantsThread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = HttpUtil
						.sendGetRequest("https://contest-api.example/api/Competition/getContestantList"
								+ "?competition_id="
								+ mCompetitionInfo.getCompetitionId());
				if (!TextUtils.isEmpty(result)) {
					contestantList = JSONUtil.parseContestantList(result);
					if (!Util.isDownloadError(result)) {
						mHandler.sendEmptyMessage(DOWNLOAD_CONTESTANT_LIST_OK);
					} else {
						mHandler.sendEmptyMessage(DOWNLOAD_CONTESTANT_LIST_FAILED);
					}
				} else {
					mHandler.sendEmptyMessage(DOWNLOAD_CONTESTANT_LIST_FAILED);
				}
			}
		}).start();
	}

	private void setNotLoginContent(CompetitionInfo info) {
		if (info != null) {
			mCustomImageLoader.setBackground(true);
			mCustomImageLoader.DisplayImage(info.getPosterUrl(),
					mSpokenExamImage);
			String detail = info.getDetail();
			if (!TextUtils.isEmpty(detail)) {
				mDetail.setText(detail);
			}
			mSupplimentaryItems = info.getContestantPropertyInfo();
			// The attend button is enabled only when competition info was supplied.
			refreshButtonState(1);
		}
	}

	/**
	 * 1 enables the button; any other value disables it.
	 */
	private void refreshButtonState(int clickable) {
		if (clickable == 1) {
			mAttendBtn.setEnabled(true);
			mAttendBtn.setClickable(true);
		} else {
			mAttendBtn.setEnabled(false);
			mAttendBtn.setClickable(false);
		}
	}

	private void initNotLoginMember() {
		// 初始化成员
		if (contestantList != null) {
			mAttendMembers.setText(String.format(
					getString(R.string.attended_members),
					contestantList.getTotal()));
			// The adapter is created on the first successful load and only notified after that, so
			// the list keeps its adapter.
			if (adapter == null) {
				adapter = new HorizontalListViewAdapter(this, contestantList);
				mListView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		} else {
			mAttendMembers.setText(String.format(
					getString(R.string.attended_members), 0));
		}
	}

	private void initLoginedView() {
		mMemberRankDetailBtn = (Button) mLoginedView
				.findViewById(R.id.mMemberRankDetailBtn);
		mMemberRankDetailBtn.setOnClickListener(mOnClickListener);
		mIndividualAvatar = (CircleImageView) mLoginedView
				.findViewById(R.id.mIndividualAvatar);
		mRoyalCrown = (ImageView) mLoginedView.findViewById(R.id.mRoyalCrown);
		ic_back_icon = (ImageView) mLoginedView.findViewById(R.id.ic_back_icon);
		ic_back_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mMemberName = (TextView) mLoginedView.findViewById(R.id.mMemberName);
		mPromoteNumTxt = (TextView) mLoginedView
				.findViewById(R.id.mPromoteNumTxt);
		mIndividualRankTxt = (TextView) mLoginedView
				.findViewById(R.id.mIndividualRankTxt);
		mIndividualScoreTxt = (TextView) mLoginedView
				.findViewById(R.id.mIndividualScoreTxt);
		mCurrentTime = (TextView) mLoginedView.findViewById(R.id.mCurrentTime);
		mLatestScore = (TextView) mLoginedView.findViewById(R.id.mLatestScore);
		mPromoteNumCaution = (TextView) mLoginedView
				.findViewById(R.id.mPromoteNumCaution);
		mLinearLayout = (LinearLayout) mLoginedView
				.findViewById(R.id.mFragmentList);
		mTotalRankList = (ListView) mLinearLayout
				.findViewById(R.id.mTotalRankList);
		mLoginBtn = (Button) mLinearLayout.findViewById(R.id.mLoginBtn);
		mLoginBtn.setOnClickListener(mOnClickListener);
	}

	/**
	 * A null record shows the nickname of the saved user, if any, with zero rank and scores. A
	 * record fills in name, avatar, rank, best and latest score, and the promotion notice. Both
	 * paths stamp the current time.
	 */
	private void updateCurrentMemberInfo(MemberInfo info) {
		if (info == null) {
			if (mUserInfo != null) {
				mMemberName.setText(mUserInfo.getNickName());
			}
			mIndividualRankTxt.setText(getString(R.string.individual_rank, 0));
			mIndividualScoreTxt.setText(getString(
					R.string.individual_scores, 0));
			mLatestScore.setText(getString(
					R.string.individual_latest_score, 0));
			updateTime();
		} else {
			if (!TextUtils.isEmpty(info.getName())) {
				mMemberName.setText(info.getName());
			}
			String url = info.getIconUrl();
			if (!TextUtils.isEmpty(url)) {
				mCircleAvatarImageLoader.displayImage(url, mIndividualAvatar);
			}
			int rank = info.getCurrentRank();
			int limited = 0;
			if (mCompetitionInfo != null)
				limited = mCompetitionInfo.getLimitedNum();
			mPromoteNumCaution.setText(getString(R.string.oral_promote_caution,
					limited));
			// The crown shows only for a rank from 1 to the limit. With a limit of 10, rank 3
			// shows it, while rank 0 or 11 hides it. With no competition info the limit is 0, so
			// it never shows.
			if (rank > 0 && rank <= limited) {
				mRoyalCrown.setVisibility(View.VISIBLE);
				mPromoteNumTxt.setVisibility(View.VISIBLE);
				mPromoteNumTxt.setText(getString(
						R.string.oral_promote_numbers, limited));
			} else {
				mRoyalCrown.setVisibility(View.GONE);
				mPromoteNumTxt.setVisibility(View.GONE);
			}
			mIndividualRankTxt.setText(getString(R.string.individual_rank, rank));
			mIndividualScoreTxt.setText(getString(
					R.string.individual_scores, info.getTopRecord()));
			mLatestScore.setText(getString(
					R.string.individual_latest_score, info.getScores()));
			updateTime();
		}
	}

	private void updateTime() {
		mCurrentTime.setText(Util.getCurrentFormatTime());
	}

	/**
	 * Runs on the thread that created the activity, so the worker threads' results reach the views
	 * only through these codes.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_RANK_LIST_OK:
				// The first successful load binds the adapter to mRankMembers; a later success
				// only notifies it.
				if (mRankAdapter == null) {
					mRankAdapter = new AuditionsRankAdapter(
							OralMatchActivity.this, mRankMembers);
					mTotalRankList.setAdapter(mRankAdapter);
				} else {
					mRankAdapter.notifyDataSetChanged();
				}
				break;
			case DOWNLOAD_CONTENSTANT_OK:
				updateCurrentMemberInfo(mMemberInfo);
				break;
			case DOWNLOAD_CONTENSTANT_FAILED:
				updateCurrentMemberInfo(null);
				break;
			case DOWNLOAD_RANK_LIST_FAILED:
			// Both list failures show the same toast. A failed contestant record instead resets
			// the card through DOWNLOAD_CONTENSTANT_FAILED.
			case DOWNLOAD_CONTESTANT_LIST_FAILED:
				Util.showToast(OralMatchActivity.this,
						R.string.download_exam_questions_failed);
				break;
			case DOWNLOAD_CONTESTANT_LIST_OK:
				initNotLoginMember();
				break;
			default:
				break;
			}
		}
	};

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mLoginBtn:
				enterMatch();
				break;
			case R.id.mMemberRankDetailBtn:
				startMatchDetailActivity();
				break;
			case R.id.mAttendBtn:
				Intent it = new Intent();
				// With no user, the login screen opens with the competition and current status.
				// Otherwise registration opens with the id, limit and supplementary items.
				if (mUserInfo == null) {
					it.putExtra("info", mCompetitionInfo);
					it.putExtra("status", status);
					it.setClass(OralMatchActivity.this,
							ThirdPartLoginActivity.class);
					startActivity(it);
				} else {
					Bundle b = new Bundle();
					if (mCompetitionInfo != null) {
						b.putInt("CompetitionId",
								mCompetitionInfo.getCompetitionId());
						b.putInt("LimitedNum", mCompetitionInfo.getLimitedNum());
					}
					SerializableMap serialableMap = new SerializableMap();
					// mSupplimentaryItems is set only by setNotLoginContent, so it stays null when
					// no competition info was supplied.
					serialableMap.setMap(mSupplimentaryItems);
					b.putSerializable("Items", serialableMap);
					it.putExtras(b);
					it.setClass(OralMatchActivity.this, RegisterActivity.class);
					startActivity(it);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Does nothing when there is no competition info; otherwise it opens the evaluation screen
	 * with the id and limit.
	 */
	private void enterMatch() {
		Intent it = new Intent();
		if (mCompetitionInfo != null) {
			it.putExtra("CompetitionId", mCompetitionInfo.getCompetitionId());
			it.putExtra("LimitedNum", mCompetitionInfo.getLimitedNum());
			it.setClass(OralMatchActivity.this, OralEvaluateActivity.class);
			startActivity(it);
		}

	}

	private void startMatchDetailActivity() {
		Intent it = new Intent();
		it.putExtra("Url", mCompetitionInfo.getPosterUrl());
		it.putExtra("Detail", mCompetitionInfo.getDetail());
		it.setClass(OralMatchActivity.this, SignupDetailActivity.class);
		startActivity(it);
	}

	/**
	 * Handles two payload shapes. A "CompetitionId" extra above 0 sets status 1 and shows the rank
	 * layout. Without it, the "StatusItems" map decides the layout for this competition.
	 */
	private class RegisterReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.lanvatia.zhuci.REGISTERED".equals(intent.getAction())) {
				if (intent.hasExtra("CompetitionId")) {
					int id = intent.getIntExtra("CompetitionId", 0);
					if (id > 0) {
						status = 1;
						changeToLoginedView();
					}
				} else {
					// This branch expects extras to be present, as in the broadcast sent by
					// startJoinedThread.
					Bundle b = intent.getExtras();
					if (b.containsKey("StatusItems")) {
						SerializableIntegerMap map = (SerializableIntegerMap) b
								.getSerializable("StatusItems");
						if (map.getMap().containsKey(
								mCompetitionInfo.getCompetitionId())) {
							status = map.getMap().get(
									mCompetitionInfo.getCompetitionId());
							// Statuses other than 0 and 1 leave the current layout in place.
							if (status == 1) {
								changeToLoginedView();
							} else if (status == 0) {
								changeToNotLoginView();
							}
						}
					}
				}
			}
		}

	}

	/**
	 * 广播接收者，当第三方登陆完成后,发送广播通知
	 */
	private class LoginReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the login action is acted on. Its extras are saved as the current account,
			// which starts the joined-status query.
			if ("com.lanvatia.zhuci.USERLOGIN".equals(intent.getAction())) {
				saveUserInfo(intent);
			}
		}
	}

	/**
	 * Created in onResume and unregistered in onPause.
	 */
	private LoginReceiver mLoginReceiver;
}
