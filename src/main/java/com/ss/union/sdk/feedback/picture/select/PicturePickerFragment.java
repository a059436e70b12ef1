/*
 * Opens the system content picker for any image type when the album button is clicked. On a
 * successful result it streams the picked content into a new temp file under the activity's cache
 * folder and passes that file's absolute path to the callback from setCallback. Any handled result
 * closes the fragment, whether the copy worked or not; a cancelled or empty result returns early
 * and leaves it open. If no callback is set when the result arrives, the copy is still made but
 * nobody is told.
 */
package com.ss.union.sdk.feedback.picture.select;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.sdk.base.dialog.BaseFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks a picture from the gallery: the chosen picture is copied into the cache folder and its
 * path handed to the callback, then the picker closes.
 */
public class PicturePickerFragment extends BaseFragment {

    /**
     * Request code that matches the picker's result to this fragment in onActivityResult.
     */
    private static final int REQUEST_PICK = 1001;
    private PicturePickerCallback callback;

    public static PicturePickerFragment newInstance(Bundle bundle) {
        PicturePickerFragment fragment = new PicturePickerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setCallback(PicturePickerCallback callback) {
        this.callback = callback;
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getInstance().getLayoutId("lg_fragment_picture_picker");
    }

    @Override
    protected void bindListeners() {
        findView("lg_picture_picker_album").setOnClickListener(wrapClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                // Started from the fragment, so the result comes back to this fragment's
                // onActivityResult.
                startActivityForResult(intent, REQUEST_PICK);
            }
        }));
        findView("lg_picture_picker_cancel").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, a cancelled pick and a result without a content URI all stop here
        // without closing, so the user can pick again or cancel.
        if (requestCode != REQUEST_PICK || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        try {
            // Callers get a plain file path, not the content URI.
            String path = copyToCache(data.getData());
            if (callback != null) {
                callback.onPicturePicked(path);
            }
        } catch (Exception e) {
            // A failed copy is only printed; the callback hears nothing, and the picker still
            // closes below.
            e.printStackTrace();
        }
        close();
    }

    private String copyToCache(Uri uri) throws Exception {
        // createTempFile makes a new, uniquely named file each time, so repeated picks never
        // overwrite each other.
        File file = File.createTempFile("lg_pick_", ".img", getActivity().getCacheDir());
        InputStream in = getActivity().getContentResolver().openInputStream(uri);
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
        return file.getAbsolutePath();
    }
}
