/*
 * Full-screen form that adds a message to an existing feedback thread, whose id comes from the
 * "key_feedback_id" argument. Submitting first runs cannotSubmit, which checks the trimmed text
 * length and the network, and then shows loading. Without pictures it replies at once. With
 * pictures it waits for photoCard to compress them, uploads the files and replies with the
 * returned image uris. On success it runs the optional success callback and goes back. Every
 * failure hides loading, shows a custom icon toast and logs the failure through FeedbackLogger.
 */
package com.ss.union.sdk.feedback.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.union.gamecommon.listener.ClickListenerWrapper;
import com.ss.union.gamecommon.util.NetworkUtils;
import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.login.sdk.callback.LGSimpleHttpRequestCallback;
import com.ss.union.sdk.base.dialog.BaseFragment;
import com.ss.union.sdk.base.ui.ToastManager;
import com.ss.union.sdk.feedback.network.impl.FeedbackServiceImpl;
import com.ss.union.sdk.feedback.bean.FeedbackImage;
import com.ss.union.sdk.feedback.view.AddPhotoCard;
import com.ss.union.sdk.event.FeedbackLogger;
import com.ss.union.sdk.views.KeyboardUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LGFeedbackLeaveMessageFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Optional; run after a successful reply and before goBack. It may be null.
     */
    private Runnable successCallback;
    private View rootView;
    private ImageView closeButton;
    private EditText contentInput;
    private TextView textCount;
    private TextView submitButton;
    private AddPhotoCard photoCard;
    /**
     * Thread the reply is attached to; stays 0 when the fragment has no arguments.
     */
    private long feedbackId;

    public static LGFeedbackLeaveMessageFragment newInstance(Bundle data) {
        LGFeedbackLeaveMessageFragment fragment = new LGFeedbackLeaveMessageFragment();
        fragment.setArguments(data);
        return fragment;
    }

    public void setSuccessCallback(Runnable callback) {
        this.successCallback = callback;
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getInstance().getLayout("lg_fragment_feedback_leave_message");
    }

    @Override
    protected void initViews() {
        rootView = findView("lg_feedback_leave_message_root_view");
        closeButton = (ImageView) findView("lg_feedback_leave_message_iv_close");
        contentInput = (EditText) findView("lg_feedback_leave_message_et");
        textCount = (TextView) findView("lg_feedback_leave_message_text_num");
        submitButton = (TextView) findView("lg_feedback_leave_message_submit_btn");
        photoCard = (AddPhotoCard) findView("lg_feedback_leave_message_add_photo_card");
        bindRootView(rootView);
    }

    @Override
    protected void initData() {
        if (getArguments() != null) {
            feedbackId = getArguments().getLong("key_feedback_id", 0);
        }
    }

    @Override
    protected void bindListeners() {
        rootView.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // Only the submit button goes through ClickListenerWrapper; close and root clicks reach
        // onClick directly.
        submitButton.setOnClickListener(new ClickListenerWrapper(this));

        contentInput.setFocusable(true);
        contentInput.setFocusableInTouchMode(true);
        contentInput.requestFocus();
        // The keyboard is requested 100 ms after focus is taken, posted on the input's own queue.
        contentInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(contentInput);
            }
        }, 100);
        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter uses the untrimmed text, so "  hi  " shows 6/50, while submission
                // checks the trimmed length of 2.
                updateTextCount(s.toString());
            }
        });
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            goBack();
        } else if (v == submitButton) {
            submit();
        } else if (v == rootView) {
            KeyboardUtils.hideKeyboard(getContext(), contentInput);
        }
    }

    @Override
    protected void goBack() {
        // Hiding here covers every exit, including the close button and the goBack after a
        // successful reply.
        KeyboardUtils.hideKeyboard(getContext(), contentInput);
        super.goBack();
    }

    @Override
    public void handleMsg(Message msg) {

    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @SuppressLint("SetTextI18n")
    private void updateTextCount(String text) {
        // Only the label changes here; the 50 is display text and nothing in this method limits
        // the input.
        textCount.setText(text.length() + "/50");
    }

    private String getContent() {
        return contentInput.getText().toString().trim();
    }

    /**
     * Returns true after showing the reason. Trimmed content under 3 characters is rejected first,
     * so "ab  " (2 after trimming) fails even offline. The network check runs second.
     */
    private boolean cannotSubmit() {
        if (getContent().length() < 3) {
            ToastManager.getInstance().show(ResourceUtils.getInstance().getString("lg_feedback_min_input_num"));
            return true;
        }
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            ToastManager.getInstance().show(ResourceUtils.getInstance().getString("error_no_network"));
            return true;
        }
        return false;
    }

    private void submit() {
        // Loading appears only after validation passes, so a rejected submit leaves the form
        // usable.
        if (cannotSubmit()) return;
        showLoading();
        // One service instance serves both the image upload and the reply, captured by the
        // callbacks below.
        final FeedbackServiceImpl feedbackService = new FeedbackServiceImpl();

        // Without pictures the reply is sent with a null image array, not an empty one.
        if (!photoCard.containsPicture()) {
            submitFeedback(null, feedbackService);
        } else {
            photoCard.asyncWaitCompressResult(new AddPhotoCard.PhotoCompressListener() {
                @Override
                public void onCompressed(List<File> files) {
                    feedbackService.uploadImages(files.toArray(new File[0]), new LGSimpleHttpRequestCallback<List<FeedbackImage>>() {
                        @Override
                        public void onSuccess(List<FeedbackImage> data) {
                            // Keys keep the order the upload returned; each key is that image's
                            // uri field.
                            String[] keys = new String[data.size()];
                            for (int i = 0; i < data.size(); i++) {
                                keys[i] = data.get(i).uri;
                            }
                            submitFeedback(keys, feedbackService);
                        }

                        @Override
                        public void onError(int error, String message) {
                            onSubmitError(error);
                        }
                    });
                }

                @Override
                public void onCompressFailed(List<Throwable> throwables) {
                    // A compression failure also clears the chosen photos, so a retry goes out
                    // without pictures unless they are added again.
                    hideLoading();
                    showPictureUploadFailure();
                    photoCard.reset();
                }
            });
        }
        // Logged as soon as the request path has started, before any result; the result handlers
        // log the same click key together with a result value.
        Map<String, String> map = new HashMap<>();
        map.put("feedback_click", "submit_message_click");
        FeedbackLogger.logFeedback(map);
    }

    private void submitFeedback(String[] images, FeedbackServiceImpl service) {
        service.replyToThread(feedbackId,
                getContent(),
                images,
                new LGSimpleHttpRequestCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean data) {
                        hideLoading();
                        // A false result only hides loading: no toast, no log, and the form stays
                        // open.
                        if (data) {
                            ToastManager.getInstance().show(ResourceUtils.getInstance().getString("lg_feedback_leave_message_success"));
                            Map<String, String> map = new HashMap<>();
                            map.put("feedback_click", "submit_message_click");
                            map.put("feedback_result", "message_success");
                            FeedbackLogger.logFeedback(map);
                            // The success callback runs before goBack, while this fragment is
                            // still in place.
                            if (successCallback != null) {
                                successCallback.run();
                            }
                            goBack();
                        }
                    }

                    @Override
                    public void onError(int error, String message) {
                        onSubmitError(error);
                    }
                }
        );
    }

    /**
     * Shared failure path for both the upload and the reply request: hides loading, shows the
     * failure toast and logs the code.
     */
    private void onSubmitError(int error) {
        hideLoading();
        showSubmitResult(false);
        trackSubmitFailure(error);
    }

    private void trackSubmitFailure(int code) {
        Map<String, String> map = new HashMap<>();
        map.put("feedback_click", "submit_message_click");
        map.put("feedback_result", "message_fail");
        // The numeric code is logged as a string, e.g. 500 becomes "500".
        map.put("feedback_error", code + "");
        FeedbackLogger.logFeedback(map);
    }

    /**
     * Picks the success or failure icon and text. Any exception from the resource lookup or the
     * toast is swallowed, so a display problem cannot break the submit flow.
     */
    private void showSubmitResult(boolean success) {
        try {
            int resultImage;
            String message;
            if (success) {
                resultImage = ResourceUtils.getInstance().getDrawableId("lg_user_feedback_submit_result_success");
                message = ResourceUtils.getInstance().getString("lg_feedback_leave_message_success");
            } else {
                resultImage = ResourceUtils.getInstance().getDrawableId("lg_user_feedback_submit_result_failure");
                message = ResourceUtils.getInstance().getString("lg_feedback_leave_message_failure");
            }
            showResultToast(resultImage, message);
        } catch (Throwable e) {
        }
    }

    /**
     * Uses the same failure icon as a submit failure, with picture-specific text.
     */
    private void showPictureUploadFailure() {
        try {
            int resultImage = ResourceUtils.getInstance().getDrawableId("lg_user_feedback_submit_result_failure");
            String message = ResourceUtils.getInstance().getString("lg_user_feedback_submit_picture_result_toast_failure");
            showResultToast(resultImage, message);
        } catch (Throwable e) {
        }
    }

    private void showResultToast(int imageRes, String message) {
        try {
            // The toast view is inflated from the activity, so nothing is shown once the activity
            // is gone or finishing.
            if (getActivity() == null || getActivity().isFinishing()) return;
            View toastView = View.inflate(getActivity(), ResourceUtils.getInstance().getLayout("lg_user_feedback_submit_result_toast"), null);
            ImageView imageView = (ImageView) toastView.findViewById(ResourceUtils.getInstance().getResourceId("id", "lg_user_feedback_submit_result_toast_icon"));
            TextView tvContent = (TextView) toastView.findViewById(ResourceUtils.getInstance().getResourceId("id", "lg_user_feedback_submit_result_toast_content"));
            imageView.setImageResource(imageRes);
            tvContent.setText(message);
            ToastManager.getInstance().showToast(new ToastManager.ToastConfig()
                    .setView(toastView)
                    .setText("placeHolder"));
        } catch (Throwable e) {

        }
    }
}
