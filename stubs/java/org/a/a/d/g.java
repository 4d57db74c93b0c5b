// Stand-in for Joda-Time's format helpers under the name the code uses.
package org.a.a.d;

public class g {
    /** Says where the text stopped parsing. */
    public static String a(String text, int errorPosition) {
        int start = Math.max(0, errorPosition - 32);
        // Keeps the text from 32 characters before the error, led by "..."; Joda-Time instead
        // keeps it up to 32 past the error and appends "...".
        String sample = start == 0 ? text : "..." + text.substring(start);
        if (errorPosition <= 0) return "Invalid format: \"" + sample + '"';
        if (errorPosition >= text.length()) return "Invalid format: \"" + sample + "\" is too short";
        return "Invalid format: \"" + sample + "\" is malformed at \"" + text.substring(errorPosition) + '"';
    }
}
