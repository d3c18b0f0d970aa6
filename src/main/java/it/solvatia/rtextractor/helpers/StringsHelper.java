/*
 * Static text utilities: JSON conversion through one shared Gson instance, fixed-width padding and
 * wrapping for printed lines, reduction of accented text to plain ASCII, zlib and gzip compression
 * of byte arrays, and small null-aware string tests. The methods are independent except that
 * lineOfChars is built on padRight. Several methods handle null or empty input explicitly, but
 * fromJson, padCenter, removeSpaces, textToLines, toASCII and join expect a non-null argument.
 */
package it.solvatia.rtextractor.helpers;

import android.text.TextUtils;
import android.util.Patterns;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.InflaterInputStream;

public class StringsHelper {
    /**
     * An empty JSON object literal.
     */
    public static final String JSON_EMPTY = "{}";
    /**
     * One instance shared by fromJson and toJson instead of being built per call.
     */
    private static final Gson gson = new Gson();


    /**
     * Counts overlapping occurrences, because after each match the scan moves only one character
     * past the match start. For "aa" in "aaaa", matches are found at 0, 1 and 2, giving 3. An
     * empty substring or empty text returns 0.
     */
    public static int countMatches(String substring, String text) {
        int result = 0;
        int i;

        if (substring.length() > 0 && text.length() > 0) {
            if (text.contains(substring)) {
                i = 0;

                while (i < text.length()) {
                    // The index is relative to i, so it is added to i rather than used directly.
                    int occ = text.substring(i).indexOf(substring);
                    if (occ >= 0) {
                        result++;
                        i += occ + 1;
                    } else {
                        i++;
                    }
                }
            }
        }

        return result;
    }

    public static <T> T fromJson(String jsonData, Class<T> instanceType) {
        // An empty string gives null instead of reaching Gson, so callers must check for null.
        if (!jsonData.isEmpty()) {
            return gson.fromJson(jsonData, instanceType);
        } else {
            return null;
        }
    }

    public static String toJson(Object instance) {
        return gson.toJson(instance);
    }

    /**
     * Right-aligns text in a field of minSize characters, filling on the left with padChar.
     * Example: "42", 5, '0' formats to "   42", and the three added spaces become "000", giving
     * "00042". Null text returns minSize spaces, not padChar.
     */
    public static String padLeft(String text, int minSize, Character padChar) {
        String result = "";

        if (text == null) {
            return StringsHelper.lineOfChars(' ', minSize);
        }

        result = String.format("%" + String.valueOf(minSize) + "s", text);
        // only the added padding takes padChar, the text keeps its own spaces
        result = result.substring(0, result.length() - text.length()).replace(' ', padChar) + text;

        // keeps the rightmost characters when the text is too long
        if (result.length() > minSize) {
            result = result.substring(result.length() - minSize, result.length());
        }

        return result;
    }

    /**
     * Mirror of padLeft: text is left-aligned and the fill goes on the right. Spaces inside the
     * text stay unchanged, and text longer than minSize keeps its leftmost characters, so "123456"
     * with size 4 gives "1234".
     */
    public static String padRight(String text, int minSize, Character padChar) {
        String result = "";

        if (text == null) {
            return StringsHelper.lineOfChars(' ', minSize);
        }

        result = String.format("%-" + String.valueOf(minSize) + "s", text);
        // Only the part after the original text is filled with padChar.
        result = text + result.substring(text.length()).replace(' ', padChar);

        if (result.length() > minSize) {
            result = result.substring(0, minSize);
        }

        return result;
    }

