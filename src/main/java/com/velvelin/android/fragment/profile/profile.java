/*
 * Shows the signed-in user's own profile. onCreateView binds the views and reads the user id from
 * the "user" preferences, then profile_View sends two GET requests on the shared Volley queue: one
 * fills the header text and photo, and the other fills the static postItems list. When the posts
 * arrive, the selected tab chooses the layout: tab 0 is a three-column grid of post images and tab
 * 1 is the full post list. Switching tabs rebuilds the adapter from that same list. Pull to
 * refresh empties the list and reloads both requests.
 */
package com.velvelin.android.fragment.profile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.tabs.TabLayout;
import com.velvelin.android.Adapter.Post_Squre_Adapter;
import com.velvelin.android.Adapter.post_Adapter;
import com.velvelin.android.Class.Api;
import com.velvelin.android.Class.Function;
import com.velvelin.android.Interface.Squre_Item;
import com.velvelin.android.Item.Post_Squre_Item;
import com.velvelin.android.Item.Post_item;
import com.velvelin.android.R;
import com.velvelin.android.Ui.UserEditeProfile;
import com.velvelin.android.Ui.UserPostView;
import com.velvelin.android.Ui.showFollow;
import com.squareup.picasso.Picasso;
import com.sun.easysnackbar.EasySnackBar;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user's own profile tab. Its static views are updated by UserEditeProfile and
 * ChangeProfileData, its posts are shown by UserPostView.
 */
