/*
 * Caps a ScrollView's height at 350dp. Each constructor turns that cap into pixels from the
 * display density, and onMeasure uses it as the height limit every time the view is measured.
 */
package com.bytedance.ruler.debug.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MaxHeightScrollView extends ScrollView {

    // Height cap of 350dp, in pixels
    private int maxHeight;

    public MaxHeightScrollView(Context context) {
        super(context);
        maxHeight = Math.round( (getResources().getDisplayMetrics().density * 350));
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxHeight = Math.round(getResources().getDisplayMetrics().density * 350);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maxHeight = Math.round(getResources().getDisplayMetrics().density * 350);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is dropped, not combined with the cap, so a parent that offers
        // less room is ignored. For example, at density 2.0 the limit is always AT_MOST 700px.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
