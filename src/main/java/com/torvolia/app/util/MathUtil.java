/*
 * Splits a non-negative int into decimal digits, least significant first, and prints them back as
 * a fixed-width string.
 */
package com.torvolia.app.util;

public class MathUtil {

    public static final int[] FACTORS = new int[]{100000, 10000, 1000, 100, 10, 1};

    /**
     * The output width equals digits.length, because every slot is printed, highest index first.
     * Example: 305 with a fresh int[4] gives "0305".
     */
    public static String nDigitRepresentation(int number, int[] digits) {
        String result = "";
        MathUtil.fetchDigits(number, digits);
        for (int i = digits.length - 1; i >= 0; i--) {
            result += digits[i];
        }
        return result;
    }

    /**
     * Writes a digit only when the remainder reaches that place's factor, so places that are
     * skipped keep whatever the array held, and a reused array must be zeroed first. Example: 305
     * sets digits[2] = 3 and digits[0] = 5 and leaves digits[1] untouched. Numbers of 100000 and
     * above need six slots.
     */
    public static void fetchDigits(int number, int[] digits) {
        int hitIndex = 0;
        int currentDigit;
        int rest = number;

        for (int digitIndex = 0; digitIndex < FACTORS.length; digitIndex++) {
            hitIndex = FACTORS.length - 1 - digitIndex;
            if (rest >= FACTORS[digitIndex]) {
                currentDigit = rest / FACTORS[digitIndex];
                digits[hitIndex] = currentDigit;
                rest = rest % FACTORS[digitIndex];
            }
        }
    }

}
