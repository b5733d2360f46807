/* Stand-in for libvlc's MediaPlayer and its video output, whose native engine cannot run here. It decodes
 * nothing, but keeps the player's state and sends the engine's events on the main looper. */
package org.videolan.libvlc;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.ArrayList;

public class MediaPlayer implements IVLCVout
{
	public static class Event
	{
		public static final int MediaChanged = 0, Opening = 1, Buffering = 2, Playing = 3, Paused = 4, Stopped = 5,
				EndReached = 6, EncounteredError = 7, TimeChanged = 8, PositionChanged = 9;

		public final int type;
		private final long mTime;
		private final float mValue;

		public Event(int type, long time, float value) { this.type = type; mTime = time; mValue = value; }

		public long getTimeChanged() { return mTime; }
		public float getPositionChanged() { return mValue; }
		public float getBuffering() { return mValue; }
	}

	public interface EventListener
	{
		void onEvent(Event event);
	}

	public static class TrackDescription
	{
		public final int id;
		public final String name;

		TrackDescription(int id, String name) { this.id = id; this.name = name; }
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final ArrayList<Callback> mCallbacks = new ArrayList<>();
	private final ArrayList<TrackDescription> mAudioTracks = new ArrayList<>(), mSpuTracks = new ArrayList<>();
	private EventListener mListener;
	private Media mMedia;
	private int mAudioTrack = -1, mSpuTrack = -1, mVolume = 100;
	private long mTime;
	private float mRate = 1;
	private boolean mPlaying, mReleased, mAttached;

	/**
	 * The LibVLC argument is ignored here.
	 */
	public MediaPlayer(LibVLC libVLC) {}

	public void setEventListener(EventListener listener) { mListener = listener; }
	public IVLCVout getVLCVout() { return this; }
	/**
	 * Surface and holder are ignored here, so no video is ever drawn, unlike libvlc.
	 */
	public void setVideoSurface(Surface videoSurface, SurfaceHolder surfaceHolder) {}
	public void addCallback(Callback callback) { mCallbacks.add(callback); }
	public void removeCallback(Callback callback) { mCallbacks.remove(callback); }
	public void attachViews() { mAttached = true; }
	public void detachViews() { mAttached = false; }
	public boolean areViewsAttached() { return mAttached; }
	public Media getMedia() { return mMedia; }

	public void setMedia(Media media) { mMedia = media; }

	/* Opens the media later, as the engine's events arrive; a described video size goes to the vout. */
	public void play()
	{
		mHandler.post(() -> {
			send(Event.Opening, 0, 0);
			if (!mMedia.parse()) {
				send(Event.EncounteredError, 0, 0);
				return;
			}
			mAudioTracks.clear();
			for (String name : mMedia.mAudioTracks)
				mAudioTracks.add(new TrackDescription(mAudioTracks.size() + 1, name));
			mAudioTrack = mAudioTracks.isEmpty() ? -1 : 1;
			mPlaying = true;
			send(Event.Buffering, 0, 100);
			send(Event.Playing, 0, 0);
			if (mAttached)
				for (Callback callback : mCallbacks)
					callback.onNewLayout(this, mMedia.mWidth, mMedia.mHeight, mMedia.mWidth, mMedia.mHeight, 1, 1);
		});
	}

	public void pause()
	{
		mPlaying = false;
		send(Event.Paused, 0, 0);
	}

	public void stop()
	{
		mPlaying = false;
		mTime = 0;
		send(Event.Stopped, 0, 0);
	}

	/**
	 * Only sets a flag here, while libvlc frees its native player.
	 */
	public void release() { mReleased = true; }
	public boolean isReleased() { return mReleased; }
	public boolean isPlaying() { return mPlaying; }
	public long getLength() { return mMedia != null ? mMedia.mLength : 0; }
	public boolean isSeekable() { return getLength() > 0; }
	public long getTime() { return mTime; }
	public float getPosition() { return getLength() > 0 ? (float) mTime / getLength() : 0; }

	public void setTime(long time)
	{
		mTime = time;
		send(Event.TimeChanged, time, 0);
		send(Event.PositionChanged, 0, getPosition());
	}

	public void setPosition(float pos) { setTime((long) (pos * getLength())); }
	/**
	 * The rate is only stored here; libvlc changes the playback speed.
	 */
	public void setRate(float rate) { mRate = rate; }
	public float getRate() { return mRate; }
	public void setVolume(int volume) { mVolume = volume; }
	public int getVolume() { return mVolume; }
	public TrackDescription[] getAudioTracks() { return mAudioTracks.toArray(new TrackDescription[0]); }
	public int getAudioTrack() { return mAudioTrack; }
	public void setAudioTrack(int index) { mAudioTrack = index; }
	public TrackDescription[] getSpuTracks() { return mSpuTracks.toArray(new TrackDescription[0]); }
	public int getSpuTrack() { return mSpuTrack; }
	public void setSpuTrack(int index) { mSpuTrack = index; }

	/**
	 * The type is ignored and adding always succeeds here, while libvlc can return false.
	 */
	public boolean addSlave(int type, Uri uri, boolean select)
	{
		mSpuTracks.add(new TrackDescription(mSpuTracks.size() + 1, uri.getLastPathSegment()));
		if (select)
			mSpuTrack = mSpuTracks.size();
		return true;
	}

	private void send(int type, long time, float value)
	{
		mHandler.post(() -> mListener.onEvent(new Event(type, time, value)));
	}
}
