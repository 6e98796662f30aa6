/*
 * Binds a list of user_item records to post cards that show the author image, name, post image and
 * like count. The viewer likes a post with the heart icon or by tapping the post image twice
 * within one second, and unlikes it with the heart. Each change updates the item and its views at
 * once, then queues a GET to a like or unlike URL whose answer is only parsed as JSON. The
 * double-tap time and the last-tapped item are fields of the adapter, shared by every row.
 */
package com.velvelin.android.fragment.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.velvelin.android.Class.Function;
import com.velvelin.android.R;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class user_Adaper extends RecyclerView.Adapter<user_Adaper.user_View> {
    /**
     * Prefix for both image fields; each item's user_img and post_img is appended to it directly.
     */
    private String img_path = "http://media.example/uploads/";
    Context context;
    List<user_item> userItemList;
    /**
     * Time in milliseconds of the last post-image tap in any row; with tapped, it tells a second
     * tap on the same post from a tap on another post.
     */
    long timer;
    user_item tapped;
    public user_Adaper(Context context, List<user_item> userItemList) {
        this.context = context;
        this.userItemList = userItemList;
    }

    @NonNull
    @Override
    public user_View onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.user_item, parent, false);
        return new user_View(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final user_View holder, int position) {
        final user_item userItem = userItemList.get(position);

        // Profile Image
        Picasso.with(context).load(img_path + userItem.getUser_img())
                .into(holder.profile_img);

        // Username
        holder.username.setText(userItem.getUsername());

        // Post Image
        Picasso.with(context).load(img_path + userItem.getPost_img())
                .into(holder.post_img);

        // Post Daata
        holder.post_like_count.setText(userItem.getTotal_post_like());

        // Only "0" means not liked; any other value shows the filled heart.
        if (userItem.getPost_like().equals("0")) {
            holder.like_img.setImageResource(R.drawable.heart);
        } else {
            holder.like_img.setImageResource(R.drawable.favorite);

        }
        // A second tap on the same post image within one second likes the post
        holder.post_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap counts as the second one only within 1000 ms of the last tap and on the
                // same item. For example, taps at 0 and 800 ms on one post like it, but a tap on
                // post A at 0 ms and post B at 500 ms does not. A double tap on a post already
                // liked does nothing.
                if (timer + 1000 > System.currentTimeMillis() && tapped == userItem) {
                    if (userItem.getPost_like().equals("0")) {
                        holder.like_img.setImageResource(R.drawable.favorite);
                        userItem.setPost_like("1");
                        // The like total is stored as text and parsed on each change, so it must
                        // be a plain integer; "9" becomes "10".
                        int count = Integer.parseInt(userItem.getTotal_post_like());
                         count++;
                        userItem.setTotal_post_like(""+count);
                        holder.post_like_count.setText(userItem.getTotal_post_like());
                        like_post(userItem.getUser_id(),userItem.getPost_id());

                    }
                }
               // Every tap, matched or not, becomes the new reference, so a third quick tap pairs
               // with the second one.
               timer = System.currentTimeMillis();
               tapped = userItem;

            }
        });

        holder.like_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The heart toggles: "0" becomes liked with the count plus one and a like request,
                // and any other value becomes "0" with the count minus one and an unlike request.
                if (userItem.getPost_like().equals("0")) {
                    holder.like_img.setImageResource(R.drawable.favorite);
                    userItem.setPost_like("1");
                    int count = Integer.parseInt(userItem.getTotal_post_like());
                    count++;
                    userItem.setTotal_post_like(""+count);
                    holder.post_like_count.setText(userItem.getTotal_post_like());
                    like_post(userItem.getUser_id(),userItem.getPost_id());

                }

                else {
                    holder.like_img.setImageResource(R.drawable.heart);
                    userItem.setPost_like("0");
                    int count = Integer.parseInt(userItem.getTotal_post_like());
                    count--;
                    userItem.setTotal_post_like(""+count);
                    holder.post_like_count.setText(userItem.getTotal_post_like());
                    unlike(userItem.getUser_id(),userItem.getPost_id());


                }
            }
        });


    }

    @Override
    public int getItemCount() {
        return userItemList.size();
    }

    /**
     * Holds the five views, looked up once for each inflated row, so binding does not search the
     * layout again.
     */
    public class user_View extends RecyclerView.ViewHolder {
        public TextView post_like_count;
        public ImageView like_img;
        public ImageView post_img;
        public ImageView profile_img;
        public TextView username;

        public user_View(@NonNull View itemView) {
            super(itemView);

            post_like_count = itemView.findViewById(R.id.post_like_count);
            like_img = itemView.findViewById(R.id.like_img);
            post_img = itemView.findViewById(R.id.post_img);
            profile_img = itemView.findViewById(R.id.profile_img);
            username = itemView.findViewById(R.id.username);


        }
    }

    /**
     * Puts both ids in the query string and queues a GET on Function's request queue. The item and
     * views were changed before this call, and the error listener is empty, so the local state
     * stays as set whatever the server answers.
     */
    private void like_post(String userId, String post_id) {
        String url = "http://media.example/like.php?user=" + userId + "&post=" + post_id;
        StringRequest stringRequest = new StringRequest(StringRequest.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    jsonObject.getString("islike").equals("1");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        Function.getRequestQueue(context).add(stringRequest);
    }
    private void unlike(String userId, String post_id) {
        String url = "http://media.example/unlike.php?user=" + userId + "&post=" + post_id;
        StringRequest stringRequest = new StringRequest(StringRequest.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    jsonObject.getString("islike").equals("1");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        Function.getRequestQueue(context).add(stringRequest);
    }
    /**
     * Follows the same request pattern, with id and user as the query parameters; the answer is
     * only checked to be JSON.
     */
    private void follow(String id, String user_id){
        String url = "http://media.example/follow.php?id=" + id + "&user=" + user_id;
        StringRequest stringRequest = new StringRequest(StringRequest.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    new JSONObject(response);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        Function.getRequestQueue(context).add(stringRequest);

    }
    private void unfollow(String id, String user_id){
        String url = "http://media.example/unfollow.php?id=" + id + "&user=" + user_id;
        StringRequest stringRequest = new StringRequest(StringRequest.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    new JSONObject(response);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        Function.getRequestQueue(context).add(stringRequest);

    }
}
