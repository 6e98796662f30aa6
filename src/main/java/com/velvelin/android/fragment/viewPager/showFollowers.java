/*
 * Shows a list of users fetched from the server, with a search box over it, and opens a tapped
 * user's profile. onCreateView runs initialized(), which swaps fresh static lists and a new
 * Users_Adapter into place, then CheckInternet(). Only if a network is up does it fire one Volley
 * GET, whose response fills userItems and switches the visibility of the list, progress bar and
 * empty or offline notices. Every search edit rebuilds userItemsFilter from userItems. The static
 * lists and adapter let followUpdate() change a user's follow status from outside, and
 * onDestroyView() puts back the ones this instance replaced.
 */
package com.velvelin.android.fragment.viewPager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.velvelin.android.Adapter.Users_Adapter;
import com.velvelin.android.Class.Api;
import com.velvelin.android.Class.Function;
import com.velvelin.android.Interface.userItemClick;
import com.velvelin.android.Item.User_Item;
import com.velvelin.android.R;
import com.velvelin.android.Ui.showFollow;
import com.velvelin.android.Ui.showUserData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter reports taps through userItemClick, because initialized() registers this fragment
 * with setUserItem(this).
 */
public class showFollowers extends Fragment implements userItemClick {

    View view;
    SharedPreferences preferences;
    /**
     * Read from the "user" preferences under "id", and 0 when nothing is stored; it is the first
     * argument of the request URL and is compared with tapped ids.
     */
    int id;
    RecyclerView recyclerview;
    /**
     * These are static and replaced in initialized(), so each new view of this fragment starts
     * from empty lists and the latest one wins until its view goes (onDestroyView).
     */
    static ArrayList<User_Item> userItems;
    /**
     * Holds the matches of the latest search; filter() clears and refills this same list object,
     * and its entries are the same objects that sit in userItems.
     */
    static ArrayList<User_Item> userItemsFilter;
    User_Item userItem;
    static Users_Adapter usersAdapter;
    /**
     * What the statics held before this instance replaced them, so nested instances hand them back
     * in reverse order as their views go.
     */
    private ArrayList<User_Item> previousItems, previousItemsFilter;
    private Users_Adapter previousAdapter;
    EditText searchFollowers;
    LinearLayout nofollowers_lt, nointernet_lt;
    TextView nopost_text;

    /**
     * Set by CheckInternet() and unboxed in onCreateView, so CheckInternet() has to run before the
     * check there.
     */
    Boolean isConnected;
    NestedScrollView nested;
    ProgressBar progressBar;

