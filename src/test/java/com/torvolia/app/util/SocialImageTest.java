/*
 * Writes a SocialImage that holds a content Uri and an origin label through Java object
 * serialization and reads it back, checking that both fields come back equal. The test runs under
 * Robolectric because Uri is an Android class.
 */
package com.torvolia.app.util;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SocialImageTest {

    @Test
    public void survivesSerialization() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream in the try block flushes its buffered bytes before toByteArray reads
        // them back.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(new SocialImage(Uri.parse("content://media/external/images/7"), "gallery"));
        }
        SocialImage back = (SocialImage) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(Uri.parse("content://media/external/images/7"), back.getUri());
        assertEquals("gallery", back.getOrigin());
    }
}
