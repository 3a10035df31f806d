/*
 * Shows a form for joining a competition, with only the rows whose keys arrive in the "Items"
 * extra made visible and each row's value used as its hint. On submit, isValid checks the visible
 * rows in a fixed order and stops at the first problem with a toast. commitUserInfo then builds a
 * GET query on a worker thread and posts COMMIT_OK or COMMIT_FAILED to mHandler. On success,
 * mHandler records the login in the application and in preferences, broadcasts the competition id
 * and closes the screen; a tap outside the keyboard hides it.
 */
package com.lanvatia.oral.xuedou;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvatia.oral.xuedou.data.UserInfo;
import com.lanvatia.oral.xuedou.helper.HttpUtil;
import com.lanvatia.oral.xuedou.helper.NoTitleActivity;
import com.lanvatia.oral.xuedou.helper.SerializableMap;
import com.lanvatia.oral.xuedou.helper.Util;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Register Activity
 */
public class RegisterActivity extends NoTitleActivity {

	/**
	 * Tags the log lines written while committing.
	 */
	private final String TAG = RegisterActivity.class.getSimpleName();

	/**
	 * Row containers for the optional fields: extractItems makes a row visible when its key is
	 * present, and isValid only checks rows that are visible.
	 */
	private LinearLayout mEditNameLl;
	private LinearLayout mEditPhoneNumberLl;
	private LinearLayout mEmailLl;
	private LinearLayout mEditAddressLl;
	private LinearLayout postCodeLl;
	private LinearLayout ageLl;
	private LinearLayout qqLl;
	private LinearLayout weChatLl;
	private LinearLayout weiBoLl;

	private ImageView mBackImg;

	private ImageView mAcceptSelected;
	private TextView mUserAgreement;

	private Button mLoginBtn;

	private EditText mEditName;
	private EditText mPhoneNumber;
	private EditText mEmail;
	private EditText mEditAge;
	private EditText mEditAddress;
	private EditText postCode;
	private EditText qq;
	private EditText weChat;
	private EditText weiBo;

	private InputMethodManager manager;

	/**
	 * Stays -1 only until extractItems runs; Bundle.getInt then yields 0 if the "CompetitionId"
	 * extra is absent.
	 */
	private int mCompetitionId = -1;

	private int mLimitedNum;

	/**
	 * Message codes the worker thread posts to mHandler.
	 */
	private final int COMMIT_OK = 1;
	private final int COMMIT_FAILED = 0;

