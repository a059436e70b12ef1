package com.ss.union.sdk.feedback.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.ss.union.gamecommon.listener.ClickListenerWrapper;
import com.ss.union.gamecommon.util.ResourceUtils;

/**
 * A view made of its own layout (getLayoutName). The layout is inflated when the view is built;
 * initView runs once the view is inflated from XML, after the subclass's constructor.
 */
public abstract class CardView extends FrameLayout {

    public CardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(ResourceUtils.getInstance().getLayoutId(getLayoutName()), this, true);
    }

    public abstract String getLayoutName();

    public void initView() {
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    protected OnClickListener antiShake(OnClickListener listener) {
        return new ClickListenerWrapper(listener);
    }
}
