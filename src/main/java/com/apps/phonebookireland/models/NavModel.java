/*
 * Holds an image value and a title value for one navigation entry, set and read through plain
 * accessors.
 */
package com.apps.phonebookireland.models;

public class NavModel {

    int img;
    int title;



    public void setImg(int img) {
        this.img = img;
    }

    public void setTitle(int title) {
        this.title = title;
    }

    public int getImg() {
        return img;
    }

    public int getTitle() {
        return title;
    }
}
