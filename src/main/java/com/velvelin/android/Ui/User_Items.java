/*
 * Shows the users listed for one post, whose id arrives in the launching intent under "like", by
 * fetching them with one Volley GET request when the device is online. onCreate reads the
 * signed-in user id from the "user" preferences, wires the RecyclerView to an adapter built on the
 * userItems list, then either shows the no-internet layout or calls ShowLikeUser. The response
 * callback fills userItems, notifies the adapter and switches between the list and the empty
 * layout. Tapping a row reaches userItemClick, which opens showUserData for any user other than
 * the signed-in one.
 */
package com.velvelin.android.Ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User_Items extends AppCompatActivity implements View.OnClickListener, userItemClick {
    /**
     * Public and static, so it is overwritten each time this screen is created; it is 0 when no id
     * is stored.
     */
    public static int id;
    RecyclerView recyclerView;
    Users_Adapter usersAdapter;
    ArrayList<User_Item>  userItems;
    SharedPreferences preferences;
    LinearLayout back_press, nointernet_lt,nolikes_lt;
    Boolean isConnected;
    ProgressBar progressBar;
    int post_id;
    /**
     * Sent as the "activity" extra to showUserData from userItemClick.
     */
    public static String activity="likeShow";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user__items);

        preferences = getSharedPreferences("user", MODE_PRIVATE);
        id = preferences.getInt("id", 0);

        recyclerView = findViewById(R.id.user_rec);
        back_press = findViewById(R.id.back_press);
        nointernet_lt = findViewById(R.id.nointernet_lt);
        nolikes_lt = findViewById(R.id.nolikes_lt);
        progressBar = findViewById(R.id.progressBar);
        
        userItems = new ArrayList<>();
        // Defaults to 0 when the intent has no "like" extra, and that 0 is still sent in the
        // request.
        post_id=getIntent().getIntExtra("like",0);

        usersAdapter = new Users_Adapter(this , userItems);
        usersAdapter.setUserItem(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(usersAdapter);

        isConnected = new Function().checkInternetConnection(this);

        // When offline no request is sent, and nothing in this class retries it later.
        if (!isConnected){
            nointernet_lt.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }


        if (isConnected){
            ShowLikeUser();
        }

        back_press.setOnClickListener(this);
    }

    private void ShowLikeUser() {
        progressBar.setVisibility(View.VISIBLE);

        // Both ids go into the path as decimal strings, so id 12 and post 7 are passed as "12" and
        // "7".
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                Api.getApi()+ Api.getLike_show_user(Integer.toString(id),Integer.toString(post_id)), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try{

                    JSONObject jsonResponse = new JSONObject(response);
                    JSONArray data = jsonResponse.getJSONArray("data");


                    // Every entry needs all six keys; a missing key makes getString throw, which
                    // skips the rest of the loop and the adapter notification below.
                    for (int i= 0; i < data.length(); i++){
                        JSONObject jsonObject = data.getJSONObject(i);

                  User_Item userItem = new User_Item(
                          jsonObject.getString("post_id"),
                          jsonObject.getString("like_id"),
                          jsonObject.getString("id"),
                          jsonObject.getString("Username"),
                          jsonObject.getString("photo_path"),
                          jsonObject.getString("is_following"));
                  userItems.add(userItem);
                    }

                       // The adapter is notified once, after every row has been added.
                       usersAdapter.notifyDataSetChanged();
                       progressBar.setVisibility(View.GONE);

                    // An empty "data" array shows the no-likes layout in place of the list.
                    if(userItems.size()==0){
                        nolikes_lt.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }else {
                        nolikes_lt.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }

                }catch (JSONException e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                }
                }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
               // On a network error only the spinner is hidden; neither the empty nor the
               // no-internet layout is shown.
               progressBar.setVisibility(View.GONE);
            }
        });

        RequestQueue requestQueue = Function.getRequestQueue(this);
        requestQueue.add(stringRequest);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_press){
            // Blocks the UI thread for 90 ms before closing the screen.
            try { Thread.sleep(90); } catch (InterruptedException e) { e.printStackTrace(); }
            finish();
        }
    }

    @Override
    public void userItemClick(int userID, int position) {
        // Tapping your own row does nothing; any other user opens their profile with the row
        // position and this screen's tag.
        if (userID!= id){
        Intent intent  = new Intent(this , showUserData.class);
        intent.putExtra("userId",userID);
        intent.putExtra("position",position);
        intent.putExtra("activity",activity);
        startActivity(intent);
    }
    }
}
