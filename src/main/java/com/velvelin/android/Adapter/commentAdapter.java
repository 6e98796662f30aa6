/*
 * Shows comments as rows with an avatar, a styled line of username plus comment text, a time label
 * and a like-count label. onBindViewHolder loads the avatar with Picasso at 300x300 and builds the
 * SpannableString. A tap on the avatar or on the text opens showUserData for the comment's author.
 * The like-count label always shows the fixed likes text rather than a value taken from the item.
 */
package com.velvelin.android.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velvelin.android.Class.Api;
import com.velvelin.android.Item.comment_Item;
import com.velvelin.android.R;
import com.velvelin.android.Ui.showUserData;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class commentAdapter extends RecyclerView.Adapter<commentAdapter.ViewHolder> {
    Context context;
    List<comment_Item> commentItems;
    /**
     * Shown unchanged on every row.
     */
    String likes="0 Likes";
    public commentAdapter(Context context,List<comment_Item> commentItems){
        this.context=context;
        this.commentItems=commentItems;
    }

    @NonNull
    @Override
    public commentAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.comment_item,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull commentAdapter.ViewHolder holder, int position) {
        final comment_Item item = commentItems.get(position);
        Picasso.with(context).load(Api.getApi()+Api.getImg_profile()+item.getUser_photo_path()).resize(300,300).into(holder.user_image);

        // Example: username "ann" and comment "hi" give "ann\t hi"; the name spans 0..3 and the
        // comment 5..7, with the tab and space between them.
        String txtCom = item.getUsername()+"\t "+item.getCommentTxt();
        SpannableString spannableString = new SpannableString(txtCom);

        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#161823"));
        // Bold and the #161823 colour on the username only.
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, item.getUsername().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(foregroundColorSpan, 0, item.getUsername().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Starts two characters after the name to skip the tab and space, and runs to the end of
        // the comment.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#161823")), item.getUsername().length()+2, txtCom.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.comment_txt_content.setText(spannableString);

        holder.comment_time_ago.setText(item.getTimeAgo());
        holder.comment_likeCount.setText(likes);

    }

    @Override
    public int getItemCount() {
        return commentItems.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        CircleImageView user_image;
        TextView comment_txt_content;
        TextView comment_time_ago;
        TextView comment_likeCount;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            user_image=itemView.findViewById(R.id.user_image);
            comment_txt_content=itemView.findViewById(R.id.comment_txt_content);
            comment_time_ago=itemView.findViewById(R.id.comment_time_ago);
            comment_likeCount=itemView.findViewById(R.id.comment_likeCount);

            user_image.setOnClickListener(this);
            comment_txt_content.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.user_image:
                case R.id.comment_txt_content:
                    // The author id is stored as a string and parsed here, so it must hold a
                    // decimal integer or parseInt throws NumberFormatException.
                    int user_id = Integer.parseInt(commentItems.get(getAdapterPosition()).getUserId());
                    Intent intent = new Intent(context, showUserData.class);
                    // showUserData receives the user id, position 0 and the "comment" source tag
                    // as extras.
                    intent.putExtra("userId",user_id);
                    intent.putExtra("position",0);
                    intent.putExtra("activity","comment");
                    context.startActivity(intent);
                    break;

            }
        }
    }

}
