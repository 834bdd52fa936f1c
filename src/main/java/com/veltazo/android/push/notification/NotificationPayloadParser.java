/*
 * Turns JSON text, JSON objects, maps, intent extras and URI queries into NotificationPayload.
 * fromIntent tries these sources in order and takes the first valid result. The bundle and URI
 * paths reduce to a map and go through fromMap, which prefers an embedded payload JSON string over
 * the loose fields. Missing or malformed numbers become 0 and missing strings become empty rather
 * than failing.
 */
package com.veltazo.android.push.notification;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class NotificationPayloadParser {
    private static final String TAG = "NotifyPayloadParser";

    private NotificationPayloadParser() {
    }

    public static NotificationPayload fromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        // The embedded JSON extra wins, then the separate extras, then the data URI. A source that
        // yields an invalid payload falls through to the next.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            NotificationPayload payload = fromJson(extras.getString(NotificationPayload.EXTRA_PAYLOAD_JSON));
            if (payload != null && payload.isValid()) {
                return payload;
            }
            NotificationPayload fromBundle = fromBundle(extras);
            if (fromBundle != null && fromBundle.isValid()) {
                return fromBundle;
            }
        }

        Uri uri = intent.getData();
        if (uri != null) {
            NotificationPayload fromUri = fromUri(uri);
            if (fromUri != null && fromUri.isValid()) {
                return fromUri;
            }
        }
        return null;
    }

    public static NotificationPayload fromJson(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        try {
            JSONObject root = new JSONObject(jsonString);
            JSONObject payloadObj = root;
            // A JSON object under "data" is unwrapped, so {"data":{"id":5}} and {"id":5} give the
            // same payload. A non-object "data" leaves the root in use.
            if (root.has("data") && root.opt("data") instanceof JSONObject) {
                payloadObj = root.getJSONObject("data");
            }
            return fromJsonObject(payloadObj);
        } catch (JSONException e) {
            Log.w(TAG, "parse json failed: " + e.getMessage());
            return null;
        }
    }

    public static NotificationPayload fromJsonObject(JSONObject json) {
        if (json == null) {
            return null;
        }
        // A missing id gives 0 and missing strings give empty. optLong also coerces numeric
        // strings, so "id":"42" yields 42.
        return NotificationPayload.newBuilder(json)
                .setId(json.optLong(NotificationPayload.KEY_ID, 0))
                .setIsRead(json.optInt(NotificationPayload.KEY_IS_READ, 0))
                .setLinkType(json.optInt(NotificationPayload.KEY_LINK_TYPE, 0))
                .setLinkUrl(json.optString(NotificationPayload.KEY_LINK_URL, ""))
                .setPushType(json.optString(NotificationPayload.KEY_PUSH_TYPE, ""))
                .setTitle(json.optString(NotificationPayload.KEY_TITLE, ""))
                .setContent(json.optString(NotificationPayload.KEY_CONTENT, ""))
                .build();
    }

    public static NotificationPayload fromMap(Map<String, ?> map) {
        if (map == null || map.isEmpty()) {
            return null;
        }
        // A JSON copy, in the form writeToBundle stores, is used alone when it parses to a valid
        // payload, and the loose keys are then ignored.
        Object json = map.get(NotificationPayload.EXTRA_PAYLOAD_JSON);
        if (json instanceof String) {
            NotificationPayload payload = fromJson((String) json);
            if (payload != null && payload.isValid()) {
                return payload;
            }
        }

        NotificationPayload.Builder builder = NotificationPayload.newBuilder()
                .setId(parseLong(map.get(NotificationPayload.KEY_ID)))
                .setIsRead(parseInt(map.get(NotificationPayload.KEY_IS_READ)))
                .setLinkType(parseInt(map.get(NotificationPayload.KEY_LINK_TYPE)))
                .setLinkUrl(parseString(map.get(NotificationPayload.KEY_LINK_URL)))
                .setPushType(parseString(map.get(NotificationPayload.KEY_PUSH_TYPE)))
                .setTitle(parseString(map.get(NotificationPayload.KEY_TITLE)))
                .setContent(parseString(map.get(NotificationPayload.KEY_CONTENT)));

        // Every non-null entry also goes into raw and so reaches Flutter. That includes the typed
        // keys and the JSON copy string itself.
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            builder.putRaw(entry.getKey(), entry.getValue());
        }

        return builder.build();
    }

    public static NotificationPayload fromBundle(Bundle bundle) {
        if (bundle == null || bundle.isEmpty()) {
            return null;
        }
        Map<String, Object> values = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value == null) {
                continue;
            }
            // Strings, numbers, booleans and these primitive arrays are kept as they are, and
            // other CharSequences become String. Anything else, such as a Parcelable or a nested
            // Bundle, is dropped.
            if (value instanceof String
                    || value instanceof Number
                    || value instanceof Boolean
                    || value instanceof byte[]
                    || value instanceof int[]
                    || value instanceof long[]
                    || value instanceof double[]) {
                values.put(key, value);
            } else if (value instanceof CharSequence) {
                values.put(key, value.toString());
            }
        }
        return fromMap(values);
    }

    public static NotificationPayload fromUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        Map<String, Object> values = new HashMap<>();
        // Each query name maps to its first value, so ?id=7&id=8 gives id 7 after parseLong in
        // fromMap.
        for (String key : uri.getQueryParameterNames()) {
            values.put(key, uri.getQueryParameter(key));
        }
        return fromMap(values);
    }


    /**
     * Numbers are narrowed with longValue, so 3.9 gives 3. Text is trimmed and parsed, and
     * unparseable text such as "abc" or "7.5" gives 0.
     */
    private static long parseLong(Object source) {
        if (source == null) {
            return 0L;
        }
        if (source instanceof Number) {
            return ((Number) source).longValue();
        }
        try {
            return Long.parseLong(String.valueOf(source).trim());
        } catch (NumberFormatException ignored) {
            return 0L;
        }
    }

    /**
     * Same rules as parseLong but for int. A Long above Integer.MAX_VALUE wraps through intValue,
     * while text out of int range gives 0.
     */
    private static int parseInt(Object source) {
        if (source == null) {
            return 0;
        }
        if (source instanceof Number) {
            return ((Number) source).intValue();
        }
        try {
            return Integer.parseInt(String.valueOf(source).trim());
        } catch (NumberFormatException ignored) {
            return 0;
        }
    }

    /**
     * Non-string values become text through String.valueOf, so Boolean true becomes "true".
     */
    private static String parseString(Object source) {
        if (source == null) {
            return "";
        }
        return String.valueOf(source);
    }
}
