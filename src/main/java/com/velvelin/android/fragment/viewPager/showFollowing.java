/*
 * Fetches one list of users from the server, shows it in a RecyclerView with a search box, and
 * opens a tapped user's profile. onCreateView calls initialized(), which swaps new static lists
 * and a Users_Adapter into place, then CheckInternet(), then attaches the search listener, and
 * requests the list only when a network is up. The Volley response fills userItems and sets the
 * visibility of the list, progress bar and empty or offline notices, and each search edit rebuilds
 * userItemsFilter from userItems. The public static lists and adapter are what followUpdate()
 * edits, and onDestroyView() restores whatever this instance replaced.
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
 * Taps from the adapter arrive in userItemClick, because initialized() passes this fragment to
 * setUserItem.
 */
public class showFollowing extends Fragment implements userItemClick {


    View view;
    SharedPreferences preferences;
    /**
     * Read from the "user" preferences under "id", and 0 when absent; it is used in the request
     * URL and compared with tapped ids.
     */
    int id;
    RecyclerView recyclerview;
    /**
     * Public and static so followUpdate() can reach them without an instance. They stay null until
     * a view of this fragment has been created, and the latest view's until it goes (onDestroyView).
     */
    public static ArrayList<User_Item> userItems;
    /**
     * Refilled by filter() on each edit; it holds the same User_Item objects as userItems, not
     * copies.
     */
    public static ArrayList<User_Item> userItemsFilter;
    User_Item userItem;
    public static Users_Adapter usersAdapter;
    /**
     * What the statics held before this instance replaced them, handed back in onDestroyView so
     * nested instances unwind in reverse order.
     */
    private ArrayList<User_Item> previousItems, previousItemsFilter;
    private Users_Adapter previousAdapter;
    EditText searchFollowing;

    LinearLayout nofollowing_lt, nointernet_lt;
    TextView nopost_text;
    /**
     * Set by CheckInternet() and unboxed in onCreateView, so that call must come before the
     * connectivity check.
     */
    Boolean isConnected;
    NestedScrollView nested;
    ProgressBar progressBar;

