/*
 * A plist string, the only value type whose getString succeeds; toString writes the text between
 * string tags on an indented line.
 */
package com.torvolia.app.util.plistparser;

class StringObject extends PListObject<String> {

  StringObject(String value) {
    super(value);
  }

  @Override
  Type getType() {
    return Type.String;
  }

  @Override
  public String getString() throws PListException {
    return getValue();
  }

  @Override
  public void toString(StringBuffer sb, int indent, int level) {
    insertSpaces(sb, indent, level);
    sb.append("<string>").append(getValue()).append("</string>").append('\n');
  }
}
