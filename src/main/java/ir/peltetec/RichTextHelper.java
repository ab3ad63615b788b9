/*
 * Turns plain text into TextView content in which mentions, hashtags, URLs and domain-like words
 * become tappable spans with a ripple highlight. apply finds the matches with one regex, wraps
 * each in a RoundedClickableSpan and installs a LinkTouchListener as the movement method. The
 * listener maps each touch to a text offset. On press it starts the span's ripple and schedules a
 * long-press callback; on release it fires the click unless the long press already fired; on
 * moving off or cancel it fades the ripple. Each span holds its own animation state, and its
 * animators invalidate the view so that draw repaints the clipped circle.
 */
package ir.peltetec;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ReplacementSpan;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RichTextHelper {

    public interface OnTagClickListener {
        void onTagClick(String tag);
    }

    public interface OnTagLongClickListener {
        void onTagLongClick(String tag);
    }

    /* ---------------- Public API ---------------- */

    public static void apply(
            TextView textView,
            String text,
            int txtColor,
            int rippleColor,
            OnTagClickListener clickListener,
            OnTagLongClickListener longClickListener
    ) {

        SpannableString spannable = new SpannableString(text);

        Matcher m = Pattern.compile(
                "(@\\w+|#\\w+|https?://\\S+|www\\.\\S+|\\b(?:[a-zA-Z0-9\\-]+\\.)+[a-zA-Z]{2,}(\\/\\S*)?)"
        ).matcher(text);

        // find resumes after the previous match's end, so matches never overlap. Each match gets
        // its own span instance, so ripple state is kept per match.
        while (m.find()) {
            String match = m.group();
            int start = m.start();
            int end = m.end();

            RoundedClickableSpan span =
                    new RoundedClickableSpan(match, txtColor, rippleColor);
            span.setOnClickListener(clickListener);
            span.setOnLongClickListener(longClickListener);

            // EXCLUSIVE_EXCLUSIVE keeps text that is later inserted at either edge outside the
            // span.
            spannable.setSpan(
                    span,
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        }

        textView.setText(spannable);
        // A transparent highlight hides the selection that is set during a press, so only the
        // ripple shows.
        textView.setHighlightColor(Color.TRANSPARENT);
        // Each call creates a new listener, so pressed-span and long-press state is never shared
        // between TextViews.
        textView.setMovementMethod(new LinkTouchListener());
        textView.setClickable(true);
        textView.setFocusable(true);
    }

    /* ---------------- Ripple Span ---------------- */

    static class RoundedClickableSpan extends ReplacementSpan {

        /**
         * The matched text itself, which is handed to both listeners.
         */
        final String tag;
        private final int txtColor;
        private final int pressColor;

        private OnTagClickListener clickListener;
        /**
         * Package-visible so that LinkTouchListener's long-press runnable can read it.
         */
        OnTagLongClickListener longClickListener;

        private final Paint ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private ValueAnimator rippleAnimator;
        ValueAnimator fadeAnimator;
        private WeakReference<View> viewRef;

        /**
         * The ripple centre, relative to the span's left edge and its line top, as passed to
         * startRipple.
         */
        private float relCenterX, relCenterY;
        private float maxRadius;
        /**
         * draw paints the circle only while both currentRadius and currentAlpha are above zero.
         */
        float currentRadius;
        float currentAlpha;

        /**
         * The starting ripple alpha on the 0–255 scale, about a quarter opacity.
         */
        private final int baseAlpha = 64;

        RoundedClickableSpan(String tag, int txtColor, int pressColor) {
            this.tag = tag;
            this.txtColor = txtColor;
            this.pressColor = pressColor;
            ripplePaint.setStyle(Paint.Style.FILL);
        }

        void setOnClickListener(OnTagClickListener l) {
            clickListener = l;
        }

        void setOnLongClickListener(OnTagLongClickListener l) {
            longClickListener = l;
        }

        /**
         * Not an override. LinkTouchListener calls it on ACTION_UP when no long press has fired.
         */
        void onClick(View widget) {
            if (clickListener != null) {
                clickListener.onTagClick(tag);
            }
        }

        /* ---------------- Ripple ---------------- */

        void startRipple(float lx, float ly, float w, float h, View view) {

            // A weak reference, so a running animator does not keep the view alive.
            viewRef = new WeakReference<>(view);

            relCenterX = lx;
            relCenterY = ly;

            // These are the distances from the touch point to the four corners of the span box.
            // Growing the circle to the largest one makes it cover the whole box. For w=100, h=40
            // and a touch at (10,20), d4 = hypot(90,20) ≈ 92.2, so maxRadius ≈ 101.4.
            float d1 = (float) Math.hypot(lx, ly);
            float d2 = (float) Math.hypot(w - lx, ly);
            float d3 = (float) Math.hypot(lx, h - ly);
            float d4 = (float) Math.hypot(w - lx, h - ly);

            maxRadius = Math.max(d1, Math.max(d2, Math.max(d3, d4))) * 1.1f;

            // Cancelling first stops an older animator from overwriting currentRadius or
            // currentAlpha during the new ripple.
            if (rippleAnimator != null) rippleAnimator.cancel();
            if (fadeAnimator != null) fadeAnimator.cancel();

            // The alpha is reset because a previous fade may have left it low or at zero.
            currentAlpha = baseAlpha;
            currentRadius = 0f;

            rippleAnimator = ValueAnimator.ofFloat(0f, maxRadius);
            rippleAnimator.setDuration(450);
            rippleAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

            rippleAnimator.addUpdateListener(a -> {
                currentRadius = (float) a.getAnimatedValue();
                View v = viewRef.get();
                if (v != null) v.invalidate();
            });

            rippleAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                }
            });

            rippleAnimator.start();
        }

        /**
         * Fades only the alpha, from its current value to zero over 200 ms. The radius stays where
         * it is, so the circle dims in place.
         */
        void cancelRipple() {

            if (rippleAnimator != null) rippleAnimator.cancel();
            if (fadeAnimator != null) fadeAnimator.cancel();

            // Starting from currentAlpha lets an interrupted ripple or fade continue without a
            // jump in opacity.
            fadeAnimator = ValueAnimator.ofFloat(currentAlpha, 0f);
            fadeAnimator.setDuration(200);

            fadeAnimator.addUpdateListener(a -> {
                currentAlpha = (float) a.getAnimatedValue();
                View v = viewRef.get();
                if (v != null) v.invalidate();
            });

            fadeAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Zeroing both values makes draw skip the ripple until the next startRipple.
                    currentRadius = 0f;
                    currentAlpha = 0f;
                    fadeAnimator = null;
                }
            });

            fadeAnimator.start();
        }

        /* ---------------- Drawing ---------------- */

        @Override
        public int getSize(Paint paint, CharSequence text,
                           int start, int end,
                           Paint.FontMetricsInt fm) {

            // Copying the paint's own metrics keeps the line height the same as for text without
            // the span.
            if (fm != null) {
                Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
                fm.top = pfm.top;
                fm.ascent = pfm.ascent;
                fm.descent = pfm.descent;
                fm.bottom = pfm.bottom;
            }
            // Returns the plain text width, so the span leaves the layout unchanged even though it
            // draws the range itself.
            return Math.round(paint.measureText(text, start, end));
        }

        @Override
        public void draw(Canvas canvas, CharSequence text,
                         int start, int end,
                         float x, int top, int y,
                         int bottom, Paint paint) {

            // The same width that getSize reported, before rounding, used for the clip box.
            float textWidth = paint.measureText(text, start, end);

            if (currentRadius > 0 && currentAlpha > 0) {
                // The alpha comes from currentAlpha and only the RGB channels come from
                // pressColor; pressColor's own alpha is ignored.
                ripplePaint.setColor(
                        Color.argb(
                                (int) currentAlpha,
                                Color.red(pressColor),
                                Color.green(pressColor),
                                Color.blue(pressColor)
                        )
                );

                canvas.save();
                // Clipping to the span's width and the line's top-to-bottom box keeps the circle
                // from spilling onto neighbouring text.
                canvas.clipRect(x, top, x + textWidth, bottom);
                canvas.drawCircle(
                        x + relCenterX,
                        top + relCenterY,
                        currentRadius,
                        ripplePaint
                );
                canvas.restore();
            }

            // The text is drawn after the ripple so that it stays on top, in txtColor with no
            // underline.
            paint.setColor(txtColor);
            paint.setUnderlineText(false);
            canvas.drawText(text, start, end, x, y, paint);
        }
    }

    /* ---------------- Touch Listener ---------------- */

    static class LinkTouchListener extends LinkMovementMethod {

        /**
         * A Handler built without a Looper argument binds to the looper of the thread that
         * constructs the listener, which is the thread calling apply.
         */
        private final Handler handler = new Handler();
        RoundedClickableSpan pressedSpan;
        /**
         * Set when the long-press callback fires, and checked on ACTION_UP to suppress the click.
         */
        boolean longPressed = false;
        /**
         * Twice the system long-press timeout.
         */
        private final int longPressTimeout =
                ViewConfiguration.getLongPressTimeout() * 2;

        private final Runnable longPressRunnable = new Runnable() {
            @Override
            public void run() {
                // The null checks cover a press that ended without a listener, or a span that has
                // no long-click listener set.
                if (pressedSpan != null && pressedSpan.longClickListener != null) {
                    longPressed = true;
                    pressedSpan.longClickListener.onTagLongClick(pressedSpan.tag);
                }
            }
        };

        private LinkTouchListener() {
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {

            // Converts view coordinates to layout coordinates by removing padding and adding the
            // scroll offset.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();

            Layout l = widget.getLayout();
            if (l == null) return false;

            int action = event.getActionMasked();
            int line = l.getLineForVertical(y);
            // A touch outside the laid-out lines drops any press and is not consumed.
            if (line < 0 || line >= l.getLineCount()) {
                cancelPress(buffer, widget);
                return false;
            }

            float left = l.getLineLeft(line);
            float right = l.getLineRight(line);
            // A touch in the empty space before or after a line's text cancels, so tapping past a
            // line's end does not hit its last span.
            if (x < left || x > right) {
                cancelPress(buffer, widget);
                return false;
            }

            int offset = l.getOffsetForHorizontal(line, x);

            switch (action) {

                case MotionEvent.ACTION_DOWN:
                    pressedSpan = findSpan(buffer, offset);
                    if (pressedSpan != null) {

                        int sStart = buffer.getSpanStart(pressedSpan);
                        int sEnd = buffer.getSpanEnd(pressedSpan);

                        // min and abs cover right-to-left text, where the start offset can lie to
                        // the right. For example, start at 120 and end at 40 give sx1 = 40 and
                        // width = 80.
                        float sx1 = Math.min(
                                l.getPrimaryHorizontal(sStart),
                                l.getPrimaryHorizontal(sEnd)
                        );
                        float width = Math.abs(
                                l.getPrimaryHorizontal(sStart) -
                                        l.getPrimaryHorizontal(sEnd)
                        );
                        float height = l.getLineBottom(line) - l.getLineTop(line);

                        float relX = x - sx1;
                        float relY = y - l.getLineTop(line);

                        pressedSpan.startRipple(relX, relY, width, height, widget);

                        // The span range is selected for the movement method. The transparent
                        // highlight set in apply keeps it invisible.
                        Selection.setSelection(buffer, sStart, sEnd);
                        longPressed = false;
                        handler.postDelayed(longPressRunnable, longPressTimeout);
                        widget.invalidate();
                        // Returning true consumes the press so that super never sees an
                        // ACTION_DOWN on a span.
                        return true;
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    // The pending long press is removed first, so it cannot fire after the click.
                    handler.removeCallbacks(longPressRunnable);
                    if (pressedSpan != null && !longPressed) {
                        pressedSpan.onClick(widget);
                    }
                    // After a click the ripple fades through cancelPress like any other release.
                    cancelPress(buffer, widget);
                    return true;

                case MotionEvent.ACTION_MOVE:
                    RoundedClickableSpan current = findSpan(buffer, offset);
                    // Sliding onto a different span, or off every span, ends the press. Staying
                    // inside the pressed span keeps it.
                    if (pressedSpan != null && current != pressedSpan) {
                        cancelPress(buffer, widget);
                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                    cancelPress(buffer, widget);
                    break;
            }

            // Touches that were not consumed above fall through to LinkMovementMethod's default
            // handling.
            return super.onTouchEvent(widget, buffer, event);
        }

        /**
         * Safe to call with no pressed span: it still clears the selection, the pending long press
         * and the redraw state.
         */
        private void cancelPress(Spannable buffer, TextView widget) {

            if (pressedSpan != null) {
                pressedSpan.cancelRipple();
            }

            handler.removeCallbacks(longPressRunnable);
            Selection.removeSelection(buffer);
            widget.invalidate();
            pressedSpan = null;
        }

        /**
         * Both ends are inclusive, so for a span 5..10 an offset of 10 still matches. When spans
         * touch, the first one returned by getSpans wins.
         */
        private RoundedClickableSpan findSpan(Spannable buffer, int offset) {
            for (RoundedClickableSpan s :
                    buffer.getSpans(offset, offset, RoundedClickableSpan.class)) {
                int st = buffer.getSpanStart(s);
                int en = buffer.getSpanEnd(s);
                if (offset >= st && offset <= en) return s;
            }
            return null;
        }
    }

    /**
     * Converts density-independent pixels to pixels and truncates. For example, 4 dp at density
     * 2.0 gives 8.
     */
    private static int dpToPx(View v, float dp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                v.getResources().getDisplayMetrics()
        );
    }
}
