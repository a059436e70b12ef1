/*
 * Collects a feedback form and submits it over two paths: FeedbackRequest posts its results to the
 * fragment's handler, where handleMsg sorts them by payload type, while FeedbackServiceImpl
 * reports the unread status and picture uploads through callbacks. loadData asks for the question
 * types and the unread state together, and hasUnread is kept so it can be handed to the submitted
 * screen. submit checks the form, then either posts it at once or waits for AddPhotoCard's
 * compressed files, uploads them and posts the submission with their uris. The page view and each
 * submit outcome are logged through FeedbackLogger.
 */
package com.ss.union.sdk.feedback.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.ss.union.gamecommon.util.NetworkUtils;
import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.login.sdk.callback.LGSimpleHttpRequestCallback;
import com.ss.union.login.sdk.callback.LGUserFeedbackCallback;
import com.ss.union.sdk.base.ui.ToastManager;
import com.ss.union.sdk.event.FeedbackLogger;
import com.ss.union.sdk.feedback.adapter.QuestionAdapter;
import com.ss.union.sdk.feedback.bean.FeedbackImage;
import com.ss.union.sdk.feedback.bean.FeedbackSubmission;
import com.ss.union.sdk.feedback.bean.FeedbackTypeList;
import com.ss.union.sdk.feedback.bean.LGFeedbackStatus;
import com.ss.union.sdk.feedback.network.FeedbackRequest;
import com.ss.union.sdk.feedback.network.impl.FeedbackServiceImpl;
import com.ss.union.sdk.feedback.view.AddPhotoCard;
import com.ss.union.sdk.feedback.view.FeedbackHeaderView;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The feedback form: a question type, the text, an optional phone number and up to three
 * pictures. Submitting uploads the pictures, creates the thread and shows the submitted screen.
 * The header's record entry opens the records list, with a red dot for unread replies.
 */
public class LGUserFeedbackFragment extends FeedbackPageFragment {

    public static String keyFrom = "key_from";

    private LGUserFeedbackCallback callback;
    private FeedbackHeaderView header;
    private GridView questionList;
    private QuestionAdapter questionAdapter;
    private EditText contentInput;
    private EditText phoneInput;
    private AddPhotoCard photoCard;
    private View submitButton;
    /**
     * Created in initData, so loadData and submit rely on initData having run first.
     */
    private FeedbackRequest request;
    private final FeedbackServiceImpl service = new FeedbackServiceImpl();
    /**
     * Stays false until the unread-status request succeeds, and is then passed on to the submitted
     * screen.
     */
    private boolean hasUnread;

