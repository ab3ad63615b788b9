/*
 * Shows a floating avatar over a chat RecyclerView when the first row of another sender's run of
 * messages has scrolled up past the top edge. onDrawOver finds the topmost visible row from
 * someone other than myGuid and walks back to the start of that sender's run, then decides whether
 * that row is cut off. showWithFade then reads the sender's details and loads the avatar through
 * loadProfileImage before fadeIn; fadeOut hides it. currentGuid and isAnimating are shared between
 * the draw pass and the animation callbacks, so only one fade runs at a time.
 */
package ir.peltetec;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StickyProfileDecoration extends RecyclerView.ItemDecoration {

    private final Context context;
    /**
     * Held by reference, not copied, and read by adapter position, so index i must match the
     * RecyclerView's position i. A row may carry a sender_info map, and its guid, profile, name,
     * color and profile_shape values must be non-null.
     */
    private final List<HashMap<String, Object>> chats;
    private final ImageView stickyProfile;
    private final String myGuid;

    /**
     * Static, so the rendered placeholder bitmaps, keyed by name and color code, are shared by
     * every instance and by any direct caller of loadProfileImage; this class only adds entries.
     */
    private final static Map<String, Bitmap> placeholderCache = new HashMap<>();
    /**
     * Guid of the sender whose avatar is loaded; empty means none, and fadeOut resets it so the
     * next showWithFade loads again even for the same sender.
     */
    private String currentGuid = "";

    /**
     * True while either fade runs; fadeIn and fadeOut both return early when it is set, so a
     * request made mid-fade is dropped and a later draw pass asks again.
     */
    private boolean isAnimating = false;
    private static final int FADE_DURATION = 180;

    public StickyProfileDecoration(Context context,
                                   List<HashMap<String, Object>> chats,
                                   ImageView stickyProfile,
                                   String myGuid) {
        this.context = context;
        this.chats = chats;
        this.stickyProfile = stickyProfile;
        this.myGuid = myGuid;

        // Starts hidden, so fadeOut does nothing until fadeIn has made the view visible.
        stickyProfile.setVisibility(View.GONE);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        // The cast requires a LinearLayoutManager; any other layout manager throws
        // ClassCastException here.
        LinearLayoutManager lm = (LinearLayoutManager) parent.getLayoutManager();
        int firstVisible = lm.findFirstVisibleItemPosition();
        int lastVisible = lm.findLastVisibleItemPosition();

        // NO_POSITION comes back when no row is laid out, for example when the adapter is empty.
        if (firstVisible == RecyclerView.NO_POSITION || chats.isEmpty()) {
            fadeOut();
            return;
        }

        // onDrawOver runs on every frame. The lookup below is redone on each draw, since row tops
        // and the chat list can change without the first visible position changing.

        String visibleOtherGuid = null;
        int otherRowPos = -1;

        // Stops at the first match, so otherRowPos ends at the topmost visible row from someone other
        // than myGuid. Rows without sender_info are skipped, and the index is bounded by both the
        // visible range and chats.size().
        for (int i = firstVisible; i <= lastVisible && i < chats.size(); i++) {
            HashMap<String, Object> chat = chats.get(i);
            if (!chat.containsKey("sender_info")) continue;

            // sender_info must be a Map holding a non-null guid, or the toString call throws.
            String guid = ((Map<?, ?>) chat.get("sender_info"))
                    .get("guid").toString();

            if (!guid.equals(myGuid)) {
                visibleOtherGuid = guid;
                otherRowPos = i;
                break;
            }
        }

        if (visibleOtherGuid == null) {
            fadeOut();
            return;
        }

        // Becomes true only when the upward walk meets a row of visibleOtherGuid, and that
        // includes the row at firstVisible itself.
        boolean otherSenderAboveExists = false;

        // Walks upward from firstVisible, inclusive, to the first row of that sender's run:
        // otherRowPos ends there. It stops at a row from any third sender. Rows from myGuid are
        // passed over.
        for (int i = firstVisible; i >= 0 && i < chats.size(); i--) {
            HashMap<String, Object> chat = chats.get(i);
            if (!chat.containsKey("sender_info")) continue;

            String guid = ((Map<?, ?>) chat.get("sender_info"))
                    .get("guid").toString();

            if (guid.equals(visibleOtherGuid)) {
                otherSenderAboveExists = true;
                otherRowPos = i;
                continue;
            }

            if (!guid.equals(myGuid)) {
                break;
            }
        }

        // Example: rows 3 and 4 are from B, row 5 from myGuid, row 6 from B, and firstVisible is
        // 5. The first loop sets otherRowPos to 6. The walk skips 5, moves otherRowPos to 4 and
        // then 3, and stops at row 2 if that row is from a third sender. If row 3 has no laid-out
        // view, B's avatar is shown.
        View otherRowView = lm.findViewByPosition(otherRowPos);

        // findViewByPosition gives null for a position that is not laid out. A top below 0 means
        // the run's first row, which carries the avatar, is cut by the list's top edge.
        boolean otherRowHidden =
                otherRowView == null || otherRowView.getTop() < 0;

        // When the walk met no row of that sender, the run's start was found only below
        // firstVisible, so the sticky view fades out.
        if (otherRowHidden && otherSenderAboveExists) {
            showWithFade(visibleOtherGuid);
        } else {
            fadeOut();
        }
    }

    private void showWithFade(String senderGuid) {
        // Skipping when the same sender is already showing avoids a Glide reload on every draw
        // pass.
        if (senderGuid.equals(currentGuid)
                && stickyProfile.getVisibility() == View.VISIBLE) {
            return;
        }

        // Set before the search, so currentGuid holds senderGuid even when no row matches and
        // nothing is shown.
        currentGuid = senderGuid;

        // Searches the whole list, not just the visible rows, and takes the profile details from
        // the first row by this sender.
        for (HashMap<String, Object> chat : chats) {
            if (!chat.containsKey("sender_info")) continue;

            Map<?, ?> sender = (Map<?, ?>) chat.get("sender_info");
            if (!senderGuid.equals(sender.get("guid").toString())) continue;

            String image = sender.get("profile").toString();
            String name  = sender.get("name").toString();
            String color = sender.get("color").toString();
            String shape = sender.get("profile_shape").toString();

            // A profile that is empty or is the four-letter text null counts as no image, and only
            // the placeholder is loaded.
            boolean hasImage = !image.equals("null") && !image.isEmpty();
            // The profile value is appended to a fixed download prefix to form the image address.
            String finalImage = hasImage ? "https://dl.chatapp.example/u/" + image : "";

            loadProfileImage(context, name, finalImage, hasImage,
                    stickyProfile, color, shape);

            fadeIn();
            return;
        }
    }

    private void fadeIn() {
        // Returns when the view is already visible or a fade is running; a fade-in asked for
        // during a fade-out is dropped, and a later draw retries once isAnimating clears.
        if (isAnimating || stickyProfile.getVisibility() == View.VISIBLE)
            return;

        isAnimating = true;

        stickyProfile.clearAnimation();

        AlphaAnimation anim = new AlphaAnimation(0f, 1f);
        anim.setDuration(FADE_DURATION);
        // setFillAfter keeps the final alpha applied after the animation ends.
        anim.setFillAfter(true);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The view becomes VISIBLE as the fade begins, starting from alpha 0.
                stickyProfile.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        stickyProfile.startAnimation(anim);
    }

    private void fadeOut() {
        // When nothing is shown or a fade is running, only currentGuid is cleared, so a later
        // showWithFade for the same sender does not take its early return.
        if (isAnimating || stickyProfile.getVisibility() != View.VISIBLE) {
            currentGuid = "";
            return;
        }

        isAnimating = true;
        stickyProfile.clearAnimation();

        AlphaAnimation anim = new AlphaAnimation(1f, 0f);
        anim.setDuration(FADE_DURATION);
        anim.setFillAfter(true);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding the view, resetting currentGuid and releasing isAnimating all wait until
                // the fade has finished.
                stickyProfile.setVisibility(View.GONE);
                currentGuid = "";
                isAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        stickyProfile.startAnimation(anim);
    }

    /**
     * Builds or reuses a gradient initials bitmap for name and colorCode, then loads it into
     * imageView through Glide. The bitmap is shown alone, or as the thumbnail while urlProfile
     * loads, with the same shape transformation on both.
     */
    public static void loadProfileImage(
            Context context,
            String name,
            String urlProfile,
            boolean setUrl,
            ImageView imageView,
            String colorCode,
            String shapeType
    ){
        final int[][] gradientColors = {
                {0xFFFF3F6A, 0xFFFF6A91},{0xFF9B59B6, 0xFF8E44AD},{0xFFF39C12, 0xFFD35400},{0xFF3498DB, 0xFF2C81BA},{0xFFE84393, 0xFFC0392B},
                {0xFF1ABC9C, 0xFF16A085},{0xFF2ECC71, 0xFF27AE60},{0xFFF1C40F, 0xFFF39C12},{0xFFE74C3C, 0xFFC0392B},{0xFF000000, 0xFF4D4D4D},
                {0xFF00C9FF, 0xFF92FE9D},{0xFFFFA17F, 0xFFFF5858},{0xFF667EEA, 0xFF764BA2},{0xFF36D1DC, 0xFF5B86E5},{0xFFFF6A00, 0xFFEE0979},
                {0xFF06BEB6, 0xFF48B1BF},{0xFF11998E, 0xFF38EF7D},{0xFFFF4E50, 0xFFF9D423},{0xFF8E2DE2, 0xFF4A00E0},{0xFF56CCF2, 0xFF2F80ED},
                {0xFFF7971E, 0xFFFFD200},{0xFF141E30, 0xFF243B55}
        };

        // colorCode is 1-based: "3" gives index 2, while "0", a number past the table's length or
        // non-numeric text falls back to index 0.
        int colorIndex = 0;
        try {
            colorIndex = Integer.parseInt(colorCode) - 1;
        } catch (NumberFormatException ignored) {}

        if (colorIndex < 0 || colorIndex >= gradientColors.length) {
            colorIndex = 0;
        }

        // The key uses the raw colorCode, so two different non-numeric codes render the same
        // colors but get separate cache entries.
        String cacheKey = name + ":" + colorCode;

        Bitmap placeholderBitmap;
        if (StickyProfileDecoration.placeholderCache.containsKey(cacheKey)) {
            placeholderBitmap = StickyProfileDecoration.placeholderCache.get(cacheKey);
        }else{
            int color1 = gradientColors[colorIndex][0];
            int color2 = gradientColors[colorIndex][1];
            placeholderBitmap = TextDrawableGenerator.generate(context,name, color1, color2, 200);
            StickyProfileDecoration.placeholderCache.put(cacheKey, placeholderBitmap);
        }

        MultiShapeTransformation transformation;
        // Calling equalsIgnoreCase on the literal handles a null shapeType, which falls through to
        // the polygon case like any other value.
        if ("radial".equalsIgnoreCase(shapeType)) {
            transformation = new MultiShapeTransformation(
                    MultiShapeTransformation.ShapeType.CIRCLE,
                    0,
                    0f
            );
        }
        else if ("square".equalsIgnoreCase(shapeType)) {
            transformation = new MultiShapeTransformation(
                    MultiShapeTransformation.ShapeType.ROUND_CORNERS,
                    0,
                    23f
            );
        }
        else {
            transformation = new MultiShapeTransformation(
                    MultiShapeTransformation.ShapeType.POLYGON,
                    10,
                    10f
            );
        }

        // override(200) asks Glide for a 200 by 200 image, matching the 200-pixel placeholder.
        RequestOptions mainOptions = new RequestOptions()
                .transform(transformation)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(false)
                .override(200);

        RequestOptions placeholderOptions = new RequestOptions()
                .transform(transformation)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(false)
                .override(200, 200);

        // setUrl picks the branch, not urlProfile's contents; with it set, the placeholder is the
        // thumbnail shown until the full image arrives.
        if (setUrl) {
            Glide.with(context)
                    .load(Uri.parse(urlProfile))
                    .apply(mainOptions)
                    .thumbnail(
                            Glide.with(context)
                                    .load(placeholderBitmap)
                                    .apply(placeholderOptions)
                    )
                    .into(imageView);
        } else {
            Glide.with(context)
                    .load(placeholderBitmap)
                    .apply(placeholderOptions)
                    .into(imageView);
        }
    }

}
