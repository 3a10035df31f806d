/*
 * Covers the launcher buttons and the topic screens: the square with its praise and favourite
 * toggles, the favourites list, the hot-word list and its pager, help, and the TopicScore widget.
 * Rows get their praise and favourite counts from requests made after the list appears, so rows()
 * waits for those as well. Tests reach the list's scroll listener by reflection to call its fling
 * and rest callbacks directly. After each toggle they check the server's state through get.
 */
package com.lanvatia.oral.xuedou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvatia.oral.xuedou.data.HotWordAdapter;
import com.lanvatia.oral.xuedou.data.SquareAdapter;
import com.lanvatia.oral.xuedou.helper.HttpUtil;
import com.lanvatia.oral.xuedou.widget.TopicScore;

import java.util.Arrays;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The launcher, the topic square, my favourites, hot words, help and TopicScore. */
public class TopicTest extends AppTestCase {

	static MainActivity launcher() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Waits for the rows, then for the counts each row fetched. */
	static ListView rows(final ListView list, final int count) throws Exception {
		// The condition covers the adapter and the drawn rows only. The sleep and the empty wait
		// give the per-row count replies time to land, since no view signals when they have.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count && list.getChildCount() > 0);
		Thread.sleep(300);
		waitFor(() -> true);
		return list;
	}

	static String text(ListView list, int row, int id) {
		return CompetitionTest.text(list.getChildAt(row), id);
	}

	static int icon(ListView list, int row, int id) {
		TextView v = (TextView) list.getChildAt(row).findViewById(id);
		// getCreatedFromResId gives the resource id the left compound drawable was loaded from, so
		// tests can tell the on icon from the off icon.
		return shadowOf(v.getCompoundDrawables()[0]).getCreatedFromResId();
	}