    public static LGUserFeedbackFragment newInstance(Bundle bundle) {
        LGUserFeedbackFragment fragment = new LGUserFeedbackFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setCallback(LGUserFeedbackCallback callback) {
        this.callback = callback;
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getInstance().getLayoutId("lg_fragment_user_feedback");
    }

    @Override
    protected void initViews() {
        header = (FeedbackHeaderView) findView("lg_user_feedback_header");
        questionList = (GridView) findView("lg_user_feedback_question_list");
        contentInput = (EditText) findView("lg_user_feedback_content");
        phoneInput = (EditText) findView("lg_user_feedback_phone");
        photoCard = (AddPhotoCard) findView("lg_user_feedback_add_photo_card");
        submitButton = findView("lg_user_feedback_submit");
        questionAdapter = new QuestionAdapter(getActivity());
        questionList.setAdapter(questionAdapter);
        header.showRecord(true);
        bindRootView(findView("lg_user_feedback_root_view"));
    }

    @Override
    protected void initData() {
        request = new FeedbackRequest(getActivity());
        Map<String, String> map = new HashMap<>();
        map.put("feedback_show", "feedback_show");
        FeedbackLogger.logFeedback(map);
    }

    @Override
    protected void bindListeners() {
        header.listenBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        header.listenClose(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        header.listenJumpFeedbackRecord(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the dot as soon as the records list opens, without waiting for the server;
                // hasUnread keeps its value.
                header.showRecordRedDot(false);
                startFragment(LGFeedbackRecordFragment.newInstance());
            }
        });
        submitButton.setOnClickListener(wrapClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        }));
    }

    @Override
    protected void loadData() {
        // The types arrive later through handleMsg, while the status callback ignores errors and
        // leaves the dot as it was.
        request.loadTypes(handler, new FeedbackTypeList());
        service.getUnreadStatus(new LGSimpleHttpRequestCallback<LGFeedbackStatus>() {
            @Override
            public void onSuccess(LGFeedbackStatus status) {
                hasUnread = status.hasUnread();
                header.showRecordRedDot(hasUnread);
            }

            @Override
            public void onError(int code, String message) {
            }
        });
    }

    @Override
    public void handleMsg(Message msg) {
        // Messages are routed by the class of the payload; what == 10 means success for both kinds
        // of request, and any other value is a failure whose details are on the payload.
        if (msg.obj instanceof FeedbackTypeList) {
            if (msg.what == 10) {
                questionAdapter.setQuestions(((FeedbackTypeList) msg.obj).types);
            } else {
                ToastManager.getInstance().show(((FeedbackTypeList) msg.obj).errorMessage);
            }
        } else if (msg.obj instanceof FeedbackSubmission) {
            // Loading was shown in submit; both the plain path and the picture path end here once
            // the server answers the submission.
            hideLoading();
            Map<String, String> map = new HashMap<>();
            map.put("feedback_click", "submit_click");
            if (msg.what == 10) {
                map.put("feedback_result", "success");
                FeedbackLogger.logFeedback(map);
                startFragment(LGFeedbackSubmitSuccessFragment.newInstance(hasUnread));
            } else {
                map.put("feedback_result", "fail");
                // The errorCode is logged as text, so a failure with code 500 is recorded as
                // "500".
                map.put("feedback_error", String.valueOf(((FeedbackSubmission) msg.obj).errorCode));
                FeedbackLogger.logFeedback(map);
                ToastManager.getInstance().show(ResourceUtils.getInstance().getString("lg_feedback_submit_failure"));
            }
        }
    }

    /**
     * Checks run in this order: a type is chosen, the trimmed text has at least 3 characters (for
     * example "ok " trims to 2 and is rejected), and the network is up. Each failed check toasts
     * and returns before the loader appears.
     */
    private void submit() {
        final String type = questionAdapter.getSelectedQuestion();
        final String content = contentInput.getText().toString().trim();
        if (TextUtils.isEmpty(type)) {
            ToastManager.getInstance().show(ResourceUtils.getInstance().getString("lg_feedback_select_type"));
            return;
        }
        if (content.length() < 3) {
            ToastManager.getInstance().show(ResourceUtils.getInstance().getString("lg_feedback_min_input_num"));
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            ToastManager.getInstance().show(ResourceUtils.getInstance().getString("error_no_network"));
            return;
        }
        showLoading();
        final FeedbackSubmission submission = new FeedbackSubmission();
        submission.feedbackTypeName = type;
        submission.content = content;
        // The phone number is optional and is sent as an empty string when left blank.
        submission.mobilePhone = phoneInput.getText().toString().trim();
        // Without pictures, the images field stays unset and the form is posted at once.
        if (!photoCard.containsPicture()) {
            request.submitFeedback(handler, submission);
            return;
        }
        // The submission is final so the nested callbacks can fill in its images after compression
        // and upload finish.
        photoCard.asyncWaitCompressResult(new AddPhotoCard.PhotoCompressListener() {
            @Override
            public void onCompressed(List<File> files) {
                service.uploadImages(files.toArray(new File[0]), new LGSimpleHttpRequestCallback<List<FeedbackImage>>() {
                    @Override
                    public void onSuccess(List<FeedbackImage> images) {
                        // Joins the uris with commas and no leading separator, for example uris a
                        // and b give "a,b".
                        StringBuilder uris = new StringBuilder();
                        for (FeedbackImage image : images) {
                            uris.append(uris.length() == 0 ? "" : ",").append(image.uri);
                        }
                        submission.images = uris.toString();
                        request.submitFeedback(handler, submission);
                    }

                    @Override
                    public void onError(int code, String message) {
                        // A failed upload hides the loader and sends no submission; the photo card
                        // is not reset here, unlike after a compression failure.
                        hideLoading();
                        ToastManager.getInstance().show(ResourceUtils.getInstance().getString("lg_user_feedback_submit_picture_result_toast_failure"));
                    }
                });
            }

            @Override
            public void onCompressFailed(List<Throwable> throwables) {
                hideLoading();
                // Only a compression failure resets the card before the failure toast.
                photoCard.reset();
                ToastManager.getInstance().show(ResourceUtils.getInstance().getString("lg_user_feedback_submit_picture_result_toast_failure"));
            }
        });
    }
}
