// Stand-in for ExoPlayer 2.9's Timeline (not on Maven Central): the type of
// Player.EventListener.onTimelineChanged, which the stand-in player never calls.
package com.google.android.exoplayer2;

public abstract class Timeline {
}
