/*
 * Stores a game SDK's local state in one SQLite file: a queue of analytics events, cross-promotion
 * entries, shown-announcement times, download events and share videos. The constructor opens the
 * database once through the nested open helper, which creates or upgrades the schema, and every
 * public method then reads or writes one table through the shared database field. Most methods are
 * synchronized on the instance, so their reads and writes run one at a time. Analytics events flow
 * in through insertEvent and leave in batches through drainEventsJson, which deletes what it
 * returns. Failures are mostly logged and turned into a neutral result such as null, 0, -1 or an
 * empty array.
 */
package com.ss.union.gamecommon.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.util.SparseIntArray;

import com.ss.union.game.sdk.GameSDKOption;
import com.ss.union.gamecommon.model.CrossPromotion;
import com.ss.union.gamecommon.util.StringUtils;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.login.sdk.model.AnnounceInfo;
import com.ss.union.sdk.download.GameDownloadManager.DownloadEvent;
import com.ss.union.sdk.debug.DebugLog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromotionDatabase {
    /**
     * Assigned only in the constructor; the null and isOpen checks in the methods guard against it
     * being missing or closed.
     */
    private SQLiteDatabase database;

    /**
     * Opens a writable database at once, so the open helper's onCreate or onUpgrade runs here,
     * before any other method can be called.
     */
    protected PromotionDatabase(Context context) {
        database = new DatabaseOpenHelper(context).getWritableDatabase();
    }

    /**
     * Swallows any exception from closing, so the finally blocks that call it can never throw and
     * hide the method's real result.
     */
    private static void closeCursor(Cursor cursor) {
        try {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns the new row id, or -1 when the database is missing or closed; SQLiteDatabase.insert
     * also returns -1 when the insert fails.
     */
    synchronized long insertEvent(AppLogManager.EventRecord r) {
        if (database == null || !database.isOpen()) {
            Logger.d("LGAppLog", "db not establish and open");
            return -1;
        }
        ContentValues cv = new ContentValues();
        cv.put(COL_CATEGORY, r.category);
        cv.put(COL_TAG, r.tag);
        // An empty label is left out so the column stays NULL, which drainEventsJson reads back as
        // no label and so writes no label key.
        if (!StringUtils.isEmpty(r.label)) {
            cv.put(COL_LABEL, r.label);
        }
        cv.put(COL_VALUE, r.value);
        cv.put(COL_EXT_VALUE, r.extValue);
        // An empty extJson likewise stays NULL; drainEventsJson then starts that event from an
        // empty JSON object.
        if (!StringUtils.isEmpty(r.extJson)) {
            cv.put(COL_EXT_JSON, r.extJson);
        }
        cv.put(COL_USER_ID, r.userId);
        cv.put(COL_TIMESTAMP, r.timestamp);
        return database.insert(TBL_EVENT, null, cv);
    }

    /**
     * Returns the number of rows changed, which is 0 when no row has this recId and at most 1
     * because rec_id is the primary key.
     */
    public synchronized int updateVideoDownload(int recId, boolean download, String localPath) {
        ContentValues values = new ContentValues();
        // The flag is stored as 1 or 0 because queryPromotion, countVideoDownloaded and
        // deletePromotion all match on video_download = 1.
        values.put(COL_VIDEO_DOWNLOAD, download ? 1 : 0);
        values.put(COL_VIDEO_LOCAL_PATH, localPath);
        return database.update(TB_CROSS_PROMOTION, values, COL_REC_ID + " =?",
                new String[]{String.valueOf(recId)});
    }

    /**
     * Unlike its neighbours this update catches its own errors and returns 0, the same value as
     * when no row matches.
     */
    public synchronized int updateShowCount(int recId, int count) {
        try {
            ContentValues values = new ContentValues();
            values.put(COL_SHOW_COUNT, count);
            return database.update(TB_CROSS_PROMOTION, values, COL_REC_ID + " =?",
                    new String[]{String.valueOf(recId)});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * The values 1 and 3 written here are the only start_download values that queryPromotion looks
     * for first.
     */
    public synchronized int updateStartDownload(int recId, int startDownload) {
        ContentValues values = new ContentValues();
        values.put(COL_START_DOWNLOAD, startDownload);
        return database.update(TB_CROSS_PROMOTION, values, COL_REC_ID + " =?",
                new String[]{String.valueOf(recId)});
    }

    /**
     * Picks a single promotion in two passes and returns null when the database is missing, no row
     * matches, or a read fails.
     */
    public synchronized CrossPromotion queryPromotion() {
        if (database == null) {
            return null;
        }
        CrossPromotion crossPromotion = null;
        Cursor cursor = null;
        try {
            // First pass: rows whose video is downloaded and whose start_download is 1 or 3; with
            // no ORDER BY, the row taken among several matches is whatever order SQLite returns.
            cursor = database.query(TB_CROSS_PROMOTION, PROMOTION_COLUMNS, "(" + COL_START_DOWNLOAD + " = 1 or "
                    + COL_START_DOWNLOAD + " = 3) and "
                    + COL_VIDEO_DOWNLOAD + " = 1", null, null, null, null);
            // Second pass, only when the first finds nothing: any row with a downloaded video,
            // least shown first. For example, with show counts 4, 1 and 7 on downloaded rows, the
            // row with count 1 is returned.
            if (cursor.getCount() <= 0) {
                DebugLog.logError("LightGameLog", "queryCrossPromotion(): has no crossPromotion is downloading ");
                // The first cursor is closed before the variable is reassigned; the finally block
                // closes only the cursor the variable holds at the end.
                closeCursor(cursor);
                cursor = database.query(TB_CROSS_PROMOTION, PROMOTION_COLUMNS, COL_VIDEO_DOWNLOAD + " = 1", null, null, null, COL_SHOW_COUNT + " ASC ");
            }
            if (cursor.moveToFirst()) {
                CrossPromotion.CrossPromotionBuilder builder = new CrossPromotion.CrossPromotionBuilder();
                // Columns are found by name, so the order of PROMOTION_COLUMNS does not matter
                // here, but each builder field needs its column in that array.
                builder.recId(cursor.getInt(cursor.getColumnIndex(PromotionDatabase.COL_REC_ID)));
                builder.appId(cursor.getString(cursor.getColumnIndex(PromotionDatabase.COL_APP_ID)));
                builder.downloadUrl(cursor.getString(cursor.getColumnIndex(PromotionDatabase.COL_DOWNLOAD_URL)));
                builder.videoUrl(cursor.getString(cursor.getColumnIndex(PromotionDatabase.COL_VIDEO_URL)));
                builder.startDownload(cursor.getInt(cursor.getColumnIndex(PromotionDatabase.COL_START_DOWNLOAD)));
                builder.gameName(cursor.getString(cursor.getColumnIndex(PromotionDatabase.COL_GAME_NAME)));
                builder.pkgName(cursor.getString(cursor.getColumnIndex(PromotionDatabase.COL_PKG_NAME)));
                builder.title(cursor.getString(cursor.getColumnIndex(PromotionDatabase.COL_TITLE)));
                builder.showCount(cursor.getInt(cursor.getColumnIndex(PromotionDatabase.COL_SHOW_COUNT)));
                builder.gameId(cursor.getInt(cursor.getColumnIndex(PromotionDatabase.COL_GAME_ID)));
                builder.videoDownload(cursor.getInt(cursor.getColumnIndex(PromotionDatabase.COL_VIDEO_DOWNLOAD))
                        != 0);
                builder.videoLocalPath(cursor.getString(cursor.getColumnIndex(PromotionDatabase.COL_VIDEO_LOCAL_PATH)));
                builder.btnBackgroundColor(cursor.getString(cursor.getColumnIndex(PromotionDatabase.COL_BTN_BACKGROUND_COLOR)));
                builder.btnText(cursor.getString(cursor.getColumnIndex(PromotionDatabase.COL_BTN_TEXT)));
                builder.btnTextColor(cursor.getString(cursor.getColumnIndex(PromotionDatabase.COL_BTN_TEXT_COLOR)));
                crossPromotion = builder.build();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return crossPromotion;
    }

    /**
     * Returns 1 if the row with this recId has a downloaded video and 0 otherwise, since rec_id is
     * the table's primary key; errors also give 0.
     */
    public synchronized int countVideoDownloaded(int recId) {
        int countAll = 0;
        Cursor cursor = null;
        try {
            cursor = database.query(TB_CROSS_PROMOTION, PROMOTION_COLUMNS, COL_VIDEO_DOWNLOAD + " = 1 and "
                            + COL_REC_ID + " =?",
                    new String[]{String.valueOf(recId)}, null, null, null);
            countAll = cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return countAll;
    }

    /**
     * Deletes the promotion with this recId only while at least two rows have a downloaded video,
     * so deleting can never leave that set empty. With two downloaded rows the delete runs and
     * returns 1 if recId exists; with one it returns 0 and nothing changes. The recId itself need
     * not be one of the downloaded rows.
     */
    public synchronized int deletePromotion(int recId) {
        Cursor cursor = null;
        try {
            cursor = database.query(TB_CROSS_PROMOTION, PROMOTION_COLUMNS, COL_VIDEO_DOWNLOAD + " = 1", null, null, null, COL_SHOW_COUNT + " ASC ");
            if (cursor.getCount() <= 1 || database == null) {
                return 0;
            }
            return database.delete(TB_CROSS_PROMOTION, COL_REC_ID + " =?",
                    new String[]{String.valueOf(recId)});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return 0;
    }

    /**
     * Replaces the whole table with the given list inside one transaction, so readers see either
     * the old set or the new one.
     */
    public synchronized void replacePromotions(List<CrossPromotion> promotions) {
        if (database == null) {
            return;
        }
        database.beginTransaction();
        try {
            // Clearing first means rows absent from the new list are gone, and video_local_path is
            // never written below, so every row starts with no local path until
            // updateVideoDownload sets one.
            database.delete(TB_CROSS_PROMOTION, null, null);
            // One ContentValues is reused for all rows; this is sound only because every key is
            // put again on each pass, so no value leaks from one promotion to the next.
            ContentValues values = new ContentValues();
            for (CrossPromotion crossPromotion : promotions) {
                values.put(COL_REC_ID, crossPromotion.getRecId());
                values.put(COL_APP_ID, crossPromotion.getAppId());
                values.put(COL_DOWNLOAD_URL, crossPromotion.getDownloadUrl());
                values.put(COL_VIDEO_URL, crossPromotion.getVideoUrl());
                values.put(COL_PKG_NAME, crossPromotion.getPkgName());
                values.put(COL_TITLE, crossPromotion.getTitle());
                values.put(COL_GAME_NAME, crossPromotion.getGameName());
                values.put(COL_START_DOWNLOAD, crossPromotion.getStartDownload());
                // The Boolean is stored by SQLite as 1 or 0, matching the video_download = 1
                // filters elsewhere.
                values.put(COL_VIDEO_DOWNLOAD, crossPromotion.isVideoDownload());
                values.put(COL_GAME_ID, crossPromotion.getGameId());
                values.put(COL_SHOW_COUNT, crossPromotion.getShowCount());
                values.put(COL_BTN_BACKGROUND_COLOR, crossPromotion.getBtnBackgroundColor());
                values.put(COL_BTN_TEXT, crossPromotion.getBtnText());
                values.put(COL_BTN_TEXT_COLOR, crossPromotion.getBtnTextColor());
                // replace rather than insert keeps a duplicate recId in the list from failing; the
                // later entry wins.
                database.replace(TB_CROSS_PROMOTION, null, values);
            }
            // If any step throws, this line is skipped and endTransaction rolls back, keeping the
            // previous rows; a null list takes the same path.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Returns up to MAX_COUNT_PER_FETCH queued events, oldest first, as JSON objects and deletes
     * the returned rows in the same call, so each event is handed out once.
     */
    synchronized JSONArray drainEventsJson() {
        JSONArray arr = new JSONArray();
        Cursor cursor = null;
        try {
            cursor = database.query(TBL_EVENT, EVENT_COLUMNS, null, null, null, null, "_id ASC", String.valueOf(MAX_COUNT_PER_FETCH));
            // 读取中途出错时返回空数组
            JSONArray events = new JSONArray();
            long lastId = 0;
            while (cursor.moveToNext()) {
                // The numeric indexes follow the order of EVENT_COLUMNS (_id, category, tag,
                // label, value, ext_value, ext_json, user_id, timestamp); reordering that array
                // would break these reads. session_id at index 9 is fetched but not read.
                long id = cursor.getLong(0);
                String category = cursor.getString(1);
                String tag = cursor.getString(2);
                String label = null;
                if (!cursor.isNull(3)) {
                    label = cursor.getString(3);
                }
                long value = 0;
                if (!cursor.isNull(4)) {
                    value = cursor.getLong(4);
                }
                long extValue = 0;
                if (!cursor.isNull(5)) {
                    extValue = cursor.getLong(5);
                }
                String extJson = null;
                if (!cursor.isNull(6)) {
                    extJson = cursor.getString(6);
                }
                long userId = 0;
                if (!cursor.isNull(7)) {
                    userId = cursor.getLong(7);
                }
                long timestamp = cursor.getLong(8);
                // Rows come in ascending _id, so this ends as the id of the last row returned and
                // marks where the delete below stops.
                if (lastId < id) {
                    lastId = id;
                }
                // The stored ext_json becomes the base object and the fixed fields are put on top,
                // so a key such as "tag" inside ext_json is replaced by the column value; text
                // that does not parse is dropped and an empty object is used.
                JSONObject extj = null;
                if (!StringUtils.isEmpty(extJson)) {
                    try {
                        extj = new JSONObject(extJson);
                    } catch (Exception ignored) {
                    }
                }
                if (extj == null) {
                    extj = new JSONObject();
                }
                extj.put("category", category);
                extj.put("tag", tag);
                if (!StringUtils.isEmpty(label)) {
                    extj.put("label", label);
                }
                extj.put("value", value);
                // value is always written, but ext_value only when non-zero and user_id only when
                // positive, so 0 and negative ids leave those keys out.
                if (extValue != 0) {
                    extj.put("ext_value", extValue);
                }
                if (userId > 0) {
                    extj.put("user_id", userId);
                }
                extj.put("datetime", AppLogManager.format(timestamp));
                events.put(extj);
            }
            arr = events;
            // A short batch means the table held no more rows, so the whole table is cleared. For
            // example, 150 queued rows give 150 objects and an empty table, while 350 rows give
            // the 200 oldest and delete only ids up to the 200th, leaving 150 for the next call.
            if (arr.length() < MAX_COUNT_PER_FETCH) {
                database.delete(TBL_EVENT, null, null);
            } else {
                database.delete(TBL_EVENT, "_id<= ?", new String[]{String.valueOf(lastId)});
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return arr;
    }

    /**
     * replace keyed on the announce id means showing the same announcement again overwrites its
     * stored show time with the current time.
     */
    public synchronized void insertAnnounce(AnnounceInfo info) {
        if (database == null || !database.isOpen()) {
            Logger.d("LGAppLog", "db not establish and open");
            return;
        }
        try {
            ContentValues cv = new ContentValues();
            cv.put(COL_ANNOUNCE_ID, info.id);
            cv.put(COL_SHOW_TIME, System.currentTimeMillis());
            database.replace(TBL_ANNOUNCE, null, cv);
        } catch (Exception e) {
            if (Logger.isDebug()) {
                Log.e("BaseDBHelper", "insertAnnounce: " + e.getMessage());
            }
        }
    }

    /**
     * Returns the last stored show time in milliseconds, or -1 when the database is unavailable,
     * the id has no row, or the read fails.
     */
    public synchronized long getAnnounceShowTime(String id) {
        if (database == null || !database.isOpen()) {
            Logger.d("LGAppLog", "db not establish and open");
            return -1;
        }
        long showTime = -1;
        Cursor cursor = null;
        try {
            cursor = database.query(TBL_ANNOUNCE, ANNOUNCE_COLUMNS, COL_ANNOUNCE_ID + "  = ? ",
                    new String[]{id}, null, null, null);
            if (cursor.moveToFirst()) {
                showTime = cursor.getLong(cursor.getColumnIndex(COL_SHOW_TIME));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return showTime;
    }

    /**
     * Trims the table before writing, then stores the event keyed on its viewToken, so a repeated
     * token overwrites the earlier row and gets a new time.
     */
    public synchronized void insertDownloadEvent(DownloadEvent event) {
        if (database == null || !database.isOpen()) {
            Logger.d("LGAppLog", "db not establish and open");
            return;
        }
        // Because trimming runs before the insert, the table can hold MAX_DOWNLOAD_DB_COUNT + 1
        // rows right after this call.
        trimDownloadEvents();
        try {
            ContentValues cv = new ContentValues();
            cv.put(COL_DOWNLOAD_EVENT_ID, event.viewToken);
            cv.put(COL_PROMOTION_REC_ID, event.recId);
            cv.put(COL_DOWNLOAD_EVENT_GAME_ID, event.gameId);
            cv.put(COL_DOWNLOAD_EVENT_POSITION, event.position);
            cv.put(COL_DOWNLOAD_EVENT_NOTICE_ID, event.noticeId);
            cv.put(COL_DOWNLOAD_EVENT_PACKAGE, event.packageName);
            cv.put(COL_DOWNLOAD_EVENT_CUR_TIME, System.currentTimeMillis());
            database.replace(TBL_DOWONLOAD_EVENT, null, cv);
        } catch (Exception e) {
            Logger.e("BaseDBHelper", "insertAnnounce: " + e.getMessage());
        }
    }

    /**
     * Looks the event up by its viewToken and returns null when none exists or the read fails; the
     * stored time is not copied into the result.
     */
    public synchronized DownloadEvent queryDownloadEvent(long eventId) {
        if (database == null || !database.isOpen()) {
            Logger.d("LGAppLog", "db not establish and open");
            return null;
        }
        DownloadEvent record = null;
        Cursor cursor = null;
        try {
            cursor = database.query(TBL_DOWONLOAD_EVENT, DOWNLOAD_EVENT_COLUMNS, COL_DOWNLOAD_EVENT_ID + "  = ? ",
                    new String[]{eventId + ""}, null, null, null);
            if (cursor.moveToFirst()) {
                record = new DownloadEvent();
                record.viewToken = cursor.getLong(cursor.getColumnIndex(COL_DOWNLOAD_EVENT_ID));
                record.recId = cursor.getLong(cursor.getColumnIndex(COL_PROMOTION_REC_ID));
                record.gameId = cursor.getLong(cursor.getColumnIndex(COL_DOWNLOAD_EVENT_GAME_ID));
                record.position = cursor.getString(cursor.getColumnIndex(COL_DOWNLOAD_EVENT_POSITION));
                record.noticeId = cursor.getLong(cursor.getColumnIndex(COL_DOWNLOAD_EVENT_NOTICE_ID));
                record.packageName = cursor.getString(cursor.getColumnIndex(COL_DOWNLOAD_EVENT_PACKAGE));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return record;
    }

    /**
     * Deletes every row except those with the MAX_DOWNLOAD_DB_COUNT highest ids: "limit 200,-1"
     * skips the first 200 ids in descending order and selects all the rest. With 205 rows, the 5
     * lowest ids are removed. Being called from the synchronized insertDownloadEvent, it re-enters
     * the same lock.
     */
    private synchronized void trimDownloadEvents() {
        try {
            if (database != null) {
                // 只保留最新的 MAX_DOWNLOAD_DB_COUNT 条记录
                database.delete(TBL_DOWONLOAD_EVENT, COL_DOWNLOAD_EVENT_ID + " in (select "
                        + COL_DOWNLOAD_EVENT_ID + " from " + TBL_DOWONLOAD_EVENT + " order by "
                        + COL_DOWNLOAD_EVENT_ID + " desc limit " + MAX_DOWNLOAD_DB_COUNT + ",-1)", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the stored show count of the share video whose id matches; no row changes if the id is
     * not stored, and errors are only printed.
     */
    public void updateShareVideoCount(int recId, int count) {
        if (database == null) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put(COL_SHOW_COUNT, count);
            database.update(TBL_SHARE_VIDEO, values, COL_SHARE_VIDEO_ID + " =?", new String[]{String.valueOf(recId)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the table match the given configs while keeping each video's existing show count, all
     * in one transaction. For example, stored counts {1:3, 2:5} and configs for ids 2 and 4 leave
     * id 2 at 5, add id 4 at 0 and delete id 1.
     */
    public void replaceShareVideos(List<GameSDKOption.VideoShareConfig> videoShareConfigs) {
        if (database == null || videoShareConfigs == null) {
            return;
        }
        database.beginTransaction();
        try {
            SparseIntArray oldShowCountArray = loadShareCounts();
            for (GameSDKOption.VideoShareConfig config : videoShareConfigs) {
                ContentValues values = new ContentValues();
                values.put(COL_SHARE_VIDEO_ID, config.shareVideoId);
                values.put(COL_SHARE_VIDEO_URL, config.shareVideoUrl);
                values.put(COL_SHARE_COVER_IMAGE, config.shareCoverImage);
                // SparseIntArray.get returns 0 for a missing key, so a new video starts at count
                // 0; an id repeated in the list also gets 0 the second time because its entry was
                // deleted on the first pass.
                int oldCount = oldShowCountArray.get(config.shareVideoId);
                values.put(COL_SHOW_COUNT, oldCount);
                //排除之前的存在的showCount
                oldShowCountArray.delete(config.shareVideoId);
                database.replace(TBL_SHARE_VIDEO, null, values);
            }
            //剩下的需要删除
            int[] deleteIds = null;
            int size = oldShowCountArray.size();
            if (size > 0) {
                deleteIds = new int[size];
                for (int i = 0; i < size; i++) {
                    deleteIds[i] = oldShowCountArray.keyAt(i);
                }
            }
            // All stale ids go into one DELETE ... IN (...) statement; the ids are ints from the
            // map, so the text holds only digits and commas.
            if (deleteIds != null && deleteIds.length > 0) {
                StringBuilder sb = new StringBuilder();
                sb.append("DELETE FROM " + TBL_SHARE_VIDEO + " WHERE " + COL_SHARE_VIDEO_ID + " in ");
                sb.append('(');
                for (int i = 0; i < deleteIds.length; i++) {
                    sb.append(i > 0 ? "," : "");
                    sb.append(deleteIds[i]);
                }
                sb.append(')');
                if (Logger.isDebug()) {
                    Log.e("LGAppLog", "insertShareVideo: delete " + sb.toString());
                }
                database.execSQL(sb.toString());
            }
            // Reached only if every write succeeded; otherwise endTransaction rolls back and the
            // table keeps its previous rows and counts.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Maps each stored share video id to its show count; on a read error it returns whatever was
     * read so far, possibly an empty map. The ORDER BY has no effect on the map.
     */
    private SparseIntArray loadShareCounts() {
        SparseIntArray counts = new SparseIntArray();
        Cursor cursor = null;
        try {
            cursor = database.query(TBL_SHARE_VIDEO, new String[]{COL_SHARE_VIDEO_ID, COL_SHOW_COUNT}, null, null, null, null, COL_SHOW_COUNT + " ASC ");
            while (cursor != null && cursor.moveToNext()) {
                int share_video_id = cursor.getInt(cursor.getColumnIndexOrThrow(COL_SHARE_VIDEO_ID));
                int show_count = cursor.getInt(cursor.getColumnIndexOrThrow(COL_SHOW_COUNT));
                counts.put(share_video_id, show_count);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return counts;
    }

    /**
     * Returns the share video with the lowest show count, reading just one row, or null when the
     * table is empty, the database is missing, or the read fails.
     */
    public GameSDKOption.VideoShareConfig queryFirstShareVideo() {
        if (database == null) {
            return null;
        }
        GameSDKOption.VideoShareConfig videoShareConfig = null;
        Cursor cursor = null;
        try {
            cursor = database.query(TBL_SHARE_VIDEO, SHARE_VIDEO_COLUMNS, null, null, null, null, COL_SHOW_COUNT + " ASC ", "  1");
            if (cursor != null && cursor.moveToFirst()) {
                videoShareConfig = new GameSDKOption.VideoShareConfig();
                videoShareConfig.shareVideoId = (cursor.getInt(cursor.getColumnIndexOrThrow(COL_SHARE_VIDEO_ID)));
                videoShareConfig.showCount = (cursor.getInt(cursor.getColumnIndexOrThrow(COL_SHOW_COUNT)));
                videoShareConfig.shareVideoUrl = (cursor.getString(cursor.getColumnIndexOrThrow(COL_SHARE_VIDEO_URL)));
                videoShareConfig.shareCoverImage = (cursor.getString(cursor.getColumnIndexOrThrow(COL_SHARE_COVER_IMAGE)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return videoShareConfig;
    }

    /**
     * Opens the database file under DB_VERSION; Android calls onCreate for a new file and
     * onUpgrade when the stored version is lower.
     */
    private static class DatabaseOpenHelper extends SQLiteOpenHelper {
        DatabaseOpenHelper(Context context) {
            super(context, "tt_light_game_log.db", null, DB_VERSION);
        }

        /**
         * Builds all five tables for a fresh install; an error is logged and not rethrown, so
         * opening the database still succeeds.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                db.execSQL("CREATE TABLE " + TBL_EVENT + " ( "
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, " + COL_CATEGORY + " VARCHAR, "
                        + COL_TAG + " VARCHAR, " + COL_LABEL + " VARCHAR, "
                        + COL_VALUE + " INTEGER, " + COL_EXT_VALUE + " INTEGER, "
                        + COL_EXT_JSON + " TEXT, " + COL_USER_ID + " INTEGER, "
                        + COL_TIMESTAMP + " INTEGER, " + COL_SESSION_ID + " INTEGER " + ")");
                db.execSQL("CREATE TABLE " + TB_CROSS_PROMOTION + " (" + COL_REC_ID + " INTEGER PRIMARY KEY , "
                        + COL_APP_ID + " VARCHAR, "
                        + COL_DOWNLOAD_URL + " VARCHAR, "
                        + COL_VIDEO_URL + " VARCHAR, "
                        + COL_PKG_NAME + " VARCHAR, "
                        + COL_TITLE + " VARCHAR, "
                        + COL_START_DOWNLOAD + " INTEGER, "
                        + COL_VIDEO_DOWNLOAD + " INTEGER, "
                        + COL_GAME_ID + " INTEGER, "
                        + COL_VIDEO_LOCAL_PATH + " VARCHAR, "
                        + COL_SHOW_COUNT + " INTEGER, "
                        + COL_GAME_NAME + " VARCHAR, "
                        + COL_BTN_BACKGROUND_COLOR + " VARCHAR, "
                        + COL_BTN_TEXT + " VARCHAR, "
                        + COL_BTN_TEXT_COLOR + " VARCHAR "
                        + " )");
                db.execSQL("CREATE TABLE " + TBL_ANNOUNCE + " ("
                        + COL_ANNOUNCE_ID + " INTEGER PRIMARY KEY, "
                        + COL_SHOW_TIME + " INTEGER "
                        + " )");
                db.execSQL("CREATE TABLE " + TBL_DOWONLOAD_EVENT + " ("
                        + COL_DOWNLOAD_EVENT_ID + " INTEGER PRIMARY KEY, "
                        + COL_DOWNLOAD_EVENT_GAME_ID + " INTEGER, "
                        + COL_PROMOTION_REC_ID + " INTEGER, "
                        + COL_DOWNLOAD_EVENT_POSITION + " VARCHAR, "
                        + COL_DOWNLOAD_EVENT_PACKAGE + " VARCHAR, "
                        + COL_DOWNLOAD_EVENT_NOTICE_ID + " INTEGER, "
                        + COL_DOWNLOAD_EVENT_CUR_TIME + " INTEGER "
                        + " )");
                db.execSQL("CREATE TABLE " + TBL_SHARE_VIDEO + " ( "
                        + COL_SHARE_VIDEO_ID + " VARCHAR PRIMARY KEY , "
                        + COL_SHARE_VIDEO_URL + " VARCHAR, "
                        + COL_SHOW_COUNT + " INTEGER, "
                        + COL_SHARE_COVER_IMAGE + " VARCHAR "
                        + " )");
            } catch (Exception e) {
                Logger.e("LGAppLog", "create db exception " + e);
            }
        }

        /**
         * Each case brings a given old version up to the current schema; case 1 has no break and
         * so goes on into the case 2 steps.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (Logger.isDebug()) {
                Log.e("LGAppLog", "onUpgrade: oldversion =" + oldVersion + "  newVersion =" + newVersion);
            }
            switch (oldVersion) {
                case 1:
                    try {
                        db.execSQL("CREATE TABLE " + TB_CROSS_PROMOTION + " (" + COL_REC_ID + " INTEGER PRIMARY KEY , "
                                + COL_APP_ID + " VARCHAR, "
                                + COL_DOWNLOAD_URL + " VARCHAR, "
                                + COL_VIDEO_URL + " VARCHAR, "
                                + COL_PKG_NAME + " VARCHAR, "
                                + COL_TITLE + " VARCHAR, "
                                + COL_START_DOWNLOAD + " INTEGER, "
                                + COL_VIDEO_DOWNLOAD + " INTEGER, "
                                + COL_GAME_ID + " INTEGER, "
                                + COL_VIDEO_LOCAL_PATH + " VARCHAR, "
                                + COL_SHOW_COUNT + " INTEGER, "
                                + COL_GAME_NAME + " VARCHAR, "
                                + COL_BTN_BACKGROUND_COLOR + " VARCHAR, "
                                + COL_BTN_TEXT + " VARCHAR, "
                                + COL_BTN_TEXT_COLOR + " VARCHAR "
                                + " )");
                        db.execSQL("CREATE TABLE " + TBL_ANNOUNCE + " ("
                                + COL_ANNOUNCE_ID + " INTEGER PRIMARY KEY, "
                                + COL_SHOW_TIME + " INTEGER "
                                + " )");
                        db.execSQL("CREATE TABLE " + TBL_DOWONLOAD_EVENT + " ("
                                + COL_DOWNLOAD_EVENT_ID + " INTEGER PRIMARY KEY, "
                                + COL_DOWNLOAD_EVENT_GAME_ID + " INTEGER, "
                                + COL_PROMOTION_REC_ID + " INTEGER, "
                                + COL_DOWNLOAD_EVENT_POSITION + " VARCHAR, "
                                + COL_DOWNLOAD_EVENT_PACKAGE + " VARCHAR, "
                                + COL_DOWNLOAD_EVENT_NOTICE_ID + " INTEGER, "
                                + COL_DOWNLOAD_EVENT_CUR_TIME + " INTEGER "
                                + " )");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                // Removes tables no longer used, adds the three button columns to the promotion
                // table and creates the share video table.
                case 2:
                    db.execSQL("DROP TABLE IF EXISTS " + TBL_GAME_PERIOD);
                    db.execSQL("DROP TABLE IF EXISTS " + TBL_MISC_LOG);
                    db.execSQL("DROP TABLE IF EXISTS " + TBL_MON_LOG);
                    db.execSQL("DROP TABLE IF EXISTS " + TBL_PAGE);
                    db.execSQL("DROP TABLE IF EXISTS " + TBL_SESSION);
                    db.execSQL("DROP TABLE IF EXISTS " + TBL_QUEUE);
                    db.execSQL("alter table " + TB_CROSS_PROMOTION + " add column " + COL_BTN_BACKGROUND_COLOR + " VARCHAR");
                    db.execSQL("alter table " + TB_CROSS_PROMOTION + " add column " + COL_BTN_TEXT + " VARCHAR");
                    db.execSQL("alter table " + TB_CROSS_PROMOTION + " add column " + COL_BTN_TEXT_COLOR + " VARCHAR");
                    db.execSQL("CREATE TABLE " + TBL_SHARE_VIDEO + " ( "
                            + COL_SHARE_VIDEO_ID + " VARCHAR PRIMARY KEY , "
                            + COL_SHARE_VIDEO_URL + " VARCHAR, "
                            + COL_SHOW_COUNT + " INTEGER, "
                            + COL_SHARE_COVER_IMAGE + " VARCHAR "
                            + " )");
                    break;
                // Version 3 only lacks the share video table.
                case 3:
                    db.execSQL("CREATE TABLE " + TBL_SHARE_VIDEO + " ( "
                            + COL_SHARE_VIDEO_ID + " VARCHAR PRIMARY KEY , "
                            + COL_SHARE_VIDEO_URL + " VARCHAR, "
                            + COL_SHOW_COUNT + " INTEGER, "
                            + COL_SHARE_COVER_IMAGE + " VARCHAR "
                            + " )");
                    break;
                // Any other old version is handled by dropping every known table and building the
                // set from createTables, which loses all stored rows.
                default:
                    dropTables(db);
                    createTables(db);
                    break;
            }
        }

        private void createTables(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TBL_EVENT + " ( "
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, " + COL_CATEGORY + " VARCHAR, "
                    + COL_TAG + " VARCHAR, " + COL_LABEL + " VARCHAR, "
                    + COL_VALUE + " INTEGER, " + COL_EXT_VALUE + " INTEGER, "
                    + COL_EXT_JSON + " TEXT, " + COL_USER_ID + " INTEGER, "
                    + COL_TIMESTAMP + " INTEGER, " + COL_SESSION_ID + " INTEGER " + ")");
            db.execSQL("CREATE TABLE " + TB_CROSS_PROMOTION + " (" + COL_REC_ID + " INTEGER PRIMARY KEY , "
                    + COL_APP_ID + " VARCHAR, "
                    + COL_DOWNLOAD_URL + " VARCHAR, "
                    + COL_VIDEO_URL + " VARCHAR, "
                    + COL_PKG_NAME + " VARCHAR, "
                    + COL_TITLE + " VARCHAR, "
                    + COL_START_DOWNLOAD + " INTEGER, "
                    + COL_VIDEO_DOWNLOAD + " INTEGER, "
                    + COL_GAME_ID + " INTEGER, "
                    + COL_VIDEO_LOCAL_PATH + " VARCHAR, "
                    + COL_SHOW_COUNT + " INTEGER, "
                    + COL_GAME_NAME + " VARCHAR, "
                    + COL_BTN_BACKGROUND_COLOR + " VARCHAR, "
                    + COL_BTN_TEXT + " VARCHAR, "
                    + COL_BTN_TEXT_COLOR + " VARCHAR "
                    + " )");
            db.execSQL("CREATE TABLE " + TBL_ANNOUNCE + " ("
                    + COL_ANNOUNCE_ID + " INTEGER PRIMARY KEY, "
                    + COL_SHOW_TIME + " INTEGER "
                    + " )");
            db.execSQL("CREATE TABLE " + TBL_DOWONLOAD_EVENT + " ("
                    + COL_DOWNLOAD_EVENT_ID + " INTEGER PRIMARY KEY, "
                    + COL_DOWNLOAD_EVENT_GAME_ID + " INTEGER, "
                    + COL_PROMOTION_REC_ID + " INTEGER, "
                    + COL_DOWNLOAD_EVENT_POSITION + " VARCHAR, "
                    + COL_DOWNLOAD_EVENT_PACKAGE + " VARCHAR, "
                    + COL_DOWNLOAD_EVENT_NOTICE_ID + " INTEGER, "
                    + COL_DOWNLOAD_EVENT_CUR_TIME + " INTEGER "
                    + " )");
        }

        /**
         * Drops both the legacy tables and the current ones; IF EXISTS keeps a missing table from
         * raising an error.
         */
        private void dropTables(SQLiteDatabase db) {
            if (db == null) {
                return;
            }
            db.execSQL("DROP TABLE IF EXISTS " + TBL_GAME_PERIOD);
            db.execSQL("DROP TABLE IF EXISTS " + TBL_MISC_LOG);
            db.execSQL("DROP TABLE IF EXISTS " + TBL_MON_LOG);
            db.execSQL("DROP TABLE IF EXISTS " + TBL_PAGE);
            db.execSQL("DROP TABLE IF EXISTS " + TBL_SESSION);
            db.execSQL("DROP TABLE IF EXISTS " + TBL_QUEUE);
            db.execSQL("DROP TABLE IF EXISTS " + TB_CROSS_PROMOTION);
            db.execSQL("DROP TABLE IF EXISTS " + TBL_DOWONLOAD_EVENT);
            db.execSQL("DROP TABLE IF EXISTS " + TBL_EVENT);
            db.execSQL("DROP TABLE IF EXISTS " + TBL_ANNOUNCE);
        }

    }

    // table and columns
    private static final String TBL_EVENT = "event";
    /**
     * These legacy table names are used only by the DROP statements in the upgrade path.
     */
    private static final String TBL_GAME_PERIOD = "game_period";
    private static final String TBL_SESSION = "session";
    private static final String TBL_PAGE = "page";
    private static final String TBL_MISC_LOG = "misc_log";
    private static final String TBL_MON_LOG = "mon_log";
    private static final String TBL_QUEUE = "queue";
    private static final String COL_CATEGORY = "category";
    private static final String COL_TAG = "tag";
    private static final String COL_LABEL = "label";
    private static final String COL_VALUE = "value";
    private static final String COL_EXT_VALUE = "ext_value";
    private static final String COL_EXT_JSON = "ext_json";
    private static final String COL_USER_ID = "user_id";
    private static final String COL_TIMESTAMP = "timestamp";
    private static final String COL_SESSION_ID = "session_id";

    /**
     * Raising this makes Android call onUpgrade with the stored version on the next open, so a
     * matching case in onUpgrade is needed.
     */
    private static final int DB_VERSION = 4;

    /**
     * Its order fixes the column indexes used in drainEventsJson.
     */
    private static final String[] EVENT_COLUMNS = new String[]{
            "_id", COL_CATEGORY, COL_TAG, COL_LABEL,
            COL_VALUE, COL_EXT_VALUE, COL_EXT_JSON,
            COL_USER_ID, COL_TIMESTAMP, COL_SESSION_ID
    };
    private static final String TB_CROSS_PROMOTION = "cross_promotion";
    private static final String COL_REC_ID = "rec_id";
    private static final String COL_APP_ID = "app_id";
    private static final String COL_DOWNLOAD_URL = "download_url";
    private static final String COL_VIDEO_URL = "video_url";
    private static final String COL_PKG_NAME = "pkg_name";
    private static final String COL_TITLE = "title";
    private static final String COL_START_DOWNLOAD = "start_download";
    private static final String COL_VIDEO_DOWNLOAD = "video_download";
    private static final String COL_VIDEO_LOCAL_PATH = "video_local_path";
    private static final String COL_GAME_ID = "game_id";
    private static final String COL_SHOW_COUNT = "show_count";
    private static final String COL_GAME_NAME = "game_name";
    private static final String COL_BTN_BACKGROUND_COLOR = "btn_background_color";
    private static final String COL_BTN_TEXT = "btn_text";
    private static final String COL_BTN_TEXT_COLOR = "btn_text_color";

    /**
     * Used as the projection for promotion queries; queryPromotion reads each column by name.
     */
    private static final String[] PROMOTION_COLUMNS = new String[]{
            COL_REC_ID,
            COL_TITLE,
            COL_APP_ID,
            COL_GAME_NAME,
            COL_PKG_NAME,
            COL_VIDEO_URL,
            COL_DOWNLOAD_URL,
            COL_START_DOWNLOAD,
            COL_VIDEO_DOWNLOAD,
            COL_VIDEO_LOCAL_PATH,
            COL_GAME_ID,
            COL_SHOW_COUNT,
            COL_BTN_BACKGROUND_COLOR,
            COL_BTN_TEXT,
            COL_BTN_TEXT_COLOR
    };

    private static final String TBL_ANNOUNCE = "announce_record";
    private static final String COL_ANNOUNCE_ID = "announce_id";
    private static final String COL_SHOW_TIME = "show_time";
    private static final String[] ANNOUNCE_COLUMNS = new String[]{COL_ANNOUNCE_ID, COL_SHOW_TIME};

    private static final String TBL_DOWONLOAD_EVENT = "download_event";
    private static final String COL_DOWNLOAD_EVENT_ID = "id";
    private static final String COL_DOWNLOAD_EVENT_GAME_ID = "game_id";
    private static final String COL_DOWNLOAD_EVENT_POSITION = "position";
    private static final String COL_DOWNLOAD_EVENT_PACKAGE = "package_name";
    private static final String COL_DOWNLOAD_EVENT_NOTICE_ID = "notice_id";
    private static final String COL_DOWNLOAD_EVENT_CUR_TIME = "cur_time";
    /**
     * Same column name as the promotion table's rec_id, here in the download event table.
     */
    private static final String COL_PROMOTION_REC_ID = "rec_id";

    private static final String[] DOWNLOAD_EVENT_COLUMNS = new String[]{
            COL_DOWNLOAD_EVENT_ID,
            COL_PROMOTION_REC_ID,
            COL_DOWNLOAD_EVENT_GAME_ID,
            COL_DOWNLOAD_EVENT_POSITION,
            COL_DOWNLOAD_EVENT_PACKAGE,
            COL_DOWNLOAD_EVENT_NOTICE_ID,
            COL_DOWNLOAD_EVENT_CUR_TIME
    };

    /**
     * Batch size of drainEventsJson and also the test for whether a batch emptied the queue.
     */
    private static final int MAX_COUNT_PER_FETCH = 200;
    /**
     * Number of download events trimDownloadEvents keeps, by highest id.
     */
    private static final int MAX_DOWNLOAD_DB_COUNT = 200;

    private static final String TBL_SHARE_VIDEO = "share_video";
    private static final String COL_SHARE_VIDEO_ID = "share_video_id";
    private static final String COL_SHARE_VIDEO_URL = "share_video_url";
    private static final String COL_SHARE_COVER_IMAGE = "share_cover_image";

    /**
     * Projection for queryFirstShareVideo, which reads its columns by name.
     */
    private static final String[] SHARE_VIDEO_COLUMNS =
            new String[]{
                    COL_SHARE_VIDEO_ID,
                    COL_SHARE_VIDEO_URL,
                    COL_SHARE_COVER_IMAGE,
                    COL_SHOW_COUNT
            };
}
