/*
 * Shows a vertical list of posts from one of three static post lists, chosen by the "activity"
 * extra matching the marker of profile, user or showUserData. The adapter shares that list, so the
 * screen shows whatever the source currently holds, then scrolls to the "position" extra.
 */
package com.velvelin.android.Ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvelin.android.Adapter.post_Adapter;
import com.velvelin.android.R;
import com.velvelin.android.fragment.profile.profile;
import com.velvelin.android.fragment.user.user;

public class UserPostView extends AppCompatActivity implements View.OnClickListener {
RecyclerView recyclerview;
post_Adapter postAdapter;
String activity;
LinearLayout back_press;
int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_post_view);
        recyclerview = findViewById(R.id.RecyclerView);
        back_press = findViewById(R.id.back_press);
        // Defaults to 0, the top of the list, when the extra is absent.
        position = getIntent().getIntExtra("position",0);
        activity = getIntent().getStringExtra("activity");
        // The extra is compared against each source's static marker string to pick which shared
        // list to wrap.
        if (activity.equals(profile.activity)){
            postAdapter = new post_Adapter(this,profile.postItems);

        }else if (activity.equals(user.activity)){
            postAdapter = new post_Adapter(this,user.postItems);
        }else if (activity.equals(showUserData.activity2)){
            postAdapter = new post_Adapter(this,showUserData.postItems);
        }
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        recyclerview.setHasFixedSize(true);
        recyclerview.setAdapter(postAdapter);
        // Jumps straight to the tapped post instead of starting at the top.
        recyclerview.scrollToPosition(position);
        back_press.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
    if(view.getId() == R.id.back_press){
        try {
            // Pauses the UI thread for 50 ms before closing.
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        finish();
    }
    }
}
