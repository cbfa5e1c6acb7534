package com.syneno.function.common;

/**
 * Values shared by the paged screens.
 */
public class PagerConfig {
    /**
     * Offset a page listener starts from when the pager opens on a page other than the first: the
     * underline's place is not known yet, so, like a snap just done, the first scroll only records
     * the offset.
     */
    public static final int DEFAULT_OFFSET = -1;
}
