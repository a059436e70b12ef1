/*
 * Stand-in for the GIF library's image view (pl.droidsonroids.gif): a plain ImageView that shows a GifDrawable.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
