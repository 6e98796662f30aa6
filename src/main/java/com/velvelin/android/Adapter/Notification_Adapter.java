/*
 * Binds a list of Notification_Item rows to notification_item views. Each row shows a like block
 * or a follow block, picked by comparing the item's notification type with "like" and "following".
 * The chosen branch loads the sender avatar, and for likes the post image too, through Picasso
 * from Api-built URLs, then sets one styled SpannableString of username, action text and time. The
 * other block is set to GONE, so a recycled holder never shows both, and a type that matches
 * neither string hides both blocks.
 */
package com.velvelin.android.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velvelin.android.Class.Api;
import com.velvelin.android.Item.Notification_Item;
import com.velvelin.android.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class Notification_Adapter extends RecyclerView.Adapter<Notification_Adapter.NotificationHolder> {
    Context context;
    List<Notification_Item> notification_items;
    /**
     * Fixed action texts whose lengths drive the span offsets below, so rewording them keeps the
     * styling aligned as long as the "\t " and "\t" separators stay the same.
     */
    String like="liked your post.";
    String follow="is now following you.";
    public Notification_Adapter(Context context,List<Notification_Item> notification_items){
        this.context=context;
        this.notification_items=notification_items;
    }
    @NonNull
    @Override
    public NotificationHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view =LayoutInflater.from(context).inflate(R.layout.notification_item,parent,false);
        return new NotificationHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NotificationHolder holder, int position) {
        final Notification_Item item = notification_items.get(position);

        // Exact, case-sensitive match on the item's type string.
        if (item.getNotification_type().equals("like")){
            holder.like.setVisibility(View.VISIBLE);
            Picasso.with(context).load(Api.getApi()+Api.getImg_profile()+item.getSender_notification_profile_img()).into(holder.profile_image);
            Picasso.with(context).load(Api.getApi()+Api.getImg_post()+item.getPost_img()).into(holder.ntf_post_img);

            // Example: username "ann" and time "5m" give "ann\t liked your post.\t5m". The name
            // spans 0..3, the tab and space take 3..5, the 16-character action text spans 5..21,
            // the tab sits at 21 and the time starts at 22.
            String txtNTF = item.getSender_notification_username()+"\t "+like+"\t"+item.getTime_ago();
            SpannableString spannableString = new SpannableString(txtNTF);

            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#161823"));
            // Bold and the #161823 colour cover only the username.
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, item.getSender_notification_username().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(foregroundColorSpan, 0, item.getSender_notification_username().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The action text gets the same colour, starting after the two separator characters.
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#161823")), item.getSender_notification_username().length()+2, item.getSender_notification_username().length()+2+like.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The #999999 colour runs from one past the action text, skipping the tab, to the end,
            // so it covers the time.
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), item.getSender_notification_username().length()+2+like.length()+1, txtNTF.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.like_txt.setText(spannableString);

        }else{
            // Holders are reused, so without this a holder that last showed a like would keep that
            // block visible.
            holder.like.setVisibility(View.GONE);
        }
        // A separate if rather than else-if, so each block's visibility is set on every bind.
        if (item.getNotification_type().equals("following")){
            holder.follow.setVisibility(View.VISIBLE);
            Picasso.with(context).load(Api.getApi()+Api.getImg_profile()+item.getSender_notification_profile_img()).into(holder.profile_imagef);
            // Same layout as the like text; with the 21-character follow text, "ann" gives the
            // action at 5..26 and the time from 27.
            String txtNTF = item.getSender_notification_username()+"\t "+follow+"\t"+item.getTime_ago();
            SpannableString spannableString = new SpannableString(txtNTF);

            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#161823"));
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, item.getSender_notification_username().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(foregroundColorSpan, 0, item.getSender_notification_username().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#161823")), item.getSender_notification_username().length()+2, item.getSender_notification_username().length()+2+follow.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), item.getSender_notification_username().length()+2+follow.length()+1, txtNTF.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.like_txtf.setText(spannableString);

        }else{
            holder.follow.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return notification_items.size();
    }

    /**
     * Holds the views of both blocks: the like block has its own avatar, text and post image, and
     * the follow block its own avatar and text, so each branch writes only to its own views.
     */
    public class NotificationHolder extends RecyclerView.ViewHolder{
        ImageView ntf_post_img;
        CircleImageView profile_image;
        TextView like_txt;
        RelativeLayout like;
        RelativeLayout follow;
        ImageView profile_imagef;
        TextView like_txtf;
        public NotificationHolder(@NonNull View itemView) {
            super(itemView);
            ntf_post_img=itemView.findViewById(R.id.ntf_post_img);
            profile_image=itemView.findViewById(R.id.profile_image);
            like_txt=itemView.findViewById(R.id.like_txt);
            like=itemView.findViewById(R.id.like_layout);
            follow=itemView.findViewById(R.id.follow_layout);
            profile_imagef=itemView.findViewById(R.id.profile_imagef);
            like_txtf=itemView.findViewById(R.id.like_txtf);
        }
    }
}
