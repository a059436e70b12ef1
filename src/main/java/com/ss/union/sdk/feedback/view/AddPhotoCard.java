/*
 * Keeps two parallel lists: paths for the picked files and compressions for the background JPEG
 * jobs, both at the same index for each picture. Every add, delete and reset changes both lists
 * and then calls refresh, which rebuilds the row of thumbnails. Pictures come in through
 * onPicturePicked from the picker that the add tile opens. They go out through onPictureDeleted
 * from the wall that a thumbnail opens, and the wall is given the paths list itself. All jobs run
 * one at a time on a shared single-thread executor, and asyncWaitCompressResult waits for a
 * snapshot of them on its own thread, then reports on the main thread.
 */
package com.ss.union.sdk.feedback.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ss.union.gamecommon.util.ContextUtils;
import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.sdk.article.base.util.AppVersionUtils;
import com.ss.union.sdk.base.dispatch.OperationDispatch.DispatchActions;
import com.ss.union.sdk.feedback.picture.select.ImageLoader;
import com.ss.union.sdk.feedback.picture.select.PicturePickerCallback;
import com.ss.union.sdk.feedback.picture.wall.PictureWallCallback;
import com.ss.union.sdk.feedback.picture.wall.PictureWallParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Up to three pictures the user attaches: an "add" tile opens the picture picker, a thumbnail
 * opens the picture wall where it can be deleted. Each picked picture is compressed to a JPEG in
 * the cache folder in the background; asyncWaitCompressResult hands over the files.
 */
public class AddPhotoCard extends CardView implements PicturePickerCallback, PictureWallCallback {

    /**
     * Three tiles at most: the add tile is left out once three pictures are held, and further
     * picks are ignored.
     */
    private static final int MAX_COUNT = 3;
    /**
     * Static, so every card shares one worker thread and compressions run in the order they were
     * submitted.
     */
    private static final ExecutorService COMPRESSOR = Executors.newSingleThreadExecutor();

    protected LinearLayout mllContainer;
    private View addView;
    /**
     * Index i here matches index i in compressions; the two lists are only ever changed together.
     */
    private final ArrayList<String> paths = new ArrayList<>();
    private final List<Future<File>> compressions = new ArrayList<>();

    public interface PhotoCompressListener {
        void onCompressed(List<File> files);

        void onCompressFailed(List<Throwable> throwables);
    }

    public AddPhotoCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AddPhotoCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public String getLayoutName() {
        return "lg_feedback_add_photo_card";
    }

