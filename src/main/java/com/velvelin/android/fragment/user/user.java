/*
 * Shows another user's profile. On creation it reads the target user id and the name of the
 * opening screen from its arguments, binds its views and queues one Volley GET. The JSON answer
 * fills the header from its first element and fills the static post list from every element. That
 * list feeds either a three-column image grid or a full post list, chosen by the tab layout, and
 * swipe-to-refresh clears and reloads it. The follow button changes its look and the follower
 * count locally at once while a request goes out, and going back or pausing shows a view again on
 * whichever parent screen opened this one.
 */
package com.velvelin.android.fragment.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.tabs.TabLayout;
import com.velvelin.android.Adapter.Post_Squre_Adapter;
import com.velvelin.android.Adapter.post_Adapter;
import com.velvelin.android.Class.Api;
import com.velvelin.android.Class.Function;
import com.velvelin.android.Class.apiRequest;
import com.velvelin.android.Interface.Squre_Item;
import com.velvelin.android.Item.Post_Squre_Item;
import com.velvelin.android.Item.Post_item;
import com.velvelin.android.R;
import com.velvelin.android.Ui.UserPostView;
import com.velvelin.android.Ui.showFollow;
import com.velvelin.android.fragment.home.home;
import com.velvelin.android.fragment.search.search;
import com.squareup.picasso.Picasso;
import com.sun.easysnackbar.EasySnackBar;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the header controls and as the Squre_Item callback for taps
 * on grid cells.
 */
public class user extends Fragment implements Squre_Item, View.OnClickListener {
    private View view;
    private SharedPreferences preferences;

    // Adapter Initialize
    private post_Adapter postAdapter;
    private Post_Squre_Adapter postSqureAdapter;

    // Recyckerview
    private RecyclerView recyclerView;

    // Array List Initilize
    public static ArrayList<Post_item> postItems;
    /**
     * Rebuilt from postItems each time the grid tab is shown, keeping only each post's image, so
     * grid positions match list positions.
     */
    private ArrayList<Post_Squre_Item> postSqureItems;

    // Variable Initiliaze
    boolean isConnected;
    /**
     * Whether the viewer follows this profile; set from the server's isFollowing field and flipped
     * by the follow button, it decides whether a tap sends the follow or the unfollow request.
     */
    boolean following;

    // View Initilaize
    CircleImageView profile_img;
    TextView profile_username;
    TextView following_count;
    TextView followers_count;
    TextView post_count;
    TextView profile_bio;
    TextView full_name;
    TextView nopost_text;
    TabLayout user_tablayout;
    LinearLayout back_press;
    RelativeLayout nopost;
    NestedScrollView nested;
    /**
     * Sent as the "activity" extra, with the tapped position, when a grid cell opens UserPostView.
     */
    public static String activity = "user";
    Button follow;
    SwipeRefreshLayout swip_user;

    // Linear layout
    LinearLayout following_lt, follower_lt, post_count_lt;


    // Post item
    Post_item postItem;

    // Bundle
    Bundle bundle;

