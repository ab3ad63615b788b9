// Stand-in for ExoPlayer 2.9's C (not on Maven Central): the constants the app and the stand-in use.
package com.google.android.exoplayer2;

public final class C {
	public static final long TIME_UNSET = Long.MIN_VALUE + 1;
	public static final int TRACK_TYPE_VIDEO = 2;
	
	private C() {
	}
}
