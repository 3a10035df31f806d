/*
 * Tests the exam pages, how the speech engine scores them, and the score screen with sharing. The
 * engine reads its microphone from the WAV file named by the aispeech.mic system property, so each
 * test writes a tone with mic() and sets the property before the engine starts and records. The
 * overall score is the percentage of heard samples whose magnitude is above 500. firstPage reuses
 * CompetitionTest's helpers to reach the exam signed in and joined. The score tests start
 * ExamScoreActivity directly with the extras the exam would pass.
 */
package com.lanvatia.oral.xuedou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lanvatia.oral.xuedou.data.OralExamQuestionAdapter;
import com.lanvatia.oral.xuedou.widget.OralEvaluteItem;
import com.lanvatia.oral.xuedou.widget.RestrictedSlideViewPager;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The exam, the score and sharing it. */
public class ExamTest extends AppTestCase {

	/** A microphone file: 16 kHz 16-bit mono, seconds long, a square tone of that amplitude. */
	static String mic(int amplitude, double seconds) throws Exception {
		// The count is samples at 16000 per second: 1.2 seconds gives 19200 samples, and a file of
		// 44 + 38400 bytes.
		int n = (int) (16000 * seconds);
		ByteBuffer b = ByteBuffer.allocate(44 + n * 2).order(ByteOrder.LITTLE_ENDIAN);
		// This is a 44-byte PCM WAV header: format 1, one channel, 16000 Hz, 32000 bytes per
		// second, block size 2 and 16 bits. That is the layout the engine's reader accepts.
		b.put("RIFF".getBytes()).putInt(36 + n * 2).put("WAVEfmt ".getBytes()).putInt(16)
				.putShort((short) 1).putShort((short) 1).putInt(16000).putInt(32000)
				.putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(n * 2);
		for (int i = 0; i < n; i++) {
			// The sign flips every 18 samples, a square wave with a period of 36 samples, about
			// 444 Hz. Any amplitude above 500 makes every sample count as voice, and 0 gives pure
			// silence.
			b.putShort((short) (i / 18 % 2 == 0 ? amplitude : -amplitude));
		}
		// The file is left on disk because the engine opens it later by path.
		File file = File.createTempFile("mic", ".wav");
		FileOutputStream out = new FileOutputStream(file);
		out.write(b.array());
		out.close();
		return file.getPath();
	}

	/** From the launcher to the exam of competition 3, signed in and joined. */
	static OralEvaluteItem firstPage(final OralEvaluateActivity[] exam) throws Exception {
		// Joining first makes the competition open in the joined view, whose enter button leads to
		// the exam.
		CompetitionTest.joined();
		CompetitionTest.openFirst("已参加").get().findViewById(R.id.mLoginBtn).performClick();
		exam[0] = next(OralEvaluateActivity.class);
		final RestrictedSlideViewPager pager = (RestrictedSlideViewPager) exam[0].findViewById(R.id.mExamViewPager);
		// Both the question adapter and an engine status of 0 must be in place before a page can
		// record. RulesTest waits for status 1 when the engine cannot start.
		waitFor(() -> pager.getAdapter() != null && OralMatchListActivity.getEngineStatus() == 0);
		return ((OralExamQuestionAdapter) pager.getAdapter()).getCurrentItem(0);
	}

	static String text(View v, int id) {
		return CompetitionTest.text(v, id);
	}

	@Test
	public void examRecordsScoresReplaysAndLeadsToScore() throws Exception {
		// voice for 1.2 of the word's 2.6 seconds: overall 46, so 4.6 of 10 points, rounded to 5
		System.setProperty("aispeech.mic", mic(8000, 1.2));
		OralEvaluateActivity[] exam = new OralEvaluateActivity[1];
		final OralEvaluteItem page = firstPage(exam);
		assertEquals("单词（10分）", text(page, R.id.mCategoryScore));
		assertEquals("pronunciation", text(page, R.id.mEvaluateContent));
		// One click starts the recording, and it runs until the word's time is up; only then does
		// the score appear.
		View record = page.findViewById(R.id.oral_record_voice_progressbar);
		record.performClick();
		assertTrue(OralMatchListActivity.engine.isRecording());
		waitFor(() -> page.findViewById(R.id.oral_valute_score_tv).getVisibility() == View.VISIBLE);
		assertEquals("5", text(page, R.id.oral_valute_score_tv));

		// The engine saves each recording as recordN.wav in the directory it is given, counting
		// from 1, so the first recording here is record1.wav in the cache directory. Registering a
		// 200 ms duration lets the shadow MediaPlayer reach completion, which clears the replaying
		// flag.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(exam[0].getCacheDir(), "record1.wav")
				.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(200, 0));
		page.findViewById(R.id.oral_play_record_progressbar).performClick();
		assertTrue(OralMatchListActivity.engine.isReplaying());
		waitFor(() -> !OralMatchListActivity.engine.isReplaying());

