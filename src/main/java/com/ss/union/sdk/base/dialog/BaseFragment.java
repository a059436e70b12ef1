/*
 * Builds each page's view as a frame around the subclass layout with a hidden, centered progress
 * bar, then runs the subclass hooks once the view exists. Pages find views by resource name
 * through ResourceUtils and show or hide the loading bar. They move through the hosting dialog:
 * forward with startFragment, back with goBack, and out with close. Forward moves and closing go
 * through the parent fragment only when it is a MainDialog; otherwise they do nothing.
 */
package com.ss.union.sdk.base.dialog;

import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.ss.union.gamecommon.listener.ClickListenerWrapper;
import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.gamecommon.util.SafeHandler;

/**
 * A page shown inside a {@link MainDialog}. Subclasses give the layout and fill in the hooks,
 * which run in this order once the view exists: initViews/initView, initData,
 * bindListeners/initListeners/initListener, loadData, onAfterInit.
 */
public abstract class BaseFragment extends Fragment implements SafeHandler.Callback {

    /**
     * Delivers messages on the main thread to handleMsg, which does nothing unless a subclass
     * overrides it.
     */
    protected final SafeHandler handler = new SafeHandler(Looper.getMainLooper(), this);
    private View contentView;
    /**
     * Created in onCreateView, so showLoading and hideLoading do nothing before then.
     */
    private ProgressBar loadingView;

    protected abstract int getLayoutId();

    protected void initViews() {
    }

    protected void initView() {
    }

    protected void initData() {
    }

    protected void bindListeners() {
    }

    protected void initListeners() {
    }

    protected void initListener() {
    }

    protected void loadData() {
    }

    protected void onAfterInit() {
    }

    @Override
    public void handleMsg(Message msg) {
    }

    protected boolean isFullScreen() {
        return false;
    }

    protected String getBackgroundColor() {
        return null;
    }

    protected boolean useBackgroundColor() {
        return false;
    }

    /** True keeps the page open when the back key is pressed. */
    protected boolean interceptBack() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(getActivity());
        // Inflating with the frame as parent gives the layout the frame's layout params without
        // attaching it; addView then makes it the first child, so the progress bar added next
        // draws on top.
        contentView = inflater.inflate(getLayoutId(), frame, false);
        frame.addView(contentView);
        // Both conditions must hold: the flag and a non-empty color string such as "#80000000".
        // Color.parseColor throws IllegalArgumentException on a string it can't read.
        if (useBackgroundColor() && !TextUtils.isEmpty(getBackgroundColor())) {
            frame.setBackgroundColor(Color.parseColor(getBackgroundColor()));
        }
        loadingView = new ProgressBar(getActivity());
        loadingView.setVisibility(View.GONE);
        frame.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return frame;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        initView();
        initData();
        bindListeners();
        initListeners();
        initListener();
        loadData();
        onAfterInit();
    }

    protected int getLayoutIdByName(String name) {
        return ResourceUtils.getInstance().getLayoutId(name);
    }

    /**
     * The id is looked up by name at runtime; contentView is null before onCreateView, so a call
     * made earlier throws a NullPointerException.
     */
    protected View findView(String idName) {
        return contentView.findViewById(ResourceUtils.getInstance().getResourceId("id", idName));
    }

    protected View findViewByName(String idName) {
        return findView(idName);
    }

    /** The page's own root: taps on it stay on this page. */
    protected void bindRootView(View rootView) {
        if (rootView != null) {
            rootView.setClickable(true);
        }
    }

    protected void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    protected void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    protected View.OnClickListener wrapClickListener(View.OnClickListener listener) {
        return new ClickListenerWrapper(listener);
    }

    /** Opens the next page in the same dialog; goBack returns here. */
    protected void startFragment(BaseFragment fragment) {
        MainDialog dialog = getMainDialog();
        if (dialog != null) {
            dialog.push(fragment);
        }
    }

    /** Back one page, or closes the dialog on its first page. */
    protected void goBack() {
        FragmentManager manager = getFragmentManager();
        // The count comes from the fragment manager this page lives in, which inside MainDialog is
        // the dialog's child back stack filled by push; with no entries left, the whole dialog is
        // dismissed.
        if (manager != null && manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        } else {
            close();
        }
    }

    /** Closes the whole dialog. */
    protected void close() {
        MainDialog dialog = getMainDialog();
        if (dialog != null) {
            // Allowing state loss lets the dismissal go through even after the activity has saved
            // its state.
            dialog.dismissAllowingStateLoss();
        }
    }

    /** Closes this page's dialog. */
    protected void closePage() {
        close();
    }

    private MainDialog getMainDialog() {
        return getParentFragment() instanceof MainDialog ? (MainDialog) getParentFragment() : null;
    }
}
