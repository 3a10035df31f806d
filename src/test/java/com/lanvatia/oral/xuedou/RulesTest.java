/*
 * Checks the helpers and server replies the screens depend on, without driving the screens: the
 * stored account, the favourite map, the form validators, replies that failed, the order of
 * registration items, and ranking. Replies come from the local test server through get and
 * HttpUtil. Stopping mServer makes get return null.
 */
package com.lanvatia.oral.xuedou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanvatia.oral.xuedou.data.CompetitionInfo;
import com.lanvatia.oral.xuedou.data.FavouriteInfo;
import com.lanvatia.oral.xuedou.data.UserInfo;
import com.lanvatia.oral.xuedou.helper.HttpUtil;
import com.lanvatia.oral.xuedou.helper.JSONUtil;
import com.lanvatia.oral.xuedou.helper.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The rules the screens rest on: the stored account, the favourite keys, the form checks, replies and ranks. */
public class RulesTest extends AppTestCase {

	@Test
	public void accountIsReadUnderTheKeysTheSignInWrites() {
		// Before any sign-in the reader gives null rather than an empty account.
		assertNull(Util.getUserInfo(RuntimeEnvironment.getApplication()));
		signIn("u1");
		UserInfo user = Util.getUserInfo(RuntimeEnvironment.getApplication());
		assertEquals("u1", user.getOpenId());
		assertEquals("token", user.getAccessToken());
		// The user id is the account type followed by the openId: "qq" plus "u1".
		assertEquals("qqu1", user.getUserId());
		assertEquals("Tester", user.getNickName());
	}

	@Test
	public void unfavouritingClosesTheGapInTheKeys() {
		HashMap<Integer, FavouriteInfo> map = new HashMap<Integer, FavouriteInfo>();
		for (int i = 0; i < 3; i++) {
			map.put(i, new FavouriteInfo());
			map.get(i).setTopicId(10 + i);
		}
		// Removing key 1 moves the entries above it down by one, so the keys stay 0 to size-1.
		// Topic 12 moves from key 2 to key 1.
		map = Util.correctFavouriteIndex(1, map);
		assertEquals(2, map.size());
		assertEquals(10, map.get(0).getTopicId());
		assertEquals(12, map.get(1).getTopicId());
		// A null map is treated as holding no ids.
		assertFalse(Util.isIDExisting(10, null));
	}

	@Test
	public void registrationChecks() {
		// isNumber accepts digits only, and a single letter fails it. isEmail needs an @ with text
		// on both sides.
		assertTrue(Util.isNumber("13800138000"));
		assertFalse(Util.isNumber("1380013800a"));
		assertTrue(Util.isEmail("xh@example.cn"));
		assertFalse(Util.isEmail("xh.example.cn"));
		assertFalse(Util.isEmail("xh@"));
	}

	@Test
	public void failedRepliesAreErrorsAndParseToNothing() {
		// null, empty text, non-JSON text and a JSON reply whose status is false all count as
		// download errors. Every parser returns null for them rather than throwing.
		for (String reply : new String[] { null, "", "<html>", "{\"status\":false,\"message\":\"not joined\"}" }) {
			assertTrue(Util.isDownloadError(reply));
			assertNull(JSONUtil.parseMemberInfo(reply));
			assertNull(JSONUtil.parseRankList(reply));
			assertNull(JSONUtil.parseCompetitionList(reply));
		}
		assertFalse(Util.isDownloadError(get("/api/Competition/getContestantList?competition_id=3")));
		mServer.stop();
		// With the server stopped, get gives null, which the loop above shows counts as an error.
		assertNull(get("/api/Competition/getContestantList?competition_id=3"));
	}

	@Test
	public void registrationItemsKeepTheServersOrder() {
		CompetitionInfo first = JSONUtil.parseCompetitionList(get("/api/Competition/getCompetitionList")).get(0);
		// The keySet must follow the server's JSON order, so the items need to be held in an
		// order-keeping map.
		assertEquals(Arrays.asList("name", "age", "telephone", "email"),
				new ArrayList<String>(first.getContestantPropertyInfo().keySet()));
	}

	/**
	 * Posts a score for openId in competition 3 and returns the raw reply.
	 */
	static String score(String openId, int score) {
		return HttpUtil.sendRequestByPost("https://app.example/api/Competition/updateContestantScore", Arrays.asList(
				new BasicNameValuePair("openId", openId), new BasicNameValuePair("competition_id", "3"),
				new BasicNameValuePair("score", "" + score)));
	}

	@Test
	public void ranksFollowTheBestScoreAndASecondJoinCountsOnce() {
		// Before u1 has joined, the score is refused.
		assertTrue(Util.isDownloadError(score("u1", 90)));
		CompetitionTest.joined();
		assertEquals(2, JSONUtil.parseMemberInfo(score("u1", 90)).getCurrentRank());
		// A second join must not add a contestant. The later, lower score of 50 changes the latest
		// score but not the best (90) or the rank, which follows the best score.
		CompetitionTest.joined();
		score("u1", 50);
		assertEquals(5, JSONUtil.parseContestantList(get("/api/Competition/getContestantList?competition_id=3")).getTotal());
		String info = get("/api/Competition/getContestantInfo?accessToken=token&openId=u1&competition_id=3");
		assertEquals(90, JSONUtil.parseMemberInfo(info).getTopRecord());
		assertEquals(50, JSONUtil.parseMemberInfo(info).getScores());
		assertEquals(2, JSONUtil.parseMemberInfo(info).getCurrentRank());
		// The rank list is zero-based, so index 1 is second place.
		assertEquals("小红", JSONUtil.parseRankList(get("/api/Competition/getCompetitionRankingList?competition_id=3")).get(1).getName());
	}

	@Test
	public void engineThatCannotStartLeavesRecordingOff() throws Exception {
		// A mic path that does not exist makes the engine's init fail, which the list screen
		// reports as engine status 1.
		System.setProperty("aispeech.mic", "/nonexistent/mic.wav");
		CompetitionTest.openList();
		waitFor(() -> OralMatchListActivity.getEngineStatus() == 1);
		assertFalse(OralMatchListActivity.engine.isInitialized());
	}
}
