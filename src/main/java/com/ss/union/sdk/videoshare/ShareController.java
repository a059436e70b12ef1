package com.ss.union.sdk.videoshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;

import com.ss.union.gamecommon.network.HttpManager;
import com.ss.union.gamecommon.network.ResultCallback;
import com.ss.union.login.sdk.LoginUrls;
import com.ss.union.sdk.videoshare.service.RecordManager;
import com.ss.union.sdk.videoshare.service.RecordMediaProjectService;

/**
 * Screen recording for the game: asks the user for screen capture, hands the answer to
 * RecordMediaProjectService, which returns the MediaProjection here, and drives a RecordManager
 * with it.
 */
public class ShareController implements RecordManager.RecordCallback {

    public static final int REQUEST_CODE_SCREEN_CAPTURE = 1001;

    private static final ShareController instance = new ShareController();

    private Context context;
    private RecordManager recordManager;
    private RecordManager.RecordCallback callback;

    public static ShareController getInstance() {
        return instance;
    }

    /**
     * Asks for screen capture; the activity passes its result on to onActivityResult.
     */
    public void startRecord(Activity activity, RecordManager.RecordCallback callback) {
        this.context = activity.getApplicationContext();
        this.callback = callback;
        MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        activity.startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CODE_SCREEN_CAPTURE);
    }

    /**
     * Starts the projection service with the capture answer; a refusal fails the recording.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SCREEN_CAPTURE) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            onFailed();
            return true;
        }
        Intent service = new Intent(context, RecordMediaProjectService.class);
        service.putExtra("code", resultCode);
        service.putExtra("data", data);
        context.startService(service);
        return true;
    }

    /**
     * Called by RecordMediaProjectService with the granted projection: the recording starts.
     */
    public void setMediaProjection(MediaProjection projection) {
        if (projection == null) {
            onFailed();
            return;
        }
        recordManager = new RecordManager(context, this);
        recordManager.setProjection(projection);
        recordManager.start();
    }

    public void pauseRecord() {
        if (recordManager != null) {
            recordManager.pause();
        }
    }

    public void resumeRecord() {
        if (recordManager != null) {
            recordManager.resume();
        }
    }

    /**
     * Finishes the file and stops the projection service; returns the video's path, or null when
     * nothing was recorded.
     */
    public String stopRecord() {
        if (recordManager == null) {
            return null;
        }
        recordManager.stop();
        context.stopService(new Intent(context, RecordMediaProjectService.class));
        return recordManager.getOutputPath();
    }

    /**
     * Shares to the player's linked Douyin account through the server: type 2 shares the server's
     * video videoId, any other type uploads the recorded video.
     */
    public void shareVideo(Context context, int type, String videoId, ResultCallback callback) {
        String url = type == 2 ? LoginUrls.qualityVideoShare : LoginUrls.douyinShareShortcut;
        HttpManager.getInstance().postThirdParty(context, url, RecordManager.getDefaultFilePath(), type, videoId, callback);
    }

    public RecordManager.RecordState getRecordState() {
        return recordManager == null ? RecordManager.RecordState.END : recordManager.getState();
    }

    @Override
    public void onFailed() {
        if (context != null) {
            context.stopService(new Intent(context, RecordMediaProjectService.class));
        }
        if (callback != null) {
            callback.onFailed();
        }
    }

    /**
     * The time-out (-2005) ends the recording, keeping what was recorded, before the game hears of it.
     */
    @Override
    public void onError(int errorCode) {
        if (errorCode == -2005) {
            stopRecord();
        }
        if (callback != null) {
            callback.onError(errorCode);
        }
    }
}
