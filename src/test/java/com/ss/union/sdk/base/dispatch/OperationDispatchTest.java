/*
 * Opens three dialogs through OperationDispatch.DispatchActions on a plain activity and drives
 * them by resource id name through DialogPages, whose click first moves the clock on by a second.
 * Each action shows a MainDialog whose child page is a specific fragment. The tests wait with
 * idleUntil for that page and, after a close, for the top dialog to vanish. The common-dialog test
 * relies on the DialogCallback return value: in this test a true return leaves the dialog open,
 * and a false return lets it close.
 */
package com.ss.union.sdk.base.dispatch;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.ss.union.game.sdk.SdkTestSupport;
import com.ss.union.sdk.common.dialog.callback.DialogCallback;
import com.ss.union.sdk.common.dialog.model.DialogParams;
import com.ss.union.sdk.common.dialog.ui.SDKCommonFragment;
import com.ss.union.sdk.customer_system.CustomerSystemFragment;
import com.ss.union.sdk.debug.SdkVersionFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.ss.union.game.sdk.SdkTestSupport.idleUntil;
import static com.ss.union.sdk.base.dispatch.DialogPages.click;
import static com.ss.union.sdk.base.dispatch.DialogPages.page;
import static com.ss.union.sdk.base.dispatch.DialogPages.topDialog;
import static com.ss.union.sdk.base.dispatch.DialogPages.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OperationDispatchTest {

    private Activity activity;

    /**
     * Each test starts from a freshly initialised SDK and a new host activity.
     */
    @Before
    public void setUp() {
        SdkTestSupport.initSdk();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void commonDialogCallsItsCallbackAndClosesUnlessHandled() {
        final StringBuilder clicks = new StringBuilder();
        DialogParams params = new DialogParams();
        params.title = "提示";
        params.description = "确定退出吗？";
        params.enhanceBtnText = "退出";
        params.weaknessBtnText = "再想想";
        params.weaknessBtnState = true;
        params.weaknessBtnCloseState = true;
        // Each callback appends its own name so the order of clicks can be checked. Enhance and
        // close return true, while back and weakness return false.
        params.callback = new DialogCallback() {
            public boolean onBackClick() {
                clicks.append("back ");
                return false;
            }

            public boolean onCloseClick() {
                clicks.append("close ");
                return true;
            }

            public boolean onWeaknessClick() {
                clicks.append("weakness ");
                return false;
            }

            public boolean onEnhanceClick() {
                clicks.append("enhance ");
                return true;
            }
        };
        OperationDispatch.DispatchActions.showCommonDialog(activity, params);
        idleUntil(() -> page(activity) instanceof SDKCommonFragment);
        assertEquals("确定退出吗？", ((TextView) view(activity, "lg_sdk_common_dialog_tv_content")).getText().toString());
        // The back icon is hidden in this configuration, so onBackClick is never reached and
        // "back" never enters the log.
        assertEquals(View.GONE, view(activity, "lg_sdk_common_dialog_iv_back").getVisibility());

        // Enhance and close both return true, so the dialog survives both clicks, and the
        // following wait confirms it is still on top.
        click(activity, "lg_sdk_common_enhance_btn");
        click(activity, "lg_sdk_common_dialog_iv_close");
        idleUntil(() -> topDialog(activity) != null);
        click(activity, "lg_sdk_common_weakness_btn");
        // Weakness returns false and the dialog closes, leaving the log as "enhance close weakness
        // ".
        idleUntil(() -> topDialog(activity) == null);
        assertEquals("enhance close weakness ", clicks.toString());
    }

    @Test
    public void showsCustomerServiceAndVersionDialogs() {
        OperationDispatch.DispatchActions.openCustomerService(activity);
        idleUntil(() -> page(activity) instanceof CustomerSystemFragment);
        click(activity, "lg_customer_system_close");
        idleUntil(() -> topDialog(activity) == null);

        OperationDispatch.DispatchActions.showVersionInfo(activity);
        idleUntil(() -> page(activity) instanceof SdkVersionFragment);
        // Only checks that the version text contains "1681", not its full wording.
        assertTrue(((TextView) view(activity, "lg_sdk_version_content")).getText().toString().contains("1681"));
        click(activity, "lg_sdk_version_close");
        idleUntil(() -> topDialog(activity) == null);
        // Once the version dialog is gone, no MainDialog is added, so page returns null.
        assertNull(page(activity));
    }
}
