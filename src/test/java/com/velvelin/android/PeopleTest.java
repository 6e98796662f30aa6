/*
 * Drives search, other users' profiles, follow buttons, the follow lists and the post viewer
 * against the API server that ApiStub starts. Each test seeds users, follows and posts through the
 * API, reaches the screens from MainActivity's search tab, and finds rows by the username they
 * show rather than by position, since rows are added and reordered as answers arrive. Follow
 * changes are checked twice: on the button label or count right after the tap, and on the server
 * through showFollowing. Names built from one newName tag, some with the tag in upper case, show
 * that search and filtering ignore case.
 */
package com.velvelin.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.velvelin.android.Adapter.Post_Squre_Adapter;
import com.velvelin.android.Adapter.post_Adapter;
import com.velvelin.android.Ui.UserPostView;
import com.velvelin.android.Ui.showFollow;
import com.velvelin.android.Ui.showUserData;
import com.velvelin.android.fragment.search.search;
import com.velvelin.android.fragment.user.user;
import com.velvelin.android.fragment.viewPager.showFollowers;
import com.velvelin.android.fragment.viewPager.showFollowing;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search, other users' profiles, follows, the follower lists and the post viewer, through the API replacement. */
public class PeopleTest extends AppTest {

    private static void post(int owner, String text) throws Exception {
        // The image field is a short fixed base64 string; none of these tests looks at post
        // images.
        ApiStub.call("upload.php", "name", text, "image", "AAAA", "id", "" + owner);
    }

    private static void follow(int follower, int followed) throws Exception {
        ApiStub.call("app/user/follow.php", "id", "" + follower, "user", "" + followed);
    }

