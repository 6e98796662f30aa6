/*
 * Drives the home feed, likes, likers, comments and new posts end to end against the API server
 * that ApiStub starts. Each test first seeds users, posts, follows, likes and comments straight
 * through the API, then launches MainActivity, waits on the main looper until the RecyclerView
 * holds the expected rows, and checks or taps views by adapter position. After a tap, the same API
 * helpers read the server back, so each check covers both the screen and the request behind it.
 * User names come from ApiStub.newName, so tests sharing the one server process never see each
 * other's users. The very tall screen qualifier lets every seeded row be laid out at once, which
 * the row helpers need because they look up view holders by position.
 */
package com.velvelin.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velvelin.android.Class.Api;
import com.velvelin.android.Ui.User_Items;
import com.velvelin.android.Ui.comment;
import com.velvelin.android.Ui.showUserData;
import com.velvelin.android.fragment.add.add_post;
import com.velvelin.android.fragment.home.home;
import com.velvelin.android.fragment.profile.profile;
import com.velvelin.android.fragment.user.user;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home feed, likes, likers, comments and new posts, from MainActivity through the API replacement. */
@Config(qualifiers = "w360dp-h1800dp")
public class FeedTest extends AppTest {

    /** Uploads a post of a user who follows nobody, through the API, and returns its id. */
    private static String post(int owner, String description) throws Exception {
        // The picture is a 40 x 30 JPEG encoded in memory and sent base64 as the "image" form
        // field, with the description as "name" and the owner as "id".
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        ApiStub.call("upload.php", "name", description, "image", Base64.getEncoder().encodeToString(jpeg.toByteArray()), "id", "" + owner);
        // Entry 0 of the owner's list is taken as the post just made, so this holds only while
        // that list is newest first and holds no other user's posts; in the first test, for
        // example, mine is uploaded before follow(me, ann).
        return data("showdata.php?user=" + owner).getJSONObject(0).getString("post_id");
    }

    /**
     * Checked exceptions are rethrown as AssertionError so that data can be called inside the
     * BooleanSupplier lambdas given to idleUntil, which may not throw them.
     */
    private static JSONArray data(String path) {
        try {
            return ApiStub.call(path).getJSONArray("data");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The follower goes in the "id" field and the followed user in "user"; PeopleTest sends the
     * same request.
     */
    private static void follow(int follower, int followed) throws Exception {
        ApiStub.call("app/user/follow.php", "id", "" + follower, "user", "" + followed);
    }

    /** Waits until the list shows that many rows. */
    private static RecyclerView rows(RecyclerView list, int count) throws Exception {
        // The adapter count alone could be reached before layout, so the child count must match
        // too; only then does findViewHolderForAdapterPosition find a holder for every position.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count && list.getChildCount() == count);
        return list;
    }

    private static <T extends View> T view(RecyclerView list, int position, int id) {
        // Idling first lets a click's posted work and any rebind finish; a position with no bound
        // holder would make the next line throw NullPointerException.
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) view(list, position, id)).getText().toString();
    }

