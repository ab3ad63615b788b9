// Stand-in for ExoPlayer 2.9's TrackGroupArray (not on Maven Central): the stand-in player decodes
// nothing, so it reports no track groups.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
	public final int length = 0;
}
