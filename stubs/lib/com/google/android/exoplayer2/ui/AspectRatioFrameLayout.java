// Stand-in for ExoPlayer 2.9's AspectRatioFrameLayout (not on Maven Central): the frame a PlayerView
// shows the (here absent) picture in; it keeps the resize mode.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AspectRatioFrameLayout extends FrameLayout {
	public static final int RESIZE_MODE_FIT = 0;
	public static final int RESIZE_MODE_ZOOM = 4;
	private int resizeMode = RESIZE_MODE_FIT;
	
	public AspectRatioFrameLayout(Context _context) {
		this(_context, null);
	}
	
	public AspectRatioFrameLayout(Context _context, AttributeSet _attrs) {
		super(_context, _attrs);
	}
	
	public void setResizeMode(int _resizeMode) {
		resizeMode = _resizeMode;
		requestLayout();
	}
	
	public int getResizeMode() {
		return resizeMode;
	}
}
