// Stand-in for ExoPlayer 2.9's ExoPlayerFactory (not on Maven Central): makes the stand-in
// SimpleExoPlayer; the selector and load control change nothing there.
package com.google.android.exoplayer2;

import android.content.Context;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public final class ExoPlayerFactory {
	private ExoPlayerFactory() {
	}
	
	public static SimpleExoPlayer newSimpleInstance(Context _context, DefaultTrackSelector _trackSelector) {
		return new SimpleExoPlayer();
	}
	
	public static SimpleExoPlayer newSimpleInstance(Context _context, DefaultTrackSelector _trackSelector, DefaultLoadControl _loadControl) {
		return new SimpleExoPlayer();
	}
}
