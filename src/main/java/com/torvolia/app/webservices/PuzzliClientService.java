/*
 * Declares an empty public class with no fields or methods.
 */
package com.torvolia.app.webservices;

public class PuzzliClientService {
}
