/*
 * Builds the server URLs the app requests, keeping path pieces as static strings and joining query
 * values onto them in static getters. Some fields are paths relative to the base address, and
 * callers must prefix them with getApi(), as the follow adapter does for profile images. Others
 * already had the base joined onto them when the class was loaded. Values are appended as given
 * with no URL encoding, so callers must pass text that is already valid in a query string.
 */
package com.velvelin.android.Class;

public class Api {

    /**
     * The only base field that can change, through setApi. Fields further down that start with api
     * were joined when the class loaded, so a later setApi does not change them and only affects
     * getApi() and callers that prefix with it.
     */
    private static String api = "http://app-server.example/";
    private static final String app = "app/";
    /**
     * From here through Notification_data the values are relative paths with no base address, so
     * the caller joins getApi() in front.
     */
    private static final String img_post = "uploads/";
    private static final String img_profile = "uploads/profile_image/";
    private static final String img_profile_upload = "tooll/upload_profile_image.php";
    private static final String Post_upload = "upload.php";
    private static final String follow = "follow.php?id=";
    private static final String unfollow = "unfollow.php?id=";
    private static final String like = "like.php?user=";
    private static final String unlike = "unlike.php?user=";
    private static final String Login = "login.php";
    private static final String Register = "register.php";
    private static final String like_show_user = "app/post/like_show.php?user_id=";
    private static final String Show_data = "showdata.php?user=";
    /**
     * From here on, each value already begins with the base address that api held at class load.
     */
    private static String Profile_data = api + "app/profile/profile.php?id=";
    private static final String Notification_data = "app/notifications.php?user_id=";
    private static String profiledata = api + "app/profile/user_data.php?userid=";
    private static String profile_details = api + "app/profile/profile_details.php?id=";
    private static String setDataToServer = api + "app/profile/setUserData.php";
    private static String setImageToServer = api + "app/setImageUpdate.php";
    private static String removeImageProfile = api + "app/profile/removeImage.php";
    private static String userProfileData = api + "app/user/showUserDetails.php?id=";
    private static String setFollow = api + "app/user/follow.php";
    private static String setUnfollow = api + "app/user/unFollow.php";
    private static String showFollowers = api + "app/user/showFollowers.php?id=";
    private static String showFollowing = api + "app/user/showFollowing.php?id=";
    private static String showSearchData = api + "app/search/showSearchData.php?id=";
    private static String showComment =  api + "app/comment/show_comment.php?post_id=";
    private static String insertComment =  api + "app/comment/insert_comment.php";

    public static String getInsertComment() {
        return insertComment;
    }

    /**
     * getShowComment(7) returns showComment followed by "7".
     */
    public static String getShowComment(int id) {
        return showComment+ id;
    }

    /**
     * Joins the id and then "&&username=" before the name, so getShowSearchData(3, "ann") ends
     * with "?id=3&&username=ann".
     */
    public static String getShowSearchData(int id, String username) {
        return showSearchData + id + "&&username=" + username;
    }

    /**
     * getShowFollowers(5, 9) ends with "showFollowers.php?id=5&user_id=9". The getShowFollowing
     * and getUserProfileData methods below build their strings the same way.
     */
    public static String getShowFollowers(int id, int user_id) {
        return showFollowers + id + "&user_id=" + user_id;
    }

    public static String getShowFollowing(int id, int user_id) {
        return showFollowing + id + "&user_id=" + user_id;
    }

    public static String getSetUnfollow() {
        return setUnfollow;
    }

    public static String getSetFollow() {
        return setFollow;
    }

    public static String getUserProfileData(int id, int userId) {
        return userProfileData + id + "&user_id=" + userId;
    }

    public static String getRemoveImageProfile() {
        return removeImageProfile;
    }

    public static String getSetImageToServer() {
        return setImageToServer;
    }

    public static String getSetDataToServer() {
        return setDataToServer;
    }

    public static String getProfile_details(int id) {
        return profile_details + id;
    }

    public static String getApi() {
        return api;
    }

    public static String getNotification_data(int user_id) {
        return Notification_data + user_id;
    }

    public static String getProfile_data(int id) {
        return Profile_data + id;
    }

    /**
     * Changes only the base that getApi() returns, as explained above.
     */
    public static void setApi(String api) {
        Api.api = api;
    }

    public static String getShow_data(int user) {
        return Show_data + user;
    }

    /**
     * getUnlike("3", "12", "8") returns "unlike.php?user=3&post=12&recive_id=8", which is
     * relative. getLike below differs only in its path.
     */
    public static String getUnlike(String user, String post, String recive_id) {
        return unlike + user + "&post=" + post + "&recive_id=" + recive_id;
    }

    public static String getLike(String user, String post, String recive_id) {
        return like + user + "&post=" + post + "&recive_id=" + recive_id;
    }

    /**
     * Returns a relative path that starts with "app/", using "&&" before post_id, so ("4", "20")
     * gives "app/post/like_show.php?user_id=4&&post_id=20".
     */
    public static String getLike_show_user(String user_id, String post_id) {
        return like_show_user + user_id + "&&post_id=" + post_id;
    }

    /**
     * getUnfollow(4, 2) returns "unfollow.php?id=4&user=2". getFollow builds the same form with
     * its own path.
     */
    public static String getUnfollow(int id, int user) {
        return unfollow + id + "&user=" + user;
    }

    public static String getFollow(int id, int user) {
        return follow + id + "&user=" + user;
    }

    public static String getProfiledata(int user_id) {
        return profiledata + user_id;
    }

    public static String getImg_post() {
        return img_post;
    }

    public static String getImg_profile() {
        return img_profile;
    }

    public static String getImg_profile_upload() {
        return img_profile_upload;
    }

    public static String getLogin() {
        return Login;
    }

    public static String getPost_upload() {
        return Post_upload;
    }

    public static String getRegister() {
        return Register;
    }

}
