/*
 * Holds one post's data: post and user ids, profile and post image strings, username, description,
 * a numeric like count and a like value kept as a string. Only the like value and the like count
 * have setters. All fields are public, though, so any of them can also be changed directly.
 */
package com.velvelin.android;

public class listitem {
    public String post_id;
    public String profile_img;
    public String  username;
    public String post_img;
    public String description;
    public int post_like;
    public String user_id;
    public String like;

    /**
     * The parameter order starts with user_id and differs from the field order, so callers must
     * pass arguments in this exact sequence.
     */
    public listitem(String user_id, String post_id, String profile_img, String username, String post_img, String description, int post_like, String like) {
        this.post_id = post_id;
        this.profile_img = profile_img;
        this.username = username;
        this.post_img = post_img;
        this.description = description;
        this.post_like = post_like;
        this.user_id = user_id;
        this.like = like;
    }

    public String getPost_id() {
        return post_id;
    }

    public String getProfile_img() {
        return profile_img;
    }

    public String getUsername() {
        return username;
    }

    public String getPost_img() {
        return post_img;
    }

    public String getDescription() {
        return description;
    }

    public int getPost_like() {
        return post_like;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getLike() {
        return like;
    }


    /**
     * Stores the like value as given; nothing here checks or normalises the string.
     */
    public void setLike(String like){
        this.like = like;
    }

    /**
     * Replaces the count outright; this class does not keep it in step with the like value.
     */
    public void setPost_like(int post_like) {
        this.post_like = post_like;
    }
}
