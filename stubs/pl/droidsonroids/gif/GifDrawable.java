/*
 * Stand-in for the GIF library's drawable (pl.droidsonroids.gif), whose decoder is a native Android library
 * that can't load on the JVM. It decodes with the project's own app.media.GifDecoder and plays the frames
 * as an AnimationDrawable.
 */
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;

import app.media.GifDecoder;

import java.io.IOException;
import java.io.InputStream;

public class GifDrawable extends AnimationDrawable {

    public GifDrawable(Resources res, int id) throws IOException {
        GifDecoder decoder = new GifDecoder();
        InputStream in = res.openRawResource(id);
        try {
            if (decoder.parse(in) != 0 || decoder.getFrameCount() == 0) {
                throw new IOException("not a GIF: " + res.getResourceName(id));
            }
        } finally {
            in.close();
        }
        for (int i = 0; i < decoder.getFrameCount(); i++) {
            addFrame(new BitmapDrawable(res, decoder.getFrame(i)), 100);
        }
        setOneShot(false);
        start();
    }
}
