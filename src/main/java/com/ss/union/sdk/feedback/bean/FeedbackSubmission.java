package com.ss.union.sdk.feedback.bean;

import com.ss.union.sdk.common.request.model.RequestModel;

/** A new feedback thread; images holds the uploaded images' uris, comma-joined. */
public class FeedbackSubmission extends RequestModel {
    public String feedbackTypeName;
    public String content;
    public String mobilePhone;
    public String images;
}
