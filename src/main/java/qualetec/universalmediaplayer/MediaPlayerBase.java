/*
 * Declares the player contract a host drives: it chooses a source with setDataSource, calls play,
 * then calls onUpdate once per frame and reads time, position, tracks and video size through the
 * getters. Events reach one OnEventListener as a PlayerStates value plus a payload whose type
 * depends on that state.
 */
package qualetec.universalmediaplayer;

import android.content.res.AssetFileDescriptor;
import android.net.Uri;

/**
 * The plug-in's player interface, driven by the host frame by frame.
 */
public interface MediaPlayerBase
{
	/** arg is null, the long time, or the float position or buffering percentage. */
	interface OnEventListener
	{
		void onEventListener(PlayerStates state, Object arg);
	}

	void setDataSource(Uri path);
	void setDataSource(AssetFileDescriptor afd);
	boolean play();
	void pause();
	void stop();
	void release();
	long duration();
	void setVolume(int volume);
	int getVolume();
	int getAudioTracksLength();
	int getAudioTrackId(int index);
	String getAudioTrackName(int index);
	int getAudioTrack();
	void setAudioTrack(int index);
	int getSpuTracksLength();
	int getSpuTrackId(int index);
	String getSpuTrackName(int index);
	int getSpuTrack();
	void setSpuTrack(int index);
	boolean setSubtitleFile(String subtitlePath);
	void setTime(long time);
	long getTime();
	void setPosition(float pos);
	float getPosition();
	boolean isPlaying();
	boolean isReady();
	boolean isSeekable();
	boolean isReleased();
	void setPlaybackRate(float rate);
	float getPlaybackRate();
	int getVideoWidth();
	int getVideoHeight();
	void setOnEventListener(OnEventListener listener);
	/**
	 * HostExample calls this once, on the frame where isReady first turns true after onUpdate.
	 */
	void onInitFrame();
	void onUpdate();
}