	/**
	 * Supplies the access token and openId that every commit query starts with.
	 */
	private UserInfo mUserInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_layout);
		// initViews must run first, because extractItems writes hints and visibility into the
		// views it looks up.
		initViews();
		extractItems();

		mUserInfo = Util.getUserInfo(this);
	}


	@SuppressWarnings("unchecked")
	private void extractItems() {

		// The starting intent must carry extras, including a SerializableMap under "Items";
		// without them the calls below fail on null.
		Bundle b = getIntent().getExtras();
		mCompetitionId = b.getInt("CompetitionId");
		mLimitedNum = b.getInt("LimitedNum");

		// Keys not matched below are ignored, so the server's item list decides which rows appear,
		// e.g. {"email": "Your email"} shows only the email row with that hint.
		SerializableMap map = (SerializableMap) b.getSerializable("Items");
		Map<String, String> mLinkedMap = (LinkedHashMap<String, String>) map.getMap();
		Iterator<Entry<String, String>> mIterator = mLinkedMap.entrySet().iterator();

		while (mIterator.hasNext()) {
			Entry<String, String> mEntry = mIterator.next();
			String key = mEntry.getKey();
			if (key.equals("name")) {
				mEditName.setHint(mEntry.getValue());
				mEditNameLl.setVisibility(View.VISIBLE);
			} else if (key.equals("telephone")) {
				mPhoneNumber.setHint(mEntry.getValue());
				mEditPhoneNumberLl.setVisibility(View.VISIBLE);
			} else if (key.equals("address")) {
				mEditAddress.setHint(mEntry.getValue());
				mEditAddressLl.setVisibility(View.VISIBLE);
			} else if (key.equals("age")) {
				mEditAge.setHint(mEntry.getValue());
				ageLl.setVisibility(View.VISIBLE);
			} else if (key.equals("email")) {
				mEmail.setHint(mEntry.getValue());
				mEmailLl.setVisibility(View.VISIBLE);
			} else if (key.equals("postcode")) {
				postCode.setHint(mEntry.getValue());
				postCodeLl.setVisibility(View.VISIBLE);
			} else if (key.equals("qq")) {
				qq.setHint(mEntry.getValue());
				qqLl.setVisibility(View.VISIBLE);
			} else if (key.equals("wechat")) {
				weChat.setHint(mEntry.getValue());
				weChatLl.setVisibility(View.VISIBLE);
			} else if (key.equals("weibo")) {
				weiBo.setHint(mEntry.getValue());
				weiBoLl.setVisibility(View.VISIBLE);
			}
		}
	}

	private void initViews() {

		// Kept for dispatchTouchEvent, which hides the keyboard on each touch.
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		mEditNameLl = (LinearLayout) findViewById(R.id.mEditNameLl);
		mEditPhoneNumberLl = (LinearLayout) findViewById(R.id.mEditPhoneNumberLl);
		mEmailLl = (LinearLayout) findViewById(R.id.mEmailLl);
		mEditAddressLl = (LinearLayout) findViewById(R.id.mEditAddressLl);
		postCodeLl = (LinearLayout) findViewById(R.id.mEditPostcodeLl);
		ageLl = (LinearLayout) findViewById(R.id.mEditAgeLl);
		qqLl = (LinearLayout) findViewById(R.id.mEditQqLl);
		weChatLl = (LinearLayout) findViewById(R.id.mEditWechatLl);
		weiBoLl = (LinearLayout) findViewById(R.id.mEditWeiboLl);

		mBackImg = (ImageView) findViewById(R.id.ic_back_icon);
		mBackImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RegisterActivity.this.finish();
			}
		});

		mAcceptSelected = (ImageView) findViewById(R.id.mAcceptSelected);
		// Flips the agreement box between the "selected" and "unselected" tags and swaps its
		// image; the starting tag comes from the layout.
		mAcceptSelected.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("MyTag", " tag = " + mAcceptSelected.getTag());
				if (mAcceptSelected.getTag().equals("selected")) {
					mAcceptSelected.setTag("unselected");
					mAcceptSelected.setImageResource(R.drawable.check_box);
				} else if (mAcceptSelected.getTag().equals("unselected")) {
					mAcceptSelected.setTag("selected");
					mAcceptSelected.setImageResource(R.drawable.check_box_active);
				}
			}
		});

		mUserAgreement = (TextView) findViewById(R.id.mUserAgreement);

		mEditName = (EditText) findViewById(R.id.mEditName);
		mPhoneNumber = (EditText) findViewById(R.id.mPhoneNumber);
		mEmail = (EditText) findViewById(R.id.mEmail);
		mEditAge = (EditText) findViewById(R.id.mEditAge);
		mEditAddress = (EditText) findViewById(R.id.mEditAddress);
		postCode = (EditText) findViewById(R.id.mEditPostcode);
		qq = (EditText) findViewById(R.id.mEditQq);
		weChat = (EditText) findViewById(R.id.mEditWechat);
		weiBo = (EditText) findViewById(R.id.mEditWeibo);
		mLoginBtn = (Button) findViewById(R.id.mLoginBtn);
		// Submitting commits only after every visible row and the agreement pass isValid.
		mLoginBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isValid()) {
					commitUserInfo();
				}
			}
		});
	}

	/**
	 * clear() removes every other key in "OralConfig", so after this call the file holds only
	 * "Login".
	 */
	private void writeLoginedConfig(boolean isLogin) {
		SharedPreferences pre = getSharedPreferences("OralConfig",
				Activity.MODE_PRIVATE);
		Editor edit = pre.edit();
		edit.clear();
		edit.putBoolean("Login", isLogin);
		edit.commit();
	}

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs there and may
	 * show toasts and finish the activity for the worker thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The broadcast carries the competition id so listeners can tell which competition was
			// joined.
			case COMMIT_OK:
				ZhuciApplication.getInstance().setOralLogined(true);
				writeLoginedConfig(true);
				Util.showToast(RegisterActivity.this, R.string.commit_ok);
				Intent intent = new Intent();
				intent.putExtra("CompetitionId", mCompetitionId);
				intent.setAction("com.lanvatia.zhuci.REGISTERED");
				sendBroadcast(intent);

				finish();
				break;
			// The screen stays open on failure, so the user can correct the form and submit again.
			case COMMIT_FAILED:
				ZhuciApplication.getInstance().setOralLogined(false);
				Util.showToast(RegisterActivity.this, R.string.commit_failed);
				break;
			default:
				break;
			}
		}

	};

	private void commitUserInfo() {
		// With no network only a toast is shown and no thread or request is started.
		if (!Util.isNetworkAvailable(this)) {
			Util.showToast(this, R.string.no_network_available);
		} else {
			Thread mThread = new Thread(new Runnable() {

				@Override
				public void run() {
					//api/Competition/joinCompetition?accessToken=个人token&openId=个人的OpenId&competition_id=当前的竞赛id&name=名字&email=邮箱&telephone=电话&address=地址&age=年龄&postcode=邮编&qq=qq&wechat=微信&weibo=微博
					StringBuilder sb = new StringBuilder();
					// Token, openId and competition id are always sent and are appended without
					// escaping.
					sb.append("https://api.example/api/Competition/joinCompetition").append("?accessToken=")
							.append(mUserInfo.getAccessToken()).append("&openId=")
							.append(mUserInfo.getOpenId()).append("&competition_id=")
							.append(mCompetitionId);

					// Empty fields are left out of the query, so the server only receives the
					// items this form showed and the user filled in. Each value is escaped, so a
					// space, "&" or Chinese stays inside its own parameter.
					String name = mEditName.getText().toString();
					if (!TextUtils.isEmpty(name)) {
						sb.append("&name=").append(Uri.encode(name.trim()));
					}

					String email = mEmail.getText().toString();
					if (!TextUtils.isEmpty(email)) {
						sb.append("&email=").append(Uri.encode(email.trim()));
					}

					String telephone = mPhoneNumber.getText().toString();
					if (!TextUtils.isEmpty(telephone)) {
						sb.append("&telephone=").append(Uri.encode(telephone.trim()));
					}

					// Age goes out as a parsed integer, so "07" is sent as 7; when its row is
					// visible, isValid has already checked it lies in 1..100.
					String age = mEditAge.getText().toString().trim();
					if (!TextUtils.isEmpty(age)) {
						sb.append("&age=").append(Integer.parseInt(age));
					}

					String address = mEditAddress.getText().toString().trim();
					if (!TextUtils.isEmpty(address)) {
						sb.append("&address=").append(Uri.encode(address));
					}

					String postcode = postCode.getText().toString().trim();
					if (!TextUtils.isEmpty(postcode)) {
						sb.append("&postcode=").append(Uri.encode(postcode));
					}

					String q = qq.getText().toString().trim();
					if (!TextUtils.isEmpty(q)) {
						sb.append("&qq=").append(Uri.encode(q));
					}

					String wechat = weChat.getText().toString().trim();
					if (!TextUtils.isEmpty(wechat)) {
						sb.append("&wechat=").append(Uri.encode(wechat));
					}

					String weibo = weiBo.getText().toString().trim();
					if (!TextUtils.isEmpty(weibo)) {
						sb.append("&weibo=").append(Uri.encode(weibo));
					}

					// An empty reply counts as a failed commit in the else branch below.
					String result = HttpUtil.sendGetRequest(sb.toString());
					Log.i(TAG, "commitUserInfo()-->result = " + result);

					if (!TextUtils.isEmpty(result)) {
						try {
							JSONObject object = new JSONObject(result);
							Log.i(TAG, "commitUserInfo()-->result = " + result);

							// Only a true "status" counts as joined. An empty body, a missing
							// status or unparseable JSON fails like a false one.
							if (!object.isNull("status")) {
								// org.json's getBoolean also accepts the strings "true" and
								// "false"; any other value throws JSONException and is reported as
								// a failure.
								mHandler.sendEmptyMessage(object.getBoolean("status") ? COMMIT_OK
										: COMMIT_FAILED);
							} else {
								mHandler.sendEmptyMessage(COMMIT_FAILED);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(COMMIT_FAILED);
						}
					} else {
						mHandler.sendEmptyMessage(COMMIT_FAILED);
					}

				}
			});
				mThread.start();
		}
	}

	/**
	 * The field is made focusable in touch mode first, because requestFocus does nothing on a view
	 * that cannot take focus.
	 */
	private void reGetFocus(EditText edit) {
		edit.setFocusable(true);
		edit.setFocusableInTouchMode(true);
		edit.requestFocus();
	}

	/**
	 * Starts false and is set true only at the agreement check, so each early return reports
	 * invalid after its toast. Checks run in the order name, age, phone, email, address, postcode,
	 * QQ, WeChat, Weibo, agreement.
	 */
	private boolean isValid() {

		boolean flag = false;

		if (mEditNameLl.getVisibility() == View.VISIBLE) {
			String name = mEditName.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				Util.showToast(this, R.string.input_name_alert);
				reGetFocus(mEditName);
				return flag;
			}
		}

		if (ageLl.getVisibility() == View.VISIBLE) {
			String age = mEditAge.getText().toString().trim();
			if (TextUtils.isEmpty(age)) {
				Util.showToast(this, R.string.input_age_alert);
				reGetFocus(mEditAge);
				return flag;
			} else {
				int ageInt = Integer.parseInt(age);
				// Bounds are inclusive: "1" and "100" pass, "0" and "101" fail, and the cursor is
				// moved to the end of the rejected text.
				if (ageInt < 1 || ageInt > 100) {
					Util.showToast(this, R.string.input_age_error);
					reGetFocus(mEditAge);
					mEditAge.setSelection(age.length());
					return flag;
				}
			}
		}

		if (mEditPhoneNumberLl.getVisibility() == View.VISIBLE) {
			String phoneNumber = mPhoneNumber.getText().toString().trim();

			if (TextUtils.isEmpty(phoneNumber)) {
				Util.showToast(this, R.string.input_phone_number_alert);
				reGetFocus(mPhoneNumber);
				return flag;
			}

			// The phone must pass Util.isNumber and be exactly 11 characters, so a 10-digit number
			// is rejected; these two failures keep the current focus.
			if (!Util.isNumber(phoneNumber)) {
				Util.showToast(this, R.string.invalid_phone_number_alert);
				return flag;
			}

			if (phoneNumber.length() != 11) {
				Util.showToast(this, R.string.invalid_length_phone_number_alert);
				return flag;
			}
		}

		if (mEmailLl.getVisibility() == View.VISIBLE) {
			String email = mEmail.getText().toString().trim();
			if (TextUtils.isEmpty(email)) {
				Util.showToast(this, R.string.input_email_alert);
				reGetFocus(mEmail);
				return flag;
			}
			// The format test is left to Util.isEmail; an empty email is caught just above with
			// its own message.
			if (!Util.isEmail(email)) {
				Util.showToast(this, R.string.invalid_email_alert);
				return flag;
			}
		}

		if (mEditAddressLl.getVisibility() == View.VISIBLE) {
			String address = mEditAddress.getText().toString().trim();
			if (TextUtils.isEmpty(address)) {
				Util.showToast(this, R.string.input_address_alert);
				reGetFocus(mEditAddress);
				return flag;
			}
		}
		if (postCodeLl.getVisibility() == View.VISIBLE) {
			String postcode = postCode.getText().toString().trim();
			if (TextUtils.isEmpty(postcode)) {
				Util.showToast(this, R.string.input_postcode_alert);
				reGetFocus(postCode);
				return flag;
			}
		}
		if (qqLl.getVisibility() == View.VISIBLE) {
			String q = qq.getText().toString().trim();
			if (TextUtils.isEmpty(q)) {
				Util.showToast(this, R.string.input_qq_alert);
				reGetFocus(qq);
				return flag;
			}
		}
		if (weChatLl.getVisibility() == View.VISIBLE) {
			String wechat = weChat.getText().toString().trim();
			if (TextUtils.isEmpty(wechat)) {
				Util.showToast(this, R.string.input_wechat_alert);
				reGetFocus(weChat);
				return flag;
			}
		}
		if (weiBoLl.getVisibility() == View.VISIBLE) {

			String weibo = weiBo.getText().toString().trim();
			if (TextUtils.isEmpty(weibo)) {
				Util.showToast(this, R.string.input_weibo_alert);
				reGetFocus(weiBo);
				return flag;
			}
		}
		// Any tag other than "unselected" counts as accepted.
		if (!mAcceptSelected.getTag().equals("unselected")) {
			flag = true;
		} else {
			Util.showToast(this, R.string.user_agreement_alert);
		}

		return flag;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Runs on each finger-down anywhere in the window and hides the keyboard of the focused
		// view; the event is still passed on, so the touched view reacts as usual.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
