/*
 * onCreateView inflates the layout named by getLayoutName and keeps it as contentView.
 * onViewCreated then wires the title, back and close views by id name. The back button and the
 * back key both go to onBackClick, while close goes to onCloseClick. Every lookup by name reads
 * contentView, so it works only after onCreateView.
 */
package com.ss.union.login.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.login.sdk.model.AreaCode;
import com.ss.union.login.sdk.support.EventLogger;

/**
 * A page with a title bar (title, back, close) whose layout the subclass names.
 */
public abstract class AbsMobileContainerFragment extends AbsMobileFragment {

    protected TextView titleView;
    protected View backButton;
    private View contentView;

    protected abstract String getLayoutName();

    protected abstract void onBackClick();

    protected abstract void onCloseClick();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds the returned view to the
        // container.
        contentView = inflater.inflate(ResourceUtils.getInstance().getLayoutId(getLayoutName()), container, false);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
    }

    protected void setupViews() {
        // The layout must hold all three ids, and lg_container_title must be a TextView, or
        // setupViews throws.
        titleView = (TextView) findViewByName("lg_container_title");
        backButton = findViewByName("lg_container_back");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick();
            }
        });
        findViewByName("lg_container_close").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseClick();
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // Returning true stops MobileActivity's back handling here, so onBackClick itself must pop
        // or close the page.
        onBackClick();
        return true;
    }

    protected View findViewByName(String name) {
        return contentView.findViewById(ResourceUtils.getInstance().getResourceId("id", name));
    }

    protected ViewHolder findViewHolder(String name) {
        return new ViewHolder(findViewByName(name));
    }

    protected String getStringByName(String name) {
        return ResourceUtils.getInstance().getString(name);
    }

    /**
     * Every event goes under the Light_GAME category.
     */
    protected void reportEvent(String eventType, String eventValue) {
        EventLogger.logEvent("Light_GAME", eventType, eventValue);
    }

    public interface AreaSelectListener {
        void onAreaSelected(AreaCode area, boolean closed, boolean back);
    }

    protected static class ViewHolder {
        private final View view;

        ViewHolder(View view) {
            this.view = view;
        }

        public View getView() {
            return view;
        }
    }
}
