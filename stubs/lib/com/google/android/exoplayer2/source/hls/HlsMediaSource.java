// Stand-in for ExoPlayer 2.9's HlsMediaSource (not on Maven Central): an HLS source; only its Uri is kept.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

public final class HlsMediaSource extends MediaSource {
	private HlsMediaSource(Uri _uri) {
		super(_uri);
	}
	
	public static final class Factory {
		public Factory(DefaultDataSourceFactory _dataSourceFactory) {
		}
		
		public HlsMediaSource createMediaSource(Uri _uri) {
			return new HlsMediaSource(_uri);
		}
	}
}
