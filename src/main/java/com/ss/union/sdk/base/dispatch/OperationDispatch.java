/*
 * Opens the SDK's pop-up screens. Each DispatchActions method sets up an OperationBuilder with a
 * numeric flow type, an animation, extras, an optional callback and a cancelable flag, then calls
 * show(activity). FlowFragmentFactory goes the other way: it reads an int from the "flow_type"
 * argument, creates the matching fragment and hands it the callback, cast to the type that
 * fragment needs. Its case numbers match the numbers the actions pass to OperationBuilder, so a
 * new screen needs the same number in both places and a callback of the type the factory casts to.
 */
package com.ss.union.sdk.base.dispatch;

import android.app.Activity;
import android.os.Bundle;

import com.ss.union.gamecommon.util.ContextUtils;
import com.ss.union.login.sdk.callback.LGUserFeedbackCallback;
import com.ss.union.login.sdk.module.user.callback.NickNameCallback;
import com.ss.union.login.sdk.module.user.ui.UpdateNickNameFragment;
import com.ss.union.sdk.base.dialog.BaseFragment;
import com.ss.union.sdk.base.dialog.MainDialog;
import com.ss.union.sdk.common.dialog.callback.DialogCallback;
import com.ss.union.sdk.common.dialog.model.DialogParams;
import com.ss.union.sdk.common.dialog.ui.SDKCommonFragment;
import com.ss.union.sdk.customer_system.CustomerSystemFragment;
import com.ss.union.sdk.debug.DebugLog;
import com.ss.union.sdk.debug.SdkVersionFragment;
import com.ss.union.sdk.feedback.fragment.LGFeedbackLeaveMessageFragment;
import com.ss.union.sdk.feedback.fragment.LGUserFeedbackDetailFragment;
import com.ss.union.sdk.feedback.fragment.LGUserFeedbackFragment;
import com.ss.union.sdk.feedback.picture.select.PicturePickerCallback;
import com.ss.union.sdk.feedback.picture.select.PicturePickerFragment;
import com.ss.union.sdk.feedback.picture.wall.PictureWallCallback;
import com.ss.union.sdk.feedback.picture.wall.PictureWallFragment;
import com.ss.union.sdk.feedback.picture.wall.PictureWallParams;

public class OperationDispatch {

    /**
     * Static entry points, one per screen. Only showCommonDialog returns the MainDialog from show;
     * the rest return nothing.
     */
    public static class DispatchActions {

        public static void openCustomerService(Activity activity) {
            // Flow type 1 maps to CustomerSystemFragment in the factory. No callback is set, and
            // prepare() runs before show.
            new OperationBuilder(1)
                    .setAnimation(OperationBuilder.PopupAnimation.NONE)
                    .prepare()
                    .show(activity);
        }

        /**
         * The callback may be null. If building or showing throws, it gets onOpenFail(-1, message)
         * and the method returns, so onOpenSuccess is never reported after a failure.
         */
        public static void openFeedback(Activity activity, LGUserFeedbackCallback callback) {
            try {
                // The value from ContextUtils, with 1 as the second argument, becomes the extra
                // under LGUserFeedbackFragment.keyFrom. Factory case 5 casts the callback to
                // LGUserFeedbackCallback.
                int feedbackType = ContextUtils.getFeedbackType(activity, 1);
                new OperationBuilder(5)
                        .setAnimation(OperationBuilder.PopupAnimation.NONE)
                        .putExtra(LGUserFeedbackFragment.keyFrom, feedbackType)
                        .setCancelable(true)
                        .setCallback(callback)
                        .show(activity);
            } catch (Exception e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onOpenFail(-1, e.getMessage());
                }
                return;
            }
            // Reached only when nothing above threw.
            if (callback != null) {
                callback.onOpenSuccess();
            }
        }

        /**
         * Flow type 2 carries no extras or callback, and factory case 2 builds SdkVersionFragment
         * without reading the arguments.
         */
        public static void showVersionInfo(Activity activity) {
            new OperationBuilder(2)
                    .setAnimation(OperationBuilder.PopupAnimation.NONE)
                    .show(activity);
        }

        public static void showUpdateNickName(Activity activity, String nickName, NickNameCallback callback) {
            // A null or finishing activity is logged and skipped without calling the callback, so
            // the caller hears nothing.
            if (activity == null || activity.isFinishing()) {
                DebugLog.logInfo("OperationDispatch.Builder", "showUpdateNickNameView activity is null or finishing");
                return;
            }
            // The callback must be a NickNameCallback, because factory case 3 casts it to that
            // type.
            new OperationBuilder(3)
                    .setAnimation(OperationBuilder.PopupAnimation.NONE)
                    .prepare()
                    .putExtra(UpdateNickNameFragment.keyFrom, nickName)
                    .setCallback(callback)
                    .build()
                    .show(activity);
        }

