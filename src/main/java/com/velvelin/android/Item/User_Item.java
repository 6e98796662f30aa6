/*
 * Holds one user row with an id, name, photo path and follow flag, all as strings. The
 * four-argument constructor leaves post_id and like_id null, and the six-argument one also records
 * the post and like they came from. Only the follow flag can be changed after construction.
 */
package com.velvelin.android.Item;

public class User_Item {

    /**
     * The follow adapter treats is_following as following only when it equals "1", and it parses
     * id as an integer.
     */
    String id, username, photo_path, is_following, post_id, like_id;

    public User_Item(String id, String username, String photo_path, String is_following) {
        this.id = id;
        this.username = username;
        this.photo_path = photo_path;
        this.is_following = is_following;
    }

    public User_Item(String post_id, String like_id, String id, String username, String photo_path, String is_following) {
        this.post_id = post_id;
        this.like_id = like_id;
        this.id = id;
        this.username = username;
        this.photo_path = photo_path;
        this.is_following = is_following;
    }

    public String getPost_id() {
        return post_id;
    }

    public String getLike_id() {
        return like_id;
    }

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getPhoto_path() {
        return photo_path;
    }

    public String getIs_following() {
        return is_following;
    }

    /**
     * Lets a follow or unfollow action update the row in place before the adapter redraws it.
     */
    public void setIs_following(String is_following) {
        this.is_following = is_following;
    }
}
