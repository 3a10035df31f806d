/*
 * Stand-in for the app's web API (the hosts the code writes: app.example, api.example,
 * contest-api.example, contest.example, topics.example) and for the image host img.example.
 * A small working server on the JDK's HTTP server, bound to 127.0.0.1; start() points the
 * app's setting "xuedou.server" at it, and it serves each path whatever host the app wrote.
 * Starting data: the class path resource /api-data.json (competitions with registration items,
 * questions and seeded contestants; topics; hot words). State follows the requests: who joined
 * which competition with which fields, latest and best scores and the ranks that follow,
 * praise and favourite marks per user and the topics' counts.
 *
 * Every reply is {"status":true,"json":...} or {"status":false,"message":"..."}; the paths, the
 * parameters (GET: query, POST: form, UTF-8) and the shape of each "json" are the WEB API table
 * of README.md. In short:
 *   Competition/getCompetitionList -> [{id, title, detail, limitedNum, posterUrl,
 *     posterThumbnailUrl, joinedNum, items:[{key, hint}]}]
 *   Competition/getCompetitionQuestions -> [{type, score, content}]
 *   Competition/joinCompetition -> status only
 *   Competition/getContestantInfo -> {name, icon, score, topRecord, rank}
 *   Competition/getCompetitionRankingList -> [{rank, name, icon, score, topRecord}]
 *   Competition/joinedCompetitionStatus -> {"3":1, "7":0}
 *   Competition/getContestantList -> {total, list:[{name, icon}]}
 *   Competition/updateContestantScore (POST) -> {rank}
 *   Topics/getTopic, UserTopicRelations/setPraise, setFavorite (POST) -> {id, praise, favourite}
 *   Topics/getTopicList, UserTopicRelations/getFavoriteList -> {topics:[{id, title, introduction,
 *     image_a, image_b, owner, createTime, praise, favourite}], praiseIds:[..], favouriteIds:[..]}
 *   HotWords/getHotWords -> [{word, phonetic, meaning, example}]
 *   /img/NAME.png -> a 48x48 PNG of one colour derived from NAME
 * A contestant's name is the "name" item, else the openId; rank = place by best score (ties: who
 * joined first), from 1.
 */
