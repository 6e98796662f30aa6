/*
 * Holds one comment as strings: the comment, post and author ids, the text, a ready-made time-ago
 * text, and the author's photo path and name. The constructor takes these in that order, and there
 * are no setters, so an item does not change once built.
 */
package com.velvelin.android.Item;

public class comment_Item {

    String commentId,userId,postId,commentTxt,timeAgo,user_photo_path,username;

    public comment_Item(String commentId, String userId, String postId, String commentTxt, String timeAgo,String user_photo_path,String username) {
        this.commentId = commentId;
        this.userId = userId;
        this.postId = postId;
        this.commentTxt = commentTxt;
        this.timeAgo = timeAgo;
        this.user_photo_path=user_photo_path;
        this.username=username;
    }

    public String getUsername() {
        return username;
    }

    public String getCommentId() {
        return commentId;
    }

    public String getUserId() {
        return userId;
    }

    public String getPostId() {
        return postId;
    }

    public String getCommentTxt() {
        return commentTxt;
    }

    public String getTimeAgo() {
        return timeAgo;
    }

    public String getUser_photo_path() {
        return user_photo_path;
    }
}