    private static boolean follows(int a, int b) throws Exception {
        // a is sent as both "id" and "user_id"; rows are scanned for b's "user_id" in any order.
        JSONArray rows = ApiStub.call("app/user/showFollowing.php?id=" + a + "&user_id=" + a).getJSONArray("data");
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString("user_id").equals("" + b)) return true;
        }
        return false;
    }

    /** The usernames a list of user rows shows. */
    private static List<String> names(RecyclerView list) {
        // Only laid-out children are read, so the list holds the rows on screen, not every adapter
        // item.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.profile_username)).getText().toString());
        }
        return names;
    }

    private static View row(RecyclerView list, String name) {
        // A missing name gives indexOf -1, and ViewGroup.getChildAt returns null for an index out
        // of range, so row yields null rather than throwing.
        return list.getChildAt(names(list).indexOf(name));
    }

    /** The follow button's label on the user's row, once its request is answered ("" while none). */
    private static String label(RecyclerView list, String name) {
        // A missing row, a missing button and a disabled button all give "", so an idleUntil on
        // the label waits through a request that is still in flight.
        View row = row(list, name);
        Button button = row == null ? null : row.findViewById(R.id.follow_btn);
        return button == null || !button.isEnabled() ? "" : button.getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static MainActivity searchTab() throws InterruptedException {
        // The search tab is ready once its list exists and the progress bar has hidden after the
        // first, unfiltered answer.
        MainActivity main = launch(MainActivity.class, new Intent());
        MainActivity.bottomNavigationView.setSelectedItemId(R.id.nav_search);
        idleUntil(() -> main.findViewById(R.id.search_RecyclerView) != null && !shown(main.findViewById(R.id.progressBar)));
        return main;
    }

    /** Searches the name and taps its row; returns the opened profile's view. */
    private static View openUser(MainActivity main, String name) throws InterruptedException {
        // setQuery with submit false acts like typing; the search must narrow to exactly this one
        // name before its row is tapped.
        RecyclerView list = main.findViewById(R.id.search_RecyclerView);
        ((SearchView) main.findViewById(R.id.search_user)).setQuery(name, false);
        idleUntil(() -> names(list).equals(Arrays.asList(name)));
        row(list, name).findViewById(R.id.profile_username).performClick();
        // Waiting for the fragment alone is not enough: the header must also show "@" and the
        // name, which it does only after the profile's answer.
        idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof user);
        View view = main.getSupportFragmentManager().findFragmentById(R.id.main_fragment).getView();
        idleUntil(() -> text(view, R.id.profile_username).equals("@" + name));
        return view;
    }

    private static <T extends Fragment> View page(FragmentActivity screen, Class<T> type) throws InterruptedException {
        // A page fragment may not be attached yet when the screen has just started, so wait until
        // one of the type is present.
        idleUntil(() -> screen.getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance));
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return fragment.getView();
        }
        return null;
    }

    private static RecyclerView list(View page) throws InterruptedException {
        // The list is read only after the page's progress bar hides, that is after its first
        // answer.
        idleUntil(() -> !shown(page.findViewById(R.id.progressBar)));
        return page.findViewById(R.id.recyclerview);
    }

    /** Taps the grid cell at the position and opens the post viewer it starts. */
    private static UserPostView openPost(Activity screen, View profile, int position) throws Exception {
        RecyclerView grid = profile.findViewById(R.id.recyclerview);
        // The grid must hold the square adapter and at least position + 1 laid-out cells before a
        // cell can be tapped.
        idleUntil(() -> grid.getAdapter() instanceof Post_Squre_Adapter && grid.getChildCount() > position);
        grid.getChildAt(position).performClick();
        return (UserPostView) next(screen);
    }

    @Test
    public void searchListsAllThenNarrowsFollowsAndOpensAUserOverIt() throws Exception {
        int me = signIn(ApiStub.newName("seeker"));
        // One tag serves two users: tag_Ann and TAG_bob, so both match the tag only when case is
        // ignored.
        String tag = ApiStub.newName("q");
        int ann = ApiStub.register(tag + "_Ann");
        ApiStub.register(tag.toUpperCase() + "_bob");
        post(ann, "hello");
        MainActivity main = searchTab();
        RecyclerView list = main.findViewById(R.id.search_RecyclerView);
        // An empty username query lists every user the server has for me; the search tab must show
        // that same count at start.
        int all = ApiStub.call("app/search/showSearchData.php?id=" + me + "&&username=").getJSONArray("data").length();
        assertEquals(all, list.getAdapter().getItemCount());
        long threads = volleyThreads();

        SearchView box = main.findViewById(R.id.search_user);
        box.setQuery(tag, false);
        // Ann and bob are expected in that order once the tag is typed.
        idleUntil(() -> names(list).equals(Arrays.asList(tag + "_Ann", tag.toUpperCase() + "_bob")));
        box.setQuery(tag + "_", false);  // typed quickly: the answer for "_" must not join "_a"'s
        box.setQuery(tag + "_a", false);
        idleUntil(() -> names(list).equals(Arrays.asList(tag + "_Ann")));
        // The sleep gives a stale answer for "_" time to arrive; the list must still hold only Ann
        // afterwards.
        Thread.sleep(300);
        idleUntil(() -> !shown(main.findViewById(R.id.progressBar)));
        assertEquals(1, list.getAdapter().getItemCount());

        // Following Ann from a search row must flip the label to "Following" and add her on the
        // server.
        assertEquals("Follow", label(list, tag + "_Ann"));
        row(list, tag + "_Ann").findViewById(R.id.follow_btn).performClick();
        idleUntil(() -> label(list, tag + "_Ann").equals("Following"));
        assertTrue(follows(me, ann));
        // Typing one more letter reloads the rows, and Ann's new row must again show "Following"
        // from the server.
        box.setQuery(tag + "_an", false);
        idleUntil(() -> names(list).size() == 1 && label(list, tag + "_Ann").equals("Following"));
        row(list, tag + "_Ann").findViewById(R.id.follow_btn).performClick();
        // Tapping again unfollows; the label returns to "Follow" and the server no longer lists
        // her.
        idleUntil(() -> label(list, tag + "_Ann").equals("Follow"));
        assertFalse(follows(me, ann));

        // The profile opened from search shows "Follow" since she was just unfollowed, and
        // search_2 is hidden while it is open.
        View profile = openUser(main, tag + "_Ann");
        assertEquals("Follow", text(profile, R.id.follow));
        assertFalse(shown(search.search_2));
        // The back button on the profile restores the search fragment with search_2 shown and the
        // same one-row filtered list.
        profile.findViewById(R.id.back_press).performClick();
        idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof search);
        assertTrue(shown(search.search_2));
        assertEquals(Arrays.asList(tag + "_Ann"), names(list));
        // Every search and follow request must have reused the app's request queue, so the Volley
        // thread count is unchanged.
        assertEquals(threads, volleyThreads());

        // back before the profile's answer is in
        row(list, tag + "_Ann").findViewById(R.id.profile_username).performClick();
        // Pending fragment transactions are run at once so the profile and its back_press exist
        // before any answer arrives.
        main.getSupportFragmentManager().executePendingTransactions();
        main.getSupportFragmentManager().findFragmentById(R.id.main_fragment).getView().findViewById(R.id.back_press).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        // The sleep lets the late profile answer come in after the fragment is gone; the search
        // fragment must still come back.
        Thread.sleep(300);
        idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof search);
    }

    @Test
    public void userTabShowsTheProfileItsTabsAndFollowAndOpensListsAndPosts() throws Exception {
        int me = signIn(ApiStub.newName("viewer"));
        String name = ApiStub.newName("pro");
        int pro = ApiStub.register(name);
        // The profile starts with a bio, one follower (fan), one followed user (idol) and me as a
        // second follower: 2 followers, 1 following, 3 posts.
        ApiStub.call("app/profile/setUserData.php", "type", "bio", "value", "Shoots film", "user_id", "" + pro);
        follow(ApiStub.register(ApiStub.newName("fan")), pro);
        follow(pro, ApiStub.register(ApiStub.newName("idol")));
        follow(me, pro);
        post(pro, "first");
        post(pro, "second");
        post(pro, "third");
        MainActivity main = searchTab();
        View profile = openUser(main, name);
        assertEquals(name + " Full", text(profile, R.id.full_name));
        assertEquals("Shoots film", text(profile, R.id.profile_bio));
        assertTrue(shown(profile.findViewById(R.id.profile_bio)));
        // Counts are compared as the displayed strings.
        assertEquals("3", text(profile, R.id.post_count));
        assertEquals("2", text(profile, R.id.followers_count));
        assertEquals("1", text(profile, R.id.following_count));
        assertFalse(shown(profile.findViewById(R.id.nopost)));

        // Tab 0 shows the posts as a square grid with all 3.
        RecyclerView posts = profile.findViewById(R.id.recyclerview);
        assertTrue(posts.getAdapter() instanceof Post_Squre_Adapter);
        assertEquals(3, posts.getAdapter().getItemCount());
        ((TabLayout) profile.findViewById(R.id.user_tablayout)).getTabAt(1).select();
        // Tab 1 swaps the same RecyclerView to post_Adapter rows with the newest post, "third",
        // first; tab 0 swaps the grid back.
        assertTrue(posts.getAdapter() instanceof post_Adapter);
        idleUntil(() -> posts.getChildCount() > 0);
        assertEquals("third", text(posts.getChildAt(0), R.id.description));
        ((TabLayout) profile.findViewById(R.id.user_tablayout)).getTabAt(0).select();
        assertTrue(posts.getAdapter() instanceof Post_Squre_Adapter);

        Button follow = profile.findViewById(R.id.follow);
        assertEquals("Following", follow.getText().toString());
        // Unfollowing must change label and follower count at once (2 to 1); the button stays
        // disabled until the server answers, so the check waits for it to be enabled.
        follow.performClick();
        assertEquals("Follow", follow.getText().toString());
        assertEquals("1", text(profile, R.id.followers_count));
        idleUntil(follow::isEnabled);
        assertFalse(follows(me, pro));
        // Following again must restore "Following" and 2 followers, then add the follow on the
        // server.
        follow.performClick();
        assertEquals("Following", follow.getText().toString());
        assertEquals("2", text(profile, R.id.followers_count));
        idleUntil(follow::isEnabled);
        assertTrue(follows(me, pro));

        // The following count opens showFollow on page 0 and leaves pro's id in the static
        // showFollow.userId; the follower count opens page 1.
        profile.findViewById(R.id.following_lt).performClick();
        showFollow following = (showFollow) next(main);
        assertEquals(0, ((ViewPager) following.findViewById(R.id.showFollowViewPager)).getCurrentItem());
        assertEquals(pro, showFollow.userId);
        profile.findViewById(R.id.follower_lt).performClick();
        showFollow followers = (showFollow) next(main);
        assertEquals(1, ((ViewPager) followers.findViewById(R.id.showFollowViewPager)).getCurrentItem());
        // Tapping the first grid cell must start the post viewer.
        assertTrue(openPost(main, profile, 0) instanceof UserPostView);
    }

    @Test
    public void postViewerShowsTheProfilesPostsAtTheTappedOne() throws Exception {
        signIn(ApiStub.newName("reader"));
        String name = ApiStub.newName("poster");
        int poster = ApiStub.register(name);
        // Posts p0 to p5 are shown newest first, so grid position 4 holds p1.
        for (int i = 0; i < 6; i++) post(poster, "p" + i);
        MainActivity main = searchTab();
        // The viewer must hold all 6 posts and scroll so that position 4, p1, is the first visible
        // one, with the poster's name on it.
        UserPostView viewer = openPost(main, openUser(main, name), 4);
        RecyclerView posts = viewer.findViewById(R.id.RecyclerView);
        assertEquals(6, posts.getAdapter().getItemCount());
        idleUntil(() -> posts.getChildCount() > 0);
        assertEquals(4, ((LinearLayoutManager) posts.getLayoutManager()).findFirstVisibleItemPosition());
        assertEquals("p1", text(posts.getChildAt(0), R.id.description));
        assertEquals(name, text(posts.getChildAt(0), R.id.username));
        // Name and avatar taps in the viewer are checked only to run without throwing.
        posts.getChildAt(0).findViewById(R.id.username).performClick();
        posts.getChildAt(0).findViewById(R.id.userAvatar).performClick();
    }

    @Test
    public void profileScreenFromAFollowerListFollowsAndUpdatesThatList() throws Exception {
        int me = signIn(ApiStub.newName("me"));
        String hubName = ApiStub.newName("hub"), fanName = ApiStub.newName("fan");
        // hub is followed by fan and me; fan has 2 posts, follows hub and is followed by one other
        // user.
        int hub = ApiStub.register(hubName), fan = ApiStub.register(fanName);
        post(hub, "hub post");
        post(fan, "old");
        post(fan, "new");
        follow(fan, hub);
        follow(me, hub);
        follow(ApiStub.register(ApiStub.newName("other")), fan);
        MainActivity main = searchTab();
        openUser(main, hubName).findViewById(R.id.follower_lt).performClick();
        showFollow lists = (showFollow) next(main);
        RecyclerView followers = list(page(lists, showFollowers.class));
        idleUntil(() -> names(followers).size() == 2);
        // My own row in hub's followers hides the follow button and a tap on it starts nothing.
        assertFalse(shown(row(followers, preferences.getString("username", "")).findViewById(R.id.follow_btn)));
        row(followers, preferences.getString("username", "")).findViewById(R.id.profile_username).performClick();
        assertNull(shadowOf(lists).getNextStartedActivity());

        row(followers, fanName).findViewById(R.id.userImg).performClick();
        // The profile is built with Robolectric.buildActivity directly so its controller can pause
        // and resume it later.
        ActivityController<showUserData> opened = Robolectric.buildActivity(showUserData.class, shadowOf(lists).getNextStartedActivity()).setup();
        showUserData screen = opened.get();
        View root = screen.getWindow().getDecorView();
        idleUntil(() -> text(root, R.id.profile_username).equals("@" + fanName));
        // fan's counts are 2 posts, 1 follower (the other user) and 1 following (hub).
        assertEquals("2", text(root, R.id.post_count));
        assertEquals("1", text(root, R.id.followers_count));
        assertEquals("1", text(root, R.id.following_count));
        RecyclerView posts = root.findViewById(R.id.recyclerview);
        assertEquals(2, posts.getAdapter().getItemCount());
        ((TabLayout) root.findViewById(R.id.user_tablayout)).getTabAt(1).select();
        assertTrue(posts.getAdapter() instanceof post_Adapter);
        ((TabLayout) root.findViewById(R.id.user_tablayout)).getTabAt(0).select();

        // another profile opened from this one, then back to it
        click(screen, R.id.following_lt);
        // The following count on this screen starts showFollow for fan's id with "tabPosition" 0.
        Intent lists2 = shadowOf(screen).getNextStartedActivity();
        assertEquals(fan, lists2.getIntExtra("user_id", 0));
        assertEquals(0, lists2.getIntExtra("tabPosition", -1));
        ActivityController<showFollow> fanLists = Robolectric.buildActivity(showFollow.class, lists2).setup();
        RecyclerView fanFollowing = list(page(fanLists.get(), showFollowing.class));
        idleUntil(() -> row(fanFollowing, hubName) != null);
        row(fanFollowing, hubName).findViewById(R.id.profile_username).performClick();
        // Opening hub's profile from fan's following list makes hub the profile opened last.
        View hubScreen = next(fanLists.get()).getWindow().getDecorView();
        idleUntil(() -> text(hubScreen, R.id.profile_username).equals("@" + hubName));
        // The lists screen is destroyed and fan's screen paused and resumed, as on going back; its
        // follow button must then still act on fan, not on hub.
        fanLists.pause().stop().destroy();
        opened.pause().resume();

        // Following fan must show "Following" and 2 followers at once, and reach the server.
        click(screen, R.id.follow);
        assertEquals("Following", text(root, R.id.follow));
        assertEquals("2", text(root, R.id.followers_count));
        idleUntil(() -> root.findViewById(R.id.follow).isEnabled());
        assertTrue(follows(me, fan));
        // The followers list on the first lists screen must also show fan's row as "Following".
        idleUntil(() -> label(followers, fanName).equals("Following"));
        // Grid position 1 is fan's older post, "old".
        UserPostView viewer = openPost(screen, root, 1);
        RecyclerView shown = viewer.findViewById(R.id.RecyclerView);
        idleUntil(() -> shown.getChildCount() > 0);
        assertEquals("old", text(shown.getChildAt(0), R.id.description));
    }

    @Test
    public void followListsOpenAtTheAskedTabWithCountsFilterNoticesAndRows() throws Exception {
        signIn(ApiStub.newName("me"));
        String hubName = ApiStub.newName("hub"), tag = ApiStub.newName("q");
        // hub follows tag_Cat, TAG_dog and tag_Cow and has no followers.
        int hub = ApiStub.register(hubName), cat = ApiStub.register(tag + "_Cat");
        follow(hub, cat);
        follow(hub, ApiStub.register(tag.toUpperCase() + "_dog"));
        follow(hub, ApiStub.register(tag + "_Cow"));
        post(hub, "hub post");
        post(cat, "cat post");
        MainActivity main = searchTab();
        openUser(main, hubName).findViewById(R.id.following_lt).performClick();
        showFollow lists = (showFollow) next(main);
        // The following count opens page 0, whose tab reads "Following 3"; the followers tab reads
        // "Followers 0", and the header shows hub's name.
        assertEquals(0, ((ViewPager) lists.findViewById(R.id.showFollowViewPager)).getCurrentItem());
        TabLayout tabs = lists.findViewById(R.id.showFollowTablayout);
        assertEquals("Following 3", tabs.getTabAt(0).getText().toString());
        assertEquals("Followers 0", tabs.getTabAt(1).getText().toString());
        assertEquals(hubName, text(lists.getWindow().getDecorView(), R.id.username));

        View following = page(lists, showFollowing.class);
        RecyclerView rows = list(following);
        idleUntil(() -> names(rows).size() == 3);
        EditText filter = following.findViewById(R.id.searchFollowing);
        // The filter ignores case: "_c" keeps Cat and Cow, "_DO" keeps only the dog, and an empty
        // filter brings all 3 back.
        filter.setText("_c");
        idleUntil(() -> names(rows).equals(Arrays.asList(tag + "_Cat", tag + "_Cow")));
        filter.setText("_DO");
        idleUntil(() -> names(rows).equals(Arrays.asList(tag.toUpperCase() + "_dog")));
        filter.setText("");
        idleUntil(() -> names(rows).size() == 3);
        assertFalse(shown(following.findViewById(R.id.nofollowing_lt)));

        // hub has no followers, so that page shows its notice with "No followers yet".
        View followers = page(lists, showFollowers.class);
        list(followers);
        assertTrue(shown(followers.findViewById(R.id.nofollowers_lt)));
        assertEquals("No followers yet", text(followers, R.id.nopost_text));

        row(rows, tag + "_Cat").findViewById(R.id.profile_username).performClick();
        showUserData profile = (showUserData) next(lists);
        // After a profile is opened from the following list, the static activity fields of
        // showFollowing and showUserData must hold the same value.
        assertEquals(showFollowing.activity, showUserData.activity);
        idleUntil(() -> text(profile.getWindow().getDecorView(), R.id.profile_username).equals("@" + tag + "_Cat"));
        click(profile, R.id.following_lt);
        // Cat follows nobody, so its following page shows the notice, hides the nested layout and
        // reads "No following yet".
        showFollow catLists = (showFollow) next(profile);
        View empty = page(catLists, showFollowing.class);
        list(empty);
        assertTrue(shown(empty.findViewById(R.id.nofollowing_lt)));
        assertFalse(shown(empty.findViewById(R.id.nested)));
        assertEquals("No following yet", text(empty, R.id.nopost_text));
    }

    @Test
    public void followChangesOnAProfileScreenReachTheFilteredFollowingRowItCameFrom() throws Exception {
        int me = signIn(ApiStub.newName("me"));
        String hubName = ApiStub.newName("hub"), ann = ApiStub.newName("ann"), bob = ApiStub.newName("bob");
        int hub = ApiStub.register(hubName), annId = ApiStub.register(ann), bobId = ApiStub.register(bob);
        follow(hub, annId);
        follow(hub, bobId);
        follow(me, bobId);
        post(hub, "hub post");
        post(bobId, "bob post");
        MainActivity main = searchTab();
        openUser(main, hubName).findViewById(R.id.following_lt).performClick();
        showFollow lists = (showFollow) next(main);
        View following = page(lists, showFollowing.class);
        RecyclerView rows = list(following);
        idleUntil(() -> names(rows).equals(Arrays.asList(ann, bob)));
        EditText filter = following.findViewById(R.id.searchFollowing);

        // With the filter narrowed to bob, unfollowing him on his profile screen must turn his row
        // in the filtered list back to "Follow".
        filter.setText(bob);
        idleUntil(() -> names(rows).equals(Arrays.asList(bob)));
        row(rows, bob).findViewById(R.id.profile_username).performClick();
        showUserData profile = (showUserData) next(lists);
        idleUntil(() -> text(profile.getWindow().getDecorView(), R.id.follow).equals("Following"));
        click(profile, R.id.follow);
        idleUntil(() -> label(rows, bob).equals("Follow"));
        assertFalse(follows(me, bobId));

        // Following ann from her screen must raise her follower count to 1 at once and set her
        // filtered row to "Following".
        filter.setText(ann);
        idleUntil(() -> names(rows).equals(Arrays.asList(ann)));
        row(rows, ann).findViewById(R.id.profile_username).performClick();
        showUserData noPosts = (showUserData) next(lists);
        click(noPosts, R.id.follow);
        assertEquals("1", text(noPosts.getWindow().getDecorView(), R.id.followers_count));
        idleUntil(() -> label(rows, ann).equals("Following"));
        assertTrue(follows(me, annId));
        // Clearing the filter must keep both labels as last set: ann "Following", bob "Follow".
        filter.setText("");
        idleUntil(() -> label(rows, ann).equals("Following") && label(rows, bob).equals("Follow"));
    }

    @Test
    public void offlineSearchProfileScreenAndListsShowTheirNotices() throws Exception {
        signIn(ApiStub.newName("me"));
        String hubName = ApiStub.newName("hub"), fanName = ApiStub.newName("fan");
        int hub = ApiStub.register(hubName), fan = ApiStub.register(fanName);
        follow(fan, hub);
        post(hub, "hub post");
        post(fan, "fan post");
        MainActivity main = searchTab();
        View profile = openUser(main, hubName);
        profile.findViewById(R.id.follower_lt).performClick();
        showFollow lists = (showFollow) next(main);
        RecyclerView followers = list(page(lists, showFollowers.class));
        idleUntil(() -> row(followers, fanName) != null);
        // Going offline only after the followers list has loaded, so the earlier screens keep
        // their rows.
        ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);

        // fan's profile opened offline must show the nopost notice with the connect message and
        // hide the grid.
        row(followers, fanName).findViewById(R.id.profile_username).performClick();
        Activity unloaded = next(lists);
        View screen = unloaded.getWindow().getDecorView();
        assertTrue(shown(screen.findViewById(R.id.nopost)));
        assertEquals("Couldn't load. Connect to the internet and try again.", text(screen, R.id.nopost_text));
        assertFalse(shown(screen.findViewById(R.id.recyclerview)));
        // Following fan still raises the count at once, from 0 to 1, with no network.
        click(unloaded, R.id.follow);
        assertEquals("1", text(screen, R.id.followers_count));

        // Both pages of a lists screen opened offline must show the no-internet notice and hide
        // the nested layout.
        profile.findViewById(R.id.following_lt).performClick();
        showFollow offline = (showFollow) next(main);
        for (View page : Arrays.asList(page(offline, showFollowing.class), page(offline, showFollowers.class))) {
            assertTrue(shown(page.findViewById(R.id.nointernet_lt)));
            assertFalse(shown(page.findViewById(R.id.nested)));
        }

        // A fresh search tab opened offline shows the no-internet notice instead of the list.
        MainActivity again = searchTab();
        assertTrue(shown(again.findViewById(R.id.nointernet_lt)));
        assertFalse(shown(again.findViewById(R.id.search_RecyclerView)));
        // The offline profile's username was never loaded, so it is still empty.
        assertEquals("", text(screen, R.id.profile_username));
    }
}
