/*
 * Checks MediaPlayerVLC against the stub libvlc classes under Robolectric. Helpers create a player
 * whose events are recorded as "state arg" strings, open a described 10-second 640x360 clip with
 * two audio tracks, and play it by idling the main looper and turning one frame. Tests reach the
 * wrapped libvlc player by reflection to inspect its media options, decoder flags, volume and
 * views.
 */
package qualetec.universalmediaplayer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.Surface;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerVLCTest
{
	/**
	 * Events in arrival order; the arg part prints null when the event has no payload.
	 */
	private final List<String> mEvents = new ArrayList<>();

	private MediaPlayerVLC create(String... options)
	{
		MediaPlayerVLC vlc = new MediaPlayerVLC(RuntimeEnvironment.getApplication(), options);
		vlc.setOnEventListener((state, arg) -> mEvents.add(state + " " + arg));
		vlc.setVideoSurface(new Surface(new SurfaceTexture(0)));
		return vlc;
	}

	private MediaPlayerVLC open(String... options)
	{
		// Registers what the stub's parse will find for this location: 10000 ms, 640x360, and
		// audio tracks English and French.
		Media.describe("http://media.test/clip", 10000, 640, 360, "English", "French");
		MediaPlayerVLC vlc = create(options);
		vlc.setDataSource(Uri.parse("http://media.test/clip"));
		return vlc;
	}

	/* Plays, lets the engine's events arrive and turns one frame. */
	private static MediaPlayerVLC play(MediaPlayerVLC vlc)
	{
		vlc.play();
		// The stub's play only posts its work, so the looper must be idled before onUpdate can see
		// playing, parsed media.
		shadowOf(getMainLooper()).idle();
		vlc.onUpdate();
		return vlc;
	}

	private static MediaPlayer player(MediaPlayerVLC vlc)
	{
		// Reads the private libvlc player so tests can check what the wrapper handed to it.
		return ReflectionHelpers.getField(vlc, "mMediaPlayer");
	}

	private static AssetFileDescriptor afd() throws Exception
	{
		File file = File.createTempFile("clip", ".mp4");
		// An empty temporary file opened read-only with offsets 0 and 0; the stub ignores the
		// descriptor, so its parse succeeds.
		return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, 0);
	}

	@Test
	public void createsPlayerOrAnswersSafelyWhenLibVLCFails() throws Exception
	{
		assertFalse(create().isReleased());
		// A null context makes the stub LibVLC constructor throw on getApplicationContext, so
		// every later call checks the wrapper's fallback answers: false, 0 and an empty name.
		MediaPlayerVLC vlc = new MediaPlayerVLC(null, new String[0]);
		vlc.setDataSource(Uri.parse("file:///clip"));
		vlc.setDataSource(afd());
		vlc.setVolume(40);
		assertFalse(vlc.play());
		vlc.onUpdate();
		vlc.onInitFrame();
		vlc.stop();
		assertFalse(vlc.isReady() || vlc.isPlaying() || vlc.setSubtitleFile("file:///a.srt"));
		assertEquals(0, vlc.duration() + vlc.getAudioTrackId(0) + vlc.getVideoWidth());
		assertEquals("", vlc.getSpuTrackName(0));
		vlc.release();
		assertTrue(vlc.isReleased());
	}

	@Test
	public void appliesOptionsToTheMedia()
	{
		// Options starting with a colon are expected on the media, while --avcodec-hw=any is
		// expected to enable the hardware decoder without forcing it.
		Media media = player(open(":network-caching=300", "--avcodec-hw=any", ":no-audio")).getMedia();
		assertEquals(List.of(":network-caching=300", ":no-audio"), media.getOptions());
		assertArrayEquals(new boolean[] {true, false}, media.getHWDecoder());
	}

	@Test
	public void hardwareDecoderFollowsTheLastAvcodecHwOption()
	{
		// any alone gives {true, false}, but mediacodec coming last gives {true, true}; with no
		// such option both flags stay false.
		assertArrayEquals(new boolean[] {true, true}, player(open("--avcodec-hw=any", "--avcodec-hw=mediacodec")).getMedia().getHWDecoder());
		assertArrayEquals(new boolean[] {false, false}, player(open(":no-audio")).getMedia().getHWDecoder());
	}

	@Test
	public void opensAssetFileDescriptorMedia() throws Exception
	{
		MediaPlayerVLC vlc = create("--avcodec-hw=any", ":no-audio");
		vlc.setDataSource(afd());
		assertTrue(play(vlc).isReady());
		assertEquals(List.of(":no-audio"), player(vlc).getMedia().getOptions());
		assertArrayEquals(new boolean[] {true, false}, player(vlc).getMedia().getHWDecoder());
	}

	@Test
	public void reportsVideoSizeFromPlayToStop()
	{
		MediaPlayerVLC vlc = open();
		// A layout reported before play must not count; the size is expected only after the stub's
		// play sends 640x360.
		vlc.onNewLayout(null, 320, 240, 320, 240, 1, 1);
		assertEquals(0, vlc.getVideoWidth());
		play(vlc);
		assertEquals(640, vlc.getVideoWidth());
		assertEquals(360, vlc.getVideoHeight());
		vlc.stop();
		assertEquals(0, vlc.getVideoWidth() + vlc.getVideoHeight());
	}

	@Test
	public void playsPausesStopsAndReleases()
	{
		MediaPlayerVLC vlc = play(open());
		assertTrue(vlc.isPlaying());
		vlc.pause();
		assertFalse(vlc.isPlaying());
		vlc.release();
		assertTrue(vlc.isReleased());
	}

	@Test
	public void stopDetachesViewsOnlyAfterPlayAndReleaseAlways()
	{
		MediaPlayerVLC vlc = open();
		MediaPlayer player = player(vlc);
		vlc.stop();
		assertTrue(player.getVLCVout().areViewsAttached());
		vlc.release();
		assertFalse(player.getVLCVout().areViewsAttached());
		player = player(vlc = play(open()));
		vlc.stop();
		assertFalse(player.getVLCVout().areViewsAttached());
	}

	@Test
	public void becomesReadyAndAppliesTheVolume()
	{
		MediaPlayerVLC vlc = open();
		vlc.setVolume(40);
		assertTrue(play(vlc).isReady());
		assertEquals(40, player(vlc).getVolume());
		// Zeroing the libvlc volume directly shows that onInitFrame applies the stored 40 again.
		player(vlc).setVolume(0);
		vlc.onInitFrame();
		assertEquals(40, player(vlc).getVolume());
	}

	@Test
	public void readinessWaitsForPlayAndParsing()
	{
		MediaPlayerVLC vlc = open();
		vlc.setVolume(40);
		// Without idling, the posted play work has not run, so the player is not ready and libvlc
		// still shows its default 100 instead of 40.
		vlc.play();
		vlc.onUpdate();
		assertFalse(vlc.isReady());
		assertEquals(100, player(vlc).getVolume());
		shadowOf(getMainLooper()).idle();
		// After stop, onUpdate must not report ready, but a fresh play makes the player ready
		// again.
		vlc.stop();
		vlc.onUpdate();
		assertFalse(vlc.isReady());
		assertTrue(play(vlc).isReady());
		vlc.release();
		// onInitFrame after release must not make the player ready.
		vlc.onInitFrame();
		assertFalse(vlc.isReady());
	}

	@Test
	public void seeksReadsTheTimingAndChangesTheRate()
	{
		MediaPlayerVLC vlc = play(open());
		assertEquals(10000, vlc.duration());
		assertTrue(vlc.isSeekable());
		// 5000 of 10000 ms is position 0.5, and position 0.25 maps back to 0.25 * 10000 = 2500 ms.
		vlc.setTime(5000);
		assertEquals(0.5f, vlc.getPosition(), 0);
		vlc.setPosition(0.25f);
		assertEquals(2500, vlc.getTime());
		vlc.setPlaybackRate(1.5f);
		assertEquals(1.5f, vlc.getPlaybackRate(), 0);
	}

	@Test
	public void listsAndChoosesAudioAndSubtitleTracks()
	{
		MediaPlayerVLC vlc = play(open());
		assertEquals(2, vlc.getAudioTracksLength());
		assertEquals("French", vlc.getAudioTrackName(1));
		// The stub numbers track ids from 1, so index 1 (French) has id 2.
		vlc.setAudioTrack(vlc.getAudioTrackId(1));
		assertEquals(2, vlc.getAudioTrack());
		// Each subtitle added gets the next id and its last path segment as name, so fr.srt sits
		// at index 1 and en.srt has id 1.
		assertTrue(vlc.setSubtitleFile("file:///en.srt") && vlc.setSubtitleFile("file:///fr.srt"));
		assertEquals(2, vlc.getSpuTracksLength());
		assertEquals("fr.srt", vlc.getSpuTrackName(1));
		vlc.setSpuTrack(vlc.getSpuTrackId(0));
		assertEquals(1, vlc.getSpuTrack());
	}

	@Test
	public void handsEventsToTheHostAndAMissingFileIsAnError()
	{
		play(open());
		// Buffering carries 100.0 as a float payload; Opening and Playing carry none.
		assertEquals(List.of("Opening null", "Buffering 100.0", "Playing null"), mEvents);
		mEvents.clear();
		MediaPlayerVLC vlc = create();
		// A file URI that does not exist fails the stub's parse, so only Opening and
		// EncounteredError arrive and the player never becomes ready.
		vlc.setDataSource(Uri.parse("file:///no/clip"));
		assertFalse(play(vlc).isReady());
		assertEquals(List.of("Opening null", "EncounteredError null"), mEvents);
	}

	@Test
	public void mapsEachEventWithItsPayloadAndDropsTheRest()
	{
		// The stand-in numbers MediaChanged (unmapped) 0, then Opening to PositionChanged 1 to 9.
		MediaPlayerVLC vlc = create();
		// Each event carries time 7 and value 0.5, so TimeChanged must print the long 7, Buffering
		// and PositionChanged must print 0.5, and type 0 must produce no event.
		for (int type = 0; type <= 9; type++)
			vlc.onEvent(new MediaPlayer.Event(type, 7, 0.5f));
		assertEquals(List.of("Opening null", "Buffering 0.5", "Playing null", "Paused null", "Stopped null",
				"EndReached null", "EncounteredError null", "TimeChanged 7", "PositionChanged 0.5"), mEvents);
	}
}
