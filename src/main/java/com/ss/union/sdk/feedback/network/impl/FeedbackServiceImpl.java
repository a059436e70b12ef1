/*
 * Client for the feedback thread endpoints: listing threads, reading one thread, rating it
 * helpful, replying, uploading images and fetching unread counts. Every method takes the same
 * path: checkPreconditions can end the call early, buildBaseParams adds app id, open id and login
 * token, HttpManager sends the request asynchronously, and the success body is passed to a
 * TaskExecutor task for unpacking. extractData and isResponseSuccess, which are given the
 * callback, read the response envelope. When they return empty or false, the task does nothing
 * more, so any report in that case is left to them. Exceptions thrown while starting a request are
 * reported as code -202.
 */
package com.ss.union.sdk.feedback.network.impl;

import android.text.TextUtils;

import com.ss.union.game.sdk.GameSdk;
import com.ss.union.gamecommon.network.HttpManager;
import com.ss.union.gamecommon.network.NameValuePair;
import com.ss.union.gamecommon.network.ResponseError;
import com.ss.union.gamecommon.network.ResultCallback;
import com.ss.union.login.sdk.LoginUrls;
import com.ss.union.login.sdk.callback.LGSimpleHttpRequestCallback;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.base.network.ApiResponseHandler;
import com.ss.union.sdk.base.ui.TaskExecutor;
import com.ss.union.sdk.feedback.bean.FeedbackImage;
import com.ss.union.sdk.feedback.bean.FeedbackRecord;
import com.ss.union.sdk.feedback.bean.FeedbackThread;
import com.ss.union.sdk.feedback.bean.LGFeedbackStatus;
import com.ss.union.sdk.feedback.api.FeedbackRecordApi;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackServiceImpl extends ApiResponseHandler implements FeedbackRecordApi {
    @Override
    public void loadRecords(final LGSimpleHttpRequestCallback<List<FeedbackRecord>> callback) {
        // checkPreconditions receives the callback and returns true to stop; any report of the
        // reason is left to it.
        if (checkPreconditions(callback)) {
            return;
        }

        List<NameValuePair> params = buildBaseParams();

        try {
            // A transport failure goes to onFailure; a success hands the raw body to a
            // TaskExecutor task for parsing.
            HttpManager.getInstance().postAsync(LoginUrls.getThreads, params, new ResultCallback() {
                @Override
                public void onError(ResponseError error) {
                    FeedbackServiceImpl.this.onFailure(error, callback);
                }

                @Override
                public void onSuccess(final String response) {
                    TaskExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            String json = extractData(response, callback);
                            if (!TextUtils.isEmpty(json)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(json);
                                    // optJSONArray yields null when "threads" is missing or is not
                                    // an array, and parseList receives that value as it is.
                                    JSONArray jsonArray = jsonObject.optJSONArray("threads");
                                    List<FeedbackRecord> records = FeedbackRecord.parseList(jsonArray);
                                    FeedbackServiceImpl.this.onSuccess(records, callback);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // A malformed body is reported with code -1 and the exception
                                    // message, which lets callers tell it apart from -202, a
                                    // request that could not be started.
                                    FeedbackServiceImpl.this.onFailure(new ResponseError(-1, e.getMessage()), callback);
                                }
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            // Covers only exceptions thrown while starting the request; later failures reach the
            // callback through onFailure.
            callback.onError(-202, e.getMessage());
        }
    }

    public void getThreadDetail(long threadId, final LGSimpleHttpRequestCallback<FeedbackThread> callback) {
        if (checkPreconditions(callback)) {
            return;
        }
        List<NameValuePair> params = buildBaseParams();
        // The id is sent as a decimal string; 42 becomes "42".
        params.add(new NameValuePair("thread_id", "" + threadId));

        try {
            HttpManager.getInstance().postAsync(LoginUrls.threadDetail, params, new ResultCallback() {
                @Override
                public void onError(ResponseError error) {
                    FeedbackServiceImpl.this.onFailure(error, callback);
                }

                @Override
                public void onSuccess(final String response) {
                    TaskExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            String json = extractData(response, callback);
                            if (!TextUtils.isEmpty(json)) {
                                // Unlike most methods here, the thread is parsed straight from the
                                // data string and passed to callback.onSuccess rather than through
                                // the handler's onSuccess.
                                FeedbackThread thread = new FeedbackThread();
                                thread.parse(json);
                                callback.onSuccess(thread);
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            callback.onError(-202, e.getMessage());
        }
    }

    public void setHelpful(long threadId, boolean isHelpful, final LGSimpleHttpRequestCallback<Boolean> callback) {
        if (checkPreconditions(callback)) {
            return;
        }
        List<NameValuePair> params = buildBaseParams();
        params.add(new NameValuePair("thread_id", "" + threadId));
        // String concatenation sends the flag as "true" or "false".
        params.add(new NameValuePair("is_helpful", "" + isHelpful));

        try {
            HttpManager.getInstance().postAsync(LoginUrls.reportHelpful, params, new ResultCallback() {
                @Override
                public void onError(ResponseError error) {
                    FeedbackServiceImpl.this.onFailure(error, callback);
                }

                @Override
                public void onSuccess(final String response) {
                    TaskExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            // Only the response status is checked; the callback receives a
                            // constant true, not any data from the body.
                            if (isResponseSuccess(response, callback)) {
                                callback.onSuccess(true);
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            callback.onError(-202, e.getMessage());
        }
    }

    public void replyToThread(long threadId, String content, String[] images, final LGSimpleHttpRequestCallback<Boolean> callback) {
        if (checkPreconditions(callback)) {
            return;
        }
        List<NameValuePair> params = buildBaseParams();
        params.add(new NameValuePair("thread_id", "" + threadId));
        params.add(new NameValuePair("content", content));
        // images is optional: null sends no images field at all, while an empty array sends an
        // empty string.
        if (images != null) {
            String listStr = joinImages(images);
            params.add(new NameValuePair("images", listStr));
        }

        try {
            HttpManager.getInstance().postAsync(LoginUrls.createPost, params, new ResultCallback() {
                @Override
                public void onError(ResponseError error) {
                    FeedbackServiceImpl.this.onFailure(error, callback);
                }

                @Override
                public void onSuccess(final String response) {
                    TaskExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            if (isResponseSuccess(response, callback)) {
                                callback.onSuccess(true);
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            callback.onError(-202, e.getMessage());
        }
    }

    public void uploadImages(File[] files, final LGSimpleHttpRequestCallback<List<FeedbackImage>> callback) {
        if (checkPreconditions(callback)) {
            return;
        }
        List<NameValuePair> params = buildBaseParams();

        try {
            // Uses uploadFiles rather than postAsync; the files go under the field name "images"
            // together with the base params.
            HttpManager.getInstance().uploadFiles(LoginUrls.uploadImage, params, "images", files, new ResultCallback() {
                @Override
                public void onError(ResponseError error) {
                    FeedbackServiceImpl.this.onFailure(error, callback);
                }

                @Override
                public void onSuccess(final String response) {
                    TaskExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            String json = extractData(response, callback);
                            if (!TextUtils.isEmpty(json)) {
                                List<FeedbackImage> images = new ArrayList<>();
                                try {
                                    // Each array element becomes one FeedbackImage in the same
                                    // order; optJSONObject yields null for an element that is not
                                    // an object, and that null goes to image.parse.
                                    JSONArray jsonArray = new JSONArray(json);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                                        FeedbackImage image = new FeedbackImage();
                                        image.parse(jsonObject);
                                        images.add(image);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    FeedbackServiceImpl.this.onFailure(new ResponseError(-1, e.getMessage()), callback);
                                    return;
                                }
                                callback.onSuccess(images);
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            callback.onError(-202, e.getMessage());
        }
    }

    public void getUnreadStatus(final LGSimpleHttpRequestCallback<LGFeedbackStatus> callback) {
        if (checkPreconditions(callback)) {
            return;
        }
        List<NameValuePair> params = buildBaseParams();

        try {
            HttpManager.getInstance().postAsync(LoginUrls.feedbackStatus, params, new ResultCallback() {
                @Override
                public void onError(ResponseError error) {
                    FeedbackServiceImpl.this.onFailure(error, callback);
                }

                @Override
                public void onSuccess(final String response) {
                    TaskExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            String json = extractData(response, callback);
                            if (!TextUtils.isEmpty(json)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(json);
                                    // optInt yields 0 for a missing key, so an absent count reads
                                    // as no unread items.
                                    int unreadThreadCount = jsonObject.optInt("unread_thread_count");
                                    int unreadReplyCount = jsonObject.optInt("unread_reply_count");
                                    LGFeedbackStatus status = new LGFeedbackStatus(unreadThreadCount, unreadReplyCount);
                                    FeedbackServiceImpl.this.onSuccess(status, callback);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    FeedbackServiceImpl.this.onFailure(new ResponseError(-1, e.getMessage()), callback);
                                }
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            callback.onError(-202, e.getMessage());
        }
    }

    /**
     * Builds a new list on every call so each endpoint can append its own fields without affecting
     * the others.
     */
    private List<NameValuePair> buildBaseParams() {
        List<NameValuePair> params = new ArrayList<>();
        // 添加应用信息
        params.add(new NameValuePair("app_id", GameSdk.getInstance().getAppId()));
        // 添加用户信息
        params.add(new NameValuePair("open_id", AppData.getInstance().getOpenId()));
        params.add(new NameValuePair("login_token", AppData.getInstance().getToken()));
        return params;
    }

    /**
     * Joins with commas and leaves no trailing separator: {"a","b","c"} gives "a,b,c", and an
     * empty array gives "".
     */
    private String joinImages(String[] images) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < images.length; i++) {
            sb.append(images[i]);
            if (i < images.length - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }
}
