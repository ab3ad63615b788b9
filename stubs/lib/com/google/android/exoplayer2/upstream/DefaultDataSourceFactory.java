// Stand-in for ExoPlayer 2.9's DefaultDataSourceFactory (not on Maven Central): the stand-in player
// reads no data.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory {
	public DefaultDataSourceFactory(Context _context, String _userAgent) {
	}
}
