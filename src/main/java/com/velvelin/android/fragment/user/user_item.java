/*
 * Holds one post record as strings: its author, image and description, plus profile counts, follow
 * state and like state. After construction only the like flag, the like total and the follow flag
 * can change; user_Adaper writes the two like fields when a post is liked or unliked.
 */
package com.velvelin.android.fragment.user;

public class user_item {
    private String user_id;
    private String username;
    private String user_img;

    // post data
    private String post_id;
    private String post_img;
    private String description;



    private String post_count;
    private String following;
    private String followers;
    private String post_like;
    private String total_post_like;
    private String is_following;

    /**
     * Returns the separate userId, the constructor's last argument, which is a different field
     * from the user_id that getUser_id returns.
     */
    public String getUserId() {
        return userId;
    }

    // extra
    private String userId;



    public String getUser_id() {
        return user_id;
    }

    public String getIs_following() {
        return is_following;
    }

    //     Constructor


    public user_item(String user_id, String username, String user_img, String post_id, String post_img,
                     String description, String post_count, String following, String followers, String post_like,
                     String total_post_like, String is_following, String userId) {
        this.user_id = user_id;
        this.username = username;
        this.user_img = user_img;
        this.post_id = post_id;
        this.post_img = post_img;
        this.description = description;
        this.post_count = post_count;
        this.following = following;
        this.followers = followers;
        this.post_like = post_like;
        this.total_post_like = total_post_like;
        this.is_following = is_following;
        this.userId = userId;


    }


    // Getter


    public String getUsername() {
        return username;
    }

    public String getUser_img() {
        return user_img;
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

    public String getPost_count() {
        return post_count;
    }

    public String getFollowing() {
        return following;
    }

    public String getFollowers() {
        return followers;
    }

    /**
     * Like state as text; user_Adaper treats "0" as not liked and writes only "1" or "0".
     */
    public String getPost_like() {
        return post_like;
    }

    /**
     * Kept as text, but user_Adaper parses it as an integer whenever it changes.
     */
    public String getTotal_post_like() {
        return total_post_like;
    }

    // Setter


    public void setPost_like(String post_like) {
        this.post_like = post_like;
    }

    public void setTotal_post_like(String total_post_like) {
        this.total_post_like = total_post_like;
    }

    public void setIs_following(String is_following) {
        this.is_following = is_following;
    }
}
