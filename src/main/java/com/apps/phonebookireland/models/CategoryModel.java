/*
 * Plain string holder for one category row, filled from the server's category list or the local
 * cache.
 */
package com.apps.phonebookireland.models;

/**
 * One category of the directory: id, name, image URL and its number of listings.
 */
public class CategoryModel {

    String cid;
    String cname;
    String cimage;
    /**
     * A count kept as text; the list shows it with a suffix, so "7" appears as "7 Numbers".
     */
    String tot_records;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public String getCimage() {
        return cimage;
    }

    public void setCimage(String cimage) {
        this.cimage = cimage;
    }

    public String getTot_records() {
        return tot_records;
    }

    public void setTot_records(String tot_records) {
        this.tot_records = tot_records;
    }
}
