/*
 * Wraps a Double as a plist real value, reporting Type.Real and returning the number from getReal.
 */
package com.torvolia.app.util.plistparser;

class RealObject extends PListObject<Double> {

  RealObject(Double value) {
    super(value);
  }

  @Override
  Type getType() {
    return Type.Real;
  }

  @Override
  public double getReal() throws PListException {
    return getValue().doubleValue();
  }

  @Override
  public void toString(StringBuffer sb, int indent, int level) {
    insertSpaces(sb, indent, level);
    // Writes one indented line, e.g. <real>1.5</real>, using Double's text form.
    sb.append("<real>").append(getValue()).append("</real>").append('\n');
  }
}
