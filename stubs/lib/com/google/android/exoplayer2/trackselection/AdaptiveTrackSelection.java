// Stand-in for ExoPlayer 2.9's AdaptiveTrackSelection (not on Maven Central): only its Factory, which
// a DefaultTrackSelector is built with; the stand-in player has no tracks to adapt.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

public final class AdaptiveTrackSelection {
	private AdaptiveTrackSelection() {
	}
	
	public static final class Factory {
		public Factory(DefaultBandwidthMeter _bandwidthMeter) {
		}
	}
}
