// Stand-in for ExoPlayer 2.9's DefaultLoadControl (not on Maven Central): the stand-in player loads
// nothing, so there is nothing to control.
package com.google.android.exoplayer2;

public class DefaultLoadControl {
}