		// After one Next the pager is on page 2. While it is restricted, a scroll to 0 is pulled
		// back to one page width; once unrestricted, the same scroll stays.
		exam[0].findViewById(R.id.mNextBtn).performClick();
		RestrictedSlideViewPager pager = (RestrictedSlideViewPager) exam[0].findViewById(R.id.mExamViewPager);
		pager.scrollTo(0, 0);
		assertEquals(pager.getWidth(), pager.getScrollX());
		pager.setRestricted(false);
		pager.scrollTo(0, 0);
		assertEquals(0, pager.getScrollX());
		// Together with the first Next, these make four, and the last one ends the exam and starts
		// the score screen.
		for (int i = 0; i < 3; i++) {
			exam[0].findViewById(R.id.mNextBtn).performClick();
		}
		assertTrue(exam[0].isFinishing());
		Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The total is the single scored page's 5 points, since the unrecorded pages add nothing.
		// The limit of 3 is passed on alongside it.
		assertEquals(5, it.getIntExtra("TotalScores", 0));
		assertEquals(3, it.getIntExtra("LimitedNum", 0));
	}

	@Test
	public void silenceScoresNothingAndUnreadableAudioResetsThePage() throws Exception {
		// Five seconds at amplitude 0: no sample is above 500, so the overall score is 0.
		System.setProperty("aispeech.mic", mic(0, 5));
		OralEvaluateActivity[] exam = new OralEvaluateActivity[1];
		final OralEvaluteItem page = firstPage(exam);
		View record = page.findViewById(R.id.oral_record_voice_progressbar);
		record.performClick();
		// The second click ends the recording early. A result still follows, scored on the time
		// heard so far.
		record.performClick();
		waitFor(() -> page.findViewById(R.id.oral_valute_score_tv).getVisibility() == View.VISIBLE);
		assertEquals("0", text(page, R.id.oral_valute_score_tv));

		// An empty file is not a WAV, so the engine's reader throws and the reply carries an error
		// instead of a score.
		File bad = File.createTempFile("mic", ".wav");
		System.setProperty("aispeech.mic", bad.getPath());
		record.performClick();
		waitFor(() -> !OralMatchListActivity.engine.isRecording());
		// Idling the main looper delivers the error reply, which is posted there, before the
		// checks run.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// On the error the page hides the score again and disables replay.
		assertEquals(View.INVISIBLE, page.findViewById(R.id.oral_valute_score_tv).getVisibility());
		assertTrue(!page.findViewById(R.id.oral_play_record_progressbar).isEnabled());
	}

	/**
	 * Builds the score screen with the extras the exam sends: competition 3, the total, and the
	 * limit of 3.
	 */
	static ExamScoreActivity score(int total) {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), ExamScoreActivity.class)
				.putExtra("CompetitionId", 3).putExtra("TotalScores", total).putExtra("LimitedNum", 3);
		return Robolectric.buildActivity(ExamScoreActivity.class, it).setup().get();
	}

	@Test
	public void scoreIsRefusedUntilJoinedThenRanked() throws Exception {
		signIn("u1");
		final ExamScoreActivity score = score(95);
		// u1 is signed in but not joined, so the score upload is refused and the retry button
		// appears. Joining and then retrying lets the upload through.
		waitFor(() -> score.findViewById(R.id.mCommitAgain) != null);
		CompetitionTest.joined();
		score.findViewById(R.id.mCommitAgain).performClick();
		waitFor(() -> score.findViewById(R.id.mExamScoreDetail) != null);
		View v = score.getWindow().getDecorView();
		assertEquals("95", text(v, R.id.mExamScoreDetail));
		// A score of 95 puts u1 first of the five contestants.
		assertEquals("排名变化：+4", text(v, R.id.mCompareRankNum));
		assertEquals("总排名：第1名", text(v, R.id.TotalRankNum));
		assertEquals("分享成绩", text(v, R.id.mShareScore));
		// Try again restarts the exam for the same competition and closes this screen.
		score.findViewById(R.id.mTryAgain).performClick();
		assertEquals(3, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
				.getIntExtra("CompetitionId", 0));
		assertTrue(score.isFinishing());
	}

	@Test
	public void scoreWithNoReplyFailsAndTryAgainRestartsTheExam() throws Exception {
		signIn("u1");
		// With the server stopped the upload gets no reply at all, a failure separate from the
		// refusal above. Its retry view is reached by reflection.
		mServer.stop();
		final ExamScoreActivity score = score(95);
		waitFor(() -> score.findViewById(R.id.mCommitAgain) != null);
		((View) ReflectionHelpers.getField(score, "mEvalutingTryAgain")).performClick();
		assertTrue(asked(OralEvaluateActivity.class));
	}

	@Test
	public void shareSendsTheScoreText() throws Exception {
		CompetitionTest.joined();
		final ExamScoreActivity score = score(50);
		waitFor(() -> score.findViewById(R.id.mShareScore) != null);
		// A score of 50 leaves u1 fifth, behind the four existing contestants.
		assertEquals("总排名：第5名", text(score.getWindow().getDecorView(), R.id.TotalRankNum));
		score.findViewById(R.id.mShareScore).performClick();
		android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		final ListView platforms = (ListView) popup.getContentView().findViewById(R.id.mShareListView);
		// The share popup lists three platforms, and the first, per the logged SHARE_MEDIA value,
		// is Sina.
		waitFor(() -> platforms.getChildCount() == 3);
		shadowOf(platforms).performItemClick(0);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertTrue(!popup.isShowing());
		// The shared text is the oral_share_out_rank string, logged under the UMSocialService tag
		// after the platform name.
		assertEquals(SHARE_MEDIA.SINA + ": " + score.getString(R.string.oral_share_out_rank),
				ShadowLog.getLogsForTag("UMSocialService").get(0).msg);
	}
}
