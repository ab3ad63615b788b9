// Stand-in for ExoPlayer 2.9's DefaultHttpDataSourceFactory (not on Maven Central): the stand-in
// player reads no data.
package com.google.android.exoplayer2.upstream;

public final class DefaultHttpDataSourceFactory {
	public DefaultHttpDataSourceFactory(String _userAgent) {
	}
}
