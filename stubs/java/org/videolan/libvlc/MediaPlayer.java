package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for libVLC's {@code org.videolan.libvlc.MediaPlayer}. It decodes and draws nothing
 * (the video view stays as it is), but keeps the player's state: the media set, playing or
 * stopped, the attached view. Like the real player it reports state changes to its listener on
 * the main thread: Opening then Playing on play(), Stopped on stop(), EncounteredError when
 * play() has no media or the library was released.
 */
public class MediaPlayer {

	public static class Event {
		public static final int Opening = 0x102;
		public static final int Playing = 0x104;
		public static final int Stopped = 0x106;
		public static final int EndReached = 0x109;
		public static final int EncounteredError = 0x10a;

		public final int type;

		public Event(int type) {
			this.type = type;
		}
	}

	public interface EventListener {
		void onEvent(Event event);
	}

	private final LibVLC libVLC;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final VideoOutput vout = new VideoOutput();
	private EventListener listener;
	private Media media;
	private volatile boolean playing;

	public MediaPlayer(LibVLC libVLC) {
		this.libVLC = libVLC;
	}

	public void setEventListener(EventListener listener) {
		this.listener = listener;
	}

	/** The stand-in has no sound; every output name is accepted. */
	public boolean setAudioOutput(String aout) {
		return true;
	}

	public void setMedia(Media media) {
		this.media = media;
	}

	public Media getMedia() {
		return media;
	}

	public boolean isPlaying() {
		return playing;
	}

	public void play() {
		if (media == null || libVLC.isReleased()) {
			playing = false;
			post(Event.EncounteredError);
			return;
		}
		playing = true;
		post(Event.Opening);
		post(Event.Playing);
	}

	public void stop() {
		if (playing) {
			playing = false;
			post(Event.Stopped);
		}
	}

	public IVLCVout getVLCVout() {
		return vout;
	}

	private void post(final int type) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				EventListener l = listener;
				if (l != null) {
					l.onEvent(new Event(type));
				}
			}
		});
	}

	/** The player's video output: the view and window size given, and the attach state. */
	private static class VideoOutput implements IVLCVout {
		private final List<Callback> callbacks = new ArrayList<Callback>();
		private SurfaceView videoView;
		private boolean attached;

		@Override
		public void setVideoView(SurfaceView videoView) {
			this.videoView = videoView;
		}

		@Override
		public void setWindowSize(int width, int height) {
			// Nothing is drawn, so the size changes nothing.
		}

		@Override
		public void attachViews() {
			if (videoView == null || attached) {
				return;
			}
			attached = true;
			for (Callback callback : new ArrayList<Callback>(callbacks)) {
				callback.onSurfacesCreated(this);
			}
		}

		@Override
		public void detachViews() {
			if (!attached) {
				return;
			}
			attached = false;
			for (Callback callback : new ArrayList<Callback>(callbacks)) {
				callback.onSurfacesDestroyed(this);
			}
		}

		@Override
		public void addCallback(Callback callback) {
			if (!callbacks.contains(callback)) {
				callbacks.add(callback);
			}
		}

		@Override
		public void removeCallback(Callback callback) {
			callbacks.remove(callback);
		}
	}
}
