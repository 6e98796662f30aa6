/*
 * Binds feed posts to the vvv layout: author avatar and name, post image, like state and count,
 * description and time. Likes change at once on tap: the heart icon, the item's like flag, its
 * count and the label all update, then a GET like or unlike request goes to the shared queue from
 * Function. Name and avatar taps go to the optional home_interface, the like count opens
 * User_Items for the post, and the comment icon opens the comment screen. Per-post listeners are
 * set at bind time, while the comment listener is set once per holder.
 */
package com.velvelin.android.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.velvelin.android.Class.Api;
import com.velvelin.android.Class.Function;
import com.velvelin.android.Interface.postItemClick;
import com.velvelin.android.Item.Post_item;
import com.velvelin.android.R;
import com.velvelin.android.Ui.User_Items;
import com.velvelin.android.Ui.comment;
import com.velvelin.android.fragment.home.home_interface;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class post_Adapter extends RecyclerView.Adapter<post_Adapter.Post_ViewHolder> {

    public Context context;
    /**
     * Rows are read by position, and like taps change these items in place.
     */
    List<Post_item> postItems;
    postItemClick postItemClick;
    /**
     * Optional; name and avatar taps do nothing while it is null.
     */
    home_interface homeInterface;
    long timer;
    public post_Adapter(Context context,List<Post_item> postItems)
    {
        this.context =context;
        this.postItems = postItems;

    }


    public void setPostItemClick(postItemClick postItemClick) {
        this.postItemClick = postItemClick;
    }

    public void setHomeInterface(home_interface homeInterface) {
        this.homeInterface = homeInterface;
    }

    @NonNull
    @Override
    public Post_ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.vvv,parent,false);

        return new Post_ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Post_ViewHolder holder, int position) {
        final Post_item postItem = postItems.get(position);

        Picasso
                .with(context)
                .load(Api.getApi()+Api.getImg_profile()+postItem.getUser_photo_path())
                .resize(300,300)
                .into(holder.userAvatar);

        Picasso
                .with(context)
                .load(Api.getApi()+Api.getImg_post()+postItem.getPost_img()).into(holder.image);
        holder.username.setText(postItem.getUsername());
        // The like count is kept as a string and shown with a " Likes" suffix.
        holder.Likecount.setText(postItem.getLike_count()+" Likes");
        holder.description.setText(postItem.getDescription());


        holder.time_text.setText(postItem.getTime_ago());

        // An empty description hides the view, and the else branch shows it again on recycled
        // holders.
        if (postItem.getDescription().isEmpty())
        {
            holder.description.setVisibility(View.GONE);
        }else{
            holder.description.setVisibility(View.VISIBLE);
        }

        // "0" means not liked; any other value shows the filled heart.
        if (postItem.getPost_like().equals("0")){
            holder.Like.setImageResource(R.drawable.ic_heart_d);
        }else {
            holder.Like.setImageResource(R.drawable.ic_heart_dd);
        }
        // Listeners are replaced on every bind and capture this row's postItem, so a recycled
        // holder acts on the current post. Name taps go to homeInterface, which only home sets.
        holder.username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (homeInterface != null) homeInterface.user(postItem.getUser_id()+"",postItem.getPost_user_id());
            }
        });

        holder.userAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (homeInterface != null) homeInterface.user(postItem.getUser_id()+"",postItem.getPost_user_id());
            }
        });

        holder.Likecount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The post id is parsed to int and passed as the "like" extra; a non-numeric id
                // throws NumberFormatException here.
                Intent intent = new Intent(context, User_Items.class);
                intent.putExtra("like",Integer.parseInt(postItem.getPost_id()));
                context.startActivity(intent);
            }
        });

        holder.Like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the flag from postItem, not from the icon, so repeated taps alternate.
                if (postItem.getPost_like().equals("0"))
                {
                    holder.Like.setImageResource(R.drawable.ic_heart_dd);
                    postItem.setPost_like("1");
                    // Example: count "12" becomes 13, is stored back as "13" and shown as "13
                    // Likes"; the item is updated so a later rebind shows the same value.
                    int like_count = Integer.parseInt(postItem.getLike_count())+1;
                    postItem.setLike_count(like_count+"");
                    holder.Likecount.setText(postItem.getLike_count()+" Likes");

                    // The server call follows the local change, and its response does not alter
                    // the row.
                    like_post(postItem.getUser_id()+"",postItem.getPost_id(),postItem.getPost_user_id());

                }else{
                    holder.Like.setImageResource(R.drawable.ic_heart_d);
                    postItem.setPost_like("0");
                    // Mirror of the like branch, so "13" becomes 12.
                    int like_count =Integer.parseInt(postItem.getLike_count())-1;
                    postItem.setLike_count(like_count+"");
                    holder.Likecount.setText(postItem.getLike_count()+" Likes");

                    unlike(postItem.getUser_id()+"",postItem.getPost_id(),postItem.getPost_user_id());

                }
            }
        });

    }


    @Override
    public int getItemCount() {
        return postItems.size();
    }


    /**
     * Builds the URL from Api.getApi() plus Api.getLike with the liker id, post id and post owner
     * id, then queues it on the shared request queue. The response is parsed as JSON with an
     * "islike" field, and a JSONException is only printed.
     */
    private void like_post(String user_id,String post_id,String post_user_id)
    {
        StringRequest request = new StringRequest(Request.Method.GET, Api.getApi() + Api.getLike(user_id, post_id, post_user_id), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject object = new JSONObject(response);
                    String data = object.getString("islike");
                    if (data.equals("1"))
                    {

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        Function.getRequestQueue(context).add(request);
    }

    /**
     * Same flow as like_post, sent to the Api.getUnlike URL.
     */
    private void unlike(String userId,String postId,String post_user_id){
        StringRequest request = new StringRequest(Request.Method.GET, Api.getApi() + Api.getUnlike(userId,postId,post_user_id), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String data = object.getString("islike");
                    if (data.equals("1"))
                    {

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        Function.getRequestQueue(context).add(request);
    }

    public class Post_ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public CircleImageView userAvatar;
        public TextView username;
        public TextView time_text;
        public TextView description;
        public ImageView image;
        public ImageView Like;
        public TextView Likecount;
        public ImageView Comment;
        public TextView Commentcount;

        public Post_ViewHolder(@NonNull View itemView) {
            super(itemView);

            userAvatar=itemView.findViewById(R.id.userAvatar);
            username=itemView.findViewById(R.id.username);
            time_text=itemView.findViewById(R.id.time_text);
            description=itemView.findViewById(R.id.description);
            image=itemView.findViewById(R.id.image);
            Like=itemView.findViewById(R.id.Like);
            Likecount=itemView.findViewById(R.id.Likecount);
            Comment=itemView.findViewById(R.id.Comment);
            Commentcount=itemView.findViewById(R.id.Commentcount);

            // Only the comment icon uses this holder as its listener; the other views get per-bind
            // listeners.
            Comment.setOnClickListener(this);
        }


        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.Comment:
                    // Reads the post at the current adapter position and parses its id, so the
                    // comment screen receives it as the int extra "postId".
                    int post_id = Integer.parseInt(postItems.get(getAdapterPosition()).getPost_id());
                    Intent intent = new Intent(context,comment.class);
                    intent.putExtra("postId",post_id);
                    context.startActivity(intent);
                    break;
            }
        }
    }
}
