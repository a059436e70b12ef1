/*
 * Clips everything this frame's children draw to a rounded rectangle with 6dp corners, sized to
 * the measured width and height. The clip is set in dispatchDraw, which runs after the frame's own
 * background is drawn, so that background keeps its square corners.
 */
package com.ss.union.sdk.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ss.union.gamecommon.util.UIUtils;

public class FilletFrameLayout extends FrameLayout {
    public FilletFrameLayout(@NonNull Context context) {
        super(context);
    }

    public FilletFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FilletFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        Path path = new Path();
        path.addRoundRect(new RectF(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight()), UIUtils.dip2Px(getContext(), 6), UIUtils.dip2Px(getContext(), 6), Path.Direction.CW);
        // The overload without a Region.Op intersects with the current clip, and newer platforms
        // reject REPLACE for apps that target them, so REPLACE is used only on older ones.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && getContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.O) {
            canvas.clipPath(path);
        } else {
            canvas.clipPath(path, Region.Op.REPLACE);
        }
        super.dispatchDraw(canvas);
    }
}