    /**
     * Reads the resource id the heart's drawable was created from, through its shadow, so the
     * filled and empty hearts can be compared as R.drawable ids.
     */
    private static int heart(RecyclerView list, int position) {
        return shadowOf(((ImageView) view(list, position, R.id.Like)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void feedShowsOwnAndFollowedPostsNewestFirstRefreshesAndOpensNames() throws Exception {
        String myName = ApiStub.newName("feed"), annName = ApiStub.newName("ann");
        int me = signIn(myName), ann = ApiStub.register(annName), far = ApiStub.register(ApiStub.newName("far"));
        post(ann, "sunset");
        post(far, "not followed");
        String mine = post(me, "");
        follow(me, ann);
        // far's like on my post is the one behind "1 Likes" on row 0; recive_id names the post's
        // owner.
        ApiStub.call("like.php?user=" + far + "&post=" + mine + "&recive_id=" + me);

        MainActivity main = launch(MainActivity.class, new Intent());
        RecyclerView list = rows(main.findViewById(R.id.Recycler_View), 2);
        // Row 0 is mine because my post is the newest of the two shown, and its empty description
        // leaves the description view hidden.
        assertEquals(myName, text(list, 0, R.id.username));
        assertEquals("1 Likes", text(list, 0, R.id.Likecount));
        assertFalse(shown(view(list, 0, R.id.description)));
        assertEquals(annName, text(list, 1, R.id.username));
        assertEquals("sunset", text(list, 1, R.id.description));
        assertEquals("0 Likes", text(list, 1, R.id.Likecount));
        // Expects a whole number of seconds followed by "s", since ann's post is only seconds old.
        assertTrue(text(list, 1, R.id.time_text).matches("\\d+s"));
        ImageView photo = view(list, 0, R.id.image);
        idleUntil(() -> {
            // Each try also moves the looper clock on by 250 ms, because Picasso's delayed
            // hand-over only runs once that time has passed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));  // Picasso hands images over after a delay
            return photo.getDrawable() != null;
        });

        // After this post the newest-first order is later, mine, sunset, so the refreshed list
        // must show 3 rows with "later" on top.
        post(ann, "later");
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_recycler_view);
        // The refresh listener is read from SwipeRefreshLayout's private field mListener and
        // called directly, standing in for a pull-down gesture; the listener has to clear
        // isRefreshing itself for the wait below to end.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        idleUntil(() -> !swipe.isRefreshing());
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("later", text(list, 0, R.id.description));

        // Row 0 is now ann's post: tapping her name puts the user fragment in main_fragment and
        // hides home's relativeLayout.
        view(list, 0, R.id.username).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof user);
        assertFalse(shown(home.relativeLayout));
        main.onBackPressed();
        // Row 1 is now the signed-in user's own post, and tapping its avatar must select the
        // profile tab and show the profile fragment instead of the user fragment.
        view(list, 1, R.id.userAvatar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.nav_profile, MainActivity.bottomNavigationView.getSelectedItemId());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof profile);
    }

    @Test
    public void likeAndUnlikeFlipHeartAndCountAtOnceAndReachTheServer() throws Exception {
        String myName = ApiStub.newName("liker");
        // The post starts with two likes, from me and from bob, so the heart must be filled and
        // the count read "2 Likes".
        int me = signIn(myName), ann = ApiStub.register(ApiStub.newName("ann")), bob = ApiStub.register(ApiStub.newName("bob"));
        String p = post(ann, "tree");
        follow(me, ann);
        ApiStub.call("like.php?user=" + me + "&post=" + p + "&recive_id=" + ann);
        ApiStub.call("like.php?user=" + bob + "&post=" + p + "&recive_id=" + ann);

        RecyclerView list = rows(launch(MainActivity.class, new Intent()).findViewById(R.id.Recycler_View), 1);
        assertEquals(R.drawable.ic_heart_dd, heart(list, 0));
        assertEquals("2 Likes", text(list, 0, R.id.Likecount));
        // The count of Volley threads is kept so the end of the test can show that the like
        // requests reused the app's one request queue.
        long threads = volleyThreads();

        // Heart and count must change right after the click, before waiting on the server: 2 likes
        // become 1.
        view(list, 0, R.id.Like).performClick();
        assertEquals(R.drawable.ic_heart_d, heart(list, 0));
        assertEquals("1 Likes", text(list, 0, R.id.Likecount));
        // Once the unlike has reached the server only bob's like is left, so like_show holds one
        // row.
        idleUntil(() -> data("app/post/like_show.php?user_id=" + me + "&&post_id=" + p).length() == 1);
        assertEquals(2, data("app/notifications.php?user_id=" + ann).length());  // the follow and bob's like

        // Liking again must refill the heart and restore "2 Likes" at once, and then add a third
        // notification for ann.
        view(list, 0, R.id.Like).performClick();
        assertEquals(R.drawable.ic_heart_dd, heart(list, 0));
        assertEquals("2 Likes", text(list, 0, R.id.Likecount));
        idleUntil(() -> data("app/notifications.php?user_id=" + ann).length() == 3);
        // Notifications come newest first, so entry 0 is the new like, which must name me as
        // sender and point at p.
        JSONObject note = data("app/notifications.php?user_id=" + ann).getJSONObject(0);
        assertEquals("like", note.getString("type_of_notification"));
        assertEquals(myName, note.getString("sender_notification_username"));
        assertEquals(p, note.getString("notification_post_id"));
        assertEquals(2, data("app/post/like_show.php?user_id=" + me + "&&post_id=" + p).length());
        assertEquals(threads, volleyThreads());
    }

