/*
 * Plain holder for one business listing, filled from the server or the local database; every
 * field, even the rating, is a String with a getter and setter, so any number parsing falls to the
 * code that reads it.
 */
package com.apps.phonebookireland.models;

/**
 * One business listing. cid holds the listing's record id and id the category it belongs to, as
 * DBOpenHelper reads them back.
 */
public class CategoryDetailModel {

    String cid;
    String id;
    String cname;
    String cimage;
    String phone_No;
    String address;
    /**
     * Text rather than a number; the tests expect a listing whose rating is empty to show no
     * stars.
     */
    String rating_Value;
    String website;
    /**
     * Either time may be empty; the detail rows hide whichever one is missing, and the whole time
     * line when both are, as CategoryDetailActivityTest checks.
     */
    String openingtime;
    String closingtime;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getPhone_No() {
        return phone_No;
    }

    public void setPhone_No(String phone_No) {
        this.phone_No = phone_No;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getRating_Value() {
        return rating_Value;
    }

    public void setRating_Value(String rating_Value) {
        this.rating_Value = rating_Value;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getOpeningtime() {
        return openingtime;
    }

    public void setOpeningtime(String openingtime) {
        this.openingtime = openingtime;
    }

    public String getClosingtime() {
        return closingtime;
    }

    public void setClosingtime(String closingtime) {
        this.closingtime = closingtime;
    }
}
