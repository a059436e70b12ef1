/*
 * Lets a GridView report its full content height instead of scrolling internally, so every row is
 * laid out when it sits inside a scrolling parent.
 */
package com.ss.union.sdk.views;

import android.content.Context;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.widget.GridView;

@Keep
public class LGGridView extends GridView {


    public LGGridView(Context context) {
        super(context);
    }

    public LGGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LGGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is replaced with AT_MOST and (1 << 29) - 1, the largest size a
        // MeasureSpec can hold, so GridView measures all rows. In the layout editor the height is
        // capped at 360 instead.
        super.onMeasure(widthMeasureSpec,
                !isInEditMode() ? MeasureSpec.makeMeasureSpec((1 << 29) - 1, MeasureSpec.AT_MOST)
                        : MeasureSpec.makeMeasureSpec(360, MeasureSpec.AT_MOST));
    }
}