    @Test
    public void likersListFollowButtonsButNotOnOwnRowAndRowsOpenTheProfile() throws Exception {
        // The post p is liked by me, ann and bob in that order, and the likers list is expected in
        // that order too.
        int me = signIn(ApiStub.newName("who")), ann = ApiStub.register(ApiStub.newName("ann"));
        int bob = ApiStub.register(ApiStub.newName("bob"));
        String p = post(ann, "liked");
        post(ann, "unliked");
        follow(me, ann);
        for (int u : new int[]{me, ann, bob}) {
            ApiStub.call("like.php?user=" + u + "&post=" + p + "&recive_id=" + ann);
        }

        MainActivity main = launch(MainActivity.class, new Intent());
        RecyclerView feed = rows(main.findViewById(R.id.Recycler_View), 2);
        // The unliked post is newer, so it is row 0 and the liked post row 1.
        view(feed, 1, R.id.Likecount).performClick();
        User_Items likers = (User_Items) next(main);
        RecyclerView list = rows(likers.findViewById(R.id.user_rec), 3);
        assertFalse(shown(view(list, 0, R.id.follow_btn)));
        assertEquals("Following", text(list, 1, R.id.follow_btn));
        assertEquals("Follow", text(list, 2, R.id.follow_btn));

        view(list, 2, R.id.follow_btn).performClick();
        // The label must flip before the server answers; the wait then expects ann and bob in my
        // following list.
        assertEquals("Following", text(list, 2, R.id.follow_btn));
        idleUntil(() -> data("app/user/showFollowing.php?id=" + me + "&user_id=" + me).length() == 2);

        // Tapping my own row must start nothing, while bob's picture opens showUserData with bob's
        // id as "userId".
        view(list, 0, R.id.profile_username).performClick();
        assertNull(shadowOf(likers).getNextStartedActivity());
        view(list, 2, R.id.userImg).performClick();
        showUserData profile = (showUserData) next(likers);
        assertEquals(bob, profile.getIntent().getIntExtra("userId", 0));

        // The newer post has no likes, so its likers screen must show the no-likes notice and hide
        // the list.
        view(feed, 0, R.id.Likecount).performClick();
        User_Items none = (User_Items) next(main);
        idleUntil(() -> shown(none.findViewById(R.id.nolikes_lt)));
        assertFalse(shown(none.findViewById(R.id.user_rec)));

        // With no active network the likers screen must show its no-internet notice at once, with
        // neither list nor progress bar, and without waiting on any request.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        view(feed, 1, R.id.Likecount).performClick();
        User_Items offline = (User_Items) next(main);
        assertTrue(shown(offline.findViewById(R.id.nointernet_lt)));
        assertFalse(shown(offline.findViewById(R.id.user_rec)));
        assertFalse(shown(offline.findViewById(R.id.progressBar)));
    }

