/*
 * Holds one notification's data exactly as strings, with nothing parsed or checked. The
 * constructor takes all ten values in field order and there are no setters, so an item does not
 * change after it is built. It keeps the sender's name, image and id, the receiver's id, the
 * related post's id and image, and a ready-made time-ago text. Callers that compare ids or counts
 * must parse these strings themselves.
 */
package com.velvelin.android.Item;

public class Notification_Item {

    private String notification_id;
    private String sender_notification_username;
    private String sender_notification_profile_img;
    private String user_send_notification_id;
    private String user_recive_notification_id;
    /**
     * Kept separate from notification_type. Both come in as distinct constructor arguments and are
     * returned unchanged by their own getters.
     */
    private String type_of_notification;
    private String notification_post_id;
    /**
     * Stored as given. Whether it is a full URL or a path that needs the Api image prefix depends
     * on the caller.
     */
    private String post_img;
    /**
     * Already-formatted text to display, not a timestamp.
     */
    private String time_ago;
    private String notification_type;

    public Notification_Item(String notification_id, String sender_notification_username, String sender_notification_profile_img, String user_send_notification_id, String user_recive_notification_id, String type_of_notification, String notification_post_id, String post_img, String time_ago, String notification_type) {
        this.notification_id = notification_id;
        this.sender_notification_username = sender_notification_username;
        this.sender_notification_profile_img = sender_notification_profile_img;
        this.user_send_notification_id = user_send_notification_id;
        this.user_recive_notification_id = user_recive_notification_id;
        this.type_of_notification = type_of_notification;
        this.notification_post_id = notification_post_id;
        this.post_img = post_img;
        this.time_ago = time_ago;
        this.notification_type = notification_type;
    }

    public String getNotification_id() {
        return notification_id;
    }

    public String getSender_notification_username() {
        return sender_notification_username;
    }

    public String getSender_notification_profile_img() {
        return sender_notification_profile_img;
    }

    public String getUser_send_notification_id() {
        return user_send_notification_id;
    }

    public String getUser_recive_notification_id() {
        return user_recive_notification_id;
    }

    public String getType_of_notification() {
        return type_of_notification;
    }

    public String getNotification_post_id() {
        return notification_post_id;
    }

    public String getPost_img() {
        return post_img;
    }

    public String getTime_ago() {
        return time_ago;
    }

    public String getNotification_type() {
        return notification_type;
    }
}
