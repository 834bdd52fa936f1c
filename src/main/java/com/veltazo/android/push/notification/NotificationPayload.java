/*
 * Holds one push notification as typed fields plus a raw map of the source keys, and converts it
 * for Flutter, JSON and intent bundles. Instances are made only through Builder, mostly by
 * NotificationPayloadParser. The constructor replaces null strings with empty ones and copies raw,
 * so no getter returns null. toFlutterMap is the base form: toJsonString serialises it, and
 * writeToBundle stores that JSON together with the typed fields as separate extras.
 */
package com.veltazo.android.push.notification;

import android.os.Bundle;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 统一的通知数据模型，负责承载来自厂商推送的字段。
 */
public final class NotificationPayload implements Serializable {

    public static final String KEY_ID = "id";
    public static final String KEY_IS_READ = "isRead";
    public static final String KEY_LINK_TYPE = "linkType";
    public static final String KEY_LINK_URL = "linkUrl";
    public static final String KEY_PUSH_TYPE = "pushType";
    public static final String KEY_TITLE = "title";
    public static final String KEY_CONTENT = "content";

    /**
     * Bundle key holding the whole payload as JSON. NotificationPayloadParser.fromIntent and
     * fromMap read it before the separate fields.
     */
    public static final String EXTRA_PAYLOAD_JSON = "notification_payload";

    private final long id;
    private final int isRead;
    private final int linkType;
    private final String linkUrl;
    private final String pushType;
    private final String title;
    private final String content;
    /**
     * Source keys, typed ones included, as plain maps, lists and scalars. toFlutterMap starts from
     * this map.
     */
    private final Map<String, Object> raw;

    private NotificationPayload(Builder builder) {
        this.id = builder.id;
        this.isRead = builder.isRead;
        this.linkType = builder.linkType;
        this.linkUrl = builder.linkUrl == null ? "" : builder.linkUrl;
        this.pushType = builder.pushType == null ? "" : builder.pushType;
        this.title = builder.title == null ? "" : builder.title;
        this.content = builder.content == null ? "" : builder.content;
        // Copying the builder's map keeps later putRaw calls on the same Builder from changing a
        // payload that is already built.
        this.raw = builder.raw == null ? new HashMap<>() : new HashMap<>(builder.raw);
    }

    public long getId() {
        return id;
    }

    public int getIsRead() {
        return isRead;
    }

    public int getLinkType() {
        return linkType;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getPushType() {
        return pushType;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public boolean isValid() {
        // Requires at least one of a positive id, a non-empty link URL or a non-empty push type;
        // title and content alone do not count. Example: id 0, linkUrl "" and pushType "news" is
        // valid, while id 0 with only a title is not.
        return id > 0 || !TextUtils.isEmpty(linkUrl) || !TextUtils.isEmpty(pushType);
    }

    public Map<String, Object> toFlutterMap() {
        // Typed fields overwrite raw entries of the same key. A raw id given as the string "42"
        // therefore comes out as the long 42 held in id.
        Map<String, Object> map = new HashMap<>(raw);
        map.put(KEY_ID, id);
        map.put(KEY_IS_READ, isRead);
        map.put(KEY_LINK_TYPE, linkType);
        map.put(KEY_LINK_URL, linkUrl);
        map.put(KEY_PUSH_TYPE, pushType);
        // An empty title or content is left out, so any raw value under that key stays as it was.
        if (!TextUtils.isEmpty(title)) {
            map.put(KEY_TITLE, title);
        }
        if (!TextUtils.isEmpty(content)) {
            map.put(KEY_CONTENT, content);
        }
        return map;
    }

    public String toJsonString() {
        try {
            return new JSONObject(toFlutterMap()).toString();
        } catch (Throwable t) {
            return "{}";
        }
    }

    public void writeToBundle(Bundle bundle) {
        // The JSON copy comes first and also carries the raw keys. The typed extras let readers
        // that skip the JSON still see the core fields.
        bundle.putString(EXTRA_PAYLOAD_JSON, toJsonString());
        bundle.putLong(KEY_ID, id);
        bundle.putInt(KEY_IS_READ, isRead);
        bundle.putInt(KEY_LINK_TYPE, linkType);
        bundle.putString(KEY_LINK_URL, linkUrl);
        bundle.putString(KEY_PUSH_TYPE, pushType);
        if (!TextUtils.isEmpty(title)) {
            bundle.putString(KEY_TITLE, title);
        }
        if (!TextUtils.isEmpty(content)) {
            bundle.putString(KEY_CONTENT, content);
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Copies every key except JSON null into raw. Nested objects and arrays become maps and lists,
     * which the Flutter codec can carry.
     * The typed fields are not set here, so the caller must fill them.
     */
    public static Builder newBuilder(JSONObject raw) {
        Builder builder = new Builder();
        if (raw != null) {
            Iterator<String> keys = raw.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = raw.opt(key);
                // opt returns JSONObject.NULL for a JSON null. At the top level that key is
                // skipped, so it is absent from raw.
                if (value != null && value != JSONObject.NULL) {
                    builder.putRaw(key, plain(value));
                }
            }
        }
        return builder;
    }

    /**
     * A JSON object becomes a map and an array a list, down every level; a nested JSON null
     * becomes null.
     */
    private static Object plain(Object value) {
        if (value instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            Iterator<String> keys = ((JSONObject) value).keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, plain(((JSONObject) value).opt(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(plain(((JSONArray) value).opt(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }

    /**
     * Mutable collector for the constructor. Unset numbers stay 0 and unset strings stay null,
     * which the constructor turns into empty strings.
     */
    public static final class Builder {
        private long id;
        private int isRead;
        private int linkType;
        private String linkUrl;
        private String pushType;
        private String title;
        private String content;
        private final Map<String, Object> raw = new HashMap<>();

        public Builder setId(long id) {
            this.id = id;
            return this;
        }

        public Builder setIsRead(int isRead) {
            this.isRead = isRead;
            return this;
        }

        public Builder setLinkType(int linkType) {
            this.linkType = linkType;
            return this;
        }

        public Builder setLinkUrl(String linkUrl) {
            this.linkUrl = linkUrl;
            return this;
        }

        public Builder setPushType(String pushType) {
            this.pushType = pushType;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder putRaw(String key, Object value) {
            // Null keys and null values are dropped, and a repeated key keeps the last value.
            if (key != null && value != null) {
                raw.put(key, value);
            }
            return this;
        }

        public NotificationPayload build() {
            return new NotificationPayload(this);
        }
    }

    @Override
    public String toString() {
        // Only id, isRead, linkType, linkUrl and pushType appear; title, content and raw stay out
        // of logs.
        return "NotificationPayload{" +
                "id=" + id +
                ", isRead=" + isRead +
                ", linkType=" + linkType +
                ", linkUrl='" + linkUrl + '\'' +
                ", pushType='" + pushType + '\'' +
                '}';
    }
}
