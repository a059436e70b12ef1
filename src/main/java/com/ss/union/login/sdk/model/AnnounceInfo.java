/*
 * Holds one announcement. parse copies each field from the server's JSON, and the Parcelable
 * members write and read the same fields, so an instance can be passed between components in a
 * Parcel.
 */
package com.ss.union.login.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * An announcement page handed to the announcement screen.
 */
public class AnnounceInfo implements Parcelable {
    /**
     * Numbers for the announcement kinds. type holds the raw int, so compare it with value, e.g.
     * UPDATE_VERSION.value is 2.
     */
    public enum AnnounceType {
        ANNOUNCE(1), UPDATE_VERSION(2), USER_AGGREMENT(3);

        public final int value;

        AnnounceType(int value) {
            this.value = value;
        }
    }

    public String id;
    public String announceId;
    /**
     * Raw kind number; parse leaves it 0 when the key is missing.
     */
    public int type;
    public String title;
    public String url;
    public String content;
    public String image;
    public String imageLink;
    public String imageLastLink;
    public String contentLastLink;
    public String agreeButtonText;
    public String agreementText;
    public String downloadUrl;
    public String packageName;
    public String appName;
    public String downloadExtra;
    public long eventLabel;
    public long noticeId;

    /**
     * Fields stay null here, unlike after parse, which fills missing strings with empty text.
     */
    public AnnounceInfo() {
    }

    /** An announcement as the server's light_game_notices lists it. */
    public static AnnounceInfo parse(JSONObject json) {
        // Missing keys never fail: optString gives an empty string, and optInt and optLong give 0.
        AnnounceInfo info = new AnnounceInfo();
        info.id = json.optString("id");
        info.announceId = json.optString("announce_id");
        info.type = json.optInt("type");
        info.title = json.optString("title");
        info.url = json.optString("url");
        info.content = json.optString("content");
        info.image = json.optString("image");
        info.imageLink = json.optString("image_link");
        info.imageLastLink = json.optString("image_last_link");
        info.contentLastLink = json.optString("content_last_link");
        info.agreeButtonText = json.optString("agree_button_text");
        info.agreementText = json.optString("agreement_text");
        info.downloadUrl = json.optString("download_url");
        info.packageName = json.optString("package_name");
        info.appName = json.optString("app_name");
        info.downloadExtra = json.optString("download_extra");
        info.eventLabel = json.optLong("event_label");
        info.noticeId = json.optLong("notice_id");
        return info;
    }

    /**
     * Reads in exactly the order writeToParcel writes. A field added to one must be added at the
     * same place in the other, or every later value is read from the wrong slot.
     */
    protected AnnounceInfo(Parcel in) {
        id = in.readString();
        announceId = in.readString();
        type = in.readInt();
        title = in.readString();
        url = in.readString();
        content = in.readString();
        image = in.readString();
        imageLink = in.readString();
        imageLastLink = in.readString();
        contentLastLink = in.readString();
        agreeButtonText = in.readString();
        agreementText = in.readString();
        downloadUrl = in.readString();
        packageName = in.readString();
        appName = in.readString();
        downloadExtra = in.readString();
        eventLabel = in.readLong();
        noticeId = in.readLong();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so this is 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(announceId);
        dest.writeInt(type);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(content);
        dest.writeString(image);
        dest.writeString(imageLink);
        dest.writeString(imageLastLink);
        dest.writeString(contentLastLink);
        dest.writeString(agreeButtonText);
        dest.writeString(agreementText);
        dest.writeString(downloadUrl);
        dest.writeString(packageName);
        dest.writeString(appName);
        dest.writeString(downloadExtra);
        dest.writeLong(eventLabel);
        dest.writeLong(noticeId);
    }

    /**
     * Android uses CREATOR to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<AnnounceInfo> CREATOR = new Creator<AnnounceInfo>() {
        @Override
        public AnnounceInfo createFromParcel(Parcel in) {
            return new AnnounceInfo(in);
        }

        @Override
        public AnnounceInfo[] newArray(int size) {
            return new AnnounceInfo[size];
        }
    };
}
