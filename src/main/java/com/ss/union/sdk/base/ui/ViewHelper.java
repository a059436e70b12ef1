/*
 * A chainable wrapper around one View. Each setter returns the same helper, and the text and
 * underline setters do nothing unless the view is a TextView.
 */
package com.ss.union.sdk.base.ui;

import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.ss.union.gamecommon.util.ResourceUtils;

public class ViewHelper {

    private View view;

    public ViewHelper(View view) {
        this.view = view;
    }

    public ViewHelper setText(String text) {
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
        return this;
    }

    public ViewHelper setTextRes(int textId) {
        // Resources.getString throws Resources.NotFoundException when the id does not exist.
        return setText(view.getContext().getString(textId));
    }

    public ViewHelper setTextByName(String name) {
        int id = ResourceUtils.getInstance().getResId("string", name);
        return setTextRes(id);
    }

    public ViewHelper setOnClickListener(View.OnClickListener clickListener) {
        view.setOnClickListener(clickListener);
        return this;
    }

    public ViewHelper setUnderline() {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // setFlags replaces every paint flag with underline alone. The next line turns
            // anti-aliasing back on.
            textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            textView.getPaint().setAntiAlias(true);
        }
        return this;
    }

    /**
     * The cast is unchecked. Asking for the wrong type fails with ClassCastException where the
     * caller assigns the result.
     */
    public <T extends View> T getView() {
        return (T) view;
    }
}
