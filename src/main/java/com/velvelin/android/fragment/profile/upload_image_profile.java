/*
 * Lets a new user pick a first profile photo and upload it. The picked image is previewed and
 * makes the upload button appear. upload posts the image as Base64 JPEG text, with the user id,
 * through the shared Volley queue. If the answer is "Saved", the returned photo path is stored,
 * the "img_profle" flag is cleared and the task restarts at MainActivity; any other answer is
 * shown as a toast. Both buttons are disabled while the request is in flight.
 */
package com.velvelin.android.fragment.profile;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.velvelin.android.Class.Api;
import com.velvelin.android.Class.Function;
import com.velvelin.android.MainActivity;
import com.velvelin.android.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shown after sign up while "img_profle" is set: picks the first profile photo and uploads it.
 */
public class upload_image_profile extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request code that onActivityResult uses to recognise the picker's answer.
     */
    static final int img_request = 1;
    CircleImageView profile_img;
    Button choose_img, upload_img;
    ProgressBar progressBar;
    /**
     * Is null until a pick succeeds, and the upload button only becomes visible after that
     * happens.
     */
    Bitmap bitmap;
    int id;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_image_profile);
        initialized();
        choose_img.setOnClickListener(this);
        upload_img.setOnClickListener(this);
    }

    private void initialized() {
        profile_img = findViewById(R.id.profile_img);
        choose_img = findViewById(R.id.choose_img);
        upload_img = findViewById(R.id.upload_img);
        progressBar = findViewById(R.id.progressBar);
        preferences = getSharedPreferences("user", MODE_PRIVATE);
        editor = preferences.edit();
        // Is 0 if no id is stored, and that 0 is sent as the "id" parameter.
        id = preferences.getInt("id", 0);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.choose_img) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intent, img_request);
        } else if (view.getId() == R.id.upload_img) {
            upload();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or one with no data keeps the previous bitmap and preview.
        if (requestCode == img_request && resultCode == RESULT_OK && data != null) {
            try {
                // Decodes the whole image into memory. On an IOException the preview and the
                // upload button keep their previous state.
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                profile_img.setImageBitmap(bitmap);
                upload_img.setVisibility(View.VISIBLE);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void upload() {
        progressBar.setVisibility(View.VISIBLE);
        // Both buttons are disabled so the image cannot change and a second upload cannot start
        // while this one is pending.
        upload_img.setEnabled(false);
        choose_img.setEnabled(false);
        StringRequest request = new StringRequest(Request.Method.POST, Api.getApi() + Api.getImg_profile_upload(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressBar.setVisibility(View.GONE);
                upload_img.setEnabled(true);
                choose_img.setEnabled(true);
                try {
                    JSONObject object = new JSONObject(response);
                    String res = object.getString("response");
                    // Only the exact text "Saved" counts as success; any other value is shown to
                    // the user as is.
                    if (res.equals("Saved")) {
                        // the photo is in, the main screen comes next
                        editor.putString("user_img", object.getString("photo_path"));
                        // Turned off so this screen is no longer the next step after the account
                        // is made.
                        editor.putBoolean("img_profle", false);
                        editor.apply();
                        Intent start = new Intent(upload_image_profile.this, MainActivity.class);
                        // Clearing the task keeps back navigation from returning to this screen.
                        start.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(start);
                        finish();
                    } else {
                        Toast.makeText(upload_image_profile.this, res, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The buttons are re-enabled with no message, so the user can simply tap upload
                // again.
                progressBar.setVisibility(View.GONE);
                upload_img.setEnabled(true);
                choose_img.setEnabled(true);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("image", img_to_string(bitmap));
                map.put("id", id + "");
                return map;
            }
        };
        Function.getRequestQueue(this).add(request);
    }

    String img_to_string(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // JPEG quality 30 out of 100 keeps the request small. Base64.DEFAULT splits the output
        // into lines.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 30, byteArrayOutputStream);
        return Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
    }
}