    /**
     * Pad characters alternate sides, starting on the left, so any odd extra character ends up on
     * the left. For example "ab" to length 5 with '*' gives "*ab", "*ab*", then "**ab*". Text
     * longer than newLength is cut from the end.
     */
    public static String padCenter(String text, int newLength, Character padChar) {
        String result = text;
        boolean bPadLeft = false;

        if (result.length() > newLength) {
            result = result.substring(0, newLength);
        } else if (result.length() < newLength) {
            while (result.length() < newLength) {
                if (bPadLeft) {
                    result = result.concat(String.valueOf(padChar));
                } else {
                    result = String.valueOf(padChar).concat(result);
                }

                bPadLeft = !bPadLeft;
            }
        }

        return result;
    }

    public static String removeSpaces(String text) {
        // \s removes every whitespace character, including tabs and line breaks, not only spaces.
        return text.replaceAll("\\s", "");
    }

    /**
     * Relies on padRight formatting an empty string to n spaces, which are then all replaced by c.
     */
    public static String lineOfChars(char c, int n) {
        return padRight("", n, c);
    }

    /**
     * TextUtils.isEmpty returns false for both null and empty input before the Android email
     * pattern is applied.
     */
    public static boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Produces zlib-format deflate data, the counterpart of zipDecompress.
     */
    public static byte[] zipCompress(byte[] inputBytes) throws IOException {
        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
        OutputStream outputStream = new DeflaterOutputStream(byteOutputStream);
        outputStream.write(inputBytes);
        // Closing finishes the deflater and writes the remaining compressed bytes. Reading the
        // buffer before closing would return incomplete data.
        outputStream.close();

        return byteOutputStream.toByteArray();
    }

    public static byte[] zipDecompress(byte[] compressed) throws IOException {
        InputStream inputStream = new InflaterInputStream(new ByteArrayInputStream(compressed));
        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        // Reads until the stream reports no more data; all chunks are appended in order.
        while ((len = inputStream.read(buffer)) > 0) {
            byteOutputStream.write(buffer, 0, len);
        }
        inputStream.close();

        return byteOutputStream.toByteArray();
    }

    public static byte[] gzipCompress(byte[] content) throws IOException {
        // The input length is only the buffer's starting capacity; the buffer grows as needed.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(content.length);
        GZIPOutputStream gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream);

        gzipOutputStream.write(content);
        // Closing writes the gzip trailer, which must happen before the bytes are read.
        gzipOutputStream.close();
        byteArrayOutputStream.close();

        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Expects gzip-format input as produced by gzipCompress. Data without a gzip header makes
     * GZIPInputStream throw an IOException.
     */
    public static byte[] gzipDecompress(byte[] contentBytes) throws IOException {
        ByteArrayInputStream in = new ByteArrayInputStream(contentBytes);
        GZIPInputStream gunzip = new GZIPInputStream(in);
        byte[] buffer = new byte[1024];
        int length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while ((length = gunzip.read(buffer)) > 0)
            out.write(buffer, 0, length);

        gunzip.close();
        out.close();
        return out.toByteArray();
    }

    /**
     * Cuts the text into fixed-size chunks, with the remainder as the last line. For example
     * "abcdefg" with length 3 gives "abc", "def", "g". Empty text gives an empty list.
     */
    public static List<String> textToLines(String text, int lineLength) {
        List<String> lines = new ArrayList<>();
        if (text.length() > 0) {
            int iS = 0, iE = lineLength;
            while (iE < text.length()) {
                lines.add(text.substring(iS, iE));
                iS = iE;
                iE += lineLength;
            }

            lines.add(text.substring(iS));
        }
        return lines;
    }

    public static String normalizeToASCII(String text) {
        String result = "";
        if (text != null) {
            // NFD splits accented letters into a base letter plus combining marks. The marks are
            // dropped, and anything still non-ASCII becomes a space, so "è" becomes "e" while "ß",
            // which has no decomposition, becomes a space.
            result = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").replaceAll("[^\\p{ASCII}]", " ");
        }

        return result;
    }