public class profile extends Fragment implements Squre_Item, View.OnClickListener {
    /**
     * Sent as the "activity" extra with each grid tap, together with a position.
     */
    public static String activity = "profile";
    /**
     * Static, and replaced with a new empty list on every onCreateView, so it holds the posts of
     * the most recently created view. Each grid square maps by index to an entry here.
     */
    public static ArrayList<Post_item> postItems;
    /**
     * Also reassigned on every onCreateView, so these static references point at the most recently
     * inflated layout.
     */
    public static CircleImageView profile_img;
    public static TextView full_name, profile_username, profile_bio;
    /**
     * Holds one square per post image, in postItems order, and is rebuilt by squreItem from
     * scratch each time.
     */
    private ArrayList<Post_Squre_Item> postSqureItems;
    private View view;
    TextView following_count, followers_count, post_count, nopost_text;
    TabLayout user_tablayout;
    RelativeLayout nopost;
    RecyclerView recyclerView;
    SwipeRefreshLayout swip_profile;
    CoordinatorLayout coordinator;
    LinearLayout following_lt, follower_lt;
    Button edit_profile;
    SharedPreferences preferences;
    /**
     * Stays "" until the details answer arrives, so tapping edit before then sends an empty
     * "profile_img" extra.
     */
    String photo_path = "";
    /**
     * Is 0 when the preferences hold no "id", and that 0 is still sent to both endpoints.
     */
    int id;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_profile, container, false);
        // Must run before the listeners are attached below, because every view field is still null
        // until it runs.
        initialized();
        user_tablayout.addOnTabSelectedListener(tabSelectedListener);
        swip_profile.setOnRefreshListener(onRefreshListener);
        edit_profile.setOnClickListener(this);
        following_lt.setOnClickListener(this);
        follower_lt.setOnClickListener(this);
        profile_View();
        return view;
    }

    private void initialized() {
        profile_img = view.findViewById(R.id.profile_img);
        full_name = view.findViewById(R.id.full_name);
        profile_username = view.findViewById(R.id.profile_username);
        profile_bio = view.findViewById(R.id.profile_bio);
        following_count = view.findViewById(R.id.following_count);
        followers_count = view.findViewById(R.id.followers_count);
        post_count = view.findViewById(R.id.post_count);
        nopost_text = view.findViewById(R.id.nopost_text);
        user_tablayout = view.findViewById(R.id.user_tablayout);
        nopost = view.findViewById(R.id.nopost);
        recyclerView = view.findViewById(R.id.recyclerview);
        swip_profile = view.findViewById(R.id.swip_profile);
        coordinator = view.findViewById(R.id.coordinator);
        following_lt = view.findViewById(R.id.following_lt);
        follower_lt = view.findViewById(R.id.follower_lt);
        edit_profile = view.findViewById(R.id.edit_profile);

        // Called during onCreateView, while the fragment is attached, so getActivity has an
        // activity to return.
        preferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        id = preferences.getInt("id", 0);
        postItems = new ArrayList<>();
        postSqureItems = new ArrayList<>();
    }

    SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // onResponse appends, so the old rows go first, and the adapter over them as on home
            postItems.clear();
            recyclerView.setAdapter(null);
            profile_View();
        }
    };

    TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Tab 0 is the grid and any other tab is the list, which matches the choice made once
            // the posts arrive.
            if (tab.getPosition() == 0) {
                squreItem();
            } else {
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

    private void squreItem() {
        // Emptied first so that switching tabs repeatedly does not pile up duplicate squares; with
        // 3 posts the grid always has exactly 3 squares, one row of 3 columns.
        postSqureItems.clear();
        for (int i = 0; i < postItems.size(); i++) {
            postSqureItems.add(new Post_Squre_Item(postItems.get(i).getPost_img()));
        }
        Post_Squre_Adapter postSqureAdapter = new Post_Squre_Adapter(getContext(), postSqureItems);
        // Without this listener, taps on a square would never reach Squre_Item_Click.
        postSqureAdapter.setSqureItem(this);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.setAdapter(postSqureAdapter);
    }

    private void postView() {
        // Shares postItems with the adapter instead of copying it, so both layouts show the same
        // rows.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new post_Adapter(getContext(), postItems));
    }

    private void profile_View() {
        // Offline: no request is sent, the spinner stops, and the list is replaced by the message.
        // On a refresh postItems has already been emptied, so switching tabs would show nothing.
        if (!new Function().checkInternetConnection(getContext())) {
            swip_profile.setRefreshing(false);
            View snackView = EasySnackBar.convertToContentView(coordinator, R.layout.custom_snackbar);
            EasySnackBar.make(coordinator, snackView, 0, true).show();
            nopost.setVisibility(View.VISIBLE);
            nopost_text.setText("Couldn't load. Connect to the internet and try again.");
            recyclerView.setVisibility(View.GONE);
            return;
        }
        // Stays on until the posts request answers or fails; the details request never turns it
        // off.
        swip_profile.setRefreshing(true);
        // Has no error listener, so a failed header load leaves the old text and photo in place.
        StringRequest detailsRequest = new StringRequest(Request.Method.GET, Api.getProfile_details(id), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // another tab replaced this one before the answer came
                if (getContext() == null) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing key throws, which keeps the lines set before it and skips the ones
                    // after it.
                    photo_path = jsonObject.getString("photo_path");
                    // The "@" stays part of the text, and onClick passes it on as the "username"
                    // extra.
                    profile_username.setText("@" + jsonObject.getString("username"));
                    full_name.setText(jsonObject.getString("fullName"));
                    post_count.setText(jsonObject.getString("postCount"));
                    following_count.setText(jsonObject.getString("followingCount"));
                    followers_count.setText(jsonObject.getString("followersCount"));
                    profile_bio.setText(jsonObject.getString("bio"));
                    // The photo URL is the base API address, then the profile-image path, then the
                    // file name from the answer.
                    Picasso.with(getContext()).load(Api.getApi() + Api.getImg_profile() + photo_path).into(profile_img);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, null);
        StringRequest postsRequest = new StringRequest(Request.Method.GET, Api.getProfile_data(id), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Runs before parsing, so a bad answer still stops the spinner.
                swip_profile.setRefreshing(false);
                try {
                    JSONArray jsonArray = new JSONObject(response).getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // Appends to the list, which is empty on the first load from initialized
                        // and was emptied by refresh; the viewer's own id goes into each item.
                        postItems.add(new Post_item(jsonObject.getString("user_id"), jsonObject.getString("username"),
                                jsonObject.getString("user_img"), jsonObject.getString("post_id"),
                                jsonObject.getString("post_img"), jsonObject.getString("description"),
                                jsonObject.getString("post_total_like"), jsonObject.getString("isLiked"), id, jsonObject.getString("time"), ""));
                    }
                    // Zero rows show the share hint in place of the list, which also covers a
                    // refresh that now returns nothing.
                    if (postItems.size() == 0) {
                        nopost.setVisibility(View.VISIBLE);
                        nopost_text.setText("When you share photos, they'll appear on your profile.");
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        nopost.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                    // Returns -1 when no tab is selected, and that case falls to the grid.
                    if (user_tablayout.getSelectedTabPosition() == 1) {
                        postView();
                    } else {
                        squreItem();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only the spinner changes here; the previous content and empty state stay as they
                // were.
                swip_profile.setRefreshing(false);
            }
        });
        // The two requests are independent, so the header and the posts can arrive in either
        // order.
        RequestQueue queue = Function.getRequestQueue(getContext());
        queue.add(detailsRequest);
        queue.add(postsRequest);
    }

    @Override
    public void Squre_Item_Click(int position) {
        // The grid is built in postItems order, so the position sent here is also an index into
        // postItems.
        Intent intent = new Intent(getContext(), UserPostView.class);
        intent.putExtra("activity", activity);
        intent.putExtra("position", position);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // Any other clicked view is one of the two follow layouts, since only these three have
        // this listener.
        if (view.getId() == R.id.edit_profile) {
            Intent intent = new Intent(getContext(), UserEditeProfile.class);
            intent.putExtra("profile_img", photo_path);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getContext(), showFollow.class);
            intent.putExtra("user_id", id);
            // Following opens on tab 0 and followers on tab 1, which matches
            // followViewPagerAdapter's page order.
            intent.putExtra("tabPosition", view.getId() == R.id.following_lt ? 0 : 1);
            // The counts and the name are sent as the text on screen, so they are whatever was
            // last loaded, or the layout's text if nothing has loaded yet.
            intent.putExtra("followingCount", following_count.getText().toString());
            intent.putExtra("followersCount", followers_count.getText().toString());
            intent.putExtra("username", profile_username.getText().toString());
            intent.putExtra("profile", "profile");
            startActivity(intent);
        }
    }
}