    @Override
    public void initView() {
        super.initView();
        mllContainer = (LinearLayout) findViewById(ResourceUtils.getInstance().getId("id", "lg_feedback_photo_container"));
        // Built once and reused; refresh detaches it with removeAllViews and adds it back at the
        // end of the row.
        addView = getImageView(getContext(), true);
        ((ImageView) addView).setImageResource(ResourceUtils.getInstance().getDrawableId("lg_feedback_add_photo"));
        addView.setOnClickListener(antiShake(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = ContextUtils.getActivity(getContext());
                if (activity != null) {
                    DispatchActions.showPicturePicker(activity, AddPhotoCard.this);
                }
            }
        }));
        // Draws the empty state: only the add tile, with no start margin.
        refresh();
    }

    /** A square tile; the "add" tile has a border-coloured background. */
    public ImageView getImageView(Context context, boolean isAddButton) {
        ImageView view = new ImageView(context);
        // Every tile is a 64dp square, and CENTER_CROP fills it with the middle of the picture.
        int size = AppVersionUtils.dpToPx(context, 64);
        view.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (isAddButton) {
            view.setBackgroundResource(ResourceUtils.getInstance().getDrawableId("lg_bg_user_feedback_question_type_normal"));
        }
        return view;
    }

    public void setMarginStart(View view, int dp) {
        // Assumes the view already has LinearLayout params, which every tile from getImageView
        // has.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.setMarginStart(AppVersionUtils.dpToPx(getContext(), dp));
        view.setLayoutParams(params);
    }

    public boolean containsPicture() {
        return !paths.isEmpty();
    }

    @Override
    public void onPicturePicked(final String path) {
        // A pick beyond MAX_COUNT is dropped silently, and no compression starts.
        if (paths.size() >= MAX_COUNT) {
            return;
        }
        paths.add(path);
        // The cache folder is read here, on the caller's thread, and handed to the job.
        final File cacheDir = getContext().getCacheDir();
        // The future goes in at the same index as its path, which keeps the two lists aligned.
        compressions.add(COMPRESSOR.submit(new Callable<File>() {
            @Override
            public File call() throws Exception {
                return compress(path, cacheDir);
            }
        }));
        refresh();
    }

    @Override
    public void onPictureDeleted(int position) {
        // Out-of-range positions are ignored; otherwise the path and the job are removed at the
        // same index. The job is only dropped from the list, not cancelled, so its file may still
        // be written.
        if (position >= 0 && position < paths.size()) {
            paths.remove(position);
            compressions.remove(position);
            refresh();
        }
    }

    public void asyncWaitCompressResult(final PhotoCompressListener listener) {
        // A snapshot, so picks and deletes made while waiting neither change which jobs are
        // awaited nor disturb the loop.
        final List<Future<File>> pending = new ArrayList<>(compressions);
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<File> files = new ArrayList<>();
                final List<Throwable> errors = new ArrayList<>();
                for (Future<File> future : pending) {
                    try {
                        // get blocks this helper thread until that job finishes.
                        files.add(future.get());
                    } catch (Exception e) {
                        // ExecutionException wraps whatever compress threw, so its cause is
                        // reported, for example the IllegalArgumentException for a file that isn't
                        // a picture.
                        errors.add(e.getCause() != null ? e.getCause() : e);
                    }
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // A single failure turns the whole result into onCompressFailed, and the
                        // files that did compress are not passed on. With no pictures,
                        // onCompressed gets an empty list.
                        if (errors.isEmpty()) {
                            listener.onCompressed(files);
                        } else {
                            listener.onCompressFailed(errors);
                        }
                    }
                });
            }
        }).start();
    }

    public void reset() {
        paths.clear();
        compressions.clear();
        refresh();
    }

    private void refresh() {
        // Every thumbnail is rebuilt from paths, so each click listener captures its current
        // index.
        mllContainer.removeAllViews();
        for (int i = 0; i < paths.size(); i++) {
            final int position = i;
            ImageView view = getImageView(getContext(), false);
            ImageLoader.display(view, paths.get(i));
            view.setOnClickListener(antiShake(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openWall(position);
                }
            }));
            // Puts an 8dp gap between tiles; the first tile has none.
            if (i != 0) {
                setMarginStart(view, 8);
            }
            mllContainer.addView(view);
        }
        if (paths.size() < MAX_COUNT) {
            // The add tile gets the gap only when thumbnails come before it, and its margin goes
            // back to 0 when the row is empty again.
            setMarginStart(addView, paths.isEmpty() ? 0 : 8);
            mllContainer.addView(addView);
        }
    }

    private void openWall(int position) {
        PictureWallParams params = new PictureWallParams();
        // Deletes made on the wall come back through onPictureDeleted, which removes them from
        // both lists here.
        params.picturePaths = paths;
        params.initPosition = position;
        params.showDelete = true;
        Activity activity = ContextUtils.getActivity(getContext());
        if (activity != null) {
            DispatchActions.showPictureWall(activity, params, this);
        }
    }

    private static File compress(String path, File cacheDir) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The first pass only fills outWidth and outHeight and decodes no pixels.
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Doubles inSampleSize until the longer side fits in 1280 pixels. For example, 4000x3000
        // gives 4000 at 1, 2000 at 2 and 1000 at 4, so the sample size is 4 and the bitmap is
        // 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 1280) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // Null when the file can't be decoded; the exception reaches the waiter through the
        // Future.
        if (bitmap == null) {
            throw new IllegalArgumentException("not a picture: " + path);
        }
        File file = File.createTempFile("lg_feedback_", ".jpg", cacheDir);
        OutputStream out = new FileOutputStream(file);
        try {
            // Writes JPEG at quality 80; the stream is closed even if compress throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } finally {
            out.close();
        }
        return file;
    }
}