    /**
     * Sent as the "activity" extra when a profile is opened.
     */
    public static String activity = "followers";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_show_followers, container, false);

        // Views and the adapter must exist before CheckInternet() and showFollowers() touch them.
        initialized();

        CheckInternet();

        if (isConnected)
            showFollowers();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // the follow screen opened before this one gets its lists back
        userItems = previousItems;
        userItemsFilter = previousItemsFilter;
        usersAdapter = previousAdapter;
    }

    private void initialized() {

        preferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        id = preferences.getInt("id", 0);

        recyclerview = view.findViewById(R.id.recyclerview);
        nofollowers_lt = view.findViewById(R.id.nofollowers_lt);
        nested = view.findViewById(R.id.nested);
        progressBar = view.findViewById(R.id.progressBar);
        nointernet_lt = view.findViewById(R.id.nointernet_lt);
        nopost_text = view.findViewById(R.id.nopost_text);
        searchFollowers = view.findViewById(R.id.searchFollowers);

        // Saved before being overwritten; without this, onDestroyView could not restore the
        // earlier screen's lists and adapter.
        previousItems = userItems;
        previousItemsFilter = userItemsFilter;
        previousAdapter = usersAdapter;
        userItems = new ArrayList<>();
        userItemsFilter = new ArrayList<>();
        // The adapter is given userItems itself, so rows added in onResponse appear after
        // notifyDataSetChanged without handing the list over again.
        usersAdapter = new Users_Adapter(getContext(), userItems);
        usersAdapter.setUserItem(this);

        recyclerview.setHasFixedSize(true);
        recyclerview.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerview.setAdapter(usersAdapter);

        // Attached only after the lists exist, so a search edit never runs filter() on null lists.
        searchFollowers.addTextChangedListener(textWatcher);
    }

    private void CheckInternet() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo() returns null when no network is active, and a network that is
        // still connecting counts as connected.
        isConnected = networkInfo != null &&
                networkInfo.isConnectedOrConnecting();

        // Only the offline case changes visibility here; when online, the layout stays as inflated
        // until the response arrives.
        if (!isConnected) {
            nointernet_lt.setVisibility(View.VISIBLE);
            nested.setVisibility(View.GONE);
        }
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each edit filters the whole list again from scratch rather than narrowing the
            // previous result.
            filter(s.toString());
        }
    };

    /**
     * Case-insensitive substring match on usernames. With "Anna", "bob" and "Hannah" and the text
     * "AN", both sides are lowercased, "an" is found in "anna" and "hannah", and two rows are
     * shown.
     */
    private void filter(String text) {
        userItemsFilter.clear();

        for (int i = 0; i < userItems.size(); i++) {
            if (userItems.get(i).getUsername().toLowerCase().
                    contains(text.toLowerCase())) {
                userItemsFilter.add(userItems.get(i));
            }
        }
        // Every username contains the empty string, but the adapter gets the full list itself
        // rather than the filtered copy.
        if (text.isEmpty()) {
            usersAdapter.filterList(userItems);
        } else {
            usersAdapter.filterList(userItemsFilter);
        }
    }

    private void showFollowers() {

        // Stays visible until either the response listener or the error listener hides it.
        progressBar.setVisibility(View.VISIBLE);

        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                Api.getShowFollowers(id, showFollow.userId),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getJSONArray throws JSONException when "data" is missing or is not
                            // an array, which lands in the catch below.
                            JSONArray jsonArray = jsonObject.getJSONArray("data");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jso = jsonArray.getJSONObject(i);
                                // All four keys are read with getString, which throws on a missing
                                // key. A failure midway leaves the earlier rows in userItems but
                                // skips notifyDataSetChanged and the visibility changes.
                                userItem = new User_Item(jso.getString("user_id"), jso.getString("username"),
                                        jso.getString("photo_path"), jso.getString("isFollowing")
                                );
                                // Appends without clearing; the list starts empty only because
                                // initialized() has just created it.
                                userItems.add(userItem);
                            }

                            usersAdapter.notifyDataSetChanged();
                            progressBar.setVisibility(View.GONE);

                            // An empty "data" array shows the no-followers notice. Its text is
                            // replaced only when showFollow.profile equals "profile"; otherwise
                            // the layout's text stays.
                            if (userItems.size() == 0) {
                                nofollowers_lt.setVisibility(View.VISIBLE);
                                if (showFollow.profile.equals("profile"))
                                    nopost_text.setText("When people follow you, you'll see them here");
                            } else {
                                nested.setVisibility(View.VISIBLE);
                            }

                        } catch (JSONException e) {
                            // A parse failure only hides the progress bar, and no notice is shown.
                            e.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the no-internet notice takes the list's place.
                progressBar.setVisibility(View.GONE);
                nointernet_lt.setVisibility(View.VISIBLE);
                nested.setVisibility(View.GONE);
            }
        });

        RequestQueue requestQueue = Function.getRequestQueue(getContext());
        requestQueue.add(stringRequest);
    }

    @Override
    public void userItemClick(int userId, int position) {
        // open the profile unless it is the current user
        if (userId != id) {
            // The tapped user's id and adapter position are passed on unchanged, and a new
            // showUserData is started on every tap.
            Intent i = new Intent(getContext(), showUserData.class);
            i.putExtra("userId", userId);
            i.putExtra("position", position);
            i.putExtra("activity", activity);
            startActivity(i);
        }
    }

    /**
     * Static, so callers need no instance. It dereferences userItems, userItemsFilter and
     * usersAdapter, so a view of this fragment must have been created first.
     */
    public static void followUpdate(String isFollowing, int userId) {

        for (int i = 0; i < userItems.size(); i++) { // update follow status of the user
            // Ids are held as strings, so userId 42 is turned into "42" before the comparison.
            if (userItems.get(i).getId().equals(Integer.toString(userId)))
                userItems.get(i).setIs_following(isFollowing);
            // One loop walks both lists by the same index. The filter list is never longer than
            // userItems, and this bound skips indexes past its end: with 5 users and 2 matches,
            // only filter indexes 0 and 1 are checked.
            if (i < userItemsFilter.size())
                if (userItemsFilter.get(i).getId().equals(Integer.toString(userId)))
                    userItemsFilter.get(i).setIs_following(isFollowing);
        }
        // The whole list is redrawn, because the changed rows' positions are not kept.
        usersAdapter.notifyDataSetChanged();
    }
}
