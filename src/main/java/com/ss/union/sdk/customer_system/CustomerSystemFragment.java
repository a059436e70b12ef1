/*
 * A BaseFragment page whose layout is looked up by name through ResourceUtils. Its only wiring is
 * the close button, which calls close().
 */
package com.ss.union.sdk.customer_system;

import android.os.Bundle;
import android.view.View;

import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.sdk.base.dialog.BaseFragment;

/** The customer-service page (flow 1): how to reach customer service, and a close button. */
public class CustomerSystemFragment extends BaseFragment {

    /**
     * Stores the given bundle as the fragment's arguments unchanged. Nothing in this class reads
     * them.
     */
    public static CustomerSystemFragment newInstance(Bundle bundle) {
        CustomerSystemFragment fragment = new CustomerSystemFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getInstance().getLayoutId("lg_fragment_customer_system");
    }

    @Override
    protected void bindListeners() {
        findView("lg_customer_system_close").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }
}
