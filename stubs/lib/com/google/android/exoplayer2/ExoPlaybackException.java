// Stand-in for ExoPlayer 2.9's ExoPlaybackException (not on Maven Central): the type of
// Player.EventListener.onPlayerError; the stand-in player raises none.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
}
