/*
 * Lets the user pick an image from the device, check its size, shrink and encode it, and post it
 * with a caption to the server as one form request. Picking goes through an ACTION_GET_CONTENT
 * result that fills the bitmap field and reveals the upload button. Tapping that button checks the
 * size, then post_upload locks the controls and queues a Volley POST whose getParams reads the
 * caption, the stored user id and img_to_string's Base64 JPEG. A success reply opens MainActivity
 * and closes this screen, while a parse or network failure unlocks the controls for another try.
 */
package com.velvelin.android.fragment.add;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.velvelin.android.Class.Api;
import com.velvelin.android.Class.Function;
import com.velvelin.android.MainActivity;
import com.velvelin.android.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class add_post extends AppCompatActivity {
    ImageView img_slect;
    TextView txt_upload;
    LinearLayout back;
    /**
     * Request code passed to startActivityForResult and matched in onActivityResult, so only the
     * image picker's result is handled.
     */
    static final int img_request=1;
    /**
     * Last picked image. It stays null until a pick succeeds, which is why the upload button
     * starts hidden.
     */
    Bitmap bitmap;
    /**
     * User id read from the "user" preferences in initialized, 0 when none is stored, and sent as
     * the id field.
     */
    int id;
    SharedPreferences preferences;
    ProgressBar progressBar;
    TextView description;
    LinearLayout page_layout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_post);
        initialized();
        txt_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both sides must exceed 500 pixels. For example, 600x400 fails on height and only
                // shows the toast, while 800x600 goes on to the upload.
                if (bitmap.getWidth() >500 && bitmap.getHeight()>500){
                    post_upload();
                }else {
                    Toast.makeText(add_post.this,"image must great than 500px ",Toast.LENGTH_LONG).show();
                }
            }
        });
        img_slect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any image type is offered, and the chosen content Uri comes back through
                // onActivityResult under img_request.
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent, img_request);
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or another request code leaves the current bitmap and views as they
        // are.
        if (requestCode == img_request && resultCode == RESULT_OK && data !=null){
            Uri uri = data.getData();
            try {
                // On an IOException the earlier bitmap stays in place, and this pick does not
                // reveal the button.
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(),uri);
                txt_upload.setVisibility(View.VISIBLE);
                img_slect.setImageBitmap(bitmap);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    private void post_upload(){
        // Every input is disabled so the request cannot be sent twice or the screen left while it
        // runs. Each failure path below re-enables the same four views and hides the progress bar.
        txt_upload.setEnabled(false);
        back.setEnabled(false);
        img_slect.setEnabled(false);
        description.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Api.getApi() + Api.getPost_upload(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // The server's "response" text is shown as is. A reply without that key falls
                    // to the JSONException branch.
                    String res = object.getString("response");
                    Toast.makeText(add_post.this, res, Toast.LENGTH_LONG).show();
                    // On success the controls stay disabled and this screen closes behind the feed.
                    startActivity(new Intent(add_post.this, MainActivity.class));
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    txt_upload.setEnabled(true);
                    back.setEnabled(true);
                    img_slect.setEnabled(true);
                    description.setEnabled(true);
                    progressBar.setVisibility(View.GONE);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server error shows nothing to the user beyond the progress bar
                // going away and the controls coming back.
                txt_upload.setEnabled(true);
                back.setEnabled(true);
                img_slect.setEnabled(true);
                description.setEnabled(true);
                progressBar.setVisibility(View.GONE);
            }
        }) {
            @Nullable
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Sent as form fields: the trimmed caption, the encoded image and the user id as a
                // decimal string.
                Map<String,String> map = new HashMap<>();
                map.put("name",description.getText().toString().trim());
                map.put("image",img_to_string(bitmap));
                map.put("id",id+"");
                return map;
            }
        };
        // Function.getRequestQueue supplies the queue for this context, and the reply arrives in
        // the listeners above.
        RequestQueue requestQueue = Function.getRequestQueue(this);
        requestQueue.add(stringRequest);
}
// Target height for the upload: landscape and small images get 608, the rest 1080
private int img_resize(int img_width, int img_height) {

        int p_width = 1080;

        int p_height;
        // Landscape images take this first branch, so in every later branch the width is no more
        // than the height.
        if (img_type(img_width, img_height)) {
            p_height = 608;
        } else if (img_height >= p_width) {
            p_height = p_width;
        } else if (img_height == img_width) {
            p_height = p_width;
        } else if (img_height < p_width) {
            p_height = 608;
        } else {
            p_height = 0;
        }
        return p_height;
    }

    private boolean img_type(int img_w, int img_h) {
        return img_w > img_h;
    }
    /**
     * The width always becomes 1080, so the result is 1080x608 or 1080x1080 whatever the source
     * ratio. It is then compressed as JPEG at quality 30 and encoded as Base64 with DEFAULT flags,
     * which wrap the output into lines.
     */
    String img_to_string(Bitmap bitmaps){
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        Bitmap bitmap = Bitmap.createScaledBitmap(bitmaps, 1080, img_resize(bitmaps.getWidth(), bitmaps.getHeight()), false);
        bitmap.compress(Bitmap.CompressFormat.JPEG,30,byteArrayOutputStream);
        byte[] bytes = byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(bytes,Base64.DEFAULT);
    }
    private void initialized(){
         txt_upload = findViewById(R.id.txt_upload);
         description = findViewById(R.id.description);
         back = findViewById(R.id.lnr_back);
         page_layout =findViewById(R.id.page_layout);
         img_slect = findViewById(R.id.img_slect);
         progressBar = findViewById(R.id.progressBar);
         preferences = getSharedPreferences("user",MODE_PRIVATE);
         id = preferences.getInt("id",0);
         // Kept hidden until onActivityResult gets a bitmap, so the click handler's size check
         // never sees a null image.
         txt_upload.setVisibility(View.GONE);
    }

}