	@Test
	public void launcherOpensTheFourScreens() {
		MainActivity main = launcher();
		int[] buttons = { R.id.main_match_btn, R.id.main_square_btn, R.id.main_favourite_btn, R.id.main_hot_words_btn };
		Class<?>[] screens = { OralMatchListActivity.class, SquareActivity.class, FavouriteActivity.class, HotWordsActivity.class };
		for (int i = 0; i < 4; i++) {
			main.findViewById(buttons[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each click is checked
			// against its own intent.
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void squareTogglesPraiseAndFavourite() throws Exception {
		launcher().findViewById(R.id.main_square_btn).performClick();
		ActivityController<SquareActivity> square = start(SquareActivity.class);
		ListView list = rows((ListView) square.get().findViewById(R.id.square_list), 5);
		assertEquals("你最喜欢的英文电影", text(list, 0, R.id.square_topic_title_tv));
		list.getChildAt(0).findViewById(R.id.topic_praise).performClick();
		// Without an account, praising asks for sign-in and leaves the count at 12.
		assertTrue(asked(ThirdPartLoginActivity.class));
		assertEquals("12", text(list, 0, R.id.topic_praise));

		signIn("u1");
		// Pausing and resuming makes the square reload with the account, so the rows are awaited
		// again.
		square.pause().resume();
		list = rows((ListView) square.get().findViewById(R.id.square_list), 5);
		// a reply that comes after a fling recycled its row for another topic leaves that row alone
		SquareAdapter adapter = (SquareAdapter) list.getAdapter();
		// The row is bound to topic 1 and its count request is left pending. During the fling it
		// is reused for position 1, so the late topic-1 reply must not overwrite it. The row has
		// to show topic 2's count of 8.
		View row = adapter.getView(0, null, list);
		Thread.sleep(300);
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
		adapter.getView(1, row, list);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("8", CompetitionTest.text(row, R.id.topic_praise));
		// Returning to idle before clicking lets updates through again.
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		list.getChildAt(0).findViewById(R.id.topic_praise).performClick();
		// Praise toggles 12 to 13 with the on icon, and the server follows. The second click goes
		// back to 12 with the off icon.
		assertEquals("13", text(list, 0, R.id.topic_praise));
		assertEquals(R.drawable.ic_praise_on, icon(list, 0, R.id.topic_praise));
		waitFor(() -> get("/api/Topics/getTopic?id=1").contains("\"praise\":13"));
		list.getChildAt(0).findViewById(R.id.topic_praise).performClick();
		assertEquals("12", text(list, 0, R.id.topic_praise));
		assertEquals(R.drawable.ic_praise_off, icon(list, 0, R.id.topic_praise));
		waitFor(() -> get("/api/Topics/getTopic?id=1").contains("\"praise\":12"));
		list.getChildAt(0).findViewById(R.id.topic_favourite).performClick();
		// Favouriting raises 5 to 6 and adds topic 1 to the server list kept under the user id
		// qqu1.
		assertEquals("6", text(list, 0, R.id.topic_favourite));
		waitFor(() -> get("/api/UserTopicRelations/getFavoriteList?user_id=qqu1").contains("\"favouriteIds\":[1]"));
	}

	@Test
	public void favouritesListMineAndUnfavouritingDropsTheRow() throws Exception {
		signIn("u1");
		for (String id : new String[] { "1", "2" }) {
			// Favourites for topics 1 and 2 are set on the server directly, so the list opens with
			// two rows.
			HttpUtil.sendRequestByPost("https://app.example/api/UserTopicRelations/setFavorite", Arrays.asList(
					new BasicNameValuePair("user_id", "qqu1"), new BasicNameValuePair("topic_id", id),
					new BasicNameValuePair("isFavorite", "1")));
		}
		launcher().findViewById(R.id.main_favourite_btn).performClick();
		final ListView list = rows((ListView) next(FavouriteActivity.class).findViewById(R.id.favourite_list), 2);
		list.getChildAt(1).findViewById(R.id.topic_praise).performClick();
		// Praising topic 2 in row 1 raises 8 to 9.
		assertEquals("9", text(list, 1, R.id.topic_praise));
		list.getChildAt(0).findViewById(R.id.topic_favourite).performClick();
		// Unfavouriting topic 1 drops its row, and the server list keeps only topic 2.
		waitFor(() -> list.getChildCount() == 1);
		assertEquals("周末去哪儿", text(list, 0, R.id.square_topic_title_tv));
		waitFor(() -> get("/api/UserTopicRelations/getFavoriteList?user_id=qqu1").contains("\"favouriteIds\":[2]"));

		// another user's praise shows once the list comes to rest
		HttpUtil.sendRequestByPost("https://app.example/api/UserTopicRelations/setPraise", Arrays.asList(
				new BasicNameValuePair("user_id", "qqu2"), new BasicNameValuePair("topic_id", "2"),
				new BasicNameValuePair("isPraise", "1")));
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		// A scroll showing row 0 followed by a rest makes the list fetch the visible counts again.
		// That picks up qqu2's praise: 9 becomes 10.
		scroll.onScroll(list, 0, 1, 1);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> text(list, 0, R.id.topic_praise).equals("10"));
	}

	@Test
	public void hotWordListAndPagerSelectTheSameWord() throws Exception {
		launcher().findViewById(R.id.main_hot_words_btn).performClick();
		HotWordsActivity words = next(HotWordsActivity.class);
		final ListView list = (ListView) words.findViewById(R.id.hot_words_list);
		waitFor(() -> list.getChildCount() > 3);
		ViewPager pager = (ViewPager) words.findViewById(R.id.hot_words_pager);
		for (int word : new int[] { 6, 3 }) {
			// Each word is scrolled into view first, because getChildAt reaches only laid-out
			// rows. The child index is the position minus the first visible position.
			list.setSelection(word);
			waitFor(() -> true);
			View row = list.getChildAt(word - list.getFirstVisiblePosition());
			list.performItemClick(row, word, word);
			waitFor(() -> true);
			// The list click, the pager's current page and the row's gray highlight must all name
			// the same word.
			assertEquals(word, HotWordsActivity.mSelectedPos);
			assertEquals(CompetitionTest.text(row, R.id.basic_word_tv), CompetitionTest.text(((HotWordAdapter) pager
					.getAdapter()).getCurrentItem(pager.getCurrentItem()), R.id.hot_word_word));
			assertEquals(words.getResources().getColor(R.color.gray_bg), ((ColorDrawable) row.getBackground()).getColor());
		}
		// Moving the pager two pages on from word 3 selects word 5, so the pager's position drives
		// the list selection too.
		pager.setCurrentItem(pager.getCurrentItem() + 2, false);
		waitFor(() -> true);
		assertEquals(5, HotWordsActivity.mSelectedPos);
	}

	@Test
	public void hotWordsShowASingleWordAndNone() throws Exception {
		for (String words : new String[] { "[{\"word\":\"hello\"}]", "[]" }) {
			// The server's hot-word list is replaced by reflection, first with one word and then
			// with none.
			ReflectionHelpers.setField(mServer, "mHotWords", new JSONArray(words));
			launcher().findViewById(R.id.main_hot_words_btn).performClick();
			HotWordsActivity activity = next(HotWordsActivity.class);
			final ListView list = (ListView) activity.findViewById(R.id.hot_words_list);
			waitFor(() -> list.getAdapter() != null);
			ViewPager pager = (ViewPager) activity.findViewById(R.id.hot_words_pager);
			if (list.getAdapter().getCount() == 1) {
				// With a single word, one page forward still shows hello.
				pager.setCurrentItem(pager.getCurrentItem() + 1, false);
				waitFor(() -> true);
				assertEquals("hello", CompetitionTest.text(((HotWordAdapter) pager.getAdapter())
						.getCurrentItem(pager.getCurrentItem()), R.id.hot_word_word));
			} else {
				// An empty list leaves the pager with no pages.
				assertEquals(0, pager.getChildCount());
			}
		}
	}

	@Test
	public void helpOpensFromTheSquareAndBackCloses() throws Exception {
		launcher().findViewById(R.id.main_square_btn).performClick();
		next(SquareActivity.class).findViewById(R.id.square_help_btn).performClick();
		HelpCreateTopicActivity help = next(HelpCreateTopicActivity.class);
		help.findViewById(R.id.mBackBtn).performClick();
		assertTrue(help.isFinishing());
	}

	@Test
	public void topicScoreShowsScoreAndWordsLeft() {
		TopicScore score = new TopicScore(RuntimeEnvironment.getApplication());
		// The array holds the score and the number of words left.
		score.updateUI(new int[] { 80, 3 });
		assertEquals("80", ((TextView) score.findViewById(R.id.topic_score_tv)).getText().toString());
		TextView left = (TextView) score.findViewById(R.id.topic_left_words);
		assertEquals("还有3个单词没有评测完呢\n赶快去完成吧", left.getText().toString());
		score.updateUI(new int[] { 90, 0 });
		// With no words left, the reminder text is cleared.
		assertEquals("", left.getText().toString());
	}
}
