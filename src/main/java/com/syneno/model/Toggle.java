/*
 * Mutable pair of an enabled flag and a name. The constructor's value argument becomes name.
 */
package com.syneno.model;

public class Toggle {

    public Toggle(boolean enabled, String value) {
        this.enabled = enabled;
        this.name = value;
    }

    public boolean enabled;
    public String name;
}
