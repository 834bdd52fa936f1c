/*
 * Tests NotificationPayloadParser on JSON strings, intents and bundles, covering which payload
 * shapes it accepts and which it drops. Also checks that NotificationPayload keeps raw keys next
 * to its typed fields through toFlutterMap and through a round trip in a Bundle.
 */
package com.veltazo.android.push.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationPayloadTest {

    @Test
    public void parserReadsEachShapeAndDropsInvalidPayloads() {
        // A nested "data" object replaces the outer fields, so the outer pushType is dropped and
        // comes back as "". The quoted numbers "42" and "3" are read as ints.
        NotificationPayload data = NotificationPayloadParser.fromJson(
                "{\"pushType\":\"outer\",\"data\":{\"id\":\"42\",\"linkType\":\"3\",\"title\":\"T\"}}");
        assertEquals(42, data.getId());
        assertEquals(3, data.getLinkType());
        assertEquals("", data.getPushType());
        assertEquals("T", data.getTitle());
        // When "data" is not an object, the top-level fields are read instead.
        assertEquals("s", NotificationPayloadParser.fromJson("{\"data\":\"x\",\"pushType\":\"s\"}").getPushType());

        // A payload without an id is still returned but is marked invalid.
        assertFalse(NotificationPayloadParser.fromJson("{\"title\":\"Hi\"}").isValid());
        // Text that does not parse gives null rather than an empty payload.
        assertNull(NotificationPayloadParser.fromJson("not json"));
        // An intent with no payload keys gives null.
        assertNull(NotificationPayloadParser.fromIntent(new Intent().putExtra("title", "Hi")));

        // An invalid JSON extra falls back to the flat extras, then to the data URI.
        Intent flat = new Intent().putExtra(NotificationPayload.EXTRA_PAYLOAD_JSON, "{}")
                .putExtra(NotificationPayload.KEY_ID, " 7 ").putExtra(NotificationPayload.KEY_IS_READ, 12.5);
        // The id text " 7 " is trimmed to 7.
        assertEquals(7, NotificationPayloadParser.fromIntent(flat).getId());
        // The double 12.5 is truncated to 12.
        assertEquals(12, NotificationPayloadParser.fromIntent(flat).getIsRead());
        // The URI repeats id. The expected 0 shows that only the first value, 12.5, is read, and
        // that a non-integer there gives 0 rather than falling back to 4.
        Intent uri = new Intent(Intent.ACTION_VIEW, Uri.parse("app://open?id=12.5&id=4&linkUrl=/x"));
        NotificationPayload fromUri = NotificationPayloadParser.fromIntent(uri);
        assertEquals(0, fromUri.getId());
        assertEquals("/x", fromUri.getLinkUrl());
    }

    @Test
    public void payloadKeepsRawKeysUnderTypedFieldsThroughMapAndBundle() {
        // The string id becomes a Long in the map, the unknown "extra" keeps its Integer, the null
        // "gone" is dropped, and the empty title stays as "".
        NotificationPayload payload = NotificationPayloadParser.fromJson(
                "{\"id\":\"12\",\"extra\":1,\"gone\":null,\"title\":\"\",\"content\":\"C\"}");
        Map<String, Object> map = payload.toFlutterMap();
        assertEquals(12L, map.get("id"));
        assertEquals(1, map.get("extra"));
        assertFalse(map.containsKey("gone"));
        assertEquals("", map.get("title"));
        assertEquals("C", map.get("content"));

        Bundle bundle = new Bundle();
        // Writes the JSON extra and also flat extras. Once the JSON key is removed, fromBundle
        // still reads id and content from the flat extras.
        payload.writeToBundle(bundle);
        NotificationPayload back = NotificationPayloadParser.fromJson(bundle.getString(NotificationPayload.EXTRA_PAYLOAD_JSON));
        // The JSON round trip keeps every raw key, not only the typed fields.
        assertEquals(map, back.toFlutterMap());
        bundle.remove(NotificationPayload.EXTRA_PAYLOAD_JSON);
        NotificationPayload flat = NotificationPayloadParser.fromBundle(bundle);
        assertEquals(12, flat.getId());
        assertEquals("C", flat.getContent());
    }
}