    @Test
    public void commentsListAddAtOnceIgnoreBlankAndOpenTheCommenter() throws Exception {
        String myName = ApiStub.newName("talk"), bobName = ApiStub.newName("bob");
        int ann = ApiStub.register(ApiStub.newName("ann")), bob = ApiStub.register(bobName);
        follow(signIn(myName), ann);
        // p is posted before q, so q ("quiet", no comments) is feed row 0 and p is row 1.
        String p = post(ann, "talked about");
        String q = post(ann, "quiet");
        ApiStub.call("app/comment/insert_comment.php", "user_id", "" + bob, "post_id", p, "comment_txt", "hello");

        MainActivity main = launch(MainActivity.class, new Intent());
        RecyclerView feed = rows(main.findViewById(R.id.Recycler_View), 2);
        view(feed, 1, R.id.Comment).performClick();
        comment screen = (comment) next(main);
        RecyclerView list = rows(screen.findViewById(R.id.recyclerview), 1);
        // A comment row shows the commenter's name, a tab and a space, then the text.
        assertEquals(bobName + "\t hello", text(list, 0, R.id.comment_txt_content));

        EditText field = screen.findViewById(R.id.comment_txt);
        long threads = volleyThreads();
        // Leading and trailing blanks are expected to be trimmed, and the new row must be added at
        // once, before any answer: count 2 right after the click, "0s" as its age and an empty
        // field.
        field.setText("  nice one ");
        click(screen, R.id.send);
        assertEquals(2, list.getAdapter().getItemCount());
        rows(list, 2);
        assertEquals(myName + "\t nice one", text(list, 1, R.id.comment_txt_content));
        assertEquals("0s", text(list, 1, R.id.comment_time_ago));
        assertEquals("", field.getText().toString());
        // On the server the new comment is second after bob's, and stored trimmed as "nice one".
        idleUntil(() -> data("app/comment/show_comment.php?post_id=" + p).length() == 2);
        assertEquals("nice one", data("app/comment/show_comment.php?post_id=" + p).getJSONObject(1).getString("comment_txt"));
        assertEquals(threads, volleyThreads());

        // A comment of blanks only must not add a row.
        field.setText("   ");
        click(screen, R.id.send);
        assertEquals(2, list.getAdapter().getItemCount());

        // Tapping bob's comment opens a screen whose "userId" extra is bob's id.
        view(list, 0, R.id.comment_txt_content).performClick();
        assertEquals(bob, next(screen).getIntent().getIntExtra("userId", 0));

        // q has no comments, so its screen shows the nocommwnt_lt notice until "first" is sent,
        // after which the notice hides and the list shows without waiting for the server.
        view(feed, 0, R.id.Comment).performClick();
        comment empty = (comment) next(main);
        idleUntil(() -> shown(empty.findViewById(R.id.nocommwnt_lt)));
        ((EditText) empty.findViewById(R.id.comment_txt)).setText("first");
        click(empty, R.id.send);
        assertFalse(shown(empty.findViewById(R.id.nocommwnt_lt)));
        assertTrue(shown(empty.findViewById(R.id.recyclerview)));
        idleUntil(() -> data("app/comment/show_comment.php?post_id=" + q).length() == 1);
    }

    @Test
    public void newPostRefusesSmallImagesScalesAndUploadsLargerOnesIntoTheFeed() throws Exception {
        int me = signIn(ApiStub.newName("poster"));
        MainActivity main = launch(MainActivity.class, new Intent());
        // Choosing the add tab starts the add_post screen, whose upload button stays hidden until
        // an image is picked.
        MainActivity.bottomNavigationView.setSelectedItemId(R.id.nav_add);
        add_post screen = (add_post) next(main);
        assertFalse(shown(screen.findViewById(R.id.txt_upload)));

        // A side of exactly 500 px is refused whether it is the width or the height; each try must
        // show the toast and leave the upload button enabled.
        for (int[] small : new int[][]{{500, 900}, {900, 500}}) {
            click(screen, R.id.img_slect);
            pickImage(screen, small[0], small[1]);
            click(screen, R.id.txt_upload);
            assertEquals("image must great than 500px ", ShadowToast.getTextOfLatestToast());
            assertTrue(screen.findViewById(R.id.txt_upload).isEnabled());
        }

        click(screen, R.id.img_slect);
        // 1200 x 900 is accepted, and the description's outer blanks are expected to be trimmed
        // before upload.
        pickImage(screen, 1200, 900);
        ((EditText) screen.findViewById(R.id.description)).setText(" at the beach ");
        click(screen, R.id.txt_upload);
        idleUntil(() -> "Your post has been uploaded".equals(ShadowToast.getTextOfLatestToast()));
        // After the upload add_post starts a screen with the feed, where the new post is the only
        // row because this user follows nobody.
        RecyclerView feed = rows(next(screen).findViewById(R.id.Recycler_View), 1);
        assertEquals("at the beach", text(feed, 0, R.id.description));

        // The stored file is fetched from the server's post image path to check the size actually
        // sent.
        String file = data("showdata.php?user=" + me).getJSONObject(0).getString("post_img");
        try (InputStream in = new URL(Api.getApi() + Api.getImg_post() + file).openStream()) {
            Bitmap sent = BitmapFactory.decodeStream(in);
            // The expected size is 1080 x 608, not the 1080 x 810 that scaling 1200 x 900 by 0.9
            // on both sides would give.
            assertEquals(1080, sent.getWidth());
            assertEquals(608, sent.getHeight());
        }
    }
}
