/*
 * WebView whose drawing is clipped to a rounded rectangle with the set radius; with the default
 * radius of 0 the corners stay square.
 */
package com.ss.union.sdk.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView with rounded corners.
 */
public class CircleWebview extends WebView {
    private final Path clip = new Path();
    private int radius;

    public CircleWebview(Context context) {
        super(context);
    }

    public CircleWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        clip.reset();
        // Offset by the scroll position because the canvas is translated by scroll, so the clip
        // follows the visible area.
        clip.addRoundRect(new RectF(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight()),
                radius, radius, Path.Direction.CW);
        // Save and restore keep the clip from leaking into later drawing on this canvas.
        canvas.save();
        canvas.clipPath(clip);
        super.draw(canvas);
        canvas.restore();
    }
}
