/*
 * Runs the player under Robolectric the way a game engine would. It builds the player from
 * comma-separated options, gives it a surface, and opens the -Dmedia location and an optional
 * -Dsubtitle file. It then turns three frames and prints every event, the player's state and
 * tracks, a seek to mid-duration, a rate change and the release.
 */
package qualetec.universalmediaplayer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.view.Surface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/* Does the game engine's part: -Dmedia=location (required), -Doptions=libvlc options, comma-separated. */
@RunWith(RobolectricTestRunner.class)
public class HostExample
{
	@Test
	public void run()
	{
		String options = System.getProperty("options", "");
		MediaPlayerVLC vlc = new MediaPlayerVLC(RuntimeEnvironment.getApplication(),
				options.isEmpty() ? new String[0] : options.split(","));
		vlc.setOnEventListener((state, arg) -> System.out.println("event " + state + " " + arg));
		vlc.setVideoSurface(new Surface(new SurfaceTexture(0)));
		vlc.setDataSource(Uri.parse(System.getProperty("media")));
		if (System.getProperty("subtitle") != null)
			System.out.println("subtitle " + vlc.setSubtitleFile(System.getProperty("subtitle")));
		vlc.setVolume(80);
		vlc.play();
		for (int frame = 0; frame < 3; frame++) {
			// The stub's play and its events are only posted to the main looper, so nothing opens
			// or arrives until the looper is idled.
			shadowOf(getMainLooper()).idle();
			// wasReady is read before onUpdate so that onInitFrame runs only on the frame where
			// readiness first appears, never again on later frames.
			boolean wasReady = vlc.isReady();
			vlc.onUpdate();
			if (!wasReady && vlc.isReady())
				vlc.onInitFrame();
		}
		System.out.println("ready " + vlc.isReady() + ", duration " + vlc.duration() + ", time " + vlc.getTime()
				+ ", position " + vlc.getPosition() + ", seekable " + vlc.isSeekable()
				+ ", video " + vlc.getVideoWidth() + "x" + vlc.getVideoHeight() + ", volume " + vlc.getVolume());
		for (int i = 0; i < vlc.getAudioTracksLength(); i++)
			System.out.println("audio " + vlc.getAudioTrackId(i) + " " + vlc.getAudioTrackName(i));
		for (int i = 0; i < vlc.getSpuTracksLength(); i++)
			System.out.println("subtitle " + vlc.getSpuTrackId(i) + " " + vlc.getSpuTrackName(i));
		System.out.println("current audio " + vlc.getAudioTrack() + ", subtitle " + vlc.getSpuTrack());
		// For a 10000 ms clip this seeks to 5000 ms.
		vlc.setTime(vlc.duration() / 2);
		vlc.setPlaybackRate(1.5f);
		vlc.pause();
		// Idled again so the TimeChanged, PositionChanged and Paused events posted by the stub
		// print before the state line.
		shadowOf(getMainLooper()).idle();
		System.out.println("time " + vlc.getTime() + ", rate " + vlc.getPlaybackRate() + ", playing " + vlc.isPlaying());
		vlc.stop();
		vlc.release();
		shadowOf(getMainLooper()).idle();
		System.out.println("released " + vlc.isReleased());
	}
}
