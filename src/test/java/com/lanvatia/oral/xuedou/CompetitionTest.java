/*
 * Drives the competition flow through the app's own screens: the launcher's match button opens the
 * list, a row opens the competition screen, and attending leads to sign-in or to registration,
 * whose result feeds back into both screens. The helpers openList, openFirst, joined and text are
 * shared with ExamTest and RulesTest, so their expectations bind those tests too: three
 * competitions, with competition 3 as the first row. Server state comes from the web calls signIn
 * and get of AppTestCase, and most checks wait for replies that arrive after the views first draw.
 * Call joined before opening a screen, or the screen will not show the joined view.
 */
package com.lanvatia.oral.xuedou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.lanvatia.oral.xuedou.helper.HttpUtil;
import com.lanvatia.oral.xuedou.helper.SerializableIntegerMap;
import com.lanvatia.oral.xuedou.helper.Util;

/** The competition list, the competition screen, sign-in and registration. */
public class CompetitionTest extends AppTestCase {

	/**
	 * Starts from a freshly set up launcher, so no earlier screen's state carries over, then waits
	 * until at least one row is drawn. Callers read row 0 as competition 3.
	 */
	static ListView openList() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.main_match_btn).performClick();
		final ListView list = (ListView) next(OralMatchListActivity.class).findViewById(R.id.mMatchListView);
		waitFor(() -> list.getChildCount() > 0);
		assertEquals(3, list.getAdapter().getCount());
		return list;
	}

	/**
	 * The cast throws ClassCastException if id names a view that is not a TextView. A missing id
	 * gives a NullPointerException rather than an empty string.
	 */
	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Opens the first competition of the list, once the list shows my status. */
	static ActivityController<OralMatchActivity> openFirst(final String status) throws Exception {
		// The status text can change after the rows first appear, since a joined user's row must
		// turn to the joined label. The click passes the row's status on to the next screen, so
		// clicking early could open the wrong view.
		final ListView list = openList();
		waitFor(() -> text(list.getChildAt(0), R.id.mPersonalAttendedTxt).equals(status));
		list.performItemClick(list.getChildAt(0), 0, 0);
		// The controller is returned, rather than the activity, so that callers can pause and
		// resume the competition screen.
		return start(OralMatchActivity.class);
	}

	/** Signs in as u1 and joins competition 3 through the web API. */
	static void joined() {
		// The join goes straight to the server with the access token and openId that signIn("u1")
		// stores (RulesTest checks both). Screens learn of it only when they fetch again, so
		// callers open the list afterwards.
		signIn("u1");
		get("/api/Competition/joinCompetition?accessToken=token&openId=u1&competition_id=3&name=%E5%B0%8F%E7%BA%A2");
	}

	@Test
	public void listShowsCompetitionsAndOpensOne() throws Exception {
		ListView list = openList();
		View row = list.getChildAt(0);
		// With nobody signed in, row 0 shows the server's first competition: its title, a count of
		// four contestants and the not-joined label.
		assertEquals("春季英语口语大赛", text(row, R.id.mMatchBriefTxt));
		assertEquals("4人已参加", text(row, R.id.mAttendedTxt));
		assertEquals("未参加", text(row, R.id.mPersonalAttendedTxt));
		list.performItemClick(row, 0, 0);
		// The row click hands over the whole CompetitionInfo as a Serializable extra, plus the
		// personal status as an int, 0 here for not joined.
		android.content.Intent it = next(OralMatchActivity.class).getIntent();
		assertEquals(3, ((com.lanvatia.oral.xuedou.data.CompetitionInfo) it.getSerializableExtra("info")).getCompetitionId());
		assertEquals(0, it.getIntExtra("status", -1));
	}

	@Test
	public void notJoinedScreenShowsDetailContestantsAndAttend() throws Exception {
		final OralMatchActivity match = openFirst("未参加").get();
		// The contestant count fills in only after the screen's own fetch, so the test waits for
		// the four-contestant label before it counts the avatars in the horizontal list's first
		// child.
		waitFor(() -> text(match.getWindow().getDecorView(), R.id.mAttendedMember).equals("已有4人参加"));
		assertEquals(4, ((android.view.ViewGroup) ((android.view.ViewGroup) match
				.findViewById(R.id.mHorizontalListView)).getChildAt(0)).getChildCount());
		match.findViewById(R.id.mShowDetail).performClick();
		SignupDetailActivity detail = next(SignupDetailActivity.class);
		// Equal texts tie the detail screen to the exam description shown on the competition
		// screen.
		assertEquals(text(match.getWindow().getDecorView(), R.id.mExamDetail),
				text(detail.getWindow().getDecorView(), R.id.mDetailTxt));
		detail.findViewById(R.id.mBackBtn).performClick();
		assertTrue(detail.isFinishing());
		match.findViewById(R.id.mAttendBtn).performClick();
		// With no account stored, attending asks for sign-in instead of registration.
		assertTrue(asked(ThirdPartLoginActivity.class));

		// another app's sign-in broadcast is not taken as the user's account
		android.content.pm.PackageInfo other = new android.content.pm.PackageInfo();
		// A second package is installed so that its context can send the sign-in action with QQ
		// account extras from outside the app. The assertion below requires that this leaves no
		// account stored.
		other.packageName = "com.example.other";
		shadowOf(match.getPackageManager()).installPackage(other);
		match.createPackageContext("com.example.other", 0).sendBroadcast(new Intent("com.lanvatia.zhuci.USERLOGIN")
				.putExtra("accountType", "qq").putExtra("uid", "forged").putExtra("access_token", "t"));
		// A condition that is already true only gives the broadcast a chance to be delivered
		// before the check.
		waitFor(() -> true);
		assertNull(Util.getUserInfo(match));
	}

	@Test
	public void signInStoresTheAccountAndGoesOnToRegistration() throws Exception {
		ListView list = openList();
		list.performItemClick(list.getChildAt(0), 0, 0);
		ActivityController<OralMatchActivity> match = start(OralMatchActivity.class);
		match.get().findViewById(R.id.mAttendBtn).performClick();
		ThirdPartLoginActivity login = next(ThirdPartLoginActivity.class);
		// The competition screen is paused while login is in front and resumed after it finishes,
		// as Android would do. The request for RegisterActivity is awaited only after the resume.
		match.pause();
		login.findViewById(R.id.mQQLoginBtn).performClick();
		assertTrue(login.isFinishing());
		match.resume();
		waitFor(() -> asked(RegisterActivity.class));
		// The QQ button's sign-in stores openId qq1001, and competition 3 travels on as the
		// CompetitionId extra.
		assertEquals("qq1001", Util.getUserInfo(login).getOpenId());
		assertEquals(3, next(RegisterActivity.class).getIntent().getIntExtra("CompetitionId", 0));
	}

	@Test
	public void registrationChecksTheFormAndSwitchesToJoinedView() throws Exception {
		signIn("u1");
		ActivityController<OralMatchActivity> match = openFirst("未参加");
		// The list screen stays alive under the competition screen and is read here so that its
		// row can be checked after registration.
		final ListView list = (ListView) OralMatchListActivity.instance.findViewById(R.id.mMatchListView);
		match.get().findViewById(R.id.mAttendBtn).performClick();
		final RegisterActivity register = next(RegisterActivity.class);
		// For competition 3 the form hides the address row and shows age. This matches the
		// registration items name, age, telephone and email that RulesTest reads from the server.
		assertEquals(View.GONE, register.findViewById(R.id.mEditAddressLl).getVisibility());
		assertEquals(View.VISIBLE, register.findViewById(R.id.mEditAgeLl).getVisibility());
		View submit = register.findViewById(R.id.mLoginBtn);
		// Each submit stops at the first failing check and toasts it, so the fields are filled one
		// at a time. The failures come in order: empty name, age 0 (outside 1 to 100), a ten-digit
		// phone, then the unticked agreement.
		submit.performClick();
		assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
		((EditText) register.findViewById(R.id.mEditName)).setText("小红 & Co");
		((EditText) register.findViewById(R.id.mEditAge)).setText("0");
		submit.performClick();
		assertEquals("年龄须在1到100之间", ShadowToast.getTextOfLatestToast());
		((EditText) register.findViewById(R.id.mEditAge)).setText("20");
		((EditText) register.findViewById(R.id.mPhoneNumber)).setText("1380013800");
		submit.performClick();
		assertEquals("手机号码须为11位", ShadowToast.getTextOfLatestToast());
		((EditText) register.findViewById(R.id.mPhoneNumber)).setText("13800138000");
		((EditText) register.findViewById(R.id.mEmail)).setText("xh@example.cn");
		submit.performClick();
		assertEquals("请先同意用户协议", ShadowToast.getTextOfLatestToast());
		register.findViewById(R.id.mAcceptSelected).performClick();
		submit.performClick();
		// Only once every check passes does registration finish the screen.
		waitFor(() -> register.isFinishing());

		// The rank-detail button exists only in the joined view, so the open competition screen
		// has switched views without being reopened.
		assertNotNull(match.get().findViewById(R.id.mMemberRankDetailBtn));
		waitFor(() -> text(list.getChildAt(0), R.id.mPersonalAttendedTxt).equals("已参加"));
		// The name holds a space and an ampersand and must reach the server unchanged.
		assertTrue(get("/api/Competition/getContestantInfo?accessToken=t&openId=u1&competition_id=3").contains("小红 & Co"));
	}

	@Test
	public void listShowsNotJoinedWhereTheStatusLacksTheCompetition() throws Exception {
		joined();
		final ListView list = openList();
		waitFor(() -> text(list.getChildAt(0), R.id.mPersonalAttendedTxt).equals("已参加"));
		// The REGISTERED broadcast carries a map from competition id to status. It names only
		// competition 7 (status 1), so row 1 turns joined. Row 0, competition 3, is missing from
		// the map and must show not joined, even though the server says u1 joined it.
		SerializableIntegerMap status = new SerializableIntegerMap();
		status.setMap(new java.util.HashMap<Integer, Integer>(java.util.Map.of(7, 1)));
		list.getContext().sendBroadcast(new Intent("com.lanvatia.zhuci.REGISTERED").putExtra("StatusItems", status));
		waitFor(() -> text(list.getChildAt(1), R.id.mPersonalAttendedTxt).equals("已参加"));
		assertEquals("未参加", text(list.getChildAt(0), R.id.mPersonalAttendedTxt));
	}

	@Test
	public void joinedScreenShowsMyRankScoresAndEnters() throws Exception {
		joined();
		// A best score of 95 is posted directly before the screen opens, which makes u1 the top
		// contestant.
		HttpUtil.sendRequestByPost("https://app.example/api/Competition/updateContestantScore", java.util.Arrays.asList(
				new org.apache.http.message.BasicNameValuePair("openId", "u1"),
				new org.apache.http.message.BasicNameValuePair("competition_id", "3"),
				new org.apache.http.message.BasicNameValuePair("score", "95")));
		final OralMatchActivity match = openFirst("已参加").get();
		final View screen = match.getWindow().getDecorView();
		waitFor(() -> text(screen, R.id.mMemberName).equals("小红"));
		// Rank 1, the crown and the top-three label all follow from that score. The five ranking
		// rows are the four earlier contestants plus u1.
		assertEquals("当前排名：1", text(screen, R.id.mIndividualRankTxt));
		assertEquals("最好成绩：95分", text(screen, R.id.mIndividualScoreTxt));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.mRoyalCrown).getVisibility());
		assertEquals("恭喜进入前3名", text(screen, R.id.mPromoteNumTxt));
		final ListView ranks = (ListView) screen.findViewById(R.id.mTotalRankList);
		waitFor(() -> ranks.getAdapter() != null && ranks.getAdapter().getCount() == 5);
		// In the joined view this button enters the exam and carries the competition id along.
		match.findViewById(R.id.mLoginBtn).performClick();
		assertEquals(3, next(OralEvaluateActivity.class).getIntent().getIntExtra("CompetitionId", 0));
	}
}
