// Stand-in for ExoPlayer 2.9's SimpleExoPlayer (not on Maven Central): a media renderer that decodes
// nothing. It keeps the source, playWhenReady, position, speed and volume; every source lasts
// DURATION_MS (60 s). While ready and playing, the position advances with SystemClock.elapsedRealtime()
// times the speed, up to the duration. Listeners hear on the main thread: prepare() gives
// STATE_BUFFERING, then (posted) onTracksChanged and STATE_READY; the end gives STATE_ENDED; a seek
// back from the end gives STATE_READY; every change of playWhenReady is reported too.
package com.google.android.exoplayer2;

import android.media.PlaybackParams;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {
	public static final long DURATION_MS = 60000;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
	private MediaSource source;
	private int state = STATE_IDLE;
	private boolean playWhenReady = false;
	// The position at the time since, both in milliseconds.
	private long position = 0;
	private long since = 0;
	private PlaybackParameters parameters = new PlaybackParameters(1f, 1f);
	private float volume = 1f;
	private final Runnable ready = new Runnable() {
		@Override
		public void run() {
			for (EventListener l : listeners) l.onTracksChanged(new TrackGroupArray(), new TrackSelectionArray());
			change(STATE_READY, playWhenReady);
		}
	};
	private final Runnable end = new Runnable() {
		@Override
		public void run() {
			if (getCurrentPosition() >= DURATION_MS) change(STATE_ENDED, playWhenReady);
			else schedule();
		}
	};
	
	SimpleExoPlayer() {
	}
	
	public void addListener(EventListener _listener) {
		listeners.add(_listener);
	}
	
	public void prepare(MediaSource _source) {
		handler.removeCallbacks(ready);
		change(STATE_BUFFERING, playWhenReady);
		source = _source;
		position = 0;
		handler.post(ready);
	}
	
	public void release() {
		handler.removeCallbacks(ready);
		handler.removeCallbacks(end);
		listeners.clear();
		source = null;
		state = STATE_IDLE;
	}
	
	public void setPlayWhenReady(boolean _playWhenReady) {
		change(state, _playWhenReady);
	}
	
	public boolean getPlayWhenReady() {
		return playWhenReady;
	}
	
	public int getPlaybackState() {
		return state;
	}
	
	public long getDuration() {
		return source == null ? C.TIME_UNSET : DURATION_MS;
	}
	
	public long getCurrentPosition() {
		if (state == STATE_READY && playWhenReady) {
			return Math.min(DURATION_MS, position + (long) ((SystemClock.elapsedRealtime() - since) * parameters.speed));
		}
		return position;
	}
	
	public int getBufferedPercentage() {
		return source == null ? 0 : 100;
	}
	
	public void seekTo(long _positionMs) {
		position = Math.max(0, Math.min(DURATION_MS, _positionMs));
		since = SystemClock.elapsedRealtime();
		for (EventListener l : listeners) {
			l.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK);
			l.onSeekProcessed();
		}
		change(state == STATE_ENDED && position < DURATION_MS ? STATE_READY : state, playWhenReady);
	}
	
	public void setPlaybackParams(PlaybackParams _params) {
		sync();
		parameters = new PlaybackParameters(_params.getSpeed(), 1f);
		for (EventListener l : listeners) l.onPlaybackParametersChanged(parameters);
		schedule();
	}
	
	public PlaybackParameters getPlaybackParameters() {
		return parameters;
	}
	
	public void setVolume(float _volume) {
		volume = _volume;
	}
	
	public float getVolume() {
		return volume;
	}
	
	private void sync() {
		position = getCurrentPosition();
		since = SystemClock.elapsedRealtime();
	}
	
	// Moves to a state, tells the listeners when state or playWhenReady changed, and sets the alarm for the end.
	private void change(int _state, boolean _playWhenReady) {
		sync();
		boolean changed = _state != state || _playWhenReady != playWhenReady;
		state = _state;
		playWhenReady = _playWhenReady;
		if (changed) {
			for (EventListener l : listeners) l.onPlayerStateChanged(playWhenReady, state);
		}
		schedule();
	}
	
	private void schedule() {
		handler.removeCallbacks(end);
		if (state == STATE_READY && playWhenReady) {
			handler.postDelayed(end, (long) Math.ceil((DURATION_MS - getCurrentPosition()) / parameters.speed));
		}
	}
}
