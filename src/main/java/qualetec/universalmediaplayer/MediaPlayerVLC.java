/*
 * Wraps a libVLC MediaPlayer behind MediaPlayerBase, forwarding playback, track, seek and rate
 * calls and turning libVLC events into PlayerStates callbacks. The constructor builds LibVLC and
 * the player; setDataSource builds a Media with the stored options applied, setVideoSurface
 * attaches output, and play sets mStartPlayback. Readiness is set only in onUpdate, once playback
 * has started and the current media reports parsed; the stored volume is then pushed to the
 * player. stop clears readiness and video size, and release stops, detaches and frees both native
 * objects, after which most accessors return fallback values.
 */
package qualetec.universalmediaplayer;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.ArrayList;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public class MediaPlayerVLC implements MediaPlayerBase, MediaPlayer.EventListener, IVLCVout.Callback
{
	private LibVLC mLibVLC;
    private MediaPlayer mMediaPlayer;
	private SurfaceHolder mSurfaceHolder;
	/**
	 * Per-media options applied in initMedia; entries containing "avcodec-hw" switch hardware
	 * decoding instead of being added as options.
	 */
	private String[] mLibVLCOptions;
	private Context mContext;

	/**
	 * Set in onUpdate and cleared in stop; while false, setVolume only stores the value.
	 */
	private boolean mIsReady;

	/**
	 * Set by play and cleared by stop; it gates the native teardown in stop, the readiness check
	 * in onUpdate and the size capture in onNewLayout.
	 */
	private boolean mStartPlayback;
	private int mVideoWidth = 0;
	private int mVideoHeight = 0;
	/**
	 * Last requested volume, reapplied when the player becomes ready and on each onInitFrame.
	 */
	private int mVolume;

	private OnEventListener mOnEventListener;

	public MediaPlayerVLC(Context context, String[] libVLCOptions)
	{
		mContext = context;

		// If LibVLC cannot be built, the options, holder and player stay null, and methods that
		// check mLibVLC or mMediaPlayer return early or give defaults.
		if (initLibVLC()) {
			mLibVLCOptions = libVLCOptions;

			// Dummy holder passed to the VLC vout alongside the real surface
			mSurfaceHolder = new SurfaceHolder()
			{
				public void setFixedSize(int width, int height) {}
				public void setKeepScreenOn(boolean screenOn) {}
				public void addCallback(Callback callback) {}
				public void removeCallback(Callback callback) {}
				public boolean isCreating() { return false; }
				public void setType(int type) {}
				public void setFormat(int format) {}
				public void setSizeFromLayout() {}

				public Surface getSurface() { return null; }
				public Rect getSurfaceFrame() { return null; }
				public Canvas lockCanvas() { return null; }
				public Canvas lockCanvas(Rect dirty) { return null; }
				public void unlockCanvasAndPost(Canvas canvas) {}
			};
			mSurfaceHolder.setKeepScreenOn(true);
			mMediaPlayer = new MediaPlayer(mLibVLC);
			mMediaPlayer.setEventListener(this);
		}
	}

	private boolean initLibVLC()
	{
		try {
			ArrayList<String> options = new ArrayList<>();
			// Audio output is fixed to OpenSL ES for every instance.
			options.add("--aout=opensles");

			mLibVLC = new LibVLC(mContext, options);
			return true;
		} catch (Exception e) {
			Log.e("Unity", "Init LibVLC Error: " + e.toString());
			return false;
		}
	}

	private Media initMedia(Media m)
	{
        // Hardware decoding starts off and the last "avcodec-hw" entry decides it. For example,
        // {"--avcodec-hw=any", ":network-caching=300"} enables decoding without forcing it, then
        // adds only the second entry as an option.
        m.setHWDecoderEnabled(false, false);
		for (String option : mLibVLCOptions) {
            if(option.contains("avcodec-hw")){
                if(option.contains("any")){
                    m.setHWDecoderEnabled(true, false);
                }else{
                    // Any avcodec-hw value without "any" both enables and forces hardware
                    // decoding.
                    m.setHWDecoderEnabled(true, true);
                }
            }else{
                m.addOption(option);
            }
		}

		return m;
	}

	public void setVideoSurface(Surface surface)
	{
		if (mMediaPlayer != null) {
			IVLCVout vout = mMediaPlayer.getVLCVout();
			// The real surface goes with the dummy holder; registering the callback is what lets
			// onNewLayout report video sizes.
			vout.setVideoSurface(surface, mSurfaceHolder);
			vout.addCallback(this);
			vout.attachViews();
		}
	}

	@Override
	public void setDataSource(Uri path)
	{
		if(mLibVLC == null){
            return;
        }

		Media m = initMedia(new Media(mLibVLC, path));
		mMediaPlayer.setMedia(m);
		// The player keeps its own reference after setMedia, so this local reference is released
		// right away.
		m.release();
	}
	
	@Override
	public void setDataSource(AssetFileDescriptor afd) {
		if (mLibVLC != null) {
			Media m = initMedia(new Media(mLibVLC, afd));
			mMediaPlayer.setMedia(m);
			m.release();
		}
	}

	@Override
	public boolean play()
	{
		if(mLibVLC != null) {
            mMediaPlayer.play();
            // From here onUpdate can mark readiness and onNewLayout can record the video size.
            mStartPlayback = true;
            return true;
        }
        return false;
	}

	@Override
	public void pause()
	{
		if(mLibVLC == null){
            return;
        }

		mMediaPlayer.pause();
	}

	@Override
	public void stop()
	{
		if(mLibVLC == null){
            return;
        }

		// Native stop and view detach run only if play was called since the last stop; readiness
		// and size are reset either way.
		if (mStartPlayback && mMediaPlayer != null) {
			mStartPlayback = false;
			mMediaPlayer.stop();

			mMediaPlayer.getVLCVout().removeCallback(this);
			mMediaPlayer.getVLCVout().detachViews();
		}

		mIsReady = false;
		mVideoHeight = 0;
		mVideoWidth = 0;
	}

	@Override
	public void release()
	{
		stop();
		if (mMediaPlayer != null) {
			// Detaching again covers the case where stop skipped teardown because playback never
			// started.
			mMediaPlayer.getVLCVout().removeCallback(this);
			mMediaPlayer.getVLCVout().detachViews();

			mMediaPlayer.release();
			mMediaPlayer = null;
		}

		mSurfaceHolder = null;

		// LibVLC is released only after the player built from it.
		if (mLibVLC != null) {
			mLibVLC.release();
		}
		mLibVLC = null;
	}

	@Override
	public long duration()
	{
		return mMediaPlayer != null ? mMediaPlayer.getLength() : 0;
	}

	@Override
	public void setVolume(int volume)
	{
		mVolume = volume;
		// Before readiness the value is only stored; onUpdate applies it once the media is parsed.
		if (mIsReady)
			mMediaPlayer.setVolume(mVolume);
	}

	@Override
	public int getVolume()
	{
		return mVolume;
	}

	@Override
	public int getAudioTracksLength()
	{
		return (mMediaPlayer != null && mMediaPlayer.getAudioTracks() != null) ? 
				mMediaPlayer.getAudioTracks().length : 0;
	}

	@Override
	public int getAudioTrackId(int index)
	{
		// index must be below getAudioTracksLength(); the array is fetched again on each call.
		return (mMediaPlayer != null) ? 
				mMediaPlayer.getAudioTracks()[index].id : 0;
	}

	@Override
	public String getAudioTrackName(int index)
	{
		return (mMediaPlayer != null) ? 
				mMediaPlayer.getAudioTracks()[index].name : "";
	}

	@Override
	public int getAudioTrack()
	{
		return mMediaPlayer != null ? mMediaPlayer.getAudioTrack() : 0;
	}

	@Override
	public void setAudioTrack(int index)
	{
		if (mMediaPlayer != null)
			mMediaPlayer.setAudioTrack(index);
	}

	@Override
	public int getSpuTracksLength()
	{
		return (mMediaPlayer != null && mMediaPlayer.getSpuTracks() != null) ? 
				mMediaPlayer.getSpuTracks().length : 0;
	}

	@Override
	public int getSpuTrackId(int index)
	{
		// index must be below getSpuTracksLength().
		return (mMediaPlayer != null) ? 
				mMediaPlayer.getSpuTracks()[index].id : 0;
	}

	@Override
	public String getSpuTrackName(int index)
	{
		return (mMediaPlayer != null) ? 
				mMediaPlayer.getSpuTracks()[index].name : "";
	}

	@Override
	public int getSpuTrack()
	{
		return mMediaPlayer != null ? mMediaPlayer.getSpuTrack() : 0;
	}

	@Override
	public void setSpuTrack(int index)
	{
		if (mMediaPlayer != null)
			mMediaPlayer.setSpuTrack(index);
	}

	@Override
	public boolean setSubtitleFile(String subtitlePath)
	{
		// The path is parsed as a URI and attached as a subtitle slave with selection requested;
		// false when no player exists.
		return (mMediaPlayer != null) ?
				mMediaPlayer.addSlave(Media.Slave.Type.Subtitle, Uri.parse(subtitlePath), true) : false;
	}

	@Override
	public void setTime(long time)
	{
		if (mMediaPlayer != null)
			mMediaPlayer.setTime(time);
	}

	@Override
	public long getTime()
	{
		return mMediaPlayer != null ? mMediaPlayer.getTime() : 0;
	}

	@Override
	public void setPosition(float pos)
	{
		if (mMediaPlayer != null)
			mMediaPlayer.setPosition(pos);
	}

	@Override
	public float getPosition()
	{
		return mMediaPlayer != null ? mMediaPlayer.getPosition() : 0;
	}

	@Override
	public boolean isPlaying()
	{
		return mMediaPlayer != null ? mMediaPlayer.isPlaying() : false;
	}

	@Override
	public boolean isReady()
	{
		// Readiness counts only while a player exists, so it reads false after release.
		return mMediaPlayer != null ? mIsReady : false;
	}

	@Override
	public boolean isSeekable()
	{
		return mMediaPlayer != null ? mMediaPlayer.isSeekable() : false;
	}

	@Override
	public boolean isReleased()
	{
		// With no player left, the wrapper reports itself as released.
		return mMediaPlayer != null ? mMediaPlayer.isReleased() : true;
	}

	@Override
	public void setPlaybackRate(float rate)
	{
		if (mMediaPlayer != null)
			mMediaPlayer.setRate(rate);
	}

	@Override
	public float getPlaybackRate()
	{
		return mMediaPlayer != null ? mMediaPlayer.getRate() : 0;
	}

	@Override
	public int getVideoWidth()
	{
		return mMediaPlayer != null ? mVideoWidth : 0;
	}

	@Override
	public int getVideoHeight()
	{
		return mMediaPlayer != null ? mVideoHeight : 0;
	}

	@Override
	public void setOnEventListener(OnEventListener listener)
	{
		mOnEventListener = listener;
	}

	@Override
	public void onInitFrame()
	{
		// Pushes the stored volume on every call, whether or not the player is ready.
		if (mMediaPlayer != null)
			mMediaPlayer.setVolume(mVolume);
	}

	@Override
	public void onUpdate()
	{
		// Readiness is set once per playback and stays until stop clears it.
		if (!mIsReady && mStartPlayback) {
			if (mMediaPlayer.getMedia() != null && mMediaPlayer.getMedia().isParsed()) {
				mIsReady = true;
				mMediaPlayer.setVolume(mVolume);
			}
		}
	}

	/* Libvlc bindings OnEventListener */
	@Override
	public void onEvent(MediaPlayer.Event event) {
		// Only TimeChanged, PositionChanged and Buffering carry a payload (new time, position,
		// buffering value); other mapped events pass null and unmapped ones are dropped. A
		// listener must be set before the first event arrives.
		switch(event.type)
		{
			case MediaPlayer.Event.EndReached:
				mOnEventListener.onEventListener(PlayerStates.EndReached, null);
				break;
			case MediaPlayer.Event.Playing:
				mOnEventListener.onEventListener(PlayerStates.Playing, null);
				break;
			case MediaPlayer.Event.Paused:
				mOnEventListener.onEventListener(PlayerStates.Paused, null);
				break;
			case MediaPlayer.Event.Opening:
				mOnEventListener.onEventListener(PlayerStates.Opening, null);
				break;
			case MediaPlayer.Event.TimeChanged:
				mOnEventListener.onEventListener(PlayerStates.TimeChanged, event.getTimeChanged());
				break;
			case MediaPlayer.Event.EncounteredError:
				mOnEventListener.onEventListener(PlayerStates.EncounteredError, null);
				break;
			case MediaPlayer.Event.PositionChanged:
				mOnEventListener.onEventListener(PlayerStates.PositionChanged, event.getPositionChanged());
				break;
			case MediaPlayer.Event.Stopped:
				mOnEventListener.onEventListener(PlayerStates.Stopped, null);
				break;
			case MediaPlayer.Event.Buffering:
				mOnEventListener.onEventListener(PlayerStates.Buffering, event.getBuffering());
				break;
			default:
				break;
		}
	}

	/* Libvlc bindings Callback */
	@Override
	public void onNewLayout(IVLCVout ivlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen)
	{
		// Sizes are recorded only after play; stop resets them to 0, so getVideoWidth and
		// getVideoHeight read 0 until the next layout.
		if (mStartPlayback) {
			mVideoWidth = width;
			mVideoHeight = height;
		}
	}

	@Override
	public void onSurfacesCreated(IVLCVout ivlcVout) { }

	@Override
	public void onSurfacesDestroyed(IVLCVout ivlcVout) { }

}
