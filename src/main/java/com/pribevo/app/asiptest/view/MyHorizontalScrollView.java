/*
 * A HorizontalScrollView that reports every scroll-position change to one optional listener.
 */
package com.pribevo.app.asiptest.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 把滚动位置的变化交给OnScrollListener的HorizontalScrollView（列表行的左滑按钮）
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

    public interface OnScrollListener {
        /**
         * The arguments are the new x, new y, old x and old y in pixels, exactly as
         * onScrollChanged received them.
         */
        void onScroll(int scrollX, int scrollY, int oldX, int oldY);
    }

    private OnScrollListener scrollViewListener;

    public MyHorizontalScrollView(Context context) {
        super(context);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This replaces any earlier listener, and passing null stops the callbacks.
     */
    public void setScrollViewListener(OnScrollListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // super runs first so the view's own state is updated before the listener sees the change.
        // Programmatic scrollTo calls and fling steps are reported as well.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollViewListener != null) {
            scrollViewListener.onScroll(l, t, oldl, oldt);
        }
    }
}
