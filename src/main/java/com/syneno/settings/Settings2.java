/*
 * Holds a singleton instance, constants, mutable static settings and a helper that rounds to a
 * multiple of four.
 */
package com.syneno.settings;

public final class Settings2 {

    private Settings2() { }

    public static final Settings2 INSTANCE = new Settings2();

    public static final int MAX_BITRATE = 52000000;

    public static final int UNSET = -1;

    public static int maxWidth = 720;

    public static boolean enabled = true;

    /**
     * Remainders 0 to 2 round down, remainder 3 rounds up.
     */
    public static final int roundToMultipleOfFour(int value) {
        // Example: 6 has remainder 2 and becomes 4, while 7 has remainder 3 and becomes 8. For -1
        // the remainder is -1, giving 0.
        int diff = value % 4;
        return (diff < 3 ? value - diff : value + (4 - diff));
    }
}
