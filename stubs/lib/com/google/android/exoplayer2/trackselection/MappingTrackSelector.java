// Stand-in for ExoPlayer 2.9's MappingTrackSelector (not on Maven Central): the stand-in player maps
// no tracks, so there is no current MappedTrackInfo.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroupArray;

public abstract class MappingTrackSelector {
	public abstract static class MappedTrackInfo {
		public abstract TrackGroupArray getTrackGroups(int _rendererIndex);
	}
	
	public final MappedTrackInfo getCurrentMappedTrackInfo() {
		return null;
	}
}
