// Stand-in for PhotoView (not on Maven Central): an ImageView that zooms by pinching; the zoom is
// kept by its PhotoViewAttacher and resets when the image changes.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {
	private PhotoViewAttacher attacher;
	
	public PhotoView(Context _context) {
		this(_context, null);
	}
	
	public PhotoView(Context _context, AttributeSet _attrs) {
		super(_context, _attrs);
		attacher = new PhotoViewAttacher(this);
	}
	
	public PhotoViewAttacher getAttacher() {
		return attacher;
	}
	
	public float getScale() {
		return attacher.getScale();
	}
	
	public void setScale(float _scale) {
		attacher.setScale(_scale);
	}
	
	@Override
	public void setImageDrawable(Drawable _drawable) {
		super.setImageDrawable(_drawable);
		// The super constructor may set a drawable before the attacher exists.
		if (attacher != null) attacher.update();
	}
}
