/*
 * Lets the user pick an image through the system content picker, then previews it together with a
 * name field. On upload, the name, a scaled and Base64-encoded JPEG of the image and the stored
 * user id are posted as form fields to a fixed URL through Volley. The picked bitmap is shared
 * state between onActivityResult and getParams, so a pick must finish before the upload is
 * pressed. A reply that parses as JSON with a "response" key is shown as a toast and closes the
 * activity. Any other outcome re-enables the upload button.
 */
package com.velvelin.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.velvelin.android.Class.Function;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Upload_Activity extends AppCompatActivity implements View.OnClickListener {

    Button chose_img, upload_img;
    EditText name;
    Bitmap bitmap;
    ImageView imageView;
    /**
     * Request code handed to the picker and matched again in onActivityResult.
     */
    int img_reques =1;

    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    String uploadimg ="http://velvelin.example/upload.php";
    /**
     * Read from the "user" preferences; 0 when no id is stored, and sent as the string "0".
     */
    int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_activity);
        chose_img = findViewById(R.id.button);
        upload_img = findViewById(R.id.button2);
        name = findViewById(R.id.editText);
        imageView = findViewById(R.id.imageView7);

        //get SharedPreferences
        preferences = this.getSharedPreferences("user", MODE_PRIVATE);
        editor = preferences.edit();

        preferences.getString("username", "");
        //get user id from SharedPreferences
        id = preferences.getInt("id", 0);



        chose_img.setOnClickListener(this);
        upload_img.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // The two buttons share this listener: button opens the picker and button2 starts the
        // upload.
        switch (v.getId()){

            case R.id.button:
                slectimg();
                break;

            case R.id.button2:
                setImg_reques();
                break;
        }

    }
    private void slectimg(){
        Intent intent =  new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent,img_reques);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes are ignored, so bitmap keeps whatever image was
        // picked before.
        if(requestCode == img_reques && resultCode ==RESULT_OK && data != null){
            Uri path = data.getData();
            try {
                // Loads the picked image at full size. If this throws, bitmap keeps its previous
                // value and the preview is not shown.
                bitmap= MediaStore.Images.Media.getBitmap(getContentResolver(),path);
                // Shows the height the upload will use. For example, a 1080x1350 portrait image
                // shows 1080.
                Toast.makeText(this, img_resize(bitmap.getWidth(),bitmap.getHeight()) +"", Toast.LENGTH_LONG).show();
                imageView.setImageBitmap(bitmap);
                imageView.setVisibility(View.VISIBLE);
                name.setVisibility(View.VISIBLE);


            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    void setImg_reques(){
        // one upload at a time: the button is off until the server has answered
        upload_img.setEnabled(false);
        StringRequest request =
                new StringRequest(Request.Method.POST, uploadimg, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String respon = jsonObject.getString("response");
                            Toast.makeText(Upload_Activity.this, respon, Toast.LENGTH_LONG).show();
                            imageView.setImageResource(0);
                            imageView.setVisibility(View.GONE);
                            name.setText("");
                            name.setVisibility(View.GONE);

                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Also reached when the reply is valid JSON but has no "response" key.
                            upload_img.setEnabled(true);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or server errors only re-enable the button; no message is shown.
                        upload_img.setEnabled(true);
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> map = new HashMap<>();
                        map.put("name", name.getText().toString().trim());
                        map.put("image", imgtostring(bitmap));
                        map.put("id", "" + id);
                        return map;
                    }
                };
        Function.getRequestQueue(this).add(request);
    }

    /**
     * Produces the "image" field: the bitmap is scaled, compressed to JPEG at quality 30 and
     * encoded with Base64.DEFAULT, which wraps its output into lines.
     */
    String imgtostring(Bitmap bitmap){
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        // The width is always forced to 1080 and the height comes from img_resize, so the aspect
        // ratio is not kept. For example, a 3000x2000 image becomes 1080x608. Passing false skips
        // filtering while scaling.
        Bitmap bitmap1 = Bitmap.createScaledBitmap(bitmap,1080,img_resize(bitmap.getWidth(),bitmap.getHeight()),false);

        bitmap1.compress(Bitmap.CompressFormat.JPEG,30,outputStream);
        byte[] imgbyte = outputStream.toByteArray();
        return Base64.encodeToString(imgbyte,Base64.DEFAULT);
    }

    /**
     * Picks the target height. Landscape images get 608. Otherwise the height decides: above 1350
     * gives 1350 (a 2000x2000 square, for example), 1080 to 1350 gives 1080, a square below 1080
     * gives 1080 (800x800, for example), and any other image below 1080 gives 608 (600x900, for
     * example).
     */
    private int img_resize(int img_width, int img_height){

        if (img_type(img_width,img_height))
            return 608;

        else if (img_height > 1350)
            return 1350;

        else if (img_height >= 1080 && img_height <= 1350)
            return 1080;

        else if (img_width == img_height)
            return 1080;

        else if (img_height < 1080)
            return 608;

        return 0;
    }
    /**
     * True only when the width is strictly greater than the height; a square returns false.
     */
    private boolean img_type(int img_width, int img_height){

        if (img_width > img_height)
            return true;

        else
            return false;
    }
}
