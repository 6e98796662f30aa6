/*
 * Holds one search result: the profile image file name, the username, the follow flag and the two
 * ids that the adapter compares. Only is_following can change after construction; the adapter sets
 * it to "1" or "0" when the follow button is tapped.
 */
package com.velvelin.android.fragment.search;

public class Search_item {
    private String user_img;
    private String username;
    private String is_following;
    private String user_search_id;
    private int user_id;

    public Search_item(String user_img, String username, String is_following, String user_search_id, int user_id) {
        this.user_img = user_img;
        this.username = username;
        this.is_following = is_following;
        this.user_search_id = user_search_id;
        this.user_id = user_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getUser_search_id() {
        return user_search_id;
    }

    public String getUser_img() {
        return user_img;
    }

    public String getIs_following() {
        return is_following;
    }

    public String getUsername() {
        return username;
    }

    public void setIs_following(String is_following) {
        this.is_following = is_following;
    }
}
