/*
 * Tries a fixed list of patterns in order against the trimmed text and returns the first strict
 * parse that uses up every character.
 */
package com.mivorio.dev86290.app252127;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the dates that feeds and audio metadata carry: RFC 822, ISO 8601 or a plain year.
 */
final class DateParser {

    private static final String[] FORMATS = {"EEE, dd MMM yyyy HH:mm:ss Z", "dd MMM yyyy HH:mm:ss Z",
            "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd", "yyyyMMdd", "yyyy"};

    private DateParser() {
    }

    /** Null when no format reads the whole text. */
    static Date parse(String text) {
        if (text == null) {
            return null;
        }
        // A trailing Z becomes +0000 so the numeric-offset pattern accepts UTC times;
        // 2012-05-04T10:00:00Z then parses with the third format.
        String value = text.trim().replaceAll("Z$", "+0000");
        for (String format : FORMATS) {
            // A new parser is made for each attempt, so no formatter state is shared between
            // calls.
            SimpleDateFormat parser = new SimpleDateFormat(format, Locale.US);
            parser.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = parser.parse(value, position);
            // Without the full-length check, a shorter pattern such as yyyy could accept just the
            // start of the text and drop the rest.
            if (date != null && position.getIndex() == value.length()) {
                return date;
            }
        }
        return null;
    }
}
