/*
 * Static helpers shared by the screens. They read the signed-in user from the currentUserInfo
 * preferences, check the network, input text and reply status (the status check is used by
 * JSONUtil), toggle icons, renumber favourite maps, start third-party sign-in, empty a folder and
 * play recording beeps. The only state is a lazily built ToneGenerator that both beep methods
 * reuse.
 */
package com.lanvatia.oral.xuedou.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvatia.oral.xuedou.R;
import com.lanvatia.oral.xuedou.ThirdPartLoginActivity;
import com.lanvatia.oral.xuedou.data.FavouriteInfo;
import com.lanvatia.oral.xuedou.data.UserInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;

public class Util {

	/**
	 * Built on the first beep and kept for the life of the process; the start and finish sounds
	 * share it.
	 */
	private static ToneGenerator sToneGenerator;

	/**
	 * 读取当前登录用户（OralMatchActivity.saveCurrentUserInfo 保存的）；没有登录时返回 null。
	 */
	public static UserInfo getUserInfo(Context context) {
		SharedPreferences user = context.getSharedPreferences("currentUserInfo",
				Context.MODE_PRIVATE);
		// A missing or empty uid alone means nobody is signed in; the other keys are read as
		// stored and may be null.
		if (TextUtils.isEmpty(user.getString("uid", null))) {
			return null;
		}
		UserInfo info = new UserInfo();
		info.setType(user.getString("accountType", null));
		info.setNickName(user.getString("accountName", null));
		info.setLogoUrl(user.getString("accountLogo", null));
		info.setAccessToken(user.getString("access_token", null));
		info.setOpenId(user.getString("uid", null));
		info.setUserId(user.getString("userId", null));
		return info;
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void toastMessage(Activity activity, String message) {
		Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		return network != null && network.isConnected();
	}

	public static boolean isNumber(String str) {
		// The pattern must match the whole string, so "123" passes while "" and "12a" fail; a null
		// argument throws.
		return str.matches("\\d+");
	}

	public static boolean isEmail(String str) {
		return str.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/**
	 * True for an empty or unparsable reply, or one whose status is false.
	 */
	public static boolean isDownloadError(String reply) {
		if (TextUtils.isEmpty(reply)) {
			return true;
		}
		try {
			// A missing or non-boolean status reads as false, so such a reply also counts as an
			// error.
			return !new JSONObject(reply).optBoolean("status");
		} catch (Exception e) {
			return true;
		}
	}

	public static String getCurrentFormatTime() {
		// Minute precision in the device's default time zone, with a new formatter on every call.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	public static void updateFavouriteImage(Context context, TextView view, boolean on) {
		view.setCompoundDrawablesWithIntrinsicBounds(on ? R.drawable.ic_favourite_on
				: R.drawable.ic_favourite_off, 0, 0, 0);
	}

	public static void updatePraiseImage(Context context, TextView view, boolean on) {
		view.setCompoundDrawablesWithIntrinsicBounds(on ? R.drawable.ic_praise_on
				: R.drawable.ic_praise_off, 0, 0, 0);
	}

	public static boolean isIDExisting(int id, Set<Integer> ids) {
		return ids != null && ids.contains(id);
	}

	/**
	 * Drops the entry at pos and moves every later entry one key down, so the keys stay
	 * 0..size-1. For example {0:A, 1:B, 2:C} with pos 1 gives {0:A, 1:C}.
	 */
	public static HashMap<Integer, FavouriteInfo> correctFavouriteIndex(int pos,
			HashMap<Integer, FavouriteInfo> map) {
		// The shift relies on keys being 0..size-1. On an empty map last is -1 and remove(-1)
		// finds nothing; with pos equal to last the loop is skipped and only the last entry goes.
		int last = map.size() - 1;
		for (int i = pos; i < last; i++) {
			map.put(i, map.get(i + 1));
		}
		map.remove(last);
		return map;
	}

	public static void startThirdLogin(Context context) {
		Intent it = new Intent(context, ThirdPartLoginActivity.class);
		// Android refuses a start from a non-Activity context, such as the application, unless
		// FLAG_ACTIVITY_NEW_TASK is set.
		if (!(context instanceof Activity)) {
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(it);
	}

	/**
	 * Deletes the files in that folder (sub-folders stay).
	 */
	public static void delelteFiles(String dir) {
		// listFiles gives null when the path is missing or is not a folder, and then nothing is
		// deleted.
		File[] files = new File(dir).listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile()) {
					file.delete();
				}
			}
		}
	}

	public static void recordStartSound(Context context) {
		beep(ToneGenerator.TONE_PROP_BEEP);
	}

	public static void recordFinishSound(Context context) {
		beep(ToneGenerator.TONE_PROP_ACK);
	}

	private static void beep(int tone) {
		if (sToneGenerator == null) {
			// Volume 80 on the 0-100 scale, on the music stream.
			sToneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
		}
		sToneGenerator.startTone(tone, 150);
	}
}