        /**
         * params must be non-null because its fields are read directly. The callback must be a
         * DialogCallback for the cast in factory case 4.
         */
        public static MainDialog showCommonDialog(Activity activity, DialogParams params) {
            OperationBuilder builder = new OperationBuilder(4)
                    .setAnimation(OperationBuilder.PopupAnimation.NONE);
            builder.putExtra("key_title", params.title);
            builder.putExtra("key_description", params.description);
            builder.putExtra("key_enhance_btn_text", params.enhanceBtnText);
            builder.putExtra("key_weakness_btn_text", params.weaknessBtnText);
            builder.putExtra("key_weakness_btn_back_state", params.weaknessBtnBackState);
            builder.putExtra("key_weakness_btn_close_state", params.weaknessBtnCloseState);
            builder.putExtra("key_weakness_btn_state", params.weaknessBtnState);
            builder.setCallback(params.callback);
            builder.build();
            // The MainDialog from show is returned so the caller can keep hold of the open dialog.
            return builder.show(activity);
        }

        /**
         * The caller's bundle is passed whole through setArguments. successCallback reaches
         * LGFeedbackLeaveMessageFragment as a Runnable through factory case 6.
         */
        public static void showLeaveMessage(Activity activity, Bundle bundle, Runnable successCallback) {
            new OperationBuilder(6)
                    .setAnimation(OperationBuilder.PopupAnimation.BOTTOM)
                    .setCallback(successCallback)
                    .setCancelable(true)
                    .setArguments(bundle)
                    .show(activity);
        }

        /**
         * Flow type 8 slides in from the bottom, and the callback must be a PicturePickerCallback
         * for factory case 8.
         */
        public static void showPicturePicker(Activity activity, PicturePickerCallback callback) {
            new OperationBuilder(8)
                    .setAnimation(OperationBuilder.PopupAnimation.BOTTOM)
                    .setCallback(callback)
                    .setCancelable(true)
                    .show(activity);
        }

        /**
         * params must be non-null. Its three fields become extras, and here setCallback and
         * setCancelable run after build().
         */
        public static void showPictureWall(Activity activity, PictureWallParams params, PictureWallCallback callback) {
            new OperationBuilder(9)
                    .setAnimation(OperationBuilder.PopupAnimation.RIGHT)
                    .putExtra("show_delete", params.showDelete)
                    .putExtra("init_position", params.initPosition)
                    .putExtra("picture_paths", params.picturePaths)
                    .build()
                    .setCallback(callback)
                    .setCancelable(true)
                    .show(activity);
        }
    }

    /**
     * Turns flow-type numbers 1 to 9 into fragments. Cases 1, 2 and 7 ignore the callback.
     */
    public static class FlowFragmentFactory {

        // Creates the fragment for the "flow_type" stored in the arguments and hands it its callback
        public static BaseFragment createFragment(Bundle arguments, Object callback) {
            // Null arguments give null rather than a fragment.
            if (arguments == null) {
                return null;
            }
            // A missing key reads as -1, which falls to the default branch and returns null, as
            // does any number outside 1 to 9. For example, flow_type 7 gives a detail fragment and
            // discards the callback.
            int flowType = arguments.getInt("flow_type", -1);
            switch (flowType) {
                case 1:
                    return CustomerSystemFragment.newInstance(arguments);
                case 2:
                    return SdkVersionFragment.newInstance();
                case 3:
                    UpdateNickNameFragment nicknameFragment = UpdateNickNameFragment.newInstance(arguments);
                    // A callback of the wrong type throws ClassCastException here. A null callback
                    // passes the cast and is handed to the setter unchanged.
                    nicknameFragment.setCallback((NickNameCallback) callback);
                    return nicknameFragment;
                case 4:
                    SDKCommonFragment dialogFragment = SDKCommonFragment.newInstance(arguments);
                    dialogFragment.setListener((DialogCallback) callback);
                    return dialogFragment;
                case 5:
                    LGUserFeedbackFragment feedbackFragment = LGUserFeedbackFragment.newInstance(arguments);
                    feedbackFragment.setCallback((LGUserFeedbackCallback) callback);
                    return feedbackFragment;
                case 6:
                    LGFeedbackLeaveMessageFragment leaveMessageFragment = LGFeedbackLeaveMessageFragment.newInstance(arguments);
                    leaveMessageFragment.setSuccessCallback((Runnable) callback);
                    return leaveMessageFragment;
                case 7:
                    return LGUserFeedbackDetailFragment.newInstance(arguments);
                case 8:
                    PicturePickerFragment pickerFragment = PicturePickerFragment.newInstance(arguments);
                    pickerFragment.setCallback((PicturePickerCallback) callback);
                    return pickerFragment;
                case 9:
                    PictureWallFragment wallFragment = PictureWallFragment.newInstance(arguments);
                    wallFragment.setCallback((PictureWallCallback) callback);
                    return wallFragment;
                default:
                    return null;
            }
        }
    }
}
