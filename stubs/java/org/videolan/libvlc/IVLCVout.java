package org.videolan.libvlc;

import android.view.SurfaceView;

/**
 * Stand-in for libVLC's {@code org.videolan.libvlc.IVLCVout}: the video output of a player, i.e.
 * the view it draws into and the listeners told when that view is attached or detached.
 */
public interface IVLCVout {

	interface Callback {
		void onSurfacesCreated(IVLCVout vlcVout);

		void onSurfacesDestroyed(IVLCVout vlcVout);
	}

	void setVideoView(SurfaceView videoView);

	void setWindowSize(int width, int height);

	void attachViews();

	void detachViews();

	void addCallback(Callback callback);

	void removeCallback(Callback callback);
}
