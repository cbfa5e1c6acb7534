package com.syneno.db.bean;

/**
 * One entry of the filter strip. type 1 is a lookup-table filter, 4 the original picture and 7
 * the cartoon filter; unLock 1 means usable without a purchase.
 */
public class FilterBean {
    private String name;
    private int type;
    private String packageName;
    private boolean checked;
    private int unLock;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getUnLock() {
        return unLock;
    }

    public void setUnLock(int unLock) {
        this.unLock = unLock;
    }
}
