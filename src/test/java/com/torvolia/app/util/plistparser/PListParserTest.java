/*
 * Parses a small XML property list read from bytes and reads it back through the typed accessors
 * on PListArray and PListDict. The list holds a string, a true element, an integer padded with
 * spaces, and a nested array inside a dict inside the root array. Input whose tags do not match
 * must fail with PListException.
 */
package com.torvolia.app.util.plistparser;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PListParserTest {

    @Test
    public void parsesASmallPlist() throws Exception {
        // The root element here is an array, so the parse result is cast to PListArray.
        PListArray root = (PListArray) PListParser.parse(xml("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n"
                + "<plist version=\"1.0\"><array><dict>\n"
                + "  <key>episode_id</key><string>e1</string>\n"
                + "  <key>on</key><true/>\n"
                + "  <key>global_index</key><integer> 7 </integer>\n"
                + "  <key>bundle_ids</key><array><string>b1</string></array>\n"
                + "</dict></array></plist>"));
        PListDict episode = root.getPListDict(0);
        assertEquals("e1", episode.getString("episode_id"));
        // The true element is read through the dict's raw value map and must come back as
        // Boolean.TRUE.
        assertEquals(Boolean.TRUE, episode.getValue().get("on").getValue());
        assertEquals(7, episode.getInt("global_index"));
        assertEquals("b1", episode.getPListArray("bundle_ids").getString(0));
    }

    @Test(expected = PListException.class)
    public void malformedInputIsAPListException() throws Exception {
        // The string element is closed by an array end tag, so the tags do not match.
        PListParser.parse(xml("<plist><array><string>unclosed</array></plist>"));
    }

    private static InputStream xml(String text) {
        // Encoded as UTF-8 to match the encoding the XML declaration names.
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }
}
