/*
 * Builds one cell of a code-entry row: a 60dp square frame with a drawable background, a centred
 * TextView and a thin cursor laid out just right of the text. initCodeView must run first, because
 * it builds the children and stores the Parameters that the later calls read. The cell changes
 * look by swapping the frame's background: gray, empty and without a cursor after reset or
 * deleteText, yellow after setSelected or setText, and an error drawable after setError. One
 * ValueAnimator makes the cursor blink; setCursorFlicker starts and stops it, and the attach hooks
 * pause and resume it.
 */
package com.ss.union.sdk.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.union.gamecommon.util.ResourceUtils;

public class CodeView extends RelativeLayout {

    private TextView mTextView;
    private View mCustomCursor;
    private Parameters mParameters;
    /**
     * Repeats forever once started; setCursorFlicker is the only code that starts or cancels it.
     */
    private ValueAnimator animator;
    private RelativeLayout relativeLayout;

    public CodeView(Context context) {
        this(context, null);
    }

    public CodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The animator is built before any child exists, but its listener reads mCustomCursor and
        // mParameters, which only initCodeView sets, so it must not start before that call.
        initCursorAnimator();
    }

    private void initCursorAnimator() {
        animator = ValueAnimator.ofFloat(1f, 0f);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setDuration(600);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // With a linear 600ms pass the cursor is transparent while the fraction is below
                // one half and painted in cursorColor from one half up, so it spends about 300ms
                // hidden and 300ms shown in each pass.
                if (animation.getAnimatedFraction() < 0.5) {
                    mCustomCursor.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    mCustomCursor.setBackgroundColor(mParameters.cursorColor);
                }
            }
        });
    }

    public void initCodeView(Parameters parameters) {
        // A null argument leaves the current children and parameters as they were.
        if (parameters == null) {
            return;
        }
        // Removing the old children lets a second call replace the cell instead of stacking
        // another frame inside it.
        removeAllViews();
        mParameters = parameters;

        relativeLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(dp2px(60), dp2px(60));
        relativeLayout.setLayoutParams(relativeLayoutParams);
        relativeLayout.setBackgroundResource(ResourceUtils.getInstance().getIdentifier("drawable", "lg_code_view_gray"));
        addView(relativeLayout);


        mTextView = new TextView(getContext());
        // A wrap-content width centred in the frame puts the text's right edge near the middle, so
        // the cursor placed RIGHT_OF it follows the character; with no text the cursor sits at the
        // centre.
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        textParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // The default textColor has zero alpha, so text is not visible unless the caller sets a
        // color.
        mTextView.setTextColor(parameters.textColor);
        // The one-argument setTextSize takes scaled pixels, so the default 17 means 17sp.
        mTextView.setTextSize(parameters.textSize);
        mTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        mTextView.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
        mTextView.setId(ResourceUtils.getInstance().getIdentifier("id", "lg_cv_text_id"));
        mTextView.setInputType(parameters.inputType);
        relativeLayout.addView(mTextView, textParams);

        mCustomCursor = new View(getContext());
        LayoutParams cursorParam = new LayoutParams(dp2px(1.5f), ViewGroup.LayoutParams.MATCH_PARENT);
        // Resolves the same resource name that was given to the TextView as its id, so the rule
        // points at that view.
        cursorParam.addRule(RelativeLayout.RIGHT_OF, ResourceUtils.getInstance().getIdentifier("id", "lg_cv_text_id"));
        // Margins of 12dp at top and bottom make the cursor 60 - 24 = 36dp tall inside the 60dp
        // frame.
        cursorParam.bottomMargin = dp2px(12);
        cursorParam.topMargin = dp2px(12);
        mCustomCursor.setBackgroundColor(parameters.cursorColor);
        relativeLayout.addView(mCustomCursor, cursorParam);
        reset();
    }

    public void setSelected() {
        // mParameters is read without a null check, so this needs an earlier initCodeView with a
        // non-null Parameters; showCursor has the same need.
        if (mParameters.isShowCursor) {
            if (mCustomCursor != null) {
                mCustomCursor.setVisibility(View.VISIBLE);
                setCursorFlicker(mParameters.isFlickerCursor);
            }
        }

        if (mTextView != null) {
            // Selecting a cell clears its character as well as showing the yellow background.
            mTextView.setText("");
        }
        if (relativeLayout != null) {
            relativeLayout.setBackgroundResource(ResourceUtils.getInstance().getIdentifier("drawable", "lg_code_view_yellow"));
        }
    }

    public void setError() {
        if (relativeLayout != null) {
            relativeLayout.setBackgroundResource(ResourceUtils.getInstance().getIdentifier("drawable", "lg_code_view_error"));
        }
        if (mCustomCursor != null) {
            mCustomCursor.setVisibility(View.GONE);
            setCursorFlicker(false);
        }
    }

    public void showCursor() {
        // Unlike setSelected, this leaves the text and the background as they are.
        if (mParameters.isShowCursor) {
            if (mCustomCursor != null) {
                mCustomCursor.setVisibility(VISIBLE);
                setCursorFlicker(mParameters.isFlickerCursor);
            }
        }
    }

    /**
     * Returns an empty string until initCodeView has built the TextView.
     */
    public String getText() {
        if (mTextView != null) {
            return mTextView.getText().toString();
        } else {
            return "";
        }
    }

    /**
     * A filled cell is yellow with the cursor hidden and its blink stopped.
     */
    public void setText(String text) {
        if (mTextView != null) {
            mTextView.setText(text);
        }
        if (relativeLayout != null) {
            relativeLayout.setBackgroundResource(ResourceUtils.getInstance().getIdentifier("drawable", "lg_code_view_yellow"));
        }
        if (mCustomCursor != null) {
            mCustomCursor.setVisibility(View.GONE);
            setCursorFlicker(false);
        }
    }

    /**
     * Deleting returns the cell to the gray idle look, not the selected one; a caller that wants
     * the cursor back calls setSelected afterwards.
     */
    public void deleteText() {
        reset();
    }

    public void reset() {
        if (mTextView != null) {
            mTextView.setText("");
        }

        if (relativeLayout != null) {
            relativeLayout.setBackgroundResource(ResourceUtils.getInstance().getIdentifier("drawable", "lg_code_view_gray"));
        }

        if (mCustomCursor != null) {
            mCustomCursor.setVisibility(View.GONE);
            setCursorFlicker(false);
        }
    }

    private int dp2px(float dpValue) {
        // Rounds to the nearest pixel: 1.5dp at density 2.0 gives 3.0 + 0.5, truncated to 3, and
        // at density 3.0 gives 4.5 + 0.5 = 5.
        float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Settings whose setters return this for chaining. The same object is kept, so cursorColor is
     * read again on every blink frame and the cursor flags on each setSelected or showCursor call.
     */
    public static class Parameters {
        private boolean isShowCursor = true;
        private boolean isFlickerCursor;
        @ColorInt
        private int cursorColor = Color.rgb(51, 119, 255);
        private int textSize = 17;
        @ColorInt
        private int textColor = Color.argb(0, 0, 0, 0);
        @ColorInt
        private int unSelectedLineColor = Color.rgb(237, 237, 240);
        @ColorInt
        private int selectedLineColor = Color.rgb(51, 119, 255);
        @ColorInt
        private int errorColor = Color.rgb(255, 91, 76);
        private int inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;


        public Parameters setShowCursor(boolean showCursor) {
            isShowCursor = showCursor;
            return this;
        }

        public Parameters setFlickerCursor(boolean flicker) {
            isFlickerCursor = flicker;
            return this;
        }

        public Parameters setCursorColor(int cursorColor) {
            this.cursorColor = cursorColor;
            return this;
        }

        public Parameters setTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public Parameters setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Parameters setUnSelectedLineColor(int unSelectedLineColor) {
            this.unSelectedLineColor = unSelectedLineColor;
            return this;
        }

        public Parameters setSelectedLineColor(int selectedLineColor) {
            this.selectedLineColor = selectedLineColor;
            return this;
        }

        public Parameters setInputType(int inputType) {
            this.inputType = inputType;
            return this;
        }

        public Parameters setErrorColor(int errorColor) {
            this.errorColor = errorColor;
            return this;
        }
    }

    /**
     * A blinking cursor pauses while the cell is off the window, so the running animator does not
     * hold the detached view, and goes on when the cell is attached again.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        animator.resume();
    }

    @Override
    protected void onDetachedFromWindow() {
        animator.pause();
        super.onDetachedFromWindow();
    }

    private void setCursorFlicker(boolean isFlicker) {
        // Reached only through calls that have already checked that the cursor view exists.
        if (isFlicker) {
            animator.start();
        } else {
            animator.cancel();
        }
    }
}
