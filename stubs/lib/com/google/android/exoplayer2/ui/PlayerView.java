// Stand-in for ExoPlayer 2.9's PlayerView (not on Maven Central): a FrameLayout holding the player and
// a black AspectRatioFrameLayout where a picture would be; it draws no video and has no controller.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import com.google.android.exoplayer2.Player;

public class PlayerView extends FrameLayout {
	private final AspectRatioFrameLayout contentFrame;
	private Player player;
	
	public PlayerView(Context _context) {
		this(_context, null);
	}
	
	public PlayerView(Context _context, AttributeSet _attrs) {
		super(_context, _attrs);
		contentFrame = new AspectRatioFrameLayout(_context);
		contentFrame.setBackgroundColor(Color.BLACK);
		addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
	
	public void setPlayer(Player _player) {
		player = _player;
	}
	
	public Player getPlayer() {
		return player;
	}
	
	public void setResizeMode(int _resizeMode) {
		contentFrame.setResizeMode(_resizeMode);
	}
	
	public int getResizeMode() {
		return contentFrame.getResizeMode();
	}
}
