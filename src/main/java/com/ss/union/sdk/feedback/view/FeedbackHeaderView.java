/*
 * Header bar of the feedback screens, with back and close controls, a title, and an entry to the
 * feedback record with a red dot. The constructor reads the title from XML attributes, and
 * initView, which the CardView base uses with the layout named by getLayoutName, finds the child
 * views, applies that title and hides the record entry and its dot. Callers then turn the record
 * entry and dot on or off and attach click listeners, each wrapped by the base class's antiShake.
 */
package com.ss.union.sdk.feedback.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.gamecommon.util.UIUtils;

@Keep
public class FeedbackHeaderView extends com.ss.union.sdk.feedback.view.CardView {

    private View mTvRecord;
    private View mRecordDot;
    private ImageView mIvBack;
    private TextView mTvClose;
    private TextView mTvTitle;
    private String mTitleStr;

    public FeedbackHeaderView(@NonNull Context context) {
        this(context, null);
    }

    public FeedbackHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedbackHeaderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // A view built in code without attributes resolves no title, so mTitleStr stays null.
        if (attrs == null) {
            return;
        }
        TypedArray typedArray = null;
        try {
            // The styleable array and its index are looked up by name through ResourceUtils rather
            // than through generated R fields.
            int[] attrStylable = ResourceUtils.getInstance().getStyleable("styleable", "FeedbackHeaderView");
            typedArray = context.obtainStyledAttributes(attrs, attrStylable, defStyleAttr, 0);
            int titleRes = ResourceUtils.getInstance().getStyleableIndex("styleable", "FeedbackHeaderView_titleText");
            mTitleStr = typedArray.getString(titleRes);
            // A missing or empty titleText attribute falls back to the shared feedback title
            // string.
            if (TextUtils.isEmpty(mTitleStr)) {
                mTitleStr = ResourceUtils.getInstance().getString("lg_user_feedback_title");
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            // Recycling in finally hands the TypedArray back even after a failure; the null check
            // covers a failure before it was obtained.
            if (typedArray != null) {
                typedArray.recycle();
            }
        }
    }

    @Override
    public void initView() {
        super.initView();

        mIvBack = (ImageView) findViewById(ResourceUtils.getInstance().getId("id", "lg_user_feedback_back"));
        mTvClose = (TextView) findViewById(ResourceUtils.getInstance().getId("id", "lg_user_feedback_close"));
        mTvRecord = findViewById(ResourceUtils.getInstance().getId("id", "lg_user_feedback_record"));
        mRecordDot = findViewById(ResourceUtils.getInstance().getId("id", "lg_user_feedback_record_reddot"));
        mTvTitle = (TextView) findViewById(ResourceUtils.getInstance().getId("id", "lg_user_feedback_title"));

        mTvTitle.setText(mTitleStr);
        // The record entry and its dot start hidden until showRecord or showRecordRedDot turns
        // them on.
        mTvRecord.setVisibility(GONE);
        mRecordDot.setVisibility(GONE);

        UIUtils.expandTouchArea(mIvBack, 5);
    }

    @Override
    public String getLayoutName() {
        return "lg_feedback_header";
    }

    /**
     * Uses mTvRecord without a null check, so it relies on initView having found the view.
     */
    public void showRecord(boolean isShow) {
        if (isShow) {
            mTvRecord.setVisibility(VISIBLE);
        } else {
            mTvRecord.setVisibility(GONE);
        }
    }

    public void showRecordRedDot(boolean isShow) {
        if (isShow) {
            mRecordDot.setVisibility(VISIBLE);
        } else {
            mRecordDot.setVisibility(GONE);
        }
    }

    /**
     * A missing back view makes this a no-op; the listener is wrapped by antiShake before it is
     * attached.
     */
    public void listenBack(OnClickListener listener) {
        if (mIvBack != null) {
            mIvBack.setOnClickListener(antiShake(listener));
        }
    }

    public void listenClose(OnClickListener listener) {
        if (mTvClose != null) {
            mTvClose.setOnClickListener(antiShake(listener));
        }
    }

    public void listenJumpFeedbackRecord(OnClickListener listener) {
        if (mTvRecord != null) {
            mTvRecord.setOnClickListener(antiShake(listener));
        }
    }
}
