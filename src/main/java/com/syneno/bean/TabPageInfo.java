package com.syneno.bean;

/**
 * Where one pack's pages lie in the emoji pager: its first page and how many pages it has.
 */
public class TabPageInfo {
    private int startPage;
    private int pageCount;

    public int getStartPage() {
        return startPage;
    }

    public void setStartPage(int startPage) {
        this.startPage = startPage;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }
}
