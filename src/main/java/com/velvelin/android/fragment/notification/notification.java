/*
 * Lists the stored user's notifications and switches among three layouts: the list, a
 * no-connection panel and an empty-state panel. initialized builds one adapter over
 * notificationItems, and notification_view appends parsed items to that same list and notifies the
 * adapter, so the list must be cleared before each reload. checkInternetConnection sets
 * isConnectrd and shows either the offline panel with a snack bar or the list. On creation the
 * fetch runs only when connected, while a swipe refresh rechecks and then fetches in either case.
 */
package com.velvelin.android.fragment.notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.velvelin.android.Adapter.Notification_Adapter;
import com.velvelin.android.Class.Api;
import com.velvelin.android.Class.Function;
import com.velvelin.android.Item.Notification_Item;
import com.velvelin.android.R;
import com.sun.easysnackbar.EasySnackBar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class notification extends Fragment {
    ArrayList<Notification_Item> notificationItems;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    SwipeRefreshLayout swipe_recycler;
    Notification_Adapter notification_adapter;
    LinearLayout nointernet_lt;
    CoordinatorLayout coordinator;
    LinearLayout no_notification_lt;
    /**
     * Result of the last connection check, set in checkInternetConnection before onCreateView
     * reads it.
     */
    Boolean isConnectrd;
    SharedPreferences preferences;
    int user_id;
    View view;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
       view =  inflater.inflate(R.layout.fragment_notification,container,false);
       initialized();
       swipe_recycler.setOnRefreshListener(onRefreshListener);
       checkInternetConnection();
       // With no connection no request is made at creation, and the offline panel stays until a
       // refresh.
       if ( isConnectrd){
           notification_view();
       }
        return view;
    }
    private void checkInternetConnection() {
        // The snack bar inflates custom_snackbar into the coordinator. Both branches hide the
        // empty-state panel, since only a finished fetch can decide it.
        isConnectrd = new Function().checkInternetConnection(getContext());
        if (isConnectrd == false) {
            View contentView = EasySnackBar.convertToContentView(coordinator, R.layout.custom_snackbar);
            EasySnackBar.make(coordinator, contentView, 0, true).show();
            nointernet_lt.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            no_notification_lt.setVisibility(View.GONE);
        } else {
            nointernet_lt.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            no_notification_lt.setVisibility(View.GONE);
        }
    }
    SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // The swipe spinner is stopped at once, and progressBar shows the load instead.
            swipe_recycler.setRefreshing(false);
            // Cleared before the fetch because onResponse appends to the same list. Without this,
            // a refresh would repeat every entry. The adapter is told, as a failed fetch leaves it empty.
            notificationItems.clear();
            notification_adapter.notifyDataSetChanged();
            // The connection is rechecked to set the panels, but notification_view runs whatever
            // the result.
            checkInternetConnection();
            notification_view();

        }
    };
    private void initialized(){
        recyclerView = view.findViewById(R.id.notification_recycler);
        swipe_recycler = view.findViewById(R.id.swipe_recycler);
        progressBar = view.findViewById(R.id.progressBar);
        nointernet_lt =view.findViewById(R.id.nointernet_lt);
        coordinator = view.findViewById(R.id.coordinator);
        no_notification_lt = view.findViewById(R.id.no_notification_lt);
        preferences = getActivity().getSharedPreferences("user",Context.MODE_PRIVATE);
        user_id = preferences.getInt("id",0);
        notificationItems =new ArrayList<>();
        // The adapter holds notificationItems itself, so later adds and clears only need a notify
        // call.
        notification_adapter = new Notification_Adapter(getContext(),notificationItems);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(notification_adapter);
    }
    /**
     * Shows progressBar, GETs the notifications for user_id, then appends one Notification_Item
     * per entry of the data array.
     */
    public void notification_view() {
        progressBar.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Api.getApi() + Api.getNotification_data(user_id), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    JSONArray array = object.getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        // Every listed key must be present. A missing one throws JSONException,
                        // which leaves the items added so far in the list without a notify and
                        // keeps the current panels.
                        Notification_Item notification_item = new Notification_Item(
                                jsonObject.getString("notifications_id"),
                                jsonObject.getString("sender_notification_username"),
                                jsonObject.getString("sender_notification_profile_img"),
                                jsonObject.getString("user_send_notification_id"),
                                jsonObject.getString("user_recive_notification_id"),
                                jsonObject.getString("type_of_notification"),
                                jsonObject.getString("notification_post_id"),
                                jsonObject.getString("post_img"),
                                jsonObject.getString("time_ago"),
                                jsonObject.getString("type_of_notification")
                        );
                        notificationItems.add(notification_item);
                    }
                    // After the loop the panel is chosen from the list size: zero entries show the
                    // empty-state panel, and any entry shows the list.
                    notification_adapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.GONE);
                    if (notificationItems.size() == 0){
                        nointernet_lt.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        no_notification_lt.setVisibility(View.VISIBLE);
                    }else {
                        nointernet_lt.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        no_notification_lt.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request only hides progressBar, and the panels stay as
                // checkInternetConnection left them.
                progressBar.setVisibility(View.GONE);
            }
        });
        RequestQueue requestQueue = Function.getRequestQueue(getContext());
        requestQueue.add(stringRequest);
    }

}
