/*
 * Keeps a list of options in the order they are added, each one a frame paired with its indicator
 * image. Each frame's click listener holds its own index. selectOptionByIndex shows only that
 * option's indicator and grows it from scale 0 to 1 over 200 ms, then tells the listener, if one
 * is set.
 */
package ir.peltetec;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Options made of a frame and its indicator image. Exactly one indicator shows: a tap on a frame,
 * or selectOptionByIndex, selects that option and tells the listener.
 */
public class AnimatedRadioGroup {
	
	public interface OnOptionSelectedListener {
		void onOptionSelected(int index, FrameLayout selectedFrame, ImageView selectedIndicator);
	}
	
	private final ArrayList<FrameLayout> frames = new ArrayList<>();
	private final ArrayList<ImageView> indicators = new ArrayList<>();
	private OnOptionSelectedListener listener;
	
	public void addOption(FrameLayout frame, ImageView indicator) {
		// Read before adding, so the first option is 0; the click listener keeps this fixed value.
		final int index = frames.size();
		frames.add(frame);
		indicators.add(indicator);
		// Every indicator starts hidden until its option is selected.
		indicator.setVisibility(View.GONE);
		frame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				selectOptionByIndex(index);
			}
		});
	}
	
	public void setOnOptionSelectedListener(OnOptionSelectedListener listener) {
		this.listener = listener;
	}
	
	public void selectOptionByIndex(int index) {
		// An out-of-range index does nothing and the listener is not called.
		if (index < 0 || index >= frames.size()) return;
		for (int i = 0; i < indicators.size(); i++) {
			indicators.get(i).setVisibility(i == index ? View.VISIBLE : View.GONE);
		}
		ImageView selected = indicators.get(index);
		selected.setScaleX(0f);
		selected.setScaleY(0f);
		// Selecting the option that is already selected replays the pop animation as well.
		selected.animate().scaleX(1f).scaleY(1f).setDuration(200).start();
		if (listener != null) {
			listener.onOptionSelected(index, frames.get(index), selected);
		}
	}
}
