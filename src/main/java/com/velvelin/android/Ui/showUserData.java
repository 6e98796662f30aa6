/*
 * Shows another user's profile: header counts, bio, photo and a follow button, plus their posts as
 * a three-column grid or a full list, switched by tab. onCreate finds the views, then loads the
 * profile with one Volley GET whose "data" rows each carry one post and the user's profile fields.
 * The rows fill postItems, which both adapters read, and the tab decides which adapter the one
 * RecyclerView gets. Swipe-to-refresh clears the rows and loads again. The follow button updates
 * the screen at once and, when the caller tag matches, the follower and following lists.
 */
package com.velvelin.android.Ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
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
import com.velvelin.android.Class.apiRequest;
import com.velvelin.android.Interface.Squre_Item;
import com.velvelin.android.Item.Post_Squre_Item;
import com.velvelin.android.Item.Post_item;
import com.velvelin.android.R;
import com.velvelin.android.fragment.viewPager.showFollowers;
import com.velvelin.android.fragment.viewPager.showFollowing;
import com.squareup.picasso.Picasso;
import com.sun.easysnackbar.EasySnackBar;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class showUserData extends AppCompatActivity implements Squre_Item, View.OnClickListener {

    /**
     * This is static so code outside this activity can reach the loaded posts. Each new instance
     * replaces it in initialized(), and onResume() gives it back to the screen in front.
     */
    public static ArrayList<Post_item> postItems;
    /**
     * The list this instance created, kept apart from the static field so onResume can put it back
     * after another instance has replaced postItems.
     */
    private ArrayList<Post_item> ownPostItems;
    TextView profile_username,full_name,following_count,followers_count,post_count,profile_bio,nopost_text;
    CircleImageView profile_img;
    RelativeLayout nopost;
    /**
     * id is the signed-in user from the "user" preferences (0 if absent), userId is the profile
     * being shown, both sent with every request from this screen.
     */
    int id,userId,position;
    /**
     * The caller's tag from the intent extra "activity"; onClick compares it with the tags of
     * showFollowing and showFollowers to decide which list to update.
     */
    public static String activity;
    /**
     * The tag sent to UserPostView so that screen knows the posts came from here.
     */
    public static String activity2 = "showUserdate";
    private post_Adapter postAdapter;
    private Post_Squre_Adapter postSqureAdapter;
    private RecyclerView recyclerview;
    LinearLayout back_press,following_lt,follower_lt,post_count_lt;
    NestedScrollView nested;
    SharedPreferences preferences;
    TabLayout user_tablayout;
    Button follow;
    SwipeRefreshLayout swip_user;
    /**
     * following mirrors the follow button and is set from the server's isFollowing, then flipped
     * on each tap; isConnected holds the last network check.
     */
    Boolean following = false,isConnected;
    private ArrayList<Post_Squre_Item> postSqureItems;
    Post_item postItem;
    CoordinatorLayout coordinator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_user_data);
        // Must run before the listeners are attached, since it finds the views they are set on.
        initialized();
        user_tablayout.addOnTabSelectedListener(tabSelectedListener);
        swip_user.setOnRefreshListener(onRefreshListener);
        // With no connection only the placeholder message and snackbar are shown; no request is
        // sent until a refresh finds a connection.
        isConnected = new Function().checkInternetConnection(this);
        if (!isConnected){
            noInternetConnection();
        }
        if (isConnected){
            user_View();
        }
        clickListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // a profile opened from this one replaced the static posts and caller tag
        postItems = ownPostItems;
        // Re-read from the intent because a profile opened from this one has overwritten the
        // static tag with its own caller.
        activity = getIntent().getStringExtra("activity");
    }

   private void clickListener(){
        back_press.setOnClickListener(this);
        follow.setOnClickListener(this);
        following_lt.setOnClickListener(this);
        follower_lt.setOnClickListener(this);
        post_count_lt.setOnClickListener(this);
   }
    private void initialized(){
        profile_username        = findViewById(R.id.profile_username);
        full_name               = findViewById(R.id.full_name);
        following_count         = findViewById(R.id.following_count);
        followers_count         = findViewById(R.id.followers_count);
        post_count              = findViewById(R.id.post_count);
        profile_bio             = findViewById(R.id.profile_bio);
        profile_img             = findViewById(R.id.profile_img);
        back_press              = findViewById(R.id.back_press);
        nested                  = findViewById(R.id.nested);
        following_lt            = findViewById(R.id.following_lt);
        follower_lt             = findViewById(R.id.follower_lt);
        post_count_lt             = findViewById(R.id.post_count_lt);
        recyclerview            = findViewById(R.id.recyclerview);
        follow                  = findViewById(R.id.follow);
        swip_user               = findViewById(R.id.swip_profile);
        user_tablayout          = findViewById(R.id.user_tablayout);
        nopost_text          = findViewById(R.id.nopost_text);
        nopost          = findViewById(R.id.nopost);
        coordinator          = findViewById(R.id.coordinator);
        // Both names point at the same list, so rows added through postItems are the rows this
        // instance owns.
        postItems = ownPostItems = new ArrayList<>();
        postSqureItems = new ArrayList<>();
        preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        id = preferences.getInt("id", 0);
        userId = getIntent().getIntExtra("userId",0);
        // This is the row index of the user in the list that opened this screen.
        position = getIntent().getIntExtra("position",0);
        activity = getIntent().getStringExtra("activity");
    }

    /**
     * Hides the list and reuses the empty-posts panel to show the offline message, so a later load
     * must turn the list visible again.
     */
    private void noInternetConnection(){
        isConnected= false;
        View showSnakeBar = EasySnackBar.convertToContentView(coordinator, R.layout.custom_snackbar);
        EasySnackBar.make(coordinator,showSnakeBar,0,true).show();
        nopost.setVisibility(View.VISIBLE);
        nopost_text.setText("Couldn't load. Connect to the internet and try again.");
        nopost_text.setGravity(Gravity.CENTER_HORIZONTAL);
        nopost_text.setTextSize(14.66f);
        recyclerview.setVisibility(View.GONE);
    }
    /**
     * Builds one square per post, in postItems order, so a square's grid index is also the index
     * of its post in postItems.
     */
    private void squreItem(){
        postSqureItems.clear();
        for (int i=0;i<postItems.size();i++){
            postSqureItems.add(new Post_Squre_Item(postItems.get(i).getPost_img()));
        }
        postSqureAdapter = new Post_Squre_Adapter(this,postSqureItems);
        postSqureAdapter.setSqureItem(this);
        recyclerview.setLayoutManager(new GridLayoutManager(this,3));
        recyclerview.setHasFixedSize(true);
        recyclerview.setAdapter(postSqureAdapter);
    }
    /**
     * Hands the adapter the shared postItems list itself, not a copy of it.
     */
    private void postView(){
        postAdapter = new post_Adapter(this,postItems);
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        recyclerview.setHasFixedSize(true);
        recyclerview.setAdapter(postAdapter);
    }
    /**
     * Runs on each pull-down; the spinner is stopped at once and user_View starts it again while
     * the request runs.
     */
    SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            isConnected = new Function().checkInternetConnection(showUserData.this);
            swip_user.setRefreshing(false);
            // onResponse only appends, so the old rows must be cleared first or a refresh would
            // duplicate every post. The adapter over them goes too, as a failed load leaves it empty.
            postItems.clear();
            recyclerview.setAdapter(null);
            if (!isConnected){
                noInternetConnection();
            }
            if (isConnected){
                user_View();
            }
        }
    };
    TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Tab 0 is the grid and tab 1 the full list; any other tab leaves the RecyclerView as
            // it is.
            if (tab.getPosition() == 0){
                squreItem();
            }else  if (tab.getPosition() == 1){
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
     * The URL carries both the viewer and the profile owner, so the response can say whether the
     * viewer already follows this user.
     */
    private void user_View(){
        swip_user.setRefreshing(true);
        StringRequest request = new StringRequest
                (Request.Method.GET, Api.getUserProfileData(id,userId), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // On the first load postItems is still empty here, so the empty panel
                            // shows until the rows are parsed.
                            if (postItems.size() == 0){
                                nopost.setVisibility(View.VISIBLE);
                                recyclerview.setVisibility(View.GONE);
                            }
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            // An empty "data" array adds no posts and never calls setUserDetails,
                            // so the header keeps whatever it showed before.
                            for (int i =0;i<jsonArray.length();i++){
                                jsonObject = jsonArray.getJSONObject(i);
                                // every row carries the profile data, so take it from the first one
                                if (i == 0) {
                                   setUserDetails(jsonObject);
                                }
                                // A missing key throws JSONException and ends the loop; rows added
                                // before it stay in postItems, and the catch only stops the
                                // spinner.
                                postItem = new Post_item(jsonObject.getString("user_id"),jsonObject.getString("username"),
                                        jsonObject.getString("user_img"),jsonObject.getString("post_id"),jsonObject.getString("post_img"),
                                        jsonObject.getString("description"),jsonObject.getString("post_total_like"),jsonObject.getString("isLiked"),
                                        id,jsonObject.getString("time"),"");
                                postItems.add(postItem);
                            }
                            // With rows, the list is made visible again, which also undoes the
                            // offline or empty panel.
                            if (postItems.size() == 0){
                                nopost.setVisibility(View.VISIBLE);
                                recyclerview.setVisibility(View.GONE);
                            }else {
                                nopost.setVisibility(View.GONE);
                                recyclerview.setVisibility(View.VISIBLE);
                                squreItem();
                            }
                            // Rebinds whichever tab is selected, so the grid and the list both
                            // show the rows just parsed.
                            if (user_tablayout.getSelectedTabPosition() == 0){
                                squreItem();
                            }else if (user_tablayout.getSelectedTabPosition() == 1){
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
                        // On a network or server error the screen keeps what it showed before;
                        // only the spinner is stopped.
                        swip_user.setRefreshing(false);
                    }
                });
        RequestQueue requestQueue = Function.getRequestQueue(this);
        requestQueue.add(request);
    }

    /**
     * Fills the header from one response row; a missing key stops the rest of the header from
     * being set.
     */
    private void setUserDetails(JSONObject jsonObject){
        try {
            String post_count_text = jsonObject.getString("postCount");
            String following_count_text = jsonObject.getString("followingCount");
            String follower_count_text = jsonObject.getString("followersCount");
            String profile = jsonObject.getString("photo_path");
            String username = jsonObject.getString("username");
            String fullName = jsonObject.getString("fullName");
            String bio = jsonObject.getString("bio");
            String isFollowing = jsonObject.getString("isFollowing");
            profile_username.setText("@"+username);
            following_count.setText(following_count_text);
            followers_count.setText(follower_count_text);
            post_count.setText(post_count_text);
            full_name.setText(fullName);
            // An empty bio leaves the bio view at its layout visibility rather than showing a
            // blank line.
            if (bio.length()>0) {
                profile_bio.setVisibility(View.VISIBLE);
                profile_bio.setText(bio);
            }
            // The image URL is the API base, then the profile-image path, then the file name from
            // photo_path.
            Picasso.with(this).load(Api.getApi() + Api.getImg_profile() + profile).into(profile_img);
            // Only the string "1" counts as following; any other value shows the Follow state.
            if (isFollowing.equals("1")){
                following = true;
                follow.setText("Following");
                follow.setBackgroundResource(R.drawable.following_btn);
                follow.setTextColor(ContextCompat.getColor(this,R.color.user));
            }else {
                following = false;
                follow.setText("Follow");
                follow.setBackgroundResource(R.drawable.follow_btn);
                follow.setTextColor(ContextCompat.getColor(this,R.color.white));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void Squre_Item_Click(int position) {
        Intent intent = new Intent(this,UserPostView.class);
        intent.putExtra("position",position);
        intent.putExtra("activity",activity2);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_press:
                try {
                    // Blocks the UI thread for 100 ms before closing the screen.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                finish();
                break;
            case R.id.post_count_lt:
              // scroll down to the posts list
              nested.scrollTo(0,1048);
                break;
            case R.id.follower_lt:
                // Opens the follow lists on tab 1; the counts and name are the texts on screen
                // now, not freshly loaded values.
                Intent intent1 = new Intent(this,showFollow.class);
                intent1.putExtra("user_id",userId);
                intent1.putExtra("tabPosition",1);
                intent1.putExtra("followingCount",following_count.getText().toString());
                intent1.putExtra("followersCount",followers_count.getText().toString());
                intent1.putExtra("username",profile_username.getText().toString());
                intent1.putExtra("profile","");
                startActivity(intent1);
                break;
            case R.id.following_lt:
                // Same as the followers case but opening tab 0.
                Intent intent = new Intent(this,showFollow.class);
                intent.putExtra("user_id",userId);
                intent.putExtra("tabPosition",0);
                intent.putExtra("followingCount",following_count.getText().toString());
                intent.putExtra("followersCount",followers_count.getText().toString());
                intent.putExtra("username",profile_username.getText().toString());
                intent.putExtra("profile","");
                startActivity(intent);
                break;
            case R.id.follow:
                // Reads the count shown on screen, which setUserDetails filled from the server;
                // the text must be a whole number for parseInt to succeed.
                int follow_Count = Integer.parseInt(followers_count.getText().toString());
                // The button and count change at once without waiting for the server, e.g. 10
                // followers becomes 9 on unfollow and 11 on follow.
                if (following){
                    following = false;
                    new apiRequest().api_Request(this,Api.getSetUnfollow(), Integer.toString(id), Integer.toString(userId),follow);
                    follow.setText("Follow");
                    follow.setBackgroundResource(R.drawable.follow_btn);
                    follow.setTextColor(ContextCompat.getColor(this,R.color.white));
                    follow_Count = follow_Count-1;
                    followers_count.setText(Integer.toString(follow_Count));
                    // Only the list screen that opened this profile is told, through its static
                    // followUpdate, with "0" for unfollow and this profile's userId.
                    if (showFollowing.activity.equals(activity)){
                        showFollowing.followUpdate("0",userId);
                    }else  if (showFollowers.activity.equals(activity)){
                        showFollowers.followUpdate("0",userId);
                    }
                }else {
                    following = true;
                    new apiRequest().api_Request(this,Api.getSetFollow(), Integer.toString(id), Integer.toString(userId),follow);
                    follow.setText("Following");
                    follow.setBackgroundResource(R.drawable.following_btn);
                    follow.setTextColor(ContextCompat.getColor(this,R.color.user));
                    follow_Count = follow_Count+1;
                    followers_count.setText(Integer.toString(follow_Count));
                    // Same as the unfollow case, but sends "1" so the opening list shows this user
                    // as followed.
                    if (showFollowing.activity.equals(activity)){
                        showFollowing.followUpdate("1",userId);
                    }else  if (showFollowers.activity.equals(activity)){
                        showFollowers.followUpdate("1",userId);
                    }
                }
                break;
        }
    }


}
