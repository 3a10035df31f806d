/*
 * Turns raw reply strings from the web API into the app's data objects. Every public parser first
 * passes the reply through getJson, which uses Util.isDownloadError to reject an empty, unparsable
 * or status-false reply, and then casts the "json" payload to the object or array it expects. The
 * parsers catch every exception and return null, so a missing required array, a wrong payload type
 * or one malformed entry drops the whole result. parseIdSet instead returns an empty or partial
 * set, and parseJoinedMatchesStatus catches nothing. A missing scalar field falls back to 0
 * through optInt or to the empty string through optString.
 */
package com.lanvatia.oral.xuedou.helper;

import com.lanvatia.oral.xuedou.data.CompetitionInfo;
import com.lanvatia.oral.xuedou.data.ContestantList;
import com.lanvatia.oral.xuedou.data.FavouriteInfo;
import com.lanvatia.oral.xuedou.data.MemberInfo;
import com.lanvatia.oral.xuedou.data.OralExamQuestion;
import com.lanvatia.oral.xuedou.data.SimpleTopicInfo;
import com.lanvatia.oral.xuedou.data.TopicInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the web API replies {"status":true,"json":...}. An empty, failed (status false) or
 * unparsable reply gives null.
 */
public class JSONUtil {

	/**
	 * The "json" part of a good reply, else null.
	 */
	private static Object getJson(String reply) throws JSONException {
		// An empty, unparsable or status-false reply stops here, so every parser treats those
		// three cases alike, as a null payload.
		if (Util.isDownloadError(reply)) {
			return null;
		}
		// opt gives null when the "json" key is absent, and callers handle that like a failed
		// reply; the reply text is parsed a second time here, after the check.
		return new JSONObject(reply).opt("json");
	}

	/**
	 * Shared by the member, rank and contestant parsers. An absent field becomes 0 or the empty
	 * string, so a contestant entry holding only name and icon gets score, topRecord and rank 0.
	 */
	private static MemberInfo toMemberInfo(JSONObject obj) {
		MemberInfo info = new MemberInfo();
		info.setName(obj.optString("name"));
		info.setIconUrl(obj.optString("icon"));
		info.setScores(obj.optInt("score"));
		info.setTopRecord(obj.optInt("topRecord"));
		info.setCurrentRank(obj.optInt("rank"));
		return info;
	}

	/** {name, icon, score, topRecord, rank} */
	public static MemberInfo parseMemberInfo(String reply) {
		try {
			// A payload that is an array rather than an object throws ClassCastException here, and
			// the catch turns it into null.
			JSONObject json = (JSONObject) getJson(reply);
			return json == null ? null : toMemberInfo(json);
		} catch (Exception e) {
			return null;
		}
	}

	/** [{rank, name, icon, score, topRecord}], keys 0..n-1 in rank order */
	public static Map<Integer, MemberInfo> parseRankList(String reply) {
		try {
			JSONArray array = (JSONArray) getJson(reply);
			if (array == null) {
				return null;
			}
			// Keys are array positions, so the map follows server order: the first entry sits
			// under key 0 whatever its rank field says.
			Map<Integer, MemberInfo> map = new HashMap<Integer, MemberInfo>();
			for (int i = 0; i < array.length(); i++) {
				map.put(i, toMemberInfo(array.getJSONObject(i)));
			}
			return map;
		} catch (Exception e) {
			return null;
		}
	}

