package ir.peltetec;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.List;

/**
 * Shows the date of the nearest date row above the first visible item in an overlay TextView. It
 * hides the overlay when the list cannot scroll or a date row is on screen.
 */
public class StickyDateDecoration extends RecyclerView.ItemDecoration {

    /**
     * Indexed by adapter position. A date row has "type" equal to "date" and a non-null "date".
     */
    private List<HashMap<String, Object>> _data;
    private TextView stickyDateView;
    private int stickyDateHeight = 0;

    public StickyDateDecoration(List<HashMap<String, Object>> data, TextView stickyDateView) {
        this._data = data;
        this.stickyDateView = stickyDateView;
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        if (_data == null || _data.isEmpty() || stickyDateView == null) return;

        // ✅ اگر کل داده‌ها در صفحه جا بشن (نیازی به اسکرول نیست) → پنهان کن
        if (!isRecyclerViewScrollable(parent)) {
            stickyDateView.setVisibility(View.GONE);
            return;
        }

        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        int firstVisibleItemPosition = RecyclerView.NO_POSITION;
        int lastVisibleItemPosition = RecyclerView.NO_POSITION;

        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
            lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
        }

        if (firstVisibleItemPosition == RecyclerView.NO_POSITION) {
            stickyDateView.setVisibility(View.GONE);
            return;
        }

        // ✅ بررسی اینکه آیا در محدوده visible items خودِ separator وجود داره یا نه
        boolean hasDateInVisibleRange = false;
        for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
            // Skips positions outside the list in case it is shorter than the adapter.
            if (i >= 0 && i < _data.size()) {
                HashMap<String, Object> item = _data.get(i);
                if (item != null && item.containsKey("type") && "date".equals(item.get("type"))) {
                    hasDateInVisibleRange = true;
                    break;
                }
            }
        }

        // اگر در منطقه دید، separator وجود داره → پنهانش کن
        if (hasDateInVisibleRange) {
            stickyDateView.setVisibility(View.GONE);
            return;
        }

        // پیدا کردن نزدیک‌ترین date از همان ابتدای دید
        String nearestDate = getNearestDate(firstVisibleItemPosition);

        // getNearestDate marks "no date" with a string starting "Error".
        if (nearestDate == null || nearestDate.startsWith("Error")) {
            stickyDateView.setVisibility(View.GONE);
            return;
        }

        stickyDateView.setText(nearestDate);
        // The fade-in runs only when the view turns visible, so later frames do not restart it.
        if (stickyDateView.getVisibility() != View.VISIBLE) {
            stickyDateView.setAlpha(0f);
            stickyDateView.setVisibility(View.VISIBLE);
            stickyDateView.animate().alpha(1f).setDuration(300).start();
        }

        // محاسبه ارتفاع sticky header
        if (stickyDateHeight == 0) {
            int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            stickyDateView.measure(widthSpec, heightSpec);
            stickyDateHeight = stickyDateView.getMeasuredHeight();
        }

        // محاسبه فاصله بین stickyHeader و آیتم اول
        View firstVisibleView = parent.getChildAt(0); // اولین Item جدید
        if (firstVisibleView != null) {
            int top = firstVisibleView.getTop();

            // اگر top منفی بود → فاصله رو صفر نگه می‌داریم
            if (top < 0) top = 0;

            // ترجمه Y رو فاصله Item اول از بالای RecyclerView تنظیم می‌کنیم
            float translationY = Math.max(0, top);

            // اعمال ترجمه
            stickyDateView.setTranslationY(translationY);
        }
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int position = parent.getChildAdapterPosition(view);

        // Leaves room for the header above every date row.
        if (position != RecyclerView.NO_POSITION && hasDate(position)) {
            if (stickyDateHeight == 0 && stickyDateView != null) {
                int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
                int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                stickyDateView.measure(widthSpec, heightSpec);
                stickyDateHeight = stickyDateView.getMeasuredHeight();
            }
            outRect.top = stickyDateHeight; // رزرو فضا برای separatorDate
        }
    }

    private boolean isRecyclerViewScrollable(RecyclerView recyclerView) {

        if (recyclerView == null || recyclerView.getLayoutManager() == null) {
            return false;
        }

        // Assumes a LinearLayoutManager.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        RecyclerView.Adapter adapter = recyclerView.getAdapter();

        if (adapter == null) {
            return false;
        }

        int totalItemsCount = adapter.getItemCount();
        int lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();

        // The list scrolls when its last or its first item is not fully on screen.
        if (totalItemsCount > 0 && (lastVisibleItemPosition < totalItemsCount - 1 || layoutManager.findFirstCompletelyVisibleItemPosition() > 0)) {
            return true;
        } else {
            return false;
        }
    }

    // بررسی آیا آیتم دارای تاریخ است یا نه
    private boolean hasDate(int position) {
        if (position < 0 || position >= _data.size()) {
            return false;  // Return false if the position is invalid
        }

        HashMap<String, Object> item = _data.get(position);
        return item != null
                && item.containsKey("type")
                && "date".equals(item.get("type"))
                && item.containsKey("date")
                && item.get("date") != null;
    }

    // پیدا کردن نزدیکترین تاریخ با پیمایش به عقب
    private String getNearestDate(int startPosition) {
        // پیمایش نزولی از موقعیت شروع تا ابتدای داده‌ها
        for (int i = startPosition; i >= 0; i--) {
            if (hasDate(i)) {
                HashMap<String, Object> item = _data.get(i);
                return item.get("date").toString();  // بازگشت تاریخ
            }
        }

        // اگر هیچ آیتم دارای تاریخی در نزدیکی نبود، مقدار پیش‌فرض را باز کنیم
        return "Error: No date found";
    }
}