    String username = "";
    /**
     * Sent as the "activity" extra when a profile is opened.
     */
    public static String activity = "following";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_show_following, container, false);

        initialized();

        CheckInternet();

        // Attached after initialized() has created the lists that filter() reads. It is attached
        // even when offline, where searching runs over an empty list.
        searchFollowing.addTextChangedListener(searchTextWatcher);

        if (isConnected)
            showFollowing();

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

    TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) { // search method
            filter(s.toString());
        }
    };

    /**
     * Case-insensitive substring match: with usernames "Maria", "max" and "Leo" and the text "Ma",
     * "ma" is found in "maria" and "max", so the adapter shows two rows.
     */
    private void filter(String text) {
        userItemsFilter.clear();

        for (int i = 0; i < userItems.size(); i++) {
            if (userItems.get(i).getUsername().toLowerCase().
                    contains(text.toLowerCase())) {
                userItemsFilter.add(userItems.get(i));
            }
        }
        // An empty query would match everyone anyway, but the adapter is handed the full list
        // itself.
        if (text.isEmpty()) {
            usersAdapter.filterList(userItems);
        } else {
            usersAdapter.filterList(userItemsFilter);
        }
    }

    private void initialized() {

        preferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        id = preferences.getInt("id", 0);
        recyclerview = view.findViewById(R.id.recyclerview);
        nested = view.findViewById(R.id.nested);
        nofollowing_lt = view.findViewById(R.id.nofollowing_lt);
        nointernet_lt = view.findViewById(R.id.nointernet_lt);
        progressBar = view.findViewById(R.id.progressBar);
        searchFollowing = view.findViewById(R.id.searchFollowing);
        nopost_text = view.findViewById(R.id.nopost_text);

        // Saved before being overwritten, so onDestroyView can give the previous screen its lists
        // and adapter back.
        previousItems = userItems;
        previousItemsFilter = userItemsFilter;
        previousAdapter = usersAdapter;
        userItems = new ArrayList<>();
        userItemsFilter = new ArrayList<>();
        // Built on userItems itself, so rows appended in onResponse appear once
        // notifyDataSetChanged runs.
        usersAdapter = new Users_Adapter(getContext(), userItems);
        usersAdapter.setUserItem(this);

        recyclerview.setHasFixedSize(true);
        recyclerview.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerview.setAdapter(usersAdapter);


    }

    private void CheckInternet() {

        ConnectivityManager connectivityManager = (ConnectivityManager)
                getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Null when no network is active; a network that is still connecting counts as connected.
        isConnected = networkInfo != null &&
                networkInfo.isConnectedOrConnecting();

        // Only the offline case touches visibility here; the online case waits for the response.
        if (!isConnected) {
            nointernet_lt.setVisibility(View.VISIBLE);
            nested.setVisibility(View.GONE);
        }
    }

    private void showFollowing() {

        // Hidden again by the response listener or the error listener, whichever runs.
        progressBar.setVisibility(View.VISIBLE);

        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                Api.getShowFollowing(id, showFollow.userId),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A missing or non-array "data" throws JSONException and goes to the
                            // catch below.
                            JSONArray jsonArray = jsonObject.getJSONArray("data");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jso = jsonArray.getJSONObject(i);
                                // getString throws on any missing key, which stops the loop and
                                // leaves the rows added so far in userItems without a redraw.
                                userItem = new User_Item(jso.getString("user_id"), jso.getString("username"),
                                        jso.getString("photo_path"), jso.getString("isFollowing"));
                                // Appends without clearing; the list is empty beforehand only
                                // because initialized() has just created it.
                                userItems.add(userItem);
                            }
                            progressBar.setVisibility(View.GONE);

                            // Both branches set both nested and nofollowing_lt, so the list and
                            // the empty notice never show together.
                            if (userItems.size() == 0) {
                                nested.setVisibility(View.GONE);
                                nofollowing_lt.setVisibility(View.VISIBLE);
                                // The notice text changes only when showFollow.profile equals
                                // "profile"; otherwise the layout's own text stays.
                                if (showFollow.profile.equals("profile"))
                                    nopost_text.setText("When you follow people, you'll see them here");
                            } else {
                                nested.setVisibility(View.VISIBLE);
                                nofollowing_lt.setVisibility(View.GONE);
                            }
                            // Runs after the visibility changes and is skipped entirely when
                            // parsing throws.
                            usersAdapter.notifyDataSetChanged();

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
            Intent i = new Intent(getContext(), showUserData.class);
            // The tapped user's id and adapter position are passed on unchanged.
            i.putExtra("userId", userId);
            i.putExtra("position", position);
            i.putExtra("activity", activity);
            // If a showUserData activity is already in the task, CLEAR_TOP finishes the activities
            // above it instead of stacking another copy on top.
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);

        }
    }

    /**
     * Static, so it can be called without an instance. It dereferences the three statics, so
     * before any view of this fragment has been created they are still null.
     */
    public static void followUpdate(String isFollowing, int userId) {

        for (int i = 0; i < userItems.size(); i++) { // update follow status of the user
            // Ids are strings, so userId 7 is turned into "7" before the comparison.
            if (userItems.get(i).getId().equals(Integer.toString(userId)))
                userItems.get(i).setIs_following(isFollowing);
            // One index walks both lists. The filter list is never longer than userItems, so this
            // bound stops reads past its end: with 4 users and 1 match, only index 0 of the filter
            // is checked.
            if (i < userItemsFilter.size())
                if (userItemsFilter.get(i).getId().equals(Integer.toString(userId)))
                    userItemsFilter.get(i).setIs_following(isFollowing);
        }
        // The whole list is redrawn, because the positions of the changed rows are not kept.
        usersAdapter.notifyDataSetChanged();
    }
}
