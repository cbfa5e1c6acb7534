// Stand-in for the private SDK class com.codec.text.util.TextConverter (also imported as
// com.adsdk.core.util.TextConverter): the code hides strings with it. This stand-in decodes
// nothing: it hands the text back as it came.
package com.codec.text.util;

public class TextConverter {
    public static String decode(String text) {
        return text;
    }
}
