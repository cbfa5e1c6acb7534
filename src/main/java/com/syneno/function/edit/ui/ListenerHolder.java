/*
 * Namespace for an empty Listener interface that declares no methods.
 */
package com.syneno.function.edit.ui;

public class ListenerHolder {

    public interface Listener {
    }
}
