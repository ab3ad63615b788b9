// Stand-in for ExoPlayer 2.9's MediaSource (not on Maven Central): the Uri a stand-in player is
// prepared with.
package com.google.android.exoplayer2.source;

import android.net.Uri;

public abstract class MediaSource {
	private final Uri uri;
	
	protected MediaSource(Uri _uri) {
		uri = _uri;
	}
	
	public Uri getUri() {
		return uri;
	}
}
