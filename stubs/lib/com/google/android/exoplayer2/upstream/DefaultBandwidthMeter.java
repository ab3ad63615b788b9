// Stand-in for ExoPlayer 2.9's DefaultBandwidthMeter (not on Maven Central): the stand-in player
// downloads nothing, so there is nothing to measure.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter {
}
