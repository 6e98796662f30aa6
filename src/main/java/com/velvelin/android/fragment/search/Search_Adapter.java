/*
 * Shows search results as cards in a RecyclerView, each with a profile picture, a username and a
 * follow button whose look follows the item's is_following flag. Tapping the picture, the card or
 * the name passes the item's user_search_id to the search_interface given through
 * setSearchInterface. Tapping the button flips the flag on the Search_item itself, redraws the
 * button at once, and then sends a follow or unfollow GET request through Volley. The list items
 * are therefore shared, changing state that each later bind reads back.
 */
package com.velvelin.android.fragment.search;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.velvelin.android.Class.Api;
import com.velvelin.android.Class.Function;
import com.velvelin.android.R;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Search_Adapter extends RecyclerView.Adapter<Search_Adapter.Search_ViewHolder> {
    Context context;
    List<Search_item> searchItems;
    /**
     * Receives profile taps; it is set by setSearchInterface, not by the constructor, and must be
     * set before any row is tapped.
     */
    search_interface searchInterface;

    public Search_Adapter(Context context, List<Search_item> searchItems){
        this.context = context;
        this.searchItems = searchItems;
    }

    /**
     * Looks up the card and its three child views once per inflated row, so binding only has to
     * fill in their content.
     */
    public class Search_ViewHolder extends RecyclerView.ViewHolder {
        CardView search_item;
        public ImageView user_img;
        public TextView username;
        public Button follower;
        public Search_ViewHolder(@NonNull View itemView) {
            super(itemView);

            search_item = itemView.findViewById(R.id.search_item);
            user_img = itemView.findViewById(R.id.user_img);
            username = itemView.findViewById(R.id.username);
            follower = itemView.findViewById(R.id.follower);
        }
    }

    public void setSearchInterface(search_interface searchInterface) {
        this.searchInterface = searchInterface;
    }

    @NonNull
    @Override
    public Search_Adapter.Search_ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself; the
        // parent is still passed so the row's layout params are resolved.
        View view = LayoutInflater.from(context).inflate(R.layout.search_item, parent, false);
        return new Search_ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Search_Adapter.Search_ViewHolder holder, int position) {
        final Search_item search_item = searchItems.get(position);

        holder.username.setText(search_item.getUsername());
        // The image URL is the API base, then the profile image path, then the item's file name,
        // joined with no separator added.
        Picasso.with(context).load(Api.getApi() + Api.getImg_profile() + search_item.getUser_img()).into(holder.user_img);

        // Only the exact string "1" counts as following; any other value gets the Follow style,
        // and is_following must not be null.
        if (search_item.getIs_following().equals("1")) {
            holder.follower.setText("Following");
            holder.follower.setBackgroundResource(R.drawable.btn_following);
            holder.follower.setTextColor(Color.parseColor("#cc2b5e"));
        } else {
            holder.follower.setText("Follow");
            holder.follower.setBackgroundResource(R.drawable.btn_follow);
            holder.follower.setTextColor(Color.parseColor("#FFFFFF"));
        }

        // Listeners are set again on every bind because holders are recycled; each one captures
        // this position's item, so a reused holder never acts for an old row.
        holder.user_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInterface.user_profile(search_item.getUser_search_id());
            }
        });

        holder.search_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInterface.user_profile(search_item.getUser_search_id());
            }
        });

        holder.username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInterface.user_profile(search_item.getUser_search_id());
            }
        });

        holder.follower.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Example: user_id 7 and user_search_id "12" differ, so the button toggles and
                // sends follow.php?id=7&user=12, or unfollow.php with the same query.
                int user_id = search_item.getUser_id();
                String id = user_id + "";
                // A user cannot follow themselves
                if (!search_item.getUser_search_id().equals(id)) {
                    if (search_item.getIs_following().equals("1")) {
                        // The button is redrawn before the request is sent, and neither network
                        // listener changes it back, so it shows the new state whatever the server
                        // answers.
                        holder.follower.setText("Follow");
                        holder.follower.setBackgroundResource(R.drawable.btn_follow);
                        holder.follower.setTextColor(Color.parseColor("#FFFFFF"));
                        // The flag is written back to the list item so that a later rebind, after
                        // scrolling, shows the new state and not the old one.
                        search_item.setIs_following("0");

                        unfollow(search_item.getUser_id() + "", search_item.getUser_search_id());
                    } else {
                        holder.follower.setText("Following");
                        holder.follower.setBackgroundResource(R.drawable.btn_following);
                        holder.follower.setTextColor(Color.parseColor("#cc2b5e"));

                        search_item.setIs_following("1");
                        follow(search_item.getUser_id() + "", search_item.getUser_search_id());
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return searchItems.size();
    }

    /**
     * Sends the follow request; the reply is only parsed as JSON, with a parse failure printed,
     * and its content is not read; network errors are dropped.
     */
    private void follow(String user_id, String id) {
        String url = "http://picshare.example/follow.php?id=" + user_id + "&user=" + id;
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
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

        RequestQueue queue = Function.getRequestQueue(context);
        queue.add(request);
    }

    /**
     * Same as follow but calls unfollow.php, with the two values in the same order.
     */
    private void unfollow(String user_id, String id) {
        String url = "http://picshare.example/unfollow.php?id=" + user_id + "&user=" + id;
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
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

        RequestQueue queue = Function.getRequestQueue(context);
        queue.add(request);
    }
}
