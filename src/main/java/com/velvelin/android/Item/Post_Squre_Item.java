/*
 * Wraps one image string, set in the constructor and returned unchanged by its getter.
 */
package com.velvelin.android.Item;

public class Post_Squre_Item {

    String img;

    public Post_Squre_Item(String img) {
        this.img = img;
    }

    public String getImg() {
        return img;
    }

}
