package com.torvolia.app.util.plistparser;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an XML property list with Android's pull parser. The DOCTYPE is skipped, never fetched.
 */
public final class PListParser {

  private PListParser() {
  }

  /**
   * Parses the plist's root value. Any I/O, XML or structure error becomes a PListException.
   */
  public static PListObject<?> parse(InputStream is) throws PListException {
    try {
      XmlPullParser parser = Xml.newPullParser();
      parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
      parser.setInput(is, null);
      parser.nextTag();
      parser.require(XmlPullParser.START_TAG, null, "plist");
      parser.nextTag();
      return readValue(parser);
    } catch (XmlPullParserException | IOException | RuntimeException e) {
      throw new PListException("Malformed plist: " + e.getMessage());
    }
  }

  /**
   * Reads the value whose start tag is the current event, leaving the parser on its end tag.
   */
  private static PListObject<?> readValue(XmlPullParser parser)
      throws XmlPullParserException, IOException, PListException {
    if (parser.getEventType() != XmlPullParser.START_TAG) {
      throw new PListException("Expected a value at line " + parser.getLineNumber());
    }
    String tag = parser.getName();
    switch (tag) {
      case "array":
        PListArray array = new PListArray();
        while (parser.nextTag() == XmlPullParser.START_TAG) {
          array.getValue().add(readValue(parser));
        }
        return array;
      case "dict":
        PListDict dict = new PListDict();
        while (parser.nextTag() == XmlPullParser.START_TAG) {
          parser.require(XmlPullParser.START_TAG, null, "key");
          String key = parser.nextText();
          parser.nextTag();
          dict.getValue().put(key, readValue(parser));
        }
        return dict;
      case "string":
        return new StringObject(parser.nextText());
      case "integer":
        return new IntegerObject(Long.valueOf(parser.nextText().trim()));
      case "real":
        return new RealObject(Double.valueOf(parser.nextText().trim()));
      case "true":
      case "false":
        parser.nextTag();
        return new BooleanObject(tag.equals("true"));
      default:
        throw new PListException("Unsupported element <" + tag + ">");
    }
  }
}
