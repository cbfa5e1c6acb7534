package com.syneno.bean;

/**
 * A date header of the gallery lists. key names the section in the count maps (the title when no
 * key is given); checked is set when every item of the section is selected.
 */
public class SectionItem {
    private final String key;
    private final String title;
    private boolean checked;

    public SectionItem(String title) {
        this(title, title);
    }

    public SectionItem(String title, String key) {
        this.title = title;
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
