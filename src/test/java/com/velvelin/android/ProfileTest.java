/*
 * Robolectric tests that drive the notifications tab, the own profile tab, the edit profile screen
 * and the single-field change screen against the server reached through ApiStub. Each test first
 * builds server-side state with ApiStub calls, then launches screens, runs the main looper and
 * asserts on views, shared preferences and what the server returns afterwards. The network and
 * port fields carry state between offline or unreachable and online. online runs after every test
 * to restore that state, and some tests also call it midway so that a later refresh goes through.
 */
package com.velvelin.android;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.velvelin.android.Adapter.post_Adapter;
import com.velvelin.android.Ui.ChangeProfileData;
import com.velvelin.android.Ui.UserEditeProfile;
import com.velvelin.android.Ui.UserPostView;
import com.velvelin.android.Ui.showFollow;
import com.velvelin.android.fragment.profile.profile;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Notifications, the own profile tab, edit profile and changing one profile field, through the API replacement. */
public class ProfileTest extends AppTest {
    /**
     * Holds the active NetworkInfo that offline saves before clearing it. online only restores it
     * when this is non-null.
     */
    private NetworkInfo network;
    /**
     * Holds the http.proxyPort value that unreachable replaces, so online can put it back.
     */
    private String port;

    /**
     * Runs every task queued on the main looper now. Results that background requests post back
     * only reach the views after this call.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each call launches a fresh MainActivity and selects the bottom navigation item through the
     * static bottomNavigationView field. It then idles so the selected tab's fragment can start
     * its loading before the test looks at it.
     */
    private static MainActivity tab(int item) {
        MainActivity main = launch(MainActivity.class, new Intent());
        MainActivity.bottomNavigationView.setSelectedItemId(item);
        idle();
        return main;
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** No network; when unreachable, no request reaches the server either, as on a device. */
    private void offline(boolean unreachable) {
        // The current network is saved before it is cleared, because once
        // setActiveNetworkInfo(null) has run there is nothing left to read back.
        network = connectivity().getActiveNetworkInfo();
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        if (unreachable) {
            unreachable();
        }
    }

    /** The server can't be reached, though the device is online. */
    private void unreachable() {
        // Keeps the old property value first, then sets the proxy port to 1, so HTTP connections
        // routed through the JVM proxy settings fail to connect even though the device still
        // reports a network.
        port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");
    }

    /**
     * Besides running after each test, tests call this directly to come back online before pulling
     * to refresh. Calling it twice is harmless, since it only writes back the saved values.
     */
    @After
    public void online() {
        if (network != null) {
            shadowOf(connectivity()).setActiveNetworkInfo(network);
        }
        if (port != null) {
            System.setProperty("http.proxyPort", port);
        }
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Reads one user's record as JSON from the server. Tests read keys such as "gender",
     * "Username", "Email" and "photo_path" from it.
     */
    private static JSONObject userData(int id) throws Exception {
        return ApiStub.call("app/profile/user_data.php?userid=" + id);
    }

    /**
     * Writes one field of a user on the server. The type names used here ("bio", "phone",
     * "birthday", "gender") differ from some preference keys, for example "phone" is stored
     * locally as "phone_number".
     */
    private static void set(int id, String type, String value) throws Exception {
        ApiStub.call("app/profile/setUserData.php", "type", type, "value", value, "user_id", "" + id);
    }

    /**
     * Uploads one post owned by the given user. Each call adds one post, so two calls make the
     * profile's post count "2".
     */
    private static void post(int owner) throws Exception {
        ApiStub.call("upload.php", "name", "a post", "image", "AAAA", "id", "" + owner);
    }

    /** Pulls the list down: calls what SwipeRefreshLayout calls at the end of a pull (its animation needs drawing). */
    private static void pull(android.app.Activity screen, int id) throws Exception {
        // mListener is a private field of SwipeRefreshLayout, so this depends on the library
        // keeping that name. Calling onRefresh directly runs the screen's refresh code without the
        // pull gesture or its animation.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(screen.findViewById(id))).onRefresh();
    }

    /** The text of the snackbar shown last on the screen. */
    private static String snackbar(android.app.Activity screen) {
        // Searches the whole window for views with the snackbar text id. The last one found in a
        // depth-first walk is taken as the latest, and null is returned when none is on screen.
        List<View> found = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), found);
        return found.isEmpty() ? null : ((TextView) found.get(found.size() - 1)).getText().toString();
    }

