/*
 * Shows paths in a ViewPager, one full-screen ImageView per page loaded through ImageLoader. The
 * indicator text is kept in step by updateIndicator after each page change and each delete. The
 * arguments bundle supplies picture_paths, init_position and show_delete, and initData copies the
 * list, so deletes change only this fragment's copy. A delete removes the current path, tells the
 * callback its position, and then either closes when nothing is left or rebuilds the pages.
 * initData and bindListeners rely on the views that initViews finds.
 */
package com.ss.union.sdk.feedback.picture.wall;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.sdk.base.dialog.BaseFragment;
import com.ss.union.sdk.feedback.picture.select.ImageLoader;

import java.util.ArrayList;

/**
 * Full-screen pictures to swipe through, with "n/total"; a tap closes it. With show_delete the
 * shown picture can be deleted (the callback is told its position).
 */
public class PictureWallFragment extends BaseFragment {

    private PictureWallCallback callback;
    /**
     * Starts empty, so the adapter and the indicator still work when no picture_paths argument is
     * given.
     */
    private ArrayList<String> paths = new ArrayList<>();
    private ViewPager pager;
    private TextView indicator;
    private View deleteButton;

    public static PictureWallFragment newInstance(Bundle bundle) {
        PictureWallFragment fragment = new PictureWallFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setCallback(PictureWallCallback callback) {
        this.callback = callback;
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getInstance().getLayoutId("lg_fragment_picture_wall");
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected void initViews() {
        pager = (ViewPager) findView("lg_picture_wall_pager");
        indicator = (TextView) findView("lg_picture_wall_indicator");
        deleteButton = findView("lg_picture_wall_delete");
    }

    @Override
    protected void initData() {
        Bundle args = getArguments();
        if (args.getStringArrayList("picture_paths") != null) {
            // Copied, so removals on delete don't change the list inside the arguments.
            paths = new ArrayList<>(args.getStringArrayList("picture_paths"));
        }
        deleteButton.setVisibility(args.getBoolean("show_delete", false) ? View.VISIBLE : View.GONE);
        pager.setAdapter(new WallAdapter());
        // Jumps without animation; updateIndicator reads the current item, so it has to run after
        // this.
        pager.setCurrentItem(args.getInt("init_position", 0), false);
        updateIndicator();
    }

    @Override
    protected void bindListeners() {
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator();
            }
        });
        deleteButton.setOnClickListener(wrapClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is read before removal and passed unchanged to the callback, which
                // removes the same index from its own list. For example, with three pictures
                // showing page 2, index 1 is removed and the callback gets 1.
                int position = pager.getCurrentItem();
                paths.remove(position);
                if (callback != null) {
                    callback.onPictureDeleted(position);
                }
                // After the last picture is deleted, the wall closes instead of showing an empty
                // pager.
                if (paths.isEmpty()) {
                    close();
                    return;
                }
                // This redraws the pages only because getItemPosition returns POSITION_NONE, which
                // makes the pager drop and rebuild every page.
                pager.getAdapter().notifyDataSetChanged();
                updateIndicator();
            }
        }));
    }

    private void updateIndicator() {
        // One-based page number over the count; for example, index 0 of three paths shows 1/3.
        indicator.setText((pager.getCurrentItem() + 1) + "/" + paths.size());
    }

    private class WallAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is the ImageView itself, as instantiateItem returns it.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Marks every page stale on notifyDataSetChanged, so a deleted picture doesn't stay on
            // screen.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView view = new ImageView(container.getContext());
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ImageLoader.display(view, paths.get(position));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    close();
                }
            });
            // The page has to be added to the container here; destroyItem removes the same view.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
