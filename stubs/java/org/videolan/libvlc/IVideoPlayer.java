package org.videolan.libvlc;

/**
 * Stand-in for libVLC's {@code org.videolan.libvlc.IVideoPlayer}: the player tells its host the
 * video's size so the host can fit its view.
 */
public interface IVideoPlayer {

	void setSurfaceSize(int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen);
}
