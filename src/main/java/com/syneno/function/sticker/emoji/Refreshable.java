/*
 * Declares a single no-argument refresh callback for implementers.
 */
package com.syneno.function.sticker.emoji;

public interface Refreshable {
    void refresh();
}
