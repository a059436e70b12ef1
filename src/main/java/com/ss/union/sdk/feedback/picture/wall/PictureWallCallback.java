package com.ss.union.sdk.feedback.picture.wall;

/** A picture the user deleted on the wall (only when the wall shows the delete button). */
public interface PictureWallCallback {
    void onPictureDeleted(int position);
}
