/*
 * Shows a row of at most three photo thumbnails from image paths and opens a full picture wall
 * when one is tapped. setData keeps the first three paths in mPaths and rebuilds the row: one
 * ImageView per path, loaded by ImageLoader, with a start margin on every view after the first.
 * Tapping a thumbnail opens the picture wall at that index, with delete turned off, over the same
 * mPaths list. A null or empty list clears the row and hides the card.
 */
package com.ss.union.sdk.feedback.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ss.union.gamecommon.util.ContextUtils;
import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.sdk.base.dispatch.OperationDispatch.DispatchActions;
import com.ss.union.sdk.feedback.picture.select.ImageLoader;
import com.ss.union.sdk.feedback.picture.wall.PictureWallParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 流式布局
 */
@Keep
public class FlowPhotoCard extends AddPhotoCard {
    /**
     * Paths now on screen; the picture wall gets this same list when a thumbnail is tapped.
     */
    private ArrayList<String> mPaths = new ArrayList<>();

    public FlowPhotoCard(Context context,AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public FlowPhotoCard(Context context) {
        this(context, null);
    }

    public FlowPhotoCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
    }

    @Override
    public void initView() {
        mllContainer = (LinearLayout) findViewById(ResourceUtils.getInstance().getId("id", "lg_feedback_photo_container"));
    }

    /**
     * 添加新的数据并更新UI
     */
    public void setData(List<String> paths) {
        mPaths.clear();
        // Copying into mPaths keeps the card apart from the caller's list, since clipData may
        // return a subList view of it.
        mPaths.addAll(clipData(paths));
        updateData(mPaths);
    }

    /**
     * 只展示3张图片
     */
    public List<String> clipData(List<String> paths) {
        // For example, five paths give subList(0, 3), holding indices 0 to 2; three or fewer come
        // back unchanged.
        if (paths != null && !paths.isEmpty() && paths.size() > 3) {
            return paths.subList(0, 3);
        }
        return paths;
    }

    private void updateData(List<String> data) {
        if (data != null && !data.isEmpty()) {
            setVisibility(View.VISIBLE);
            // Old thumbnails are dropped first so repeated setData calls never pile up views.
            mllContainer.removeAllViews();
            for (int i = 0; i < data.size(); i++) {
                String path = data.get(i);
                // A final copy of the index is captured by the click listener below.
                final int position = i;

                ImageView view = getImageView(getContext(), false);
                view.setOnClickListener(antiShake(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        jumpToDetail(position);
                    }
                }));

                ImageLoader.display(view, path);
                // Only the first thumbnail has no start margin, so gaps sit between images and not
                // before the first.
                if (i != 0) {
                    setMarginStart(view, 8);
                }
                mllContainer.addView(view);
            }
            return;
        }
        mllContainer.removeAllViews();
        setVisibility(View.GONE);
    }

    /**
     * 跳转到详情页
     */
    private void jumpToDetail(int position) {
        PictureWallParams params = new PictureWallParams();
        params.picturePaths = mPaths;
        params.initPosition = position;
        params.showDelete = false;

        // When the context does not resolve to an Activity, the tap does nothing.
        Activity activity = ContextUtils.getActivity(getContext());
        if (activity != null) {
            DispatchActions.showPictureWall(activity, params, FlowPhotoCard.this);
        }
    }
}
