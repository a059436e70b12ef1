/*
 * Sends two requests for the feedback screen: one fetches the list of feedback types and one
 * creates a new feedback thread. Each public method builds a one-shot inner request from the
 * stored context, a SafeHandler, an endpoint from LoginUrls and a model object, then calls
 * execute. The inner classes supply the request parameters and read the reply into the model. Only
 * the application context is kept, and it is held weakly.
 */
package com.ss.union.sdk.feedback.network;

import android.content.Context;

import com.ss.union.game.sdk.GameSdk;
import com.ss.union.gamecommon.util.SafeHandler;
import com.ss.union.login.sdk.LoginUrls;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.common.request.BaseApi;
import com.ss.union.sdk.common.request.model.RequestModel;
import com.ss.union.sdk.feedback.bean.FeedbackSubmission;
import com.ss.union.sdk.feedback.bean.FeedbackTypeList;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedbackRequest extends BaseApi {
    private WeakReference<Context> contextRef;

    public FeedbackRequest(Context context) {
        // Holding the application context weakly means this object does not keep it alive.
        // contextRef.get() can return null once it is collected, and that null is passed on to the
        // request.
        this.contextRef = new WeakReference<>(context.getApplicationContext());
    }

    public void loadTypes(SafeHandler handler, FeedbackTypeList typeList) {
        new TypeListRequest(this.contextRef.get(), handler, LoginUrls.feedbackType, typeList).execute();
    }

    public void submitFeedback(SafeHandler handler, FeedbackSubmission submission) {
        new SubmitRequest(this.contextRef.get(), handler, LoginUrls.createThread, submission).execute();
    }

    private class SubmitRequest extends ObjectRequest {
        @Override
        protected Map getRequestParams(RequestModel model) {
            return buildParams((FeedbackSubmission) model);
        }

        @Override
        protected void parseResponse(JSONObject object, RequestModel model) throws Exception {
            parseResult(object, (FeedbackSubmission) model);
        }

        protected SubmitRequest(Context context, SafeHandler safeHandler, String url, FeedbackSubmission params) {
            super(context, safeHandler, url, params);
        }

        /**
         * A null phone or image string becomes an empty string, while the type name and content
         * are passed as given.
         */
        protected Map<String, String> buildParams(FeedbackSubmission submission) {
            Map<String, String> pm = new HashMap<>();
            pm.put("app_id", GameSdk.getInstance().getAppId());
            pm.put("open_id", AppData.getInstance().getOpenId());
            pm.put("login_token", AppData.getInstance().getToken());
            pm.put("feedback_type_name", submission.feedbackTypeName);
            pm.put("content", submission.content);
            pm.put("mobile_phone", submission.mobilePhone == null ? "" : submission.mobilePhone);
            pm.put("images", submission.images == null ? "" : submission.images);
            return pm;
        }

        protected void parseResult(JSONObject object, FeedbackSubmission submission) throws Exception {
        }
    }

    private class TypeListRequest extends ArrayRequest<FeedbackTypeList> {
        TypeListRequest(Context context, SafeHandler handler, String url, FeedbackTypeList typeList) {
            super(context, handler, url, typeList);
        }

        @Override
        protected Map<String, String> getRequestParams(FeedbackTypeList typeList) {
            Map<String, String> pm = new HashMap<>();
            pm.put("app_id", GameSdk.getInstance().getAppId());
            return pm;
        }

        @Override
        protected void parseResponse(JSONArray array, FeedbackTypeList typeList) throws Exception {
            // Parsing fills the caller's typeList in place, so the object passed to loadTypes is
            // the one that holds the result.
            typeList.parse(array);
        }
    }
}
