/* Stand-in for libvlc, whose native engine cannot run here. It keeps the application context. */
package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;

public class LibVLC
{
	private final Context mContext;

	/**
	 * Options are ignored here, while libvlc hands them to its engine.
	 */
	public LibVLC(Context context, ArrayList<String> options)
	{
		mContext = context.getApplicationContext();
	}

	public void release() {}
}
