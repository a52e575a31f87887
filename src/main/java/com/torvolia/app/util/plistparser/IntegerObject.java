/*
 * A plist integer held as a Long; getInt narrows it with intValue, so 4294967297 gives 1.
 */
package com.torvolia.app.util.plistparser;

class IntegerObject extends PListObject<Long> {

  IntegerObject(Long value) {
    super(value);
  }

  @Override
  Type getType() {
    return Type.Integer;
  }

  @Override
  public int getInt() throws PListException {
    return getValue().intValue();
  }

  @Override
  public void toString(StringBuffer sb, int indent, int level) {
    insertSpaces(sb, indent, level);
    sb.append("<integer>").append(getValue()).append("</integer>").append('\n');
  }
}
