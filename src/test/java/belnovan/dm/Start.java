package belnovan.dm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import belnovan.dm.info.info;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import station.IcyStation;

/**
 * The start: runs the manifest's launcher activity in Robolectric, the app's host here, against
 * the station stand-in, and prints the song title it shows.
 * mvn -q test -Dtest=Start -Dsong="Artist - Title"
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	/**
	 * Starts the station stand-in on a free local port with the song, points info.StationURL at it
	 * and registers it with the host's media player, with a long duration as a live stream has.
	 */
	static IcyStation tuneIn(String song) throws IOException {
		IcyStation station = new IcyStation(song);
		// Must be set before any activity is built so the player gets this local address.
		info.StationURL = station.url();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(info.StationURL),
				new ShadowMediaPlayer.MediaInfo(Integer.MAX_VALUE, 0));
		return station;
	}

	/** Runs the main looper until done holds; the title comes from real background threads. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Ten-second limit; after that the test fails with "timed out".
		long end = System.currentTimeMillis() + 10000;
		// Idles once first, so a condition already met by pending tasks needs no sleep.
		shadowOf(Looper.getMainLooper()).idle();
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Gives the background threads time to deliver before the looper is idled again.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void start() throws Exception {
		try (IcyStation station = tuneIn(System.getProperty("song", "Artist - Title"))) {
			Context app = RuntimeEnvironment.getApplication();
			// Follows whichever activity the manifest names as the launcher.
			Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Activity player = Robolectric.buildActivity(
					Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
					.setup().get();
			TextView title = (TextView) player.findViewById(R.id.songTitle);
			// Waits for any non-empty title; a song without " - " leaves it empty and this times
			// out.
			waitFor(() -> title.length() > 0);
			System.out.println("Song title shown: " + title.getText());
		}
	}
}
