/*
 * Shows an image with a light grey 0.5dp border and 6dp rounded corners whenever an image is set,
 * and drops the border and rounding whenever a background is set. Each background setter calls
 * hideBorder before passing the call on, and each image setter calls showBorder first, so the last
 * kind of content set decides the look.
 */
package com.ss.union.sdk.feedback.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.Keep;
import android.util.AttributeSet;

import com.makeramen.roundedimageview.RoundedImageView;
import com.ss.union.sdk.article.base.util.AppVersionUtils;

/**
 * 这是一个可以在切换背景标签时，正确显示边框圆角效果的图片控件
 */
@Keep
public class BorderImageView extends RoundedImageView {

    public BorderImageView(Context context) {
        this(context, null);
    }

    public BorderImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BorderImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setBackground(Drawable background) {
        hideBorder();
        super.setBackground(background);
    }

    @Override
    public void setBackgroundResource(int resid) {
        hideBorder();
        super.setBackgroundResource(resid);
    }

    @Override
    public void setBackgroundColor(int color) {
        hideBorder();
        super.setBackgroundColor(color);
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        hideBorder();
        super.setBackgroundDrawable(background);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        showBorder();
        super.setImageBitmap(bm);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        showBorder();
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageResource(int resId) {
        showBorder();
        super.setImageResource(resId);
    }

    @Override
    public void setImageURI(Uri uri) {
        showBorder();
        super.setImageURI(uri);
    }

    public void showBorder() {
        // Going through super skips this class's setBackgroundDrawable override, whose hideBorder
        // call would undo the width and radius set just below.
        super.setBackgroundDrawable(null);
        setBorderColor(Color.parseColor("#D4D4D4"));
        setBorderWidth((float) AppVersionUtils.dpToPx(getContext(), 0.5f));
        setCornerRadius(AppVersionUtils.dpToPx(getContext(), 6));
        // Asks RoundedImageView to apply the same rounding to the background as well.
        mutateBackground(true);
    }

    /**
     * Only width and radius go to zero; the border colour stays and is set again by the next
     * showBorder.
     */
    public void hideBorder() {
        setBorderWidth(0f);
        setCornerRadius(0);
    }
}