    /**
     * Insert break into long string.
     *
     * @param input    long string that you want to insert line breaks
     * @param maxChars maximum number of characters per line
     * @return the string with line breaks in place of some spaces
     */
    public static String wrapString(String input, int maxChars) {
        StringBuilder result = new StringBuilder(input);

        int counter = 0;
        // Each pass looks at most maxChars past the last break. Example: "aaa bbb ccc" with 5
        // breaks at index 3 and then at index 7, giving three lines of three characters. Text with
        // no space in range stops the wrapping and stays as it is.
        while (counter + maxChars < result.length()) {
            // Find the closest whitespace to the left.
            int whitespace = result.lastIndexOf(" ", counter + maxChars);
            if (whitespace == -1) {
                break;
            } else {
                // Blank out the whitespace and insert a line break there.
                result.replace(whitespace, whitespace + 1, "\n");
                counter = whitespace;
            }
        }

        return result.toString();
    }

    /**
     * Maps each input character to exactly one output character, so the result has the same length
     * as the input. Allowed ASCII is kept, known accented letters lose their accent, and
     * everything else becomes a space.
     */
    public static String toASCII(String inputText) {
        StringBuilder resultString = new StringBuilder();
        char cCurrentChar;

        for (int idx = 0; idx < inputText.length(); ++idx) {
            cCurrentChar = inputText.charAt(idx);

            // The allowed ranges leave out control characters, '"', '(', ')', '[' and ']'. Those
            // are handled by the switch below.
            if (cCurrentChar == ' ' || cCurrentChar == '!'
                    || (cCurrentChar >= '#' && cCurrentChar <= '\'')
                    || (cCurrentChar >= '*' && cCurrentChar <= 'Z')
                    || cCurrentChar == '\\'
                    || (cCurrentChar >= '^' && cCurrentChar <= '\u007f')) {
                // allowed characters are copied unchanged
                resultString.append(cCurrentChar);
            } else {
                switch (cCurrentChar) {
                    case '(':
                        // Parentheses become square brackets, while a literal '[' or ']' in the
                        // input falls to the default branch and becomes a space.
                        resultString.append('[');
                        break;
                    case ')':
                        resultString.append(']');
                        break;
                    case '\u0160': /* Š */
                        resultString.append('S');
                        break;
                    case '\u0161': /* š */
                        resultString.append('s');
                        break;
                    case '"':
                    case '\u00b4': /* ´ */
                        resultString.append('\'');
                        break;
                    case '\u00a3': /* £ */
                        resultString.append('L');
                        break;
                    case '\u00a9': /* © */
                    case '\u00c7': /* Ç */
                        resultString.append('C');
                        break;
                    case '\u00c6': /* Æ */
                    case '\u00c8':
                    case '\u00c9':
                    case '\u00ca':
                    case '\u00cb':
                        /* È,É,Ê,Ë */
                        resultString.append('E');
                        break;
                    case '\u00cc':
                    case '\u00cd':
                    case '\u00ce':
                    case '\u00cf':
                        /* Ì,Í,Î,Ï */
                        resultString.append('I');
                        break;
                    case '\u00fd': /* ý */
                    case '\u00ff': /* ÿ */
                        resultString.append('y');
                        break;
                    case '\u017d': /* Ž */
                        resultString.append('Z');
                        break;
                    case '\u017e': /* ž */
                        resultString.append('z');
                        break;
                    case '\u00c0':
                    case '\u00c1':
                    case '\u00c2':
                    case '\u00c3':
                    case '\u00c4':
                        /* À,Á,Â,Ã,Ä */
                        resultString.append('A');
                        break;
                    case '\u00d1': /* Ñ */
                        resultString.append('N');
                        break;
                    case '\u00d2':
                    case '\u00d3':
                    case '\u00d4':
                    case '\u00d5':
                    case '\u00d6':
                        /* Ò,Ó,Ô,Õ,Ö */
                        resultString.append('O');
                        break;
                    case '\u00d9':
                    case '\u00da':
                    case '\u00db':
                    case '\u00dc':
                        /* Ù,Ú,Û,Ü */
                        resultString.append('U');
                        break;
                    case '\u00dd': /* Ý */
                        resultString.append('Y');
                        break;
                    case '\u00df': /* ß */
                        resultString.append('B');
                        break;
                    case '\u00e0':
                    case '\u00e1':
                    case '\u00e2':
                    case '\u00e3':
                    case '\u00e4':
                        /* à,á,â,ã,ä */
                        resultString.append('a');
                        break;
                    case '\u00e6': /* æ */
                    case '\u00e8':
                    case '\u00e9':
                    case '\u00ea':
                    case '\u00eb':
                        /* è,é,ê,ë */
                        resultString.append('e');
                        break;
                    case '\u00e7': /* ç */
                        resultString.append('c');
                        break;
                    case '\u00ec':
                    case '\u00ed':
                    case '\u00ee':
                    case '\u00ef':
                        /* ì,í,î,ï */
                        resultString.append('i');
                        break;
                    case '\u00f1': /* ñ */
                        resultString.append('n');
                        break;
                    case '\u00f2':
                    case '\u00f3':
                    case '\u00f4':
                    case '\u00f5':
                    case '\u00f6':
                        /* ò,ó,ô,õ,ö */
                        resultString.append('o');
                        break;
                    case '\u00f9':
                    case '\u00fa':
                    case '\u00fb':
                    case '\u00fc':
                        /* ù,ú,û,ü */
                        resultString.append('u');
                        break;
                    default:
                        // Characters outside the table, including each half of a surrogate pair,
                        // become a single space.
                        resultString.append(' ');
                        break;
                }
            }
        }

        return resultString.toString();
    }

