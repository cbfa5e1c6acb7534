/*
 * Holds ad label constants: a placement id decoded by TextConverter when the class loads, and show
 * and click labels built by using that id as a String.format pattern with an empty argument.
 */
package com.syneno.ads;

import com.codec.text.util.TextConverter;

/**
 * 广告常量定义
 */
public class AdConstants {

    public static final String PLACEMENT_ID = TextConverter.decode("");

    public static final String SHOW_LABEL = String.format(PLACEMENT_ID, "");

    public static final String CLICK_LABEL = String.format(PLACEMENT_ID, "");
}
