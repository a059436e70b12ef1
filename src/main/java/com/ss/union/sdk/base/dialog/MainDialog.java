/*
 * Sets up a no-title DialogFragment whose content is a bare frame with an id looked up by resource
 * name. The first page is added into that frame on first creation, and later pages replace it with
 * back stack entries. The back key lets the current page veto it, then pops a page, and dismisses
 * the dialog only when no pages are left to pop. The window gets a transparent background, the
 * chosen gravity, and a full-screen or wrap-content size decided by the first page.
 */
package com.ss.union.sdk.base.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.ss.union.gamecommon.util.ResourceUtils;

/**
 * The dialog that the operation flows open in (see OperationDispatch): it hosts one
 * {@link BaseFragment} page at a time, with a back stack for the pages they open.
 */
public class MainDialog extends DialogFragment {

    private BaseFragment firstPage;
    private int gravity = Gravity.CENTER;

    public static MainDialog newInstance(BaseFragment firstPage, int gravity, boolean cancelable) {
        MainDialog dialog = new MainDialog();
        dialog.firstPage = firstPage;
        dialog.gravity = gravity;
        dialog.setCancelable(cancelable);
        dialog.setStyle(STYLE_NO_TITLE, 0);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                Fragment page = getChildFragmentManager().findFragmentById(getContainerId());
                if (page instanceof BaseFragment && ((BaseFragment) page).interceptBack()) {
                    return;
                }
                if (getChildFragmentManager().getBackStackEntryCount() > 0) {
                    getChildFragmentManager().popBackStack();
                } else {
                    super.onBackPressed();
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(getActivity());
        frame.setId(getContainerId());
        return frame;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Skipped on restore because the child fragment manager restores its own pages; firstPage
        // is also null in a recreated dialog, since only newInstance sets it.
        if (savedInstanceState == null && firstPage != null) {
            getChildFragmentManager().beginTransaction().add(getContainerId(), firstPage).commit();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Only the first page decides the size, so a full-screen page pushed later still shows
            // in a wrap-content window.
            boolean fullScreen = firstPage != null && firstPage.isFullScreen();
            int size = fullScreen ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setLayout(size, size);
            window.setGravity(gravity);
        }
    }

    void push(BaseFragment page) {
        // replace plus addToBackStack means a back press or popBackStack brings the previous page
        // back.
        getChildFragmentManager().beginTransaction()
                .replace(getContainerId(), page)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    private int getContainerId() {
        return ResourceUtils.getInstance().getResourceId("id", "lg_main_dialog_container");
    }
}
