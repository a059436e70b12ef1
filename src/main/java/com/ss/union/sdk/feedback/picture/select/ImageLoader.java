package com.ss.union.sdk.feedback.picture.select;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/** Shows a local picture file or an http(s) picture in an image view, loaded in the background. */
public class ImageLoader {

    public static void display(ImageView view, String pathOrUrl) {
        Glide.with(view.getContext().getApplicationContext()).load(pathOrUrl).into(view);
    }
}