    private static void collect(View view, List<View> found) {
        // Pre-order walk: a matching view is added before its children, so later and deeper
        // snackbars end up further down the list.
        if (view.getId() == R.id.snackbar_txt) {
            found.add(view);
        }
        // The instanceof check sits in the loop condition, so plain views end the recursion
        // without any cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), found);
        }
    }

    /** Opens edit profile from the profile tab and waits for its fields. */
    private static UserEditeProfile editProfile(MainActivity main) throws Exception {
        // The click starts edit profile, and the loop waits until the username field is filled.
        // That is the sign that the profile data has been loaded into the fields.
        click(main, R.id.edit_profile);
        UserEditeProfile edit = (UserEditeProfile) next(main);
        idleUntil(() -> text(edit, R.id.username_txt).length() > 0);
        return edit;
    }

    /**
     * Opens the change screen for one field by tapping that field on edit profile, and returns the
     * activity the tap started.
     */
    private static ChangeProfileData change(UserEditeProfile edit, int field) throws Exception {
        click(edit, field);
        return (ChangeProfileData) next(edit);
    }

    /** Types the text into the field and tells whether Save is on. */
    private static boolean canSave(ChangeProfileData change, int field, String text) {
        ((TextView) change.findViewById(field)).setText(text);
        // setText runs the screen's text listeners at once, so Save's enabled state already
        // reflects the new text when it is read.
        return change.findViewById(R.id.save_txt).isEnabled();
    }

    private static void save(ChangeProfileData change, int field, String text) throws Exception {
        // Asserting that Save is enabled first makes a value blocked by a rule fail here rather
        // than hang in the wait. The wait ends on either outcome: the screen finishing on success,
        // or a toast on a rejected value.
        assertTrue(canSave(change, field, text));
        click(change, R.id.save_txt);
        // Any earlier toast would end this wait at once, which is why the test with two rejected
        // saves resets ShadowToast between them.
        idleUntil(() -> change.isFinishing() || ShadowToast.getLatestToast() != null);
    }

    @Test
    public void notificationsShowLikeAndFollowRowsNewestFirst() throws Exception {
        // Setup order matters: the user's post must exist before its id can be read, and the
        // follow comes before the like, so the like is the newer notification.
        int me = signIn(ApiStub.newName("ntf"));
        String other = ApiStub.newName("fan");
        int fan = ApiStub.register(other);
        post(me);
        // Reads the id of the user's only post from their profile listing, so the like can name
        // it.
        String p = ApiStub.call("app/profile/profile.php?id=" + me).getJSONArray("data").getJSONObject(0).getString("post_id");
        ApiStub.call("app/user/follow.php", "id", "" + fan, "user", "" + me);
        ApiStub.call("like.php?user=" + fan + "&post=" + p + "&recive_id=" + me);
        MainActivity main = tab(R.id.nav_favorite);
        RecyclerView list = main.findViewById(R.id.notification_recycler);
        // Waits for both rows to be bound. Row 0 must be the like and row 1 the follow, because
        // the list shows the newest notification first.
        idleUntil(() -> list.getChildCount() == 2);
        View like = list.getChildAt(0), follow = list.getChildAt(1);
        assertTrue(shown(like.findViewById(R.id.like_layout)));
        assertFalse(shown(like.findViewById(R.id.follow_layout)));
        // Each row text starts with the other user's name followed by a tab-separated phrase. Only
        // the start is compared, because more text may follow the final tab.
        assertTrue(((TextView) like.findViewById(R.id.like_txt)).getText().toString().startsWith(other + "\t liked your post.\t"));
        assertTrue(shown(follow.findViewById(R.id.follow_layout)));
        assertFalse(shown(follow.findViewById(R.id.like_layout)));
        assertTrue(((TextView) follow.findViewById(R.id.like_txtf)).getText().toString().startsWith(other + "\t is now following you.\t"));
    }

    @Test
    public void notificationsShowTheEmptyAndOfflineNoticesAndRefreshWithoutRepeats() throws Exception {
        int me = signIn(ApiStub.newName("ntf"));
        MainActivity main = tab(R.id.nav_favorite);
        // With no notifications, the empty notice replaces the list, and the spinner must be gone
        // once loading ends.
        idleUntil(() -> shown(main.findViewById(R.id.no_notification_lt)));
        assertFalse(shown(main.findViewById(R.id.notification_recycler)));
        assertFalse(shown(main.findViewById(R.id.progressBar)));

        // A follow exists on the server while the device reports no network, so the fresh tab has
        // something it cannot show.
        ApiStub.call("app/user/follow.php", "id", "" + ApiStub.register(ApiStub.newName("fan")), "user", "" + me);
        offline(false);
        MainActivity off = tab(R.id.nav_favorite);
        RecyclerView list = off.findViewById(R.id.notification_recycler);
        // The real sleep gives the background check time to finish, and idle then runs what it
        // posted, before the offline notice and the empty adapter are checked.
        Thread.sleep(500);
        idle();
        assertTrue(shown(off.findViewById(R.id.nointernet_lt)));
        assertFalse(shown(off.findViewById(R.id.progressBar)));
        assertEquals(0, list.getAdapter().getItemCount());

        online();
        pull(off, R.id.swipe_recycler);
        // After coming back online, a refresh loads the single follow and hides the offline
        // notice.
        idleUntil(() -> list.getAdapter().getItemCount() == 1);
        assertFalse(shown(off.findViewById(R.id.nointernet_lt)));
        ApiStub.call("app/user/follow.php", "id", "" + ApiStub.register(ApiStub.newName("fan")), "user", "" + me);
        pull(off, R.id.swipe_recycler);
        idleUntil(() -> !shown(off.findViewById(R.id.progressBar)));
        // After a second follow and another refresh there are 2 items, not 1 + 2 = 3, so a refresh
        // replaces the list instead of appending to it.
        assertEquals(2, list.getAdapter().getItemCount());

        unreachable();
        pull(off, R.id.swipe_recycler);
        // A refresh that fails at the server must still end with the spinner hidden and the drawn
        // rows matching the adapter's count.
        idleUntil(() -> !shown(off.findViewById(R.id.progressBar)) && list.getChildCount() == list.getAdapter().getItemCount());
    }

    @Test
    public void ownProfileTabShowsHeaderPostsFollowListsAndEditProfile() throws Exception {
        String name = ApiStub.newName("own");
        int me = signIn(name);
        // One follower, two posts and a bio set up the header expected below: 2 posts, 1 follower,
        // 0 following.
        ApiStub.call("app/user/follow.php", "id", "" + ApiStub.register(ApiStub.newName("fan")), "user", "" + me);
        post(me);
        post(me);
        set(me, "bio", "Hello there");
        MainActivity main = tab(R.id.nav_profile);
        RecyclerView posts = main.findViewById(R.id.recyclerview);
        idleUntil(() -> posts.getAdapter() != null && text(main, R.id.full_name).length() > 0);
        assertEquals("@" + name, text(main, R.id.profile_username));
        // The account created at sign-in has the full name made of its username plus " Full", the
        // same pattern the edit profile test expects.
        assertEquals(name + " Full", text(main, R.id.full_name));
        assertEquals("Hello there", text(main, R.id.profile_bio));
        assertTrue(shown(main.findViewById(R.id.profile_bio)));
        assertEquals("2", text(main, R.id.post_count));
        assertEquals("1", text(main, R.id.followers_count));
        assertEquals("0", text(main, R.id.following_count));
        assertTrue(posts.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(2, posts.getAdapter().getItemCount());
        ((TabLayout) main.findViewById(R.id.user_tablayout)).getTabAt(1).select();
        assertTrue(posts.getAdapter() instanceof post_Adapter);
        assertEquals(2, posts.getAdapter().getItemCount());
        ((TabLayout) main.findViewById(R.id.user_tablayout)).getTabAt(0).select();
        idleUntil(() -> posts.getChildCount() == 2);
        // Tapping the second grid image opens the post viewer, which lists both posts and not only
        // the one tapped.
        posts.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.squre_image).performClick();
        UserPostView viewer = (UserPostView) next(main);
        assertEquals(2, ((RecyclerView) viewer.findViewById(R.id.RecyclerView)).getAdapter().getItemCount());

        click(main, R.id.follower_lt);
        // peekNextStartedActivity leaves the intent queued, so next can still return the follower
        // screen it started.
        Intent follow = shadowOf(main).peekNextStartedActivity();
        assertEquals("profile", follow.getStringExtra("profile"));
        assertEquals(me, follow.getIntExtra("user_id", 0));
        // tabPosition 1 opens the follow screen on the followers list. The following click relies
        // on its own intent, and the user follows nobody, so that list shows its empty message.
        assertEquals(1, follow.getIntExtra("tabPosition", 0));
        assertTrue(next(main) instanceof showFollow);
        click(main, R.id.following_lt);
        showFollow following = (showFollow) next(main);
        idleUntil(() -> hasText(following.getWindow().getDecorView(), "When you follow people, you'll see them here"));

        click(main, R.id.edit_profile);
        assertTrue(next(main) instanceof UserEditeProfile);
    }

    private static boolean hasText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches views whose text contains the string, ignoring case, so a
        // longer text that contains it also counts.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    @Test
    public void ownProfileTabShowsItsNoPostAndOfflineNoticesAndRefreshesWithoutRepeats() throws Exception {
        int me = signIn(ApiStub.newName("own"));
        MainActivity main = tab(R.id.nav_profile);
        idleUntil(() -> shown(main.findViewById(R.id.nopost)));
        // A new user with no posts gets the no-posts notice in place of the grid.
        assertEquals("When you share photos, they'll appear on your profile.", text(main, R.id.nopost_text));
        assertFalse(shown(main.findViewById(R.id.recyclerview)));

        post(me);
        // A post is added while the device reports no network, so the fresh tab must show the
        // offline wording and a post count of "0" instead of the new post.
        offline(false);
        MainActivity off = tab(R.id.nav_profile);
        Thread.sleep(500);
        idle();
        assertEquals("Couldn't load. Connect to the internet and try again.", text(off, R.id.nopost_text));
        assertEquals("0", text(off, R.id.post_count));

        online();
        pull(off, R.id.swip_profile);
        RecyclerView posts = off.findViewById(R.id.recyclerview);
        idleUntil(() -> shown(posts) && posts.getAdapter() != null);
        assertFalse(shown(off.findViewById(R.id.nopost)));
        // A second refresh must leave exactly one item both in the adapter and in the static
        // profile.postItems list, so refreshing clears the old items first.
        pull(off, R.id.swip_profile);
        idleUntil(() -> !((SwipeRefreshLayout) off.findViewById(R.id.swip_profile)).isRefreshing());
        assertEquals(1, posts.getAdapter().getItemCount());
        assertEquals(1, profile.postItems.size());
    }

    @Test
    public void editProfileLoadsAndKeepsTheFieldsAndShowsThemOffline() throws Exception {
        String name = ApiStub.newName("edit");
        int me = signIn(name);
        set(me, "bio", "My bio");
        set(me, "phone", "+3312345678");
        set(me, "birthday", "1990-5-4");
        set(me, "gender", "Male");
        UserEditeProfile edit = editProfile(tab(R.id.nav_profile));
        // The three arrays line up by index: the expected text, the edit-profile field that shows
        // it and the preference key it is copied to. The birthday stays as it was sent,
        // "1990-5-4", without zero padding.
        String[] values = {name + " Full", name, "My bio", name + "@mail.example", "+3312345678", "1990-5-4"};
        int[] fields = {R.id.full_name_txt, R.id.username_txt, R.id.bio_txt, R.id.email_txt, R.id.phone_number_txt, R.id.birthday_txt};
        String[] keys = {"full_name", "username", "bio", "email", "phone_number", "birthday"};
        for (int i = 0; i < fields.length; i++) {
            assertEquals(values[i], text(edit, fields[i]));
            assertEquals(values[i], preferences.getString(keys[i], null));
        }
        assertTrue(((Checkable) edit.findViewById(R.id.male)).isChecked());
        assertEquals("Male", preferences.getString("gender", null));

        set(me, "bio", "Changed meanwhile");
        offline(true);
        UserEditeProfile off = launch(UserEditeProfile.class, new Intent());
        Thread.sleep(300);
        idle();
        for (int i = 0; i < fields.length; i++) {
            assertEquals(values[i], text(off, fields[i]));
        }
        assertTrue(((Checkable) off.findViewById(R.id.male)).isChecked());
        // Even when loading fails, the username field stays enabled.
        assertTrue(off.findViewById(R.id.username_txt).isEnabled());
    }

    @Test
    public void aGenderTappedAfterTheProfileFailedToLoadIsSaved() throws Exception {
        int me = signIn(ApiStub.newName("unloaded"));
        // The server is unreachable when the screen loads, so its profile request fails. Waiting
        // until the male button is enabled shows the screen is ready for taps anyway.
        unreachable();
        UserEditeProfile edit = launch(UserEditeProfile.class, new Intent());
        idleUntil(() -> edit.findViewById(R.id.male).isEnabled());
        // Back online before the tap, so the gender save itself can reach the server and update
        // both the server and preferences.
        online();
        click(edit, R.id.male);
        idleUntil(() -> "Male".equals(preferences.getString("gender", null)));
        assertEquals("Male", userData(me).getString("gender"));
    }

    @Test
    public void editProfileSavesTheGenderAndABirthdayOfThirteenOrMoreYears() throws Exception {
        int me = signIn(ApiStub.newName("born"));
        UserEditeProfile edit = editProfile(tab(R.id.nav_profile));
        // Female is checked for a new account with no gender set.
        assertTrue(((Checkable) edit.findViewById(R.id.female)).isChecked());
        click(edit, R.id.male);
        idleUntil(() -> "Male".equals(preferences.getString("gender", null)));
        assertEquals("Male", userData(me).getString("gender"));
        assertEquals("Your gender has been saved", snackbar(edit));

        int year = Calendar.getInstance().get(Calendar.YEAR);
        click(edit, R.id.birthday_txt);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 11 is December: the last day of the year twelve
        // years ago is under 13 years old, so it is refused with a snackbar and the server
        // birthday stays empty.
        picker.updateDate(year - 12, 11, 31);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Your age must be great than 12 ", snackbar(edit));
        assertEquals("", userData(me).getString("birthday"));

        click(edit, R.id.birthday_txt);
        picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The reopened picker still shows the month picked last time.
        assertEquals(11, picker.getDatePicker().getMonth());
        picker.updateDate(year - 13, 4, 4);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Month 4 (zero-based May) and day 4 are stored as "5-4": the month is shifted by one and
        // neither part is padded.
        String birthday = (year - 13) + "-5-4";
        idleUntil(() -> birthday.equals(preferences.getString("birthday", null)));
        assertEquals(birthday, userData(me).getString("birthday"));
        assertEquals(birthday, text(edit, R.id.birthday_txt));
        assertEquals("Your birthday has been saved", snackbar(edit));
    }

    @Test
    public void editProfileChangesThePhotoThroughGalleryAndCropThenRemovesIt() throws Exception {
        int me = signIn(ApiStub.newName("pic"));
        // A stored image name is set first, so that clearing it on removal is visible in
        // preferences.
        preferences.edit().putString("user_img", "old.jpg").apply();
        UserEditeProfile edit = editProfile(tab(R.id.nav_profile));
        click(edit, R.id.change_profile_txt);
        // text_view1 in the photo dialog leads to the gallery pick, and text_view2 below leads to
        // removal.
        ShadowDialog.getLatestDialog().findViewById(R.id.text_view1).performClick();
        pickImage(edit, 400, 300);
        // The picked image starts the crop activity for a result. That intent is launched as a
        // real CropImageActivity, and its result code and data are then handed back to edit
        // profile as the reply to the same request.
        Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        CropImageActivity cropper = launch(CropImageActivity.class, crop);
        ((ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
        shadowOf(edit).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        idleUntil(() -> "Your Photo has been saved".equals(snackbar(edit)));
        String photo = ApiStub.call("app/profile/profile_details.php?id=" + me).getString("photo_path");
        // The profile tab's static image and the edit screen's image must hold the same Bitmap
        // object, and the uploaded file must have the same width as that bitmap.
        Bitmap onTab = ((BitmapDrawable) profile.profile_img.getDrawable()).getBitmap();
        assertEquals(onTab, ((BitmapDrawable) ((android.widget.ImageView) edit.findViewById(R.id.user_profile_img)).getDrawable()).getBitmap());
        Bitmap stored = BitmapFactory.decodeStream(new URL("http://app-server.example/uploads/profile_image/" + photo).openStream());
        assertEquals(onTab.getWidth(), stored.getWidth());

        click(edit, R.id.change_profile_txt);
        ShadowDialog.getLatestDialog().findViewById(R.id.text_view2).performClick();
        idleUntil(() -> "Your Photo has been removed".equals(snackbar(edit)));
        assertEquals("", userData(me).getString("photo_path"));
        assertEquals("", preferences.getString("user_img", null));
        // After removal the tab's image drawable holds no bitmap, and both the server path and the
        // stored name are empty.
        assertNull(((BitmapDrawable) profile.profile_img.getDrawable()).getBitmap());
    }

    @Test
    public void changingTheFullNameUpdatesServerPreferencesEditProfileAndTheTab() throws Exception {
        int me = signIn(ApiStub.newName("full"));
        MainActivity main = tab(R.id.nav_profile);
        UserEditeProfile edit = editProfile(main);
        ChangeProfileData change = change(edit, R.id.full_name_txt);
        // The change screen shows the name of the field it edits.
        assertEquals("Full Name", text(change, R.id.data));
        save(change, R.id.full_name_txt, "Ann Lee");
        assertTrue(change.isFinishing());
        assertEquals("Ann Lee", userData(me).getString("full_name"));
        assertEquals("Ann Lee", preferences.getString("full_name", null));
        // One save updates four readers: the server, preferences, the still-open edit screen and
        // the profile tab header.
        assertEquals("Ann Lee", text(edit, R.id.full_name_txt));
        assertEquals("Ann Lee", text(main, R.id.full_name));
        // The snackbar appears on edit profile once the change screen's result has been handled,
        // which happens after another idle.
        idle();
        assertEquals("Your Full Name has been saved", snackbar(edit));
    }

    @Test
    public void eachFieldsRulesKeepSaveOff() throws Exception {
        String name = ApiStub.newName("rule");
        int me = signIn(name);
        set(me, "bio", "Old bio");
        set(me, "phone", "+3312345678");
        UserEditeProfile edit = editProfile(tab(R.id.nav_profile));
        // This is 84 letters long, enough for every slice below; the longest slice taken is 81.
        String x = "abcdefghijklmnopqrstuvwxyzabcdefghijklmnopqrstuvwxyzabcdefghijklmnopqrstuvwxyzabcdef";

        ChangeProfileData c = change(edit, R.id.full_name_txt);
        // Save starts disabled, and setting the text back to the stored value disables it again:
        // an unchanged field can't be saved.
        assertFalse(c.findViewById(R.id.save_txt).isEnabled());
        assertFalse(canSave(c, R.id.full_name_txt, "  "));
        // Full name limit: 30 characters pass and 31 fail. A value of only spaces also fails.
        assertFalse(canSave(c, R.id.full_name_txt, x.substring(0, 31)));
        assertTrue(canSave(c, R.id.full_name_txt, x.substring(0, 30)));
        assertFalse(canSave(c, R.id.full_name_txt, name + " Full"));

        c = change(edit, R.id.bio_txt);
        // Bio limit: 80 characters pass and 81 fail. A single letter is enough.
        assertFalse(canSave(c, R.id.bio_txt, x.substring(0, 81)));
        assertTrue(canSave(c, R.id.bio_txt, x.substring(0, 80)));
        assertTrue(canSave(c, R.id.bio_txt, "a"));
        assertFalse(canSave(c, R.id.bio_txt, "Old bio"));

        c = change(edit, R.id.username_txt);
        // Username: 3 to 20 characters, no spaces, with dots and underscores allowed; "a.b_" plus
        // 16 letters is exactly 20.
        assertFalse(canSave(c, R.id.username_txt, "ab"));
        assertTrue(canSave(c, R.id.username_txt, "abc"));
        assertFalse(canSave(c, R.id.username_txt, "ab cd"));
        assertFalse(canSave(c, R.id.username_txt, x.substring(0, 21)));
        assertTrue(canSave(c, R.id.username_txt, "a.b_" + x.substring(0, 16)));
        assertFalse(canSave(c, R.id.username_txt, name));

        c = change(edit, R.id.email_txt);
        assertFalse(canSave(c, R.id.email_txt, "ann@"));
        // "@mail.example" is 13 characters, so these totals are 35 (refused) and 32 (accepted). A
        // bare "ann@" is refused too.
        assertFalse(canSave(c, R.id.email_txt, x.substring(0, 22) + "@mail.example"));
        assertTrue(canSave(c, R.id.email_txt, x.substring(0, 19) + "@mail.example"));
        assertFalse(canSave(c, R.id.email_txt, name + "@mail.example"));

        c = change(edit, R.id.phone_number_txt);
        // Phone numbers need a leading plus and then 7 to 17 digits: 6 and 18 digits fail, and a
        // number without the plus fails.
        assertFalse(canSave(c, R.id.phone_number_txt, "12345678"));
        assertFalse(canSave(c, R.id.phone_number_txt, "+123456"));
        assertTrue(canSave(c, R.id.phone_number_txt, "+1234567"));
        assertTrue(canSave(c, R.id.phone_number_txt, "+12345678901234567"));
        assertFalse(canSave(c, R.id.phone_number_txt, "+123456789012345678"));
        assertFalse(canSave(c, R.id.phone_number_txt, "+3312345678"));
    }

    @Test
    public void savedUsernameAndBioReachEveryReader() throws Exception {
        int me = signIn(ApiStub.newName("nick"));
        MainActivity main = tab(R.id.nav_profile);
        UserEditeProfile edit = editProfile(main);
        String name = ApiStub.newName("renamed");
        save(change(edit, R.id.username_txt), R.id.username_txt, name);
        // The server returns the username under the key "Username", while preferences use
        // "username".
        assertEquals(name, userData(me).getString("Username"));
        assertEquals(name, preferences.getString("username", null));
        assertEquals(name, text(edit, R.id.username_txt));
        assertEquals("@" + name, text(main, R.id.profile_username));

        save(change(edit, R.id.bio_txt), R.id.bio_txt, "New bio");
        assertEquals("New bio", userData(me).getString("bio"));
        assertEquals("New bio", text(edit, R.id.bio_txt));
        assertEquals("New bio", text(main, R.id.profile_bio));
        // The bio view must be visible once it has text.
        assertTrue(shown(main.findViewById(R.id.profile_bio)));
    }

    @Test
    public void aTakenUsernameOrEmailShowsItsMessageAndKeepsTheScreenOpen() throws Exception {
        String taken = ApiStub.newName("taken");
        ApiStub.register(taken);
        int me = signIn(ApiStub.newName("mine"));
        UserEditeProfile edit = editProfile(tab(R.id.nav_profile));
        ChangeProfileData change = change(edit, R.id.username_txt);
        // Upper-casing the taken name still gets it refused, so the server compares usernames
        // without regard to case.
        save(change, R.id.username_txt, taken.toUpperCase());
        assertFalse(change.isFinishing());
        assertEquals("Username is Already Exist", toast());
        // A refused save keeps the screen open and leaves Save on screen for another try.
        assertTrue(shown(change.findViewById(R.id.save_txt)));

        // Clears the username toast, so the email save's wait only ends on the new toast.
        ShadowToast.reset();
        change = change(edit, R.id.email_txt);
        save(change, R.id.email_txt, taken + "@mail.example");
        assertFalse(change.isFinishing());
        assertEquals("Email Address is Already Exist", toast());
        assertEquals(text(edit, R.id.username_txt), userData(me).getString("Username"));
        // Both refused saves left the server unchanged: the username still matches the edit field,
        // and the email is still the one made from the user's own name.
        assertTrue(userData(me).getString("Email").startsWith("mine_"));
    }

    private static String toast() {
        // Reads the message from the toast's custom view by its toast_txt id, not from a plain
        // toast text.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_txt)).getText().toString();
    }
}
