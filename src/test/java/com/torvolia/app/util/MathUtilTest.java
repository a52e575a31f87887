/*
 * Checks that nDigitRepresentation zero-pads a number to the length of the given array, so 305
 * with four slots gives "0305" and a six-digit number with six slots is left unchanged.
 */
package com.torvolia.app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MathUtilTest {

    @Test
    public void digitsArePaddedToTheArraysLength() {
        assertEquals("0305", MathUtil.nDigitRepresentation(305, new int[4]));
        assertEquals("123456", MathUtil.nDigitRepresentation(123456, new int[6]));
    }
}
