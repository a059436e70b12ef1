package com.ss.union.sdk.feedback.picture.select;

/** The picture the user picked, as a local file path. */
public interface PicturePickerCallback {
    void onPicturePicked(String path);
}
