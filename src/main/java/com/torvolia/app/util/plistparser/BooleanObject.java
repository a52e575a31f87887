/*
 * A plist boolean, written back as an empty <true/> or <false/> element on its own indented line.
 */
package com.torvolia.app.util.plistparser;

class BooleanObject extends PListObject<Boolean> {

  BooleanObject(Boolean value) {
    super(value);
  }

  @Override
  Type getType() {
    return Type.Boolean;
  }

  @Override
  public void toString(StringBuffer sb, int indent, int level) {
    insertSpaces(sb, indent, level);
    sb.append(getValue() ? "<true/>" : "<false/>").append('\n');
  }
}