package stub;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class ApiServer {

	private static final String IMG = "https://img.example/img/";
	private static final String[] LIST_KEYS = { "id", "title", "detail", "limitedNum", "posterUrl",
			"posterThumbnailUrl", "items" };
	private static final String[] TOPIC_KEYS = { "id", "praise", "favourite" };
	private static final String[] MEMBER_KEYS = { "name", "icon", "score", "topRecord" };

	private HttpServer mServer;
	private ExecutorService mExecutor;
	private final Map<Integer, JSONObject> mCompetitions = new LinkedHashMap<Integer, JSONObject>();
	/** competition id -> (openId -> {openId, name, icon, score, topRecord, fields}), in join order */
	private final Map<Integer, LinkedHashMap<String, JSONObject>> mContestants = new HashMap<Integer, LinkedHashMap<String, JSONObject>>();
	private final Map<Integer, JSONObject> mTopics = new LinkedHashMap<Integer, JSONObject>();
	/** user_id -> praised / favourite topic ids, in the order they were marked */
	private final Map<String, Set<Integer>> mPraised = new HashMap<String, Set<Integer>>();
	private final Map<String, Set<Integer>> mFavourites = new HashMap<String, Set<Integer>>();
	private JSONArray mHotWords;

	public static ApiServer start() throws IOException {
		System.setProperty("java.awt.headless", "true");
		final ApiServer s = new ApiServer();
		try (InputStream in = ApiServer.class.getResourceAsStream("/api-data.json")) {
			s.load(new String(in.readAllBytes(), "UTF-8"));
		} catch (JSONException e) {
			throw new IOException(e.toString());
		}
		s.mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				s.serve(ex);
			}
		});
		s.mExecutor = Executors.newCachedThreadPool();
		s.mServer.setExecutor(s.mExecutor);
		s.mServer.start();
		System.setProperty("xuedou.server", "http://127.0.0.1:" + s.mServer.getAddress().getPort());
		return s;
	}

	public void stop() {
		mServer.stop(0);
		mExecutor.shutdownNow();
	}

	private void load(String data) throws JSONException {
		JSONObject root = new JSONObject(data);
		JSONArray list = root.getJSONArray("competitions");
		for (int i = 0; i < list.length(); i++) {
			JSONObject c = list.getJSONObject(i);
			LinkedHashMap<String, JSONObject> people = new LinkedHashMap<String, JSONObject>();
			JSONArray seeded = (JSONArray) c.remove("contestants");
			for (int j = 0; j < seeded.length(); j++) {
				JSONObject who = seeded.getJSONObject(j);
				who.put("icon", IMG + who.getString("openId") + ".png")
						.put("fields", new JSONObject().put("name", who.getString("name")));
				people.put(who.getString("openId"), who);
			}
			mCompetitions.put(c.getInt("id"), c);
			mContestants.put(c.getInt("id"), people);
		}
		list = root.getJSONArray("topics");
		for (int i = 0; i < list.length(); i++) {
			mTopics.put(list.getJSONObject(i).getInt("id"), list.getJSONObject(i));
		}
		mHotWords = root.getJSONArray("hotWords");
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.startsWith("/img/") && path.endsWith(".png")) {
			send(ex, 200, "image/png", png(path.substring(5, path.length() - 4)));
			return;
		}
		Map<String, String> p = new HashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), p);
		if ("POST".equals(ex.getRequestMethod())) {
			parse(new String(ex.getRequestBody().readAllBytes(), "UTF-8"), p);
		}
		String reply;
		try {
			reply = answer(path, p);
		} catch (Exception e) { // e.g. a missing or non-numeric id
			reply = fail(e.toString());
		}
		if (reply == null) {
			send(ex, 404, "text/plain", ("no such path: " + path).getBytes("UTF-8"));
		} else {
			send(ex, 200, "application/json; charset=utf-8", reply.getBytes("UTF-8"));
		}
	}

	/** The reply for an API path, or null when the path is unknown. */
	private synchronized String answer(String path, Map<String, String> p) throws JSONException {
		if (path.equals("/api/Competition/getCompetitionList")) {
			JSONArray list = new JSONArray();
			for (JSONObject c : mCompetitions.values()) {
				JSONObject o = new JSONObject(c, LIST_KEYS);
				list.put(o.put("joinedNum", mContestants.get(c.getInt("id")).size()));
			}
			return ok(list);
		} else if (path.equals("/api/Competition/getCompetitionQuestions")) {
			JSONObject c = mCompetitions.get(Integer.valueOf(p.get("competition_id")));
			return c == null ? fail("no such competition") : ok(c.getJSONArray("questions"));
		} else if (path.equals("/api/Competition/joinCompetition")) {
			Map<String, JSONObject> people = mContestants.get(Integer.valueOf(p.get("competition_id")));
			String openId = p.get("openId");
			if (people == null || openId == null || openId.length() == 0) {
				return fail("no such competition or no openId");
			}
			JSONObject who = people.get(openId);
			if (who == null) {
				who = new JSONObject().put("openId", openId).put("icon", IMG + openId + ".png")
						.put("score", 0).put("topRecord", 0).put("fields", new JSONObject());
				people.put(openId, who);
			}
			JSONObject fields = who.getJSONObject("fields");
			for (Map.Entry<String, String> e : p.entrySet()) {
				if (!e.getKey().equals("accessToken") && !e.getKey().equals("openId")
						&& !e.getKey().equals("competition_id")) {
					fields.put(e.getKey(), e.getValue());
				}
			}
			who.put("name", fields.optString("name", openId));
			return ok(null);
		} else if (path.equals("/api/Competition/getContestantInfo")) {
			JSONObject who = contestant(p);
			if (who == null) {
				return fail("not joined");
			}
			return ok(new JSONObject(who, MEMBER_KEYS)
					.put("rank", rank(p)));
		} else if (path.equals("/api/Competition/getCompetitionRankingList")) {
			List<JSONObject> ranked = ranked(Integer.valueOf(p.get("competition_id")));
			if (ranked == null) {
				return fail("no such competition");
			}
			JSONArray list = new JSONArray();
			for (int i = 0; i < ranked.size(); i++) {
				JSONObject o = new JSONObject(ranked.get(i), MEMBER_KEYS);
				list.put(o.put("rank", i + 1));
			}
			return ok(list);
		} else if (path.equals("/api/Competition/joinedCompetitionStatus")) {
			JSONObject status = new JSONObject();
			for (String id : p.get("competition_id").split(",")) {
				Map<String, JSONObject> people = mContestants.get(Integer.valueOf(id.trim()));
				status.put(id.trim(), people != null && people.containsKey(p.get("openId")) ? 1 : 0);
			}
			return ok(status);
		} else if (path.equals("/api/Competition/getContestantList")) {
			Map<String, JSONObject> people = mContestants.get(Integer.valueOf(p.get("competition_id")));
			if (people == null) {
				return fail("no such competition");
			}
			JSONArray list = new JSONArray();
			for (JSONObject who : people.values()) {
				list.put(new JSONObject(who, new String[] { "name", "icon" }));
			}
			return ok(new JSONObject().put("total", people.size()).put("list", list));
		} else if (path.equals("/api/Competition/updateContestantScore")) {
			JSONObject who = contestant(p);
			if (who == null) {
				return fail("not joined");
			}
			int score = Integer.parseInt(p.get("score"));
			who.put("score", score).put("topRecord", Math.max(score, who.getInt("topRecord")));
			return ok(new JSONObject().put("rank", rank(p)));
		} else if (path.equals("/api/Topics/getTopic")) {
			JSONObject t = mTopics.get(Integer.valueOf(p.get("id")));
			return t == null ? fail("no such topic") : ok(new JSONObject(t, TOPIC_KEYS));
		} else if (path.equals("/api/Topics/getTopicList")) {
			return topics(p.get("user_id"), mTopics.keySet());
		} else if (path.equals("/api/UserTopicRelations/getFavoriteList")) {
			return topics(p.get("user_id"), marks(mFavourites, p.get("user_id")));
		} else if (path.equals("/api/UserTopicRelations/setPraise")) {
			return mark(p, mPraised, "praise", p.get("isPraise"));
		} else if (path.equals("/api/UserTopicRelations/setFavorite")) {
			return mark(p, mFavourites, "favourite", p.get("isFavorite"));
		} else if (path.equals("/api/HotWords/getHotWords")) {
			return ok(mHotWords);
		}
		return null;
	}

	private JSONObject contestant(Map<String, String> p) {
		Map<String, JSONObject> people = mContestants.get(Integer.valueOf(p.get("competition_id")));
		return people == null ? null : people.get(p.get("openId"));
	}

	/** The competition's contestants by best score, ties in join order (the sort is stable). */
	private List<JSONObject> ranked(int competitionId) {
		Map<String, JSONObject> people = mContestants.get(competitionId);
		if (people == null) {
			return null;
		}
		List<JSONObject> list = new ArrayList<JSONObject>(people.values());
		Collections.sort(list, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return b.optInt("topRecord") - a.optInt("topRecord");
			}
		});
		return list;
	}

	private int rank(Map<String, String> p) {
		return ranked(Integer.valueOf(p.get("competition_id"))).indexOf(contestant(p)) + 1;
	}

	private String topics(String user, Set<Integer> ids) throws JSONException {
		JSONArray list = new JSONArray();
		for (Integer id : ids) {
			list.put(mTopics.get(id));
		}
		return ok(new JSONObject().put("topics", list)
				.put("praiseIds", new JSONArray(marks(mPraised, user)))
				.put("favouriteIds", new JSONArray(marks(mFavourites, user))));
	}

	private Set<Integer> marks(Map<String, Set<Integer>> marks, String user) {
		Set<Integer> ids = marks.get(user);
		if (ids == null) {
			ids = new LinkedHashSet<Integer>();
			marks.put(user, ids);
		}
		return ids;
	}

	/** Sets ("1") or clears ("0") the user's mark on a topic; the topic's count follows real changes only. */
	private String mark(Map<String, String> p, Map<String, Set<Integer>> marks, String count, String on)
			throws JSONException {
		Integer id = Integer.valueOf(p.get("topic_id"));
		JSONObject t = mTopics.get(id);
		if (t == null) {
			return fail("no such topic");
		}
		Set<Integer> ids = marks(marks, p.get("user_id"));
		boolean set = "1".equals(on);
		if (set ? ids.add(id) : ids.remove(id)) {
			t.put(count, t.getInt(count) + (set ? 1 : -1));
		}
		return ok(new JSONObject(t, TOPIC_KEYS));
	}

	private static String ok(Object json) throws JSONException {
		return new JSONObject().put("status", true).put("json", json).toString();
	}

	private static String fail(String message) {
		return "{\"status\":false,\"message\":" + JSONObject.quote(message) + "}";
	}

	/** A 48x48 PNG of one colour derived from the name. */
	private static byte[] png(String name) throws IOException {
		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		g.setColor(Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.5f, 0.85f));
		g.fillRect(0, 0, 48, 48);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static void parse(String s, Map<String, String> p) throws IOException {
		if (s == null) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