    /**
     * The glue goes only between elements, so an empty list gives "" and a single element comes
     * back unchanged.
     */
    public static String join(List<String> parts, String glue) {
        StringBuilder sb = new StringBuilder();
        for (int x = 0; x < parts.size(); x++) {
            sb.append(parts.get(x));

            if (x < parts.size() - 1)
                sb.append(glue);
        }

        return sb.toString();
    }

    /**
     * Compare two strings, checking the nullability of passed parameters
     *
     * @param firstText  First string parameter to compare
     * @param secondText Second string parameter to compare
     * @return True if strings are the same else false
     */
    public static boolean compare(String firstText, String secondText) {
        // Null-safe equality: two nulls count as equal, and a single null never equals a value.
        return ((firstText != null) && firstText.equals(secondText)) || (firstText == null && secondText == null);
    }

    /**
     * Execute substring on input string based on separator token
     *
     * @param fullString data to parse
     * @param separator  token to find between data required
     * @return parsed data
     */
    public static String substringBetween(String fullString, char separator, boolean toSkip) {
        String result = "";
        try {
            StringBuilder resultBuilder = new StringBuilder();
            boolean bCopy = !toSkip;

            if (fullString != null && fullString.length() > 0) {
                for (int i = 0; i < fullString.length(); i++) {
                    if (fullString.charAt(i) == separator)
                        bCopy = !bCopy;
                    else if (bCopy) {
                        resultBuilder.append(fullString.charAt(i));
                    }
                }

                result = resultBuilder.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }

    /**
     * Remove trailing end chars if found
     *
     * @param fullString         data to parse
     * @param trailingCharsSeq   string to remove
     * @param ignoreExternalTrim trim data before check end string
     * @return cleanup input string
     */
    public static String cleanUpEndString(String fullString, String trailingCharsSeq, boolean ignoreExternalTrim) {
        String result = fullString;

        if (result != null && result.length() > 0) {
            if (ignoreExternalTrim)
                result = result.trim();

            if (result.endsWith(trailingCharsSeq)) {
                return result.substring(0, result.length() - trailingCharsSeq.length());
            }

            if (ignoreExternalTrim)
                result = result.trim();
        }

        return result;
    }
}
