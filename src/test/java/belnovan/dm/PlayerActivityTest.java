/*
 * Checks the player screen under Robolectric. Each test starts from a freshly set-up
 * PlayerActivity tuned to a local IcyStation whose song reads "Artist - Title", and the station is
 * closed after the test. Tests drive the screen by clicks, key events and ActivityController
 * lifecycle steps, then check shadowed system services, started intents, the media player and the
 * song title view. Song titles arrive from background threads, so they are awaited by polling
 * while the main looper runs.
 */
package belnovan.dm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import belnovan.dm.info.info;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import station.IcyStation;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

	private IcyStation station;
	private MediaPlayer mediaPlayer;
	private ActivityController<PlayerActivity> controller;
	private PlayerActivity player;
	private TextView title;

	@Before
	public void openPlayer() throws Exception {
		// Runs before the activity is built, so info.StationURL and the media info registered for
		// that URL are already in place when the screen reads them.
		station = Start.tuneIn("Artist - Title");
		// Every MediaPlayer created later overwrites this field, so it holds the most recent one;
		// after a recreate, that is the new screen's player.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> mediaPlayer = mp);
		controller = Robolectric.buildActivity(PlayerActivity.class).setup();
		player = controller.get();
		title = (TextView) player.findViewById(R.id.songTitle);
	}

	@After
	public void closeStation() throws Exception {
		station.close();
	}

	/**
	 * Clicks the first view whose text contains word, matched without regard to case; if nothing
	 * matches, found.get(0) throws and the test fails.
	 */
	private static void click(Activity screen, String word) {
		ArrayList<View> found = new ArrayList<>();
		screen.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	/**
	 * Each call takes the next started intent off the shadow's queue, so successive calls see
	 * successive starts, and it returns null when none is left.
	 */
	private Intent nextStarted() {
		return shadowOf(player).getNextStartedActivity();
	}

	/**
	 * Returns the drawable resource the view's background was built from, which tells the play
	 * icon from the stop icon.
	 */
	private int background(int id) {
		return shadowOf(player.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/**
	 * Fails with "timed out" if the exact text has not shown within Start.waitFor's ten seconds.
	 */
	private void waitForTitle(String shown) throws InterruptedException {
		Start.waitFor(() -> title.getText().toString().equals(shown));
	}

	@Test
	public void screenOpensStoppedWithTheMusicVolume() {
		AudioManager am = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
		SeekBar volume = (SeekBar) player.findViewById(R.id.seekBar1);
		assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume.getMax());
		assertEquals(am.getStreamVolume(AudioManager.STREAM_MUSIC), volume.getProgress());
		assertEquals(R.drawable.play_rremake, background(R.id.play));
		assertEquals(View.GONE, player.findViewById(R.id.progressBar1).getVisibility());
	}

	@Test
	public void playStartsTheStreamOncePreparedAndStopStopsIt() {
		View progress = player.findViewById(R.id.progressBar1);
		// The click alone shows the progress bar and the stop icon; idling the main looper then
		// runs the pending preparation, after which the progress bar is hidden and playback has
		// begun.
		player.findViewById(R.id.play).performClick();
		assertEquals(View.VISIBLE, progress.getVisibility());
		assertEquals(R.drawable.stop_rremake, background(R.id.play));
		shadowOf(player.getMainLooper()).idle();
		assertEquals(View.GONE, progress.getVisibility());
		assertTrue(mediaPlayer.isPlaying());

		player.findViewById(R.id.play).performClick();
		assertFalse(mediaPlayer.isPlaying());
		assertEquals(R.drawable.play_rremake, background(R.id.play));
	}

	@Test
	public void recreatingTheScreenReleasesTheOldPlayer() {
		player.findViewById(R.id.play).performClick();
		shadowOf(player.getMainLooper()).idle();
		MediaPlayer old = mediaPlayer;
		// The old screen is destroyed; its player must have reached END, the state the shadow
		// gives a released player.
		controller.recreate();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(old).getState());
	}

	@Test
	public void movingTheBarSetsTheMusicVolume() {
		AudioManager am = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
		// Picks a volume that differs from the current one, so the check proves the bar changed
		// it: a current volume of 1 gives 2, any other gives 1.
		int other = am.getStreamVolume(AudioManager.STREAM_MUSIC) == 1 ? 2 : 1;
		((SeekBar) player.findViewById(R.id.seekBar1)).setProgress(other);
		assertEquals(other, am.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void leavingWhilePlayingPostsTheSongUnderTheStationUntilTheReturn() throws Exception {
		NotificationManager nm = (NotificationManager) player.getSystemService(Context.NOTIFICATION_SERVICE);
		// Leaving before play is pressed must post no notification.
		controller.pause().stop();
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
		controller.restart().start().resume();

		player.findViewById(R.id.play).performClick();
		waitForTitle("Title Artist");
		controller.pause().stop();
		// The notification with id 0 carries the station name as its title and the shown song as
		// its text.
		Notification posted = shadowOf(nm).getNotification(0);
		assertEquals(info.StationName, posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Title Artist", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		controller.restart().start().resume();
		// Coming back cancels that notification while playback goes on.
		assertNull(shadowOf(nm).getNotification(0));
		assertTrue(mediaPlayer.isPlaying());
	}

	@Test
	public void backAsksAndNoKeepsThePlayer() {
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// A full back press, down then up, must raise the French quit question; its negative
		// button closes the dialog and leaves the screen running.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Voulez vous vraiment quitter?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(player.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(player.isFinishing());
	}

	@Test
	public void shareEmailAndSmsCarryTheStationSettings() {
		click(player, "Share");
		// Share and Email start a chooser, so the intent under test is the one in its
		// EXTRA_INTENT.
		Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(info.StationName, share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(info.GooglePlayURL, share.getStringExtra(Intent.EXTRA_TEXT));

		click(player, "Email");
		Intent email = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", email.getType());
		assertArrayEquals(new String[] { info.EmailId }, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(info.EmailSubject, email.getStringExtra(Intent.EXTRA_SUBJECT));

		click(player, "SMS");
		// SMS is started directly, with the number in the "address" extra.
		Intent sms = nextStarted();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals(info.MobileNo, sms.getStringExtra("address"));
	}

	@Test
	public void aboutOpensAndHomeReturnsToThePlayer() {
		click(player, "About");
		Intent about = nextStarted();
		assertEquals(AboutUsActivity.class.getName(), about.getComponent().getClassName());
		AboutUsActivity aboutUs = Robolectric.buildActivity(AboutUsActivity.class, about).setup().get();
		click(aboutUs, "Home");
		Intent back = shadowOf(aboutUs).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), back.getComponent().getClassName());
		// The mask isolates CLEAR_TOP, so other flags on the intent do not affect the check.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	@Test
	public void facebookAndTwitterOpenTheirPagesInTheWebView() {
		// Each pair is the label clicked and the address the web view must have loaded last.
		String[][] pages = { { "Facebook", "https://www.facebook.com/exampleradio" },
				{ "Twitter", "https://twitter.com/exampleradio" } };
		for (String[] page : pages) {
			click(player, page[0]);
			Intent next = nextStarted();
			assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
			WebView web = (WebView) Robolectric.buildActivity(WebViewActivity.class, next).setup().get()
					.findViewById(R.id.webView1);
			assertEquals(page[1], shadowOf(web).getLastLoadedUrl());
			assertTrue(web.getSettings().getJavaScriptEnabled());
		}
	}

	@Test
	public void titleShowsTitleThenArtistAndClearsWithoutArtist() throws Exception {
		// "Artist - Title" shows as "Title Artist"; a song without " - " must clear the title to
		// an empty string.
		waitForTitle("Title Artist");
		station.setSong("No artist here");
		waitForTitle("");
	}

	@Test
	public void aNewSongShowsAfterLeavingAndComingBack() throws Exception {
		waitForTitle("Title Artist");
		controller.pause().stop();
		// The new song is set while the screen is stopped; after the return it must show as "Next
		// Song Other Artist".
		station.setSong("Other Artist - Next Song");
		controller.restart().start().resume();
		waitForTitle("Next Song Other Artist");
	}
}
