/*
 * Shows post thumbnails as squre_item images loaded by Picasso from the post-image URL, and
 * reports taps as an adapter position. The click listener is attached once per holder in its
 * constructor and forwards to the Squre_Item callback given through setSqureItem, so the caller
 * maps the position back to its own list.
 */
package com.velvelin.android.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velvelin.android.Class.Api;
import com.velvelin.android.Interface.Squre_Item;
import com.velvelin.android.Item.Post_Squre_Item;
import com.velvelin.android.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class Post_Squre_Adapter extends RecyclerView.Adapter<Post_Squre_Adapter.ViewHolder> {
    Context context;
    List<Post_Squre_Item> PostSqureItem;
    Squre_Item squreItem;
    public Post_Squre_Adapter(Context context,List<Post_Squre_Item> postSqureItem){
        this.context=context;
        PostSqureItem=postSqureItem;
    }
    /**
     * Must be set before any tap reaches onClick, which calls this callback directly.
     */
    public void setSqureItem(Squre_Item squreItem){
        this.squreItem=squreItem;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.squre_item,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Only the image is bound; its URL is Api.getApi() + Api.getImg_post() + the item's image
        // name.
        Post_Squre_Item item =PostSqureItem.get(position);
        Picasso
                .with(context)

                .load(Api.getApi()+Api.getImg_post()+item.getImg())

                .into(holder.squre_image);

    }

    @Override
    public int getItemCount() {
        return PostSqureItem.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        ImageView squre_image;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            squre_image=itemView.findViewById(R.id.squre_image);
            squre_image.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId())
            {
                case R.id.squre_image:
                    // getAdapterPosition gives the row's current position in the adapter, not the
                    // position it had when it was bound.
                    squreItem.Squre_Item_Click(getAdapterPosition());
                    break;
            }
        }
    }
}
