/*
 * Lists users with avatar, username and a Follow/Following button, and lets the list change follow
 * state or receive it from outside. Each bind reads the signed-in user id from the "user"
 * SharedPreferences into the id field, styles the button from the item's is_following string and
 * hides the button on the user's own row. A button tap flips the item's flag, sends the follow or
 * unfollow request through apiRequest and refreshes the list; name and avatar taps go to the
 * userItemClick callback.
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
import com.velvelin.android.Class.apiRequest;
import com.velvelin.android.Interface.userItemClick;
import com.velvelin.android.Item.User_Item;
import com.velvelin.android.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class Users_Adapter extends RecyclerView.Adapter<Users_Adapter.ViewHolder> {
    Context context;
    List<User_Item> userItems;
    /**
     * Signed-in user id, cached by the most recent onBindViewHolder and reused by the private
     * updateFollow; it is 0 when the preference is absent.
     */
    int id ;
    userItemClick userItemClick;
    public Users_Adapter(Context context,List<User_Item> userItems){
        this.context = context;
        this.userItems=userItems;
    }
    public void setUserItem(userItemClick userItemClick) {
        this.userItemClick = userItemClick;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.user_item,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        User_Item userItem = userItems.get(position);

        SharedPreferences sh= context.getSharedPreferences("user", Context.MODE_PRIVATE);
        id= sh.getInt("id",0);


        Picasso
                .with(context)
                .load(Api.getApi()+Api.getImg_profile()+userItem.getPhoto_path())
                .resize(300,300)
                .into(holder.userImg);

        holder.profile_username.setText(userItem.getUsername());
        // "1" means following; any other value, including "0", gets the Follow style.
        if (userItem.getIs_following().equals("1")){
            holder.follow_btn.setText("Following");
            holder.follow_btn.setBackgroundResource(R.drawable.following_btn);
            holder.follow_btn.setTextColor(ContextCompat.getColor(context,R.color.user));
        }else {
            holder.follow_btn.setText("Follow");
            holder.follow_btn.setBackgroundResource(R.drawable.follow_btn);
            holder.follow_btn.setTextColor(ContextCompat.getColor(context,R.color.white));
        }

        // User ids are strings here, so the stored int is converted before the compare; with id 0
        // no row matches unless a user's id is "0".
        if (userItem.getId().equals(Integer.toString(id)))
        {
            holder.follow_btn.setVisibility(View.GONE);
        }else{
            holder.follow_btn.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {

        return userItems.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public CircleImageView userImg;
        public TextView profile_username;
        public Button follow_btn;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            userImg=itemView.findViewById(R.id.userImg);
            profile_username=itemView.findViewById(R.id.profile_username);
            follow_btn=itemView.findViewById(R.id.follow_btn);
            follow_btn.setOnClickListener(this);
            profile_username.setOnClickListener(this);
            userImg.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.follow_btn:
                    // Passes this holder's button along so the request helper receives it.
                    updateFollow(getAdapterPosition(),follow_btn);
                    break;
                case R.id.profile_username:
                case R.id.userImg:
                    // The callback gets both the parsed user id and the row position.
                    userItemClick.userItemClick(Integer.parseInt(userItems.get(getAdapterPosition()).getId()),getAdapterPosition());
                    break;
            }
        }
    }

    /**
     * Flips the flag locally first, then sends the request with the cached id as the acting user
     * and the row's id as the target; for example, a row at "1" becomes "0" and goes to the
     * unfollow endpoint.
     */
    private void updateFollow(int position,Button follow_btn){
        if (userItems.get(position).getIs_following().equals("1")){
            userItems.get(position).setIs_following("0");
            new apiRequest().api_Request(context,Api.getSetUnfollow(), Integer.toString(id),userItems.get(position).getId(),follow_btn);
        }else{
            userItems.get(position).setIs_following("1");
            new apiRequest().api_Request(context,Api.getSetFollow(), Integer.toString(id),userItems.get(position).getId(),follow_btn);
        }
        // A full refresh makes onBindViewHolder restyle the button from the new flag.
        notifyDataSetChanged();
    }

    /**
     * Keeps the passed list itself rather than a copy, then redraws every row.
     */
    public void filterList(ArrayList<User_Item> userItems){
        this.userItems=userItems;
        notifyDataSetChanged();
    }

    /**
     * Sets the given state on every row whose id equals uid. It does not stop at the first match,
     * and each match triggers a refresh and a toast showing the uid.
     */
    public void updateFollow(String following,String uid) {
        for (int i=0;i<userItems.size();i++)
        {
            if (userItems.get(i).getId().equals(uid)){

                userItems.get(i).setIs_following(following);

                notifyDataSetChanged();
                Toast.makeText(context,""+uid,Toast.LENGTH_LONG).show();
            }
        }
    }
}
