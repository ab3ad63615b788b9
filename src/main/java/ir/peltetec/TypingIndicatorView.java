/*
 * Draws a horizontal row of three round dots that pulse in turn as a typing indicator. init sets
 * the sizes and color, builds the dots, then starts two scale animators per dot with staggered
 * delays. All six animators are kept in animators so the attach and detach hooks can cancel and
 * restart them.
 */
package ir.peltetec;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class TypingIndicatorView extends LinearLayout {

    private View dot1, dot2, dot3;
    private int dotColor;
    private int dotSize;
    private int dotSpacing;
    private final List<ObjectAnimator> animators = new ArrayList<>();

    public TypingIndicatorView(Context context) {
        super(context);
        init(context, null);
    }

    public TypingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TypingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(HORIZONTAL);

        // Default values
        dotColor = 0xFF666666;
        // Defaults must be set before createDot, which reads dotSize, dotSpacing and dotColor; at
        // density 2.0, 10dp is 20px.
        dotSize = dpToPx(10);
        dotSpacing = dpToPx(4);

        // Get custom attributes if provided
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TypingIndicatorView);
            // Indices 0, 1 and 2 are read as color, size and spacing, so the styleable's attribute
            // entries must sit in that order.
            dotColor = a.getColor(0, dotColor);
            dotSize = a.getDimensionPixelSize(1, dotSize);
            dotSpacing = a.getDimensionPixelSize(2, dotSpacing);
            a.recycle();
        }

        // Create dots
        dot1 = createDot(context);
        dot2 = createDot(context);
        dot3 = createDot(context);

        addView(dot1);
        addView(dot2);
        addView(dot3);

        // Start animation
        animateDot(dot1, 0);
        // Delays of 0, 200 and 400ms across a 600ms cycle make each dot peak a third of a cycle
        // after the one before. The start delay applies only at start, so the offset holds through
        // the repeats.
        animateDot(dot2, 200);
        animateDot(dot3, 400);
    }

    private View createDot(Context context) {
        View dot = new View(context);
        LayoutParams params = new LayoutParams(dotSize, dotSize);
        // Margins on every side make each dot take dotSize plus twice dotSpacing, which is 18dp
        // with the defaults, so the row is 54dp wide.
        params.setMargins(dotSpacing, dotSpacing, dotSpacing, dotSpacing);
        dot.setLayoutParams(params);

        // Create circular drawable
        android.graphics.drawable.GradientDrawable shape = new android.graphics.drawable.GradientDrawable();
        shape.setShape(android.graphics.drawable.GradientDrawable.OVAL);
        shape.setColor(dotColor);
        dot.setBackground(shape);

        return dot;
    }

    private void animateDot(View dot, long delay) {
        // Animators start as soon as the view is constructed and repeat until the view is
        // detached, restarting when it is attached again. At 1.5× a
        // 10dp dot reaches 15dp, growing 2.5dp per side, which stays within the default 4dp
        // margin.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(dot, "scaleX", 1f, 1.5f, 1f);
        scaleX.setDuration(600);
        scaleX.setRepeatCount(ObjectAnimator.INFINITE);
        scaleX.setStartDelay(delay);
        scaleX.start();
        animators.add(scaleX);

        ObjectAnimator scaleY = ObjectAnimator.ofFloat(dot, "scaleY", 1f, 1.5f, 1f);
        scaleY.setDuration(600);
        scaleY.setRepeatCount(ObjectAnimator.INFINITE);
        scaleY.setStartDelay(delay);
        scaleY.start();
        animators.add(scaleY);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        for (ObjectAnimator animator : animators) {
            // Animators started in init are still running on the first attach, so only those
            // cancelled by a detach are restarted, start delay included.
            if (!animator.isStarted()) {
                animator.start();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        for (ObjectAnimator animator : animators) {
            // Cancelling stops the infinite repeats, which would otherwise keep running after the
            // view leaves the window.
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 4dp at density 1.5 is 6px.
        return Math.round(dp * density);
    }
}