    // User Detials
    int id;
    /**
     * Profile being shown, kept as text from the "user_id" argument and parsed with
     * Integer.parseInt wherever a number is needed, so a non-numeric value throws
     * NumberFormatException there.
     */
    String userId;
    /**
     * Name of the screen that opened this one, compared with home.hFragment and search.hFragment
     * to pick which parent view to show again; a value matching neither makes back_press do
     * nothing.
     */
    String hFragment;
    CoordinatorLayout coordinator;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_user, container, false);
        // The arguments must carry "user_id" and "fragment"; a fragment created without arguments
        // gets a null bundle and the next line throws.
        bundle = getArguments();
        userId = bundle.getString("user_id");
        hFragment = bundle.getString("fragment");
        // Must run before the listeners below are attached, since it looks up every view they
        // touch and creates the lists that user_View() fills.
        initialized();

        user_tablayout.addOnTabSelectedListener(tabSelectedListener);
        user_View();
        // The profile request is already queued by this point, so it goes out even when offline;
        // this check only adds the snackbar and the offline message.
        CheckInternet();
        swip_user.setOnRefreshListener(onRefreshListener);
        back_press.setOnClickListener(this);
        follow.setOnClickListener(this);
        following_lt.setOnClickListener(this);
        follower_lt.setOnClickListener(this);
        post_count_lt.setOnClickListener(this);
        return view;
    }

    /**
     * Looks up views in the inflated layout and reads the viewer's own id from the "user"
     * preferences, defaulting to 0 when none is stored; that id goes into the profile request and
     * the follow calls.
     */
    private void initialized() {
        profile_img = view.findViewById(R.id.profile_img);
        recyclerView = view.findViewById(R.id.recyclerview);
        profile_username = view.findViewById(R.id.profile_username);
        following_count = view.findViewById(R.id.following_count);
        followers_count = view.findViewById(R.id.followers_count);
        post_count = view.findViewById(R.id.post_count);
        full_name = view.findViewById(R.id.full_name);
        profile_bio = view.findViewById(R.id.profile_bio);
        follow = view.findViewById(R.id.follow);
        user_tablayout = view.findViewById(R.id.user_tablayout);
        back_press = view.findViewById(R.id.back_press);
        nopost = view.findViewById(R.id.nopost);
        swip_user = view.findViewById(R.id.swip_user);
        coordinator = view.findViewById(R.id.coordinator);
        nopost_text = view.findViewById(R.id.nopost_text);

        following_lt = view.findViewById(R.id.following_lt);
        follower_lt = view.findViewById(R.id.follower_lt);
        post_count_lt = view.findViewById(R.id.post_count_lt);
        nested = view.findViewById(R.id.nested);

        preferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        id = preferences.getInt("id", 0);

        // postItems is static and shared by every instance of this class; each new view creation
        // replaces it with an empty list.
        postItems = new ArrayList<>();
        postAdapter = new post_Adapter(getContext(), postItems);

        postSqureItems = new ArrayList<>();


    }

    /**
     * All fields are read before any view is changed, so a missing key throws JSONException at the
     * read and leaves the header untouched; the catch only prints the trace.
     */
    private void setProfileDetails(JSONObject jsonObject) {

        try {
            String post_count = jsonObject.getString("postCount");
            String following = jsonObject.getString("followingCount");
            String followers = jsonObject.getString("followersCount");
            String photo_path = jsonObject.getString("photo_path");
            String username = jsonObject.getString("username");
            String full_name = jsonObject.getString("fullName");
            String bio = jsonObject.getString("bio");
            String isFollowing = jsonObject.getString("isFollowing");
            this.profile_username.setText("@" + username);
            this.following_count.setText("" + following);
            this.followers_count.setText("" + followers);
            this.post_count.setText("" + post_count);
            this.full_name.setText(full_name);
            // An empty bio leaves profile_bio at whatever visibility the layout or an earlier load
            // gave it; only a non-empty bio is made visible.
            if (bio.length() > 0) {
                this.profile_bio.setVisibility(View.VISIBLE);
                this.profile_bio.setText(bio);
            }

            // The URL is the API base, the profile-image path and photo_path joined with no
            // separator added, so the parts must carry their own slashes.
            Picasso.with(getContext()).load(Api.getApi() + Api.getImg_profile() + photo_path).into(this.profile_img);


            // Only the exact string "1" counts as following; any other value, such as "0" or
            // "true", shows the Follow state.
            if (isFollowing.equals("1")) {
                this.following = true;
                follow.setText("Following");
                follow.setBackgroundResource(R.drawable.following_btn);
                follow.setTextColor(ContextCompat.getColor(getContext(), R.color.user));

            } else {
                this.following = false;
                follow.setText("Follow");
                follow.setBackgroundResource(R.drawable.follow_btn);
                follow.setTextColor(ContextCompat.getColor(getContext(), R.color.white));


            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


    /**
     * Clears the list and detaches the adapter before reloading, so user_View() appends into an
     * empty list instead of doubling every post.
     */
    SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            CheckInternet();
            swip_user.setRefreshing(true);
            postItems.clear();
            recyclerView.setAdapter(null);
            user_View();

        }
    };

    /**
     * Tab 0 shows the grid and tab 1 the full list; both build a new adapter over the posts
     * already loaded, and no request is made.
     */
    TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            int position = tab.getPosition();
            if (position == 0) {
                squreItem();
            } else if (position == 1) {
                postView();
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    /**
     * Copies each post's image into a new square item in the same order, so a tapped grid position
     * is the same index in postItems.
     */
    private void squreItem() {
        postSqureItems.clear();
        for (int i = 0; i < postItems.size(); i++) {
            postSqureItems.add(new Post_Squre_Item(postItems.get(i).getPost_img()));

        }
        postSqureAdapter = new Post_Squre_Adapter(getContext(), postSqureItems);
        // Registers this fragment so a cell tap reaches Squre_Item_Click with that position.
        postSqureAdapter.setSqureItem(this);
        // Three columns: for example 7 posts fill rows of 3, 3 and 1.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(postSqureAdapter);

    }

    private void postView() {

        // A new adapter each time, over the same postItems, so it shows the list as it stands when
        // the tab is picked.
        postAdapter = new post_Adapter(getContext(), postItems);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(postAdapter);

    }


    /**
     * Looks only at the active network: a null NetworkInfo counts as offline, as does one that is
     * neither connected nor connecting. When offline it shows a snackbar in the coordinator and
     * swaps the list for the no-post panel with a reconnect message; nothing here shows the list
     * again, which is left to the profile response.
     */
    private void CheckInternet() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        isConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();
        if (!isConnected) {
            View snackView_internet = EasySnackBar.convertToContentView(coordinator, R.layout.custom_snackbar);
            EasySnackBar.make(coordinator, snackView_internet, 0, true).show();
            nopost.setVisibility(View.VISIBLE);
            nopost_text.setText("Couldn't load. Connect to the internet and try again.");
            nopost_text.setGravity(Gravity.CENTER_HORIZONTAL);
            nopost_text.setTextSize(14.66f);
            recyclerView.setVisibility(View.GONE);
        }


    }

    /**
     * Requests this profile as seen by the viewer id; the answer's "data" array holds one object
     * per post, and its first element also supplies the header. The spinner is stopped after
     * success, after a JSON failure and after a network error.
     */
    private void user_View() {
        swip_user.setRefreshing(true);
        StringRequest userRequest = new StringRequest(Request.Method.GET,
                Api.getUserProfileData(id, Integer.parseInt(userId)), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // the user went back before the answer came: this fragment has no context any more
                if (getContext() == null) {
                    return;
                }
                try {
                    // The panel is shown before parsing, so if parsing fails below and the list is
                    // still empty, the panel stays up.
                    if (postItems.size() == 0) {
                        nopost.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);

                    }
                    JSONObject object = new JSONObject(response);
                    JSONArray jsonArray = object.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        // Only the first element fills the header; an empty data array leaves the
                        // header as the layout or an earlier load left it.
                        if (i == 0) {
                            setProfileDetails(jsonObject);
                        }

                        // Each element becomes one post; the viewer id is passed in, and the last
                        // argument is always an empty string here.
                        postItem = new Post_item(jsonObject.getString("user_id"), jsonObject.getString("username"),
                                jsonObject.getString("user_img"), jsonObject.getString("post_id"),
                                jsonObject.getString("post_img"), jsonObject.getString("description"),
                                jsonObject.getString("post_total_like"), jsonObject.getString("isLiked"), id, jsonObject.getString("time"), "");
                        postItems.add(postItem);

                    }
                    // For example, 4 posts hide the panel, show the list and build the grid, while
                    // 0 posts keep the panel up and the list hidden.
                    if (postItems.size() == 0) {
                        nopost.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        nopost.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        squreItem();

                    }

                    // The adapter shown at the end follows the selected tab, so with tab 1
                    // selected the grid built just above is replaced by the full list.
                    if (user_tablayout.getSelectedTabPosition() == 0) {
                        squreItem();
                    } else if (user_tablayout.getSelectedTabPosition() == 1) {
                        postView();
                    }

                    swip_user.setRefreshing(false);

                } catch (JSONException e) {
                    e.printStackTrace();
                    swip_user.setRefreshing(false);

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swip_user.setRefreshing(false);

            }
        });

        // Queued on the request queue from Function; Volley delivers the listener callbacks above
        // on the main thread once the request completes.
        Function.getRequestQueue(getContext()).add(userRequest);


    }

    /**
     * Opens UserPostView at the tapped grid position, tagging the launch with the value of
     * activity.
     */
    @Override
    public void Squre_Item_Click(int position) {
        Intent intent = new Intent(getContext(), UserPostView.class);
        intent.putExtra("activity", activity);
        intent.putExtra("position", position);
        startActivity(intent);

    }

    @Override
    public void onClick(View view) {
        // This local id hides the field that holds the viewer id, so the follow branch reaches
        // that field as this.id.
        int id = view.getId();
        if (id == R.id.back_press) {
            // Shows the parent's view through its static field, blocks the calling thread for 80
            // ms, then pops the back stack; the search branch does the same with its own view.
            if (hFragment.equals(home.hFragment)) {
                home.relativeLayout.setVisibility(View.VISIBLE);

                try {
                    Thread.sleep(80);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                getFragmentManager().popBackStack();

            } else if (hFragment.equals(search.hFragment)) {
                search.search_2.setVisibility(View.VISIBLE);


                try {
                    Thread.sleep(80);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                getFragmentManager().popBackStack();

            }


        } else if (id == R.id.follow) {
            // The follower count is read back from the text view, so it must hold a plain integer;
            // for example, 12 becomes 11 on unfollow or 13 on follow, without waiting for the
            // server.
            int count = Integer.parseInt(followers_count.getText().toString());

            if (following) {

                following = false;
                apiRequest apiRequest = new apiRequest();
                // Passes the viewer id as text, the profile id and the follow button itself to
                // apiRequest.
                apiRequest.api_Request(getContext(), Api.getSetUnfollow(), this.id + "", userId, follow);
                follow.setText("Follow");
                follow.setBackgroundResource(R.drawable.follow_btn);
                follow.setTextColor(ContextCompat.getColor(getContext(), R.color.white));


                followers_count.setText(Integer.toString(count - 1));


            } else {
                following = true;
                apiRequest apiRequest = new apiRequest();
                apiRequest.api_Request(getContext(), Api.getSetFollow(), this.id + "", userId, follow);

                follow.setText("Following");
                follow.setBackgroundResource(R.drawable.following_btn);
                follow.setTextColor(ContextCompat.getColor(getContext(), R.color.user));


                followers_count.setText(Integer.toString(count + 1));


            }


        } else if (id == R.id.following_lt) {
            // Opens the follow lists on tab 0, while the follower branch below uses tab 1. Counts
            // and username are passed as the text on screen, with the "@" prefix included.
            Intent intent = new Intent(getContext(), showFollow.class);
            intent.putExtra("user_id", Integer.parseInt(userId));
            intent.putExtra("tabPosition", 0);
            intent.putExtra("followingCount", following_count.getText().toString());
            intent.putExtra("followersCount", followers_count.getText().toString());
            intent.putExtra("username", profile_username.getText().toString());
            intent.putExtra("profile", "");
            startActivity(intent);


        } else if (id == R.id.follower_lt) {
            Intent intent = new Intent(getContext(), showFollow.class);
            intent.putExtra("user_id", Integer.parseInt(userId));
            intent.putExtra("tabPosition", 1);
            intent.putExtra("followingCount", following_count.getText().toString());
            intent.putExtra("followersCount", followers_count.getText().toString());
            intent.putExtra("username", profile_username.getText().toString());
            intent.putExtra("profile", "");
            startActivity(intent);

        } else if (id == R.id.post_count_lt) {
            // Scrolls the nested view to a fixed vertical offset in pixels, with x kept at 0.
            nested.scrollTo(0, 1048);
        }

    }


    /**
     * Shows the same parent view again as back_press does, so leaving this screen any other way
     * also restores it; popping the back stack is left to back_press.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (hFragment.equals(home.hFragment)) {
            home.relativeLayout.setVisibility(View.VISIBLE);

            try {
                Thread.sleep(80);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }


        } else if (hFragment.equals(search.hFragment)) {
            search.search_2.setVisibility(View.VISIBLE);


            try {
                Thread.sleep(80);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }

    }
}
