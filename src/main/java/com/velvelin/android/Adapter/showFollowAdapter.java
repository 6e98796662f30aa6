/*
 * Shows a list of users as rows with a round profile photo, a username and a Follow/Following
 * button. Each row is filled from one User_Item, and the image URL is built from the Api base and
 * profile-image paths. The logged-in user's id is read from the "user" shared preferences so that
 * user's own row gets no button. The follow state only changes the button's text, background and
 * colour, and a tap just shows a toast without calling the server.
 */
package com.velvelin.android.Adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.velvelin.android.Class.Api;
import com.velvelin.android.Item.User_Item;
import com.velvelin.android.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class showFollowAdapter extends RecyclerView.Adapter<showFollowAdapter.ViewHolder> {

    /**
     * Held by reference as passed in, so getItemCount and binding see later changes made by the
     * caller once it notifies the adapter.
     */
    List<User_Item> userItems;
    Context context;
    /**
     * Overwritten on every onBindViewHolder call, so it holds the most recently bound row's item
     * and not the item of any particular holder.
     */
    User_Item userItem;


    public showFollowAdapter(Context context, List<User_Item> userItems) {
        this.userItems = userItems;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.show_follow_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        userItem = userItems.get(position);

        // get the logged-in user's id from shared preferences to hide the follow button on their own row
        SharedPreferences preferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        // Falls back to 0 when no id has been stored, so the button is hidden on no row unless a
        // listed user has id 0.
        int userId = preferences.getInt("id", 0);


        // The URL joins getApi(), the relative "uploads/profile_image/" path and the item's
        // photo_path, and the image is scaled to 300x300 before it goes into the circle view.
        Picasso.with(context).load(Api.getApi() + Api.getImg_profile() + userItem.getPhoto_path()).resize(300, 300).into(holder.showFollowUserImg);
        holder.profile_username.setText(userItem.getUsername());

        // getId() must hold a decimal integer or parseInt throws NumberFormatException. Both
        // branches set visibility because holders are recycled, so a hidden button from another
        // row would otherwise carry over.
        if (userId == Integer.parseInt(userItem.getId())) {
            holder.follow.setVisibility(View.GONE);
        } else {
            holder.follow.setVisibility(View.VISIBLE);
        }

        // Only the exact string "1" counts as following, and any other value such as "0" shows
        // Follow. A null value throws here. Text, background and colour are all set in both
        // branches so a recycled holder keeps nothing from its last row.
        if (userItem.getIs_following().equals("1")) {
            holder.follow.setText("Following");
            holder.follow.setBackgroundResource(R.drawable.following_btn);
            holder.follow.setTextColor(ContextCompat.getColor(context, R.color.user));
        } else {
            holder.follow.setText("Follow");
            holder.follow.setBackgroundResource(R.drawable.follow_btn);
            holder.follow.setTextColor(ContextCompat.getColor(context, R.color.white));
        }


    }

    @Override
    public int getItemCount() {
        return userItems.size();
    }

    /**
     * Declared as an inner class, not static, so onClick can reach the adapter's context for the
     * toast.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CircleImageView showFollowUserImg;
        TextView profile_username;
        Button follow;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            showFollowUserImg = itemView.findViewById(R.id.showFollowUserImg);
            profile_username = itemView.findViewById(R.id.profile_username);
            follow=itemView.findViewById(R.id.follow);
            // The holder itself is the listener, so one listener is made per holder and not one
            // per bind.
            follow.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Checks the id in case more views are later given this listener. For now the tap only
            // shows a toast and sends no follow request.
            if (v.getId()==R.id.follow){
                Toast.makeText(context, "follow", Toast.LENGTH_LONG).show();

            }
        }
    }
}
