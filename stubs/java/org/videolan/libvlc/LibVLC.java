package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;

/**
 * Stand-in for libVLC's {@code org.videolan.libvlc.LibVLC} (its native player cannot load on
 * this host). Plays nothing; a player of a released library reports an error on play().
 */
public class LibVLC {

	private boolean released;

	public LibVLC(Context context, ArrayList<String> options) {
	}

	public void release() {
		released = true;
	}

	boolean isReleased() {
		return released;
	}
}
