package com.torvolia.app.util.plistparser;

/**
 * One value of a property list. Each typed getter throws a PListException unless the value is of
 * that type.
 */
public abstract class PListObject<T> {
  private final T value;

  PListObject(T value) {
    this.value = value;
  }

  public T getValue() {
    return value;
  }

  abstract Type getType();

  public String getString() throws PListException {
    throw wrongType("string");
  }

  public int getInt() throws PListException {
    throw wrongType("integer");
  }

  public double getReal() throws PListException {
    throw wrongType("real");
  }

  PListException wrongType(String expected) {
    return new PListException("Expected " + expected + " but found " + getType());
  }

  public abstract void toString(StringBuffer sb, int indent, int level);

  static void insertSpaces(StringBuffer sb, int indent, int level) {
    for (int i = 0; i < indent * level; ++i) {
      sb.append(' ');
    }
  }
}
