/*
 * Hosts a two-tab screen, following and followers, for one user, set up from intent extras.
 * onCreate copies the extras into fields, three of them public static and so readable without a
 * reference to this activity. initialized builds the pager adapter with the tab count and links
 * the tabs and pager both ways. onCreate then selects the starting tab, labels the first two tabs
 * with their counts and shows the username without "@".
 */
package com.velvelin.android.Ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabItem;
import com.google.android.material.tabs.TabLayout;
import com.velvelin.android.Adapter.followViewPagerAdapter;
import com.velvelin.android.R;

public class showFollow extends AppCompatActivity implements View.OnClickListener {
    LinearLayout back_press;
    TabLayout showFollowTablayout;
    TabItem showFollowingTablayout,showFollowersTablayout;
    ViewPager showFollowViewPager;
    followViewPagerAdapter followViewPagerAdapter;
    TextView usernameTxt;
    String followingCount,followersCount,username;
   /**
    * Static, so each new instance overwrites the values left by the last one.
    */
   public  static int tabPosition,userId;
   public static String profile;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_follow);

       // userId defaults to 0, and a missing tabPosition selects the first tab.
       userId= getIntent().getIntExtra("user_id",0);
       tabPosition = getIntent().getIntExtra("tabPosition",0);
       followingCount = getIntent().getStringExtra("followingCount");
       followersCount = getIntent().getStringExtra("followersCount");
       username = getIntent().getStringExtra("username");
       profile =  getIntent().getStringExtra("profile");
       // The intent must supply "username"; without it the value is null and replace throws.
       username=username.replace("@","");
// Must run before the getTabAt calls below, since it binds the tab layout and registers the
// listeners.
initialized();
        // getTabAt returns null for a bad index, so tabPosition must name an existing tab; because
        // the listener is already attached, selecting it also moves the pager to that page.
        showFollowTablayout.getTabAt(tabPosition).select();
        // A count of "12" gives "Following 12"; a missing extra gives "Following null".
        showFollowTablayout.getTabAt(0).setText("Following " +followingCount);
        showFollowTablayout.getTabAt(1).setText("Followers " +followersCount);
        usernameTxt.setText(username);

        back_press.setOnClickListener(this);

    }

    private void initialized() {
        showFollowTablayout = findViewById(R.id.showFollowTablayout);
        showFollowingTablayout = findViewById(R.id.showFollowingTablayout);
        showFollowersTablayout = findViewById(R.id.showFollowersTablayout);
        showFollowViewPager = findViewById(R.id.showFollowViewPager);
        usernameTxt = findViewById(R.id.username);
        back_press = findViewById(R.id.back_press);

        // The page count is the number of tabs in the layout, so pages and tabs match one for one.
        followViewPagerAdapter  = new followViewPagerAdapter(getSupportFragmentManager(),showFollowTablayout.getTabCount());
        showFollowViewPager.setAdapter(followViewPagerAdapter);

        // Tab taps move the pager and swipes select the tab; reselecting the current tab only
        // reaches onTabReselected, which does nothing.
        showFollowTablayout.addOnTabSelectedListener(tabSelectedListener);
        showFollowViewPager.addOnPageChangeListener(onPageChangeListener);
    }

    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Selecting the tab fires onTabSelected, which sets the pager to the page it already
            // shows.
            showFollowTablayout.getTabAt(position).select();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            showFollowViewPager.setCurrentItem(tab.getPosition());
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.back_press){
            // Blocks the UI thread for 80 ms before closing the screen.
            try { Thread.sleep(80); } catch (InterruptedException e) { e.printStackTrace(); }
            finish();
        }
    }
}
