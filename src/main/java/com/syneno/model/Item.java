/*
 * Mutable data holder with public title, description, position and size fields.
 */
package com.syneno.model;

public class Item {

    public Item() {
    }

    public String title;

    public String description;

    public int position;

    public int size;
}