	/** {"3":1, "7":0}: competition id -> joined (1) or not (0) */
	public static Map<Integer, Integer> parseJoinedMatchesStatus(JSONObject json) {
		// Unlike the other parsers, this one catches nothing: a null object throws
		// NullPointerException, and a non-numeric key throws NumberFormatException to the caller.
		Map<Integer, Integer> map = new HashMap<Integer, Integer>();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// A value that is not a number becomes 0, which reads the same as "not joined".
			map.put(Integer.valueOf(key), json.optInt(key));
		}
		return map;
	}

	/** {total, list:[{name, icon}]} */
	public static ContestantList parseContestantList(String reply) {
		try {
			JSONObject json = (JSONObject) getJson(reply);
			if (json == null) {
				return null;
			}
			List<MemberInfo> members = new ArrayList<MemberInfo>();
			// A payload without a "list" array throws here, and the whole reply gives null even
			// when total is present.
			JSONArray array = json.getJSONArray("list");
			for (int i = 0; i < array.length(); i++) {
				members.add(toMemberInfo(array.getJSONObject(i)));
			}
			ContestantList list = new ContestantList();
			// The total is taken as sent, not counted from the list.
			list.setTotal(json.optInt("total"));
			list.setContestants(members);
			return list;
		} catch (Exception e) {
			return null;
		}
	}

	/** {id, praise, favourite} */
	public static SimpleTopicInfo parseSimpleInfo(String reply) {
		try {
			JSONObject json = (JSONObject) getJson(reply);
			if (json == null) {
				return null;
			}
			SimpleTopicInfo info = new SimpleTopicInfo();
			info.setTopicId(json.optInt("id"));
			info.setPraise(json.optInt("praise"));
			info.setFavourite(json.optInt("favourite"));
			return info;
		} catch (Exception e) {
			return null;
		}
	}

	/** [{id, title, detail, limitedNum, posterUrl, posterThumbnailUrl, joinedNum, items:[{key, hint}]}] */
	public static List<CompetitionInfo> parseCompetitionList(String reply) {
		try {
			JSONArray array = (JSONArray) getJson(reply);
			if (array == null) {
				return null;
			}
			List<CompetitionInfo> list = new ArrayList<CompetitionInfo>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				CompetitionInfo info = new CompetitionInfo();
				info.setCompetitionId(obj.optInt("id"));
				info.setTitle(obj.optString("title"));
				info.setDetail(obj.optString("detail"));
				info.setLimitedNum(obj.optInt("limitedNum"));
				info.setPosterUrl(obj.optString("posterUrl"));
				info.setPosterThumbnailUrl(obj.optString("posterThumbnailUrl"));
				info.setJoinedNum(obj.optInt("joinedNum"));
				// 报名项，保持服务器给出的顺序
				LinkedHashMap<String, String> items = new LinkedHashMap<String, String>();
				// A competition without an "items" array makes the whole list null, not only that
				// entry.
				JSONArray itemArray = obj.getJSONArray("items");
				for (int j = 0; j < itemArray.length(); j++) {
					JSONObject item = itemArray.getJSONObject(j);
					// An item without a key throws and fails the whole list. A repeated key keeps
					// its first position but takes the later hint, because LinkedHashMap keeps
					// insertion order when a key is put again.
					items.put(item.getString("key"), item.optString("hint"));
				}
				info.setContestantPropertyInfo(items);
				list.add(info);
			}
			return list;
		} catch (Exception e) {
			return null;
		}
	}

	/** [{type, score, content}] in page order, keys 0..n-1 */
	public static Map<Integer, OralExamQuestion> parseExamQuestions(String reply) {
		try {
			JSONArray array = (JSONArray) getJson(reply);
			if (array == null) {
				return null;
			}
			Map<Integer, OralExamQuestion> map = new HashMap<Integer, OralExamQuestion>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				OralExamQuestion question = new OralExamQuestion();
				question.setType(obj.optInt("type"));
				question.setScheduledScore(obj.optInt("score"));
				question.setContent(obj.optString("content"));
				// Questions are keyed by position, so three questions sit under 0, 1 and 2 in the
				// order the server sent them.
				map.put(i, question);
			}
			return map;
		} catch (Exception e) {
			return null;
		}
	}

	/** {topics:[{id, title, introduction, image_a, praise, favourite, ...}], ...}, keys 0..n-1 */
	public static HashMap<Integer, TopicInfo> parseTopicList(String reply) {
		try {
			JSONObject json = (JSONObject) getJson(reply);
			if (json == null) {
				return null;
			}
			// A payload without "topics" throws, and the whole reply gives null.
			JSONArray array = json.getJSONArray("topics");
			HashMap<Integer, TopicInfo> map = new HashMap<Integer, TopicInfo>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				TopicInfo info = new TopicInfo();
				info.setTopicId(obj.optInt("id"));
				info.setTitle(obj.optString("title"));
				info.setIntroduction(obj.optString("introduction"));
				info.setImageA(obj.optString("image_a"));
				info.setPraise(obj.optInt("praise"));
				info.setFavourite(obj.optInt("favourite"));
				map.put(i, info);
			}
			return map;
		} catch (Exception e) {
			return null;
		}
	}

	/** The same shape as parseTopicList, topics being the user's favourites; keys 0..n-1 */
	public static HashMap<Integer, FavouriteInfo> parseFavouriteList(String reply) {
		try {
			JSONObject json = (JSONObject) getJson(reply);
			if (json == null) {
				return null;
			}
			// Keys 0..n-1 are what Util.correctFavouriteIndex expects when it drops an entry and
			// renumbers the rest.
			JSONArray array = json.getJSONArray("topics");
			HashMap<Integer, FavouriteInfo> map = new HashMap<Integer, FavouriteInfo>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				FavouriteInfo info = new FavouriteInfo();
				info.setTopicId(obj.optInt("id"));
				info.setTitle(obj.optString("title"));
				info.setIntroduction(obj.optString("introduction"));
				info.setImageA(obj.optString("image_a"));
				info.setPraise(obj.optInt("praise"));
				info.setFavourite(obj.optInt("favourite"));
				map.put(i, info);
			}
			return map;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The ids under key ("praiseIds" or "favouriteIds") of a topic list reply; an empty set when
	 * absent or failed.
	 */
	public static Set<Integer> parseIdSet(String reply, String key) {
		Set<Integer> ids = new HashSet<Integer>();
		try {
			// A failed reply gives null here; the NullPointerException on the next line lands in
			// the catch and leaves the set empty.
			JSONObject json = (JSONObject) getJson(reply);
			JSONArray array = json.getJSONArray(key);
			for (int i = 0; i < array.length(); i++) {
				// Ids read before a failure stay in the set: an array [4, 9, "x"] yields {4, 9}.
				// Repeated ids collapse into one.
				ids.add(array.getInt(i));
			}
		} catch (Exception e) {
			// 保持空集合
		}
		return ids;
	}

	/** [{word, phonetic, meaning, example}] */
	public static JSONArray parseHotWords(String reply) {
		try {
			// An object payload fails the cast and gives null, as a failed reply does.
			return (JSONArray) getJson(reply);
		} catch (Exception e) {
			return null;
		}
	}
}
