/*
 * Stand-in for libvlc's Media, whose native engine cannot run here. It decodes nothing: parsing finds what
 * describe() said of a location, and fails for a local file that is missing.
 */
package org.videolan.libvlc;

import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class Media
{
	public static class Slave
	{
		public static class Type
		{
			public static final int Subtitle = 0;
		}
	}

	private static final HashMap<String, Media> sDescribed = new HashMap<>();

	private final Uri mUri;
	private final ArrayList<String> mOptions = new ArrayList<>();
	private final boolean[] mHWDecoder = new boolean[2];
	private boolean mParsed;
	long mLength;
	int mWidth, mHeight;
	String[] mAudioTracks = {};

	public Media(LibVLC libVLC, Uri uri)
	{
		mUri = uri;
	}

	/**
	 * The descriptor is ignored here, unlike libvlc, which reads the media through it.
	 */
	public Media(LibVLC libVLC, AssetFileDescriptor afd)
	{
		mUri = null;
	}

	public static void describe(String location, long length, int width, int height, String... audioTrackNames)
	{
		Media m = new Media(null, Uri.parse(location));
		m.mLength = length;
		m.mWidth = width;
		m.mHeight = height;
		m.mAudioTracks = audioTrackNames;
		sDescribed.put(location, m);
	}

	boolean parse()
	{
		Media d = sDescribed.get(String.valueOf(mUri));
		if (d != null) {
			mLength = d.mLength;
			mWidth = d.mWidth;
			mHeight = d.mHeight;
			mAudioTracks = d.mAudioTracks;
		}
		return mParsed = d != null || mUri == null || !"file".equals(mUri.getScheme()) || new File(mUri.getPath()).exists();
	}

	public void setHWDecoderEnabled(boolean enabled, boolean force)
	{
		mHWDecoder[0] = enabled;
		mHWDecoder[1] = force;
	}

	public void addOption(String option)
	{
		mOptions.add(option);
	}

	public boolean isParsed()
	{
		return mParsed;
	}

	/**
	 * Does nothing here, while libvlc frees its native media.
	 */
	public void release() {}

	/* For tests: the options added and the hardware decoder flags (enabled, force). */
	public ArrayList<String> getOptions() { return mOptions; }
	public boolean[] getHWDecoder() { return mHWDecoder; }
}
