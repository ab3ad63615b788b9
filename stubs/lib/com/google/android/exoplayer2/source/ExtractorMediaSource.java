// Stand-in for ExoPlayer 2.9's ExtractorMediaSource (not on Maven Central): a progressive source;
// only its Uri is kept.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

public final class ExtractorMediaSource extends MediaSource {
	public interface EventListener {
	}
	
	public ExtractorMediaSource(Uri _uri, DefaultHttpDataSourceFactory _dataSourceFactory, DefaultExtractorsFactory _extractorsFactory, Handler _eventHandler, EventListener _eventListener) {
		super(_uri);
	}
}
