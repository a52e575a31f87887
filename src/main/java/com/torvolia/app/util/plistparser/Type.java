package com.torvolia.app.util.plistparser;

/**
 * The kinds of value a property list holds.
 */
public enum Type {
  Array, Dict, String, Integer, Real, Boolean
}
