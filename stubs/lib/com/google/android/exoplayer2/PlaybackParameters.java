// Stand-in for ExoPlayer 2.9's PlaybackParameters (not on Maven Central): playback speed and pitch.
package com.google.android.exoplayer2;

public final class PlaybackParameters {
	public final float speed;
	public final float pitch;
	
	public PlaybackParameters(float _speed, float _pitch) {
		speed = _speed;
		pitch = _pitch;
	}
}
