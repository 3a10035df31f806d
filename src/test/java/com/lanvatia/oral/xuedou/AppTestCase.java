/*
 * Base for Robolectric tests. Each test gets a fresh stub API server, which is stopped afterwards.
 * Helpers run the main looper until worker results arrive, follow the activities the app starts,
 * query the stub as the app does, and store a signed-in user.
 */
package com.lanvatia.oral.xuedou;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.lanvatia.oral.xuedou.helper.HttpUtil;

import stub.ApiServer;

/** Starts the stub web API for each test and follows the app's own intents. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected ApiServer mServer;

	@Before
	public void startServer() throws Exception {
		mServer = ApiServer.start();
	}

	@After
	public void stopServer() {
		mServer.stop();
		// Also clears the aispeech.mic system property, so no value of it outlives the test.
		System.clearProperty("aispeech.mic");
	}

	/** Runs the UI thread until the worker threads have brought what the condition waits for. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Gives up after 10 seconds of real time.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Each round runs 20ms of queued main-looper work, so Handler posts from worker
			// threads get delivered, then sleeps 20ms of real time so those threads can progress.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** Starts the activity the app asked for last, as Android would. */
	protected static <T extends Activity> ActivityController<T> start(Class<T> type) {
		// getNextStartedActivity removes the intent it returns, so successive calls walk through
		// successive starts; asked only peeks and leaves the intent for start.
		Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Fails when the last start was of another class; when no activity was started the intent
		// is null and this line throws instead.
		assertEquals(type.getName(), it.getComponent().getClassName());
		// The app's own intent is passed, so its extras reach the activity, and setup drives it
		// through create, start and resume.
		return Robolectric.buildActivity(type, it).setup();
	}

	protected static <T extends Activity> T next(Class<T> type) {
		// For tests that only need the activity instance, not its lifecycle controller.
		return start(type).get();
	}

	/** Whether the app has asked for that activity. */
	protected static boolean asked(Class<?> type) {
		Intent it = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		return it != null && type.getName().equals(it.getComponent().getClassName());
	}

	/** A reply of the stub web API, asked as the app asks. */
	protected static String get(String pathAndQuery) {
		// Goes through the app's own HttpUtil.sendGetRequest, so the reply takes the same request
		// path the app's code does.
		return HttpUtil.sendGetRequest("https://app.example" + pathAndQuery);
	}

	/** Signs in as the sign-in screen stores an account. */
	protected static void signIn(String openId) {
		Context c = RuntimeEnvironment.getApplication();
		// Writes the keys Util.getUserInfo reads, and the non-empty uid is what makes it return a
		// user. The userId is "qq" followed by openId, and commit stores it at once, before the
		// next activity reads it.
		c.getSharedPreferences("currentUserInfo", Context.MODE_PRIVATE).edit()
				.putString("accountType", "qq").putString("accountName", "Tester")
				.putString("accountLogo", "https://img.example/img/me.png")
				.putString("access_token", "token").putString("uid", openId)
				.putString("userId", "qq" + openId).commit();
	}
}
