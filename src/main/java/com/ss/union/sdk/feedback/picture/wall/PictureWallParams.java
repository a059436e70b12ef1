package com.ss.union.sdk.feedback.picture.wall;

import java.util.ArrayList;

/** What the picture wall shows: the pictures, the first one shown, and whether it can delete. */
public class PictureWallParams {
    public ArrayList<String> picturePaths;
    public int initPosition;
    public boolean showDelete;
}
