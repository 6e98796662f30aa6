/*
 * Shows the post feed for the stored user. post_view fetches the feed as JSON, turns each entry
 * into a Post_item and binds a fresh post_Adapter to the list. A swipe refresh empties the list
 * and detaches the adapter before fetching again, so results are appended to an empty list. The
 * adapter calls back through home_interface.user when a poster is chosen, which either switches to
 * the profile tab or stacks a user fragment over this one. The list and layout views are static,
 * so they point at the views of the most recently created feed.
 */
package com.velvelin.android.fragment.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.velvelin.android.Adapter.post_Adapter;
import com.velvelin.android.Class.Api;
import com.velvelin.android.Class.Function;
import com.velvelin.android.Item.Post_item;
import com.velvelin.android.MainActivity;
import com.velvelin.android.R;
import com.velvelin.android.fragment.user.user;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class home extends Fragment implements home_interface{
        ArrayList<Post_item> postItems;
        post_Adapter postAdapter;
        public static RecyclerView recyclerView;
        public static RelativeLayout relativeLayout;
        SwipeRefreshLayout swipeRefreshLayout;
        SharedPreferences preferences;
        String username,user_img;
        int user_id;
        public static boolean swich;
        /**
         * Passed as the "fragment" argument so the opened user fragment knows it came from the
         * feed.
         */
        public static String hFragment = "home";
        SharedPreferences.Editor editor;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home,container,false);
        preferences = getActivity().getSharedPreferences("user",Context.MODE_PRIVATE);
        editor = preferences.edit();
        relativeLayout = view.findViewById(R.id.home);
        username = preferences.getString("username","");
        // 0 when no id is stored. The value is used both in the feed URL and in every Post_item.
        user_id = preferences.getInt("id",0);
        user_img = preferences.getString("user_img","");
        swich = true;
        recyclerView =view.findViewById(R.id.Recycler_View);
        postItems = new ArrayList<>();
        swipeRefreshLayout = view.findViewById(R.id.swipe_recycler_view);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Cleared first because post_view appends to postItems. Setting the adapter to
                // null takes the old rows off screen until the new adapter is set.
                postItems.clear();
                recyclerView.setAdapter(null);
                post_view();
            }
        });
        post_view();
        return view;
    }
    /**
     * Shows the refresh spinner, GETs the feed for user_id and, on success, parses the data array.
     * Each entry needs all ten keys, and a missing one aborts the loop, leaving the items parsed
     * so far in the list but unbound.
     */
    public void post_view(){
        swipeRefreshLayout.setRefreshing(true);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Api.getApi() + Api.getShow_data(user_id), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The spinner is stopped before parsing so that it also stops when parsing
                    // fails.
                    swipeRefreshLayout.setRefreshing(false);
                    JSONObject object = new JSONObject(response);
                    JSONArray array = object.getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        postItems.add(new Post_item(jsonObject.getString("user_id"),
                                jsonObject.getString("Username"),
                                jsonObject.getString("photo_path"),
                                jsonObject.getString("post_id"),
                                jsonObject.getString("post_img"),
                                jsonObject.getString("description"),
                                jsonObject.getString("Post_like"),
                                jsonObject.getString("like_count"),
                                user_id,
                                jsonObject.getString("time"),
                                jsonObject.getString("user_city")
                        ));
                    }
                    // A new adapter and layout manager are set on every successful load, and the
                    // callback is attached after setAdapter.
                    postAdapter = new post_Adapter(getContext(),postItems);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    recyclerView.setAdapter(postAdapter);
                    postAdapter.setHomeInterface(home.this);
                } catch (JSONException e) {
                    swipeRefreshLayout.setRefreshing(false);
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                  // A failed request only stops the spinner. The list keeps whatever it held,
                  // which after a refresh is nothing.
                  swipeRefreshLayout.setRefreshing(false);
            }
        });
        RequestQueue requestQueue = Function.getRequestQueue(getContext());
        requestQueue.add(stringRequest);
    }

    /**
     * Called with the viewer's and the poster's ids as strings. Equal ids mean the viewer chose
     * their own post.
     */
    @Override
    public void user(String my_user_id,String user_id) {
        if (my_user_id.equals(user_id)){
            // Selecting the profile tab lets the bottom navigation show the profile instead of
            // stacking a user fragment for oneself.
            MainActivity.bottomNavigationView.setSelectedItemId(R.id.nav_profile);
        }else {
            user user = new user();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                Bundle bundle = new Bundle();
                bundle.putString("user_id",user_id);
                bundle.putString("fragment",hFragment);
                user.setArguments(bundle);
                // The user fragment is added over main_fragment rather than replacing it, and the
                // feed layout is hidden. Being on the back stack lets Back remove the fragment.
                transaction.addToBackStack(null);
                transaction.add(R.id.main_fragment,user);
                relativeLayout.setVisibility(View.GONE);
                transaction.commit();
        }

    }
}
