/*
 * Holds one feed post together with the poster's name, photo path and city. Only the liked flag
 * and the like count can change after construction, so a like toggle can update the item in place.
 * All values are strings except user_id.
 */
package com.velvelin.android.Item;

public class Post_item {

    /**
     * Post_like holds the liked flag and like_count the count, both as strings. Their setters are
     * the only way the item changes.
     */
    private String post_user_id,Username,user_photo_path,post_id,post_img,description,Post_like,like_count,user_city;
    private int user_id;
    private String time_ago;

    /**
     * The constructor takes like_count before post_like, which is the reverse of the field order,
     * so arguments must be passed in the order of the parameters.
     */
    public Post_item(String post_user_id, String username, String user_photo_path, String post_id, String post_img, String description, String like_count, String post_like, int user_id, String time_ago, String user_city) {
        this.post_user_id = post_user_id;
        Username = username;
        this.user_photo_path = user_photo_path;
        this.post_id = post_id;
        this.post_img = post_img;
        this.description = description;
        this.Post_like = post_like;
        this.like_count = like_count;
        // Stored as an int, unlike post_user_id, which is kept as a string.
        this.user_id = user_id;
        this.time_ago = time_ago;
        this.user_city = user_city;
    }

    public String getPost_user_id() {
        return post_user_id;
    }

    public String getUsername() {
        return Username;
    }

    public String getUser_photo_path() {
        return user_photo_path;
    }

    public String getPost_id() {
        return post_id;
    }

    public String getPost_img() {
        return post_img;
    }

    public String getDescription() {
        return description;
    }

    public String getPost_like() {
        return Post_like;
    }

    public String getLike_count() {
        return like_count;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getTime_ago() {
        return time_ago;
    }

    public String getUser_city() {
        return user_city;
    }

    public void setPost_like(String post_like) {
        Post_like = post_like;
    }

    public void setLike_count(String like_count) {
        this.like_count = like_count;
    }
}
