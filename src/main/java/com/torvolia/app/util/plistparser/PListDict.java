/*
 * A plist dict in a LinkedHashMap, so toString writes the keys in the order they were parsed. A
 * repeated key keeps its last value but stays in its first position.
 */
package com.torvolia.app.util.plistparser;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A plist dictionary. Typed getters throw a PListException for a missing key or a wrong type.
 */
public class PListDict extends PListObject<Map<String, PListObject<?>>> {

  PListDict() {
    super(new LinkedHashMap<String, PListObject<?>>());
  }

  @Override
  Type getType() {
    return Type.Dict;
  }

  public boolean has(String key) {
    return getValue().containsKey(key);
  }

  private PListObject<?> get(String key) throws PListException {
    PListObject<?> obj = getValue().get(key);
    // get returns null for a missing key, which becomes a PListException here; has checks for a
    // key without throwing.
    if (obj == null) {
      throw new PListException("No value for key " + key);
    }
    return obj;
  }

  public String getString(String key) throws PListException {
    return get(key).getString();
  }

  public int getInt(String key) throws PListException {
    // Works only on integer entries: a string "5" throws, since only IntegerObject overrides
    // getInt.
    return get(key).getInt();
  }

  public PListArray getPListArray(String key) throws PListException {
    PListObject<?> obj = get(key);
    if (!(obj instanceof PListArray)) {
      throw obj.wrongType("array");
    }
    return (PListArray) obj;
  }

  @Override
  public void toString(StringBuffer sb, int indent, int level) {
    insertSpaces(sb, indent, level);
    sb.append("<dict>\n");
    for (Map.Entry<String, PListObject<?>> entry : getValue().entrySet()) {
      // The key is written one level deeper than the dict tags, and its value at the same depth as
      // the key.
      insertSpaces(sb, indent, level + 1);
      sb.append("<key>").append(entry.getKey()).append("</key>\n");
      entry.getValue().toString(sb, indent, level + 1);
    }
    insertSpaces(sb, indent, level);
    sb.append("</dict>\n");
  }
}
