package org.videolan.libvlc;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for libVLC's {@code org.videolan.libvlc.Media}: the address to play and its options,
 * kept as given.
 */
public class Media {

	private final Uri uri;
	private final List<String> options = new ArrayList<String>();
	private boolean hwDecoderEnabled = true;

	public Media(LibVLC libVLC, Uri uri) {
		this.uri = uri;
	}

	public Uri getUri() {
		return uri;
	}

	public void addOption(String option) {
		options.add(option);
	}

	/** Hardware decoding on or off; forcing it also turns it on. */
	public void setHWDecoderEnabled(boolean enabled, boolean force) {
		hwDecoderEnabled = enabled || force;
	}

	@Override
	public String toString() {
		return "Media[" + uri + ", options=" + options + ", hw=" + hwDecoderEnabled + "]";
	}
}
