/*
 * A plist array kept in an ArrayList in document order; the parser fills it through getValue, and
 * toString writes each child one level deeper.
 */
package com.torvolia.app.util.plistparser;

import java.util.ArrayList;
import java.util.List;

/**
 * A plist array. Typed getters throw a PListException for an index out of range or a wrong type.
 */
public class PListArray extends PListObject<List<PListObject<?>>> {

  PListArray() {
    super(new ArrayList<PListObject<?>>());
  }

  @Override
  Type getType() {
    return Type.Array;
  }

  public int size() {
    return getValue().size();
  }

  private PListObject<?> get(int index) throws PListException {
    // The bounds check turns a bad index into a PListException rather than an
    // IndexOutOfBoundsException; index 3 of a three-element array throws.
    if (index < 0 || index >= size()) {
      throw new PListException("No element at index " + index);
    }
    return getValue().get(index);
  }

  public PListDict getPListDict(int index) throws PListException {
    PListObject<?> obj = get(index);
    if (!(obj instanceof PListDict)) {
      // The message names the element's real type, as in "Expected dict but found String".
      throw obj.wrongType("dict");
    }
    return (PListDict) obj;
  }

  public String getString(int index) throws PListException {
    return get(index).getString();
  }

  @Override
  public void toString(StringBuffer sb, int indent, int level) {
    insertSpaces(sb, indent, level);
    sb.append("<array>\n");
    for (PListObject<?> obj : getValue()) {
      obj.toString(sb, indent, level + 1);
    }
    insertSpaces(sb, indent, level);
    sb.append("</array>\n");
  }
}
