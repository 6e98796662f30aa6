/*
 * Shows the comments on one post and lets the signed-in user add one. onCreate runs initialized,
 * which reads the user id, avatar file name and username from the "user" preferences and the post
 * id from the intent, binds the views and registers listeners. It then loads the avatar and calls
 * post_view, which fetches the comment list. The TextWatcher keeps sendClick in step with whether
 * the trimmed input is empty, and onClick calls setCommentTxt only when it is true. setCommentTxt
 * appends the new comment locally at once and hands the text to apiRequest for sending; the list
 * is not reloaded afterwards.
 */
package com.velvelin.android.Ui;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.velvelin.android.Adapter.commentAdapter;
import com.velvelin.android.Class.Api;
import com.velvelin.android.Class.Function;
import com.velvelin.android.Class.apiRequest;
import com.velvelin.android.Item.comment_Item;
import com.velvelin.android.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class comment extends AppCompatActivity implements View.OnClickListener {
    RecyclerView recyclerview;
    ArrayList<comment_Item> commentItems;
    /**
     * Reused for each parsed entry; after the loop it holds the last one.
     */
    comment_Item commentItem;
    commentAdapter commentAdapter;
    LinearLayout back_press,nocommwnt_lt;
    /**
     * postId stays 0 when the intent has no "postId" extra.
     */
    int id,postId=0;
    ProgressBar progressBar;
    CircleImageView user_img;
    EditText comment_txt;
    TextView send;
    String  userProfileImg,username;
    SharedPreferences preferences;
    /**
     * Starts false, so the send button does nothing until some non-blank text is typed.
     */
    Boolean sendClick=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        // Must run first, because the avatar load and post_view use the views and values it sets.
        initialized();
        // The image URL is the base, the profile path and the stored file name; with no stored
        // "user_img" the name is null and the URL ends in the text "null".
        Picasso.with(this)
                .load(Api.getApi()+ Api.getImg_profile()+userProfileImg)
                .resize(300,300)
                .into(user_img);
        post_view();
    }

    private void initialized(){
        preferences = getSharedPreferences("user", MODE_PRIVATE);
        id = preferences.getInt("id", 0);
        userProfileImg=preferences.getString("user_img",null);
        username=preferences.getString("username","");
        postId=getIntent().getIntExtra("postId",0);

        recyclerview = findViewById(R.id.recyclerview);
        back_press = findViewById(R.id.back_press);
        progressBar = findViewById(R.id.progressBar);
        nocommwnt_lt = findViewById(R.id.nocommwnt_lt);
        user_img = findViewById(R.id.user_img);
        send = findViewById(R.id.send);
        comment_txt = findViewById(R.id.comment_txt);

        commentItems = new ArrayList<>();
        commentAdapter = new commentAdapter(this,commentItems);
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        recyclerview.setAdapter(commentAdapter);

        // Registered here so the send state follows the input from the first keystroke.
        comment_txt.addTextChangedListener(commentTxtChange);
        send.setOnClickListener(this);
        back_press.setOnClickListener(this);
        user_img.setOnClickListener(this);
    }

    public void post_view(){
        progressBar.setVisibility(View.VISIBLE);

        // This URL comes from Api.getShowComment alone, without the Api.getApi() prefix used for
        // the avatar.
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                Api.getShowComment(postId), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try{

                    JSONObject jsonResponse = new JSONObject(response);
                    JSONArray data = jsonResponse.getJSONArray("data");


                    for (int i= 0; i < data.length(); i++){
                        JSONObject jsonObject = data.getJSONObject(i);

                        // Each entry needs all seven keys; a missing one throws JSONException, the
                        // catch hides the spinner and the adapter is not notified.
                        commentItem = new comment_Item(
                                        jsonObject.getString("comment_id"),
                                        jsonObject.getString("user_comment_id"),
                                        jsonObject.getString("post_id"),
                                        jsonObject.getString("comment_txt"),
                                        jsonObject.getString("time_ago"),
                                        jsonObject.getString("user_photo_path"),
                                        jsonObject.getString("username"));

                        commentItems.add(commentItem);
                    }


                    commentAdapter.notifyDataSetChanged();

                    // Zero comments shows the no-comment layout in place of the list.
                    if(commentItems.size()==0){
                        nocommwnt_lt.setVisibility(View.VISIBLE);
                        recyclerview.setVisibility(View.GONE);
                    }else {
                        nocommwnt_lt.setVisibility(View.GONE);
                        recyclerview.setVisibility(View.VISIBLE);
                    }
                    progressBar.setVisibility(View.GONE);

                }catch (JSONException e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                }


            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            // On a network error only the spinner is hidden.
            progressBar.setVisibility(View.GONE);

            }
        });

        RequestQueue requestQueue = Function.getRequestQueue(this);
        requestQueue.add(stringRequest);

    }
    @Override
    public void onClick(View view) {
    if (view.getId()==R.id.send){
        // Blank or whitespace-only input leaves sendClick false, so tapping send is ignored.
        if (sendClick){
            setCommentTxt();
        }

    }else if (view.getId()==R.id.back_press){
        // Blocks the UI thread for 100 ms before closing the screen.
        try { Thread.sleep(100); } catch (InterruptedException e) { e.printStackTrace(); }
        finish();
    }
    }

    private void setCommentTxt() {
        String comment = comment_txt.getText().toString().trim();
        // Built locally with an empty comment id and "0s" as its age, using the stored avatar and
        // username, so it shows before the request below is even queued.
        comment_Item comment_item = new comment_Item("",Integer.toString(id),Integer.toString(postId),comment,"0s",userProfileImg,username);
        commentItems.add(comment_item);
        commentAdapter.notifyDataSetChanged();
        // The list has at least one item here, so this scrolls to the comment just added.
        recyclerview.scrollToPosition(commentItems.size()-1);
        // Clearing the field fires afterTextChanged with empty text, which sets sendClick back to
        // false and switches the send colour.
        comment_txt.setText(null);
        apiRequest myApi = new apiRequest();
        // The trimmed text is sent with the user and post ids, and the send view is passed along
        // as well.
        myApi.api_Request2(this,Api.getInsertComment(),Integer.toString(id),Integer.toString(postId),comment,send);

        // The list has just gained an item, so only the else branch can run here.
        if(commentItems.size()==0){
            nocommwnt_lt.setVisibility(View.VISIBLE);
            recyclerview.setVisibility(View.GONE);
        }else {
            nocommwnt_lt.setVisibility(View.GONE);
            recyclerview.setVisibility(View.VISIBLE);
        }

    }

    TextWatcher commentTxtChange = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Trimming makes input of only spaces count as empty.
            String commentTxt =s.toString().trim();

            if(commentTxt.isEmpty()){
                // One colour goes with sendClick false and the other with true, so the button's
                // look matches whether a tap will send.
                send.setTextColor(Color.parseColor("#ed94a9"));
                sendClick=false;
            }else {
                send.setTextColor(Color.parseColor("#e62e51"));
                sendClick=true;
            }

        }
    };

}
