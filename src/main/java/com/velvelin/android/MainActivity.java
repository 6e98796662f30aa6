/*
 * On launch, the activity subscribes to the "test" messaging topic and reads the "api" node from
 * the Firebase Realtime Database once, caching it under "api" in the private "user" preferences.
 * It then checks the stored username and id to decide where to go. With no login it opens welcome.
 * When the img_profle flag is true it opens upload_image_profile. Otherwise it wires the bottom
 * navigation and shows the home fragment. Each navigation tap after that swaps a fragment into
 * main_fragment, except the add item, which starts the add_post activity instead.
 */
package com.velvelin.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.velvelin.android.fragment.add.add_post;
import com.velvelin.android.fragment.home.home;
import com.velvelin.android.fragment.notification.notification;
import com.velvelin.android.fragment.profile.profile;
import com.velvelin.android.fragment.profile.upload_image_profile;
import com.velvelin.android.fragment.search.search;

public class MainActivity extends AppCompatActivity {

    private DatabaseReference mDatabase;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    private InterstitialAd mInterstitialAd;

    //get api url
    String api_url;

    //get username user
    String username;
    int user_id;

    /**
     * Assigned only on the branch that shows the main screen, so it stays null whenever this
     * activity redirects to welcome or to upload_image_profile.
     */
    public static BottomNavigationView bottomNavigationView;

    /**
     * Builds a new fragment on every tap, so a fragment's state is not kept when the user returns
     * to its tab.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener navigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {

            // Stays null for nav_add and unknown ids, which skips the fragment transaction below.
            Fragment fragment = null;
            switch (item.getItemId()) {
                case R.id.nav_home:
                    fragment = new home();
                    break;
                case R.id.nav_search:
                    fragment = new search();
                    break;
                case R.id.nav_add:
                    Intent add = new Intent(MainActivity.this,add_post.class);
                    startActivity(add);
                    break;
                case R.id.nav_favorite:
                    fragment = new notification();
                    break;
                case R.id.nav_profile:
                    fragment = new profile();
                    break;
                default:
                    break;
            }
            if (fragment != null)
                getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment, fragment)
                        .commit();
            // Returning true marks the tapped item as selected, even for nav_add, where only a
            // separate activity is started.
            return true;
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //firebase notification
        FirebaseMessaging.getInstance().subscribeToTopic("test");
        // The returned token is not kept here; login_activity asks for it again when it builds its
        // request.
        FirebaseInstanceId.getInstance().getToken();


        //for firebase get data from api
        mDatabase = FirebaseDatabase.getInstance().getReference();

        //get SharedPreferences
        preferences = getSharedPreferences("user",MODE_PRIVATE);
        editor = preferences.edit();



        // A single-value listener reads the node once and then detaches, so later changes in the
        // database are not picked up until the next launch.
        mDatabase.child("api").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String api_from_database = dataSnapshot.getValue().toString();

                //save data
                editor.putString("api",api_from_database);
                // apply() writes to disk in the background, but it updates the in-memory
                // preferences at once, so the getString on the next line already sees the new
                // value.
                editor.apply();

                //get api_url from sharedPreferences
                api_url = preferences.getString("api","");

            }

            // On a failed read nothing is written, so any "api" value cached by an earlier launch
            // stays in place.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // An empty username together with id 0 (the defaults when the keys are absent) is treated
        // as logged out by the check below.
        username = preferences.getString("username","");
        boolean img_profle = preferences.getBoolean("img_profle",false);

        //get user id
        user_id = preferences.getInt("id",0);


        // Both conditions must hold. For example, username "ann" with id 0 still goes to welcome.
        if (!username.equals("") && user_id > 0){

            if (img_profle){
                //if user dont have profile image go to upload image
                Intent upload_img_for_profil = new Intent(MainActivity.this,upload_image_profile.class);
                // CLEAR_TASK with NEW_TASK empties the back stack, so Back from the upload screen
                // cannot return here.
                upload_img_for_profil.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(upload_img_for_profil);
                finish();
            }else {
                //user completed registration, show the main screen
                bottomNavigationView = findViewById(R.id.bottom_navigation);
                bottomNavigationView.setOnNavigationItemSelectedListener(navigationItemSelectedListener);
                // This runs again on every onCreate, so a recreated activity replaces whatever
                // fragment was showing with a fresh home.
                getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment, new home()).commit();
            }

        }else {

            //start welcoming intent
            Intent login = new Intent(MainActivity.this,welcome.class);
            startActivity(login);

            //finish this Activity
            finish();
        }
    }
}
