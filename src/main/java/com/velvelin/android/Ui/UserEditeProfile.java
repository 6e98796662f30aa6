/*
 * Shows the signed-in user's profile, loads it from the server on start and caches each field in
 * the "user" SharedPreferences, and fills the form from that cache when no network is reported.
 * Tapping a text field opens ChangeProfileData with a field key and its current value. Photo,
 * birthday and gender changes are posted from here by sendDataToServer, and the type string sent
 * with each request decides which branch of responseData applies the result. Interactive views are
 * disabled while a request is pending and re-enabled on every completion path. showSnackBar is
 * static and draws into coordinatorLayout_ep, so initialized must have run first.
 */
package com.velvelin.android.Ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.velvelin.android.Class.Api;
import com.velvelin.android.Class.Function;
import com.velvelin.android.R;
import com.velvelin.android.fragment.profile.profile;
import com.squareup.picasso.Picasso;
import com.sun.easysnackbar.EasySnackBar;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserEditeProfile extends AppCompatActivity implements View.OnClickListener {
    TextInputLayout full_name, username, bio, email, birthday, phone_number;
    public static TextInputEditText full_name_txt, username_txt, bio_txt, email_txt, birthday_txt, phone_number_txt;
    SwipeRefreshLayout swip_refresh;
    /**
     * setImageToServer, removeImageFromServer and birthDay are sent as the "type" form field and
     * matched again in responseData; genderValue holds the gender last requested, which
     * responseData applies once the server confirms it.
     */
    String fullname, Username, Bio, Email, Phonemumber, setImageToServer = "setImg",
            removeImageFromServer = "remove", birthDay = "birthday", genderValue;
    /**
     * Computed once in onCreate and not refreshed afterwards.
     */
    boolean isConnected;
    static CoordinatorLayout coordinatorLayout_ep;
    /**
     * These keys go to ChangeProfileData as the "data" extra and also match the SharedPreferences
     * keys used for the cached fields.
     */
    public static String FullNameData = "full_name";
    public static String Usernamedata = "username";
    public static String BioData = "bio";
    public static String EmailData = "email";
    public static String PhoneNumberData = "phone_number";
    /**
     * Read from the "id" preference, defaulting to 0 when absent, and sent as user_id with every
     * request.
     */
    int userId;
    String birthDayValue;
    SharedPreferences.Editor editor;
    SharedPreferences preferences;
    CircleImageView user_profile_img;
    TextView change_profile_txt, selectFromGalary, removeProfilePhoto, cancel;
    /**
     * Request code for the gallery picker, checked in onActivityResult to start the crop step.
     */
    public static int img_request = 1;
    LinearLayout back_press;
    ProgressBar progressBar;
    /**
     * Holds the last cropped image so responseData can show it only after the server reports it
     * saved.
     */
    Bitmap bitmap;
    RadioGroup radio_group_ep;
    RadioButton male, female;
    Calendar calendar;
    /**
     * Start date for the picker: set to today in initialized, then replaced by each date the user
     * picks, even one that is rejected.
     */
    int year1, month1, day1;
    /**
     * Gender as last confirmed by the server, either "male" or "female", or null before any load;
     * it suppresses repeat requests and is what the radio group reverts to on failure.
     */
    String getProfileImg, isChecked;
    View customDialog;
    LayoutInflater layoutInflater;
    AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_edite_profile);
        getProfileImg = getIntent().getStringExtra("profile_img");
        // Must run before getProfileData, which relies on swip_refresh, the preferences and userId
        // being bound.
        initialized();
        // The request is queued even when offline; its error handler only unlocks the views, so
        // the cached values below stay on screen.
        getProfileData();
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, hence the null check.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        isConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();
        if (!isConnected) {
            setProfileOfflineData();
        }
        swip_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh gesture only stops the spinner; it does not reload data.
                swip_refresh.setRefreshing(false);
            }
        });

        full_name_txt.setOnClickListener(this);
        username_txt.setOnClickListener(this);
        bio_txt.setOnClickListener(this);
        email_txt.setOnClickListener(this);
        phone_number_txt.setOnClickListener(this);
        change_profile_txt.setOnClickListener(this);
        back_press.setOnClickListener(this);
        birthday_txt.setOnClickListener(this);
        male.setOnClickListener(this);
        female.setOnClickListener(this);


    }

    /**
     * Locks every interactive view, back button included, so no second request or navigation can
     * start while one is in flight.
     */
    private void enableDisableView(Boolean b) {
        full_name_txt.setEnabled(b);
        username_txt.setEnabled(b);
        bio_txt.setEnabled(b);
        email_txt.setEnabled(b);
        phone_number_txt.setEnabled(b);
        change_profile_txt.setEnabled(b);
        back_press.setEnabled(b);
        birthday_txt.setEnabled(b);
        male.setEnabled(b);
        female.setEnabled(b);
    }

    private void setProfileOfflineData() {
        // Missing keys give null, and setText(null) leaves the field empty.
        String fullName = preferences.getString("full_name", null);
        String userName = preferences.getString("username", null);
        String bioData = preferences.getString("bio", null);
        String emailData = preferences.getString("email", null);
        String phone = preferences.getString("phone_number", null);
        String birthday = preferences.getString("birthday", null);
        String gender = preferences.getString("gender", null);
        String userImg = preferences.getString("user_img", null);
        full_name_txt.setText(fullName);
        username_txt.setText(userName);
        bio_txt.setText(bioData);
        email_txt.setText(emailData);
        phone_number_txt.setText(phone);
        birthday_txt.setText(birthday);
        Picasso.with(this).load(Api.getApi() + Api.getImg_profile() + userImg).resize(300, 300).into(user_profile_img);
        // Any value other than "Male", including null when nothing is cached, checks the female
        // button.
        if ("Male".equals(gender)) {
            male.setChecked(true);
            isChecked = "male";
        } else {
            female.setChecked(true);
            isChecked = "female";
        }

    }

    private void initialized() {
        full_name = findViewById(R.id.full_name);
        username = findViewById(R.id.username);
        bio = findViewById(R.id.bio);
        email = findViewById(R.id.email);
        phone_number = findViewById(R.id.phone_number);
        birthday = findViewById(R.id.birthday);

        full_name_txt = findViewById(R.id.full_name_txt);
        username_txt = findViewById(R.id.username_txt);
        bio_txt = findViewById(R.id.bio_txt);
        email_txt = findViewById(R.id.email_txt);
        phone_number_txt = findViewById(R.id.phone_number_txt);
        birthday_txt = findViewById(R.id.birthday_txt);
        // The editor is created once and reused for every later save.
        preferences = getSharedPreferences("user", MODE_PRIVATE);
        editor = preferences.edit();
        userId = preferences.getInt("id", 0);
        male = findViewById(R.id.male);
        female = findViewById(R.id.female);
        user_profile_img = findViewById(R.id.user_profile_img);
        swip_refresh = findViewById(R.id.swip_refresh);
        coordinatorLayout_ep = findViewById(R.id.coordinatorLayout_ep);
        change_profile_txt = findViewById(R.id.change_profile_txt);
        back_press = findViewById(R.id.back_press);
        progressBar = findViewById(R.id.progressBar);
        radio_group_ep = findViewById(R.id.radio_group_ep);
        // Seeds the picker so it first opens at today's date.
        final Calendar c = Calendar.getInstance();
        year1 = c.get(Calendar.YEAR);
        month1 = c.get(Calendar.MONTH);
        day1 = c.get(Calendar.DAY_OF_MONTH);


    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.full_name_txt:
                fullname = full_name.getEditText().getText().toString();
                Intent intent = new Intent(this,ChangeProfileData.class);
                intent.putExtra("data",FullNameData);
                intent.putExtra("value",fullname);
                startActivity(intent);
                break;
            case R.id.username_txt:
                Username = username.getEditText().getText().toString();
                Intent intent2 = new Intent(this,ChangeProfileData.class);
                intent2.putExtra("data",Usernamedata);
                intent2.putExtra("value",Username);
                startActivity(intent2);
                break;
            case R.id.bio_txt:
                Bio = bio.getEditText().getText().toString();
                Intent intent3 = new Intent(this,ChangeProfileData.class);
                intent3.putExtra("data",BioData);
                intent3.putExtra("value",Bio);
                startActivity(intent3);
                break;
            case R.id.email_txt:
                Email = email.getEditText().getText().toString();
                Intent intent4 = new Intent(this,ChangeProfileData.class);
                intent4.putExtra("data",EmailData);
                intent4.putExtra("value",Email);
                startActivity(intent4);
                break;
            case R.id.phone_number_txt:
                Phonemumber = phone_number.getEditText().getText().toString();
                Intent intent5 = new Intent(this,ChangeProfileData.class);
                intent5.putExtra("data",PhoneNumberData);
                intent5.putExtra("value",Phonemumber);
                startActivity(intent5);
                break;
            case R.id.change_profile_txt:
             showDialog();
                break;
            case R.id.back_press:
                finish();
                break;
            case R.id.birthday_txt:
                showDatePicker();
                break;
            case R.id.male:
                // isChecked changes once the server has saved it (responseData)
                if (!"male".equals(isChecked)){
                    // The click already checks the button visually; if the save fails, the error
                    // paths reset the group to isChecked.
                    genderValue = "Male";
                    sendDataToServer(Api.getSetDataToServer(),"gender",genderValue);
                }

                break;
            case R.id.female:
                if (!"female".equals(isChecked)){
                    genderValue = "Female";
                    sendDataToServer(Api.getSetDataToServer(),"gender",genderValue);
                }

                break;

        }
    }

    /**
     * The listener builds a "year-month-day" string and sends it only when the age rule passes.
     */
    private void showDatePicker() {
        final DatePickerDialog.OnDateSetListener dataSetListener = new DatePickerDialog.OnDateSetListener(){
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                year1 = year;
                month1 = month;
                day1 = day;
                int today = Calendar.getInstance().get(Calendar.YEAR);
                // With current year Y the threshold is Y - 12, so only birth years below Y - 12
                // pass; month and day are ignored. For example, Y - 13 is accepted and Y - 12 is
                // rejected.
                today -= 12;
                // The picker's month is zero-based, hence the +1; there is no zero padding, so
                // month index 0 and day 5 end the string in "-1-5".
                birthDayValue = year1+"-"+(month1+1)+"-"+day1;
                if (today > year){
                    sendDataToServer(Api.getSetDataToServer(),birthDay,birthDayValue);

                }else {
                    showSnackBar("Your age must be great than 12 ", false);
                }


            }
        };
        new DatePickerDialog(this, dataSetListener, year1, month1, day1).show();
    }

    private void showDialog() {
        layoutInflater = LayoutInflater.from(UserEditeProfile.this);
       // The layout is inflated anew on each call, and its three generic text views are turned
       // into the three photo actions.
       customDialog = layoutInflater.inflate(R.layout.custom_dialog, null);
        selectFromGalary = customDialog.findViewById(R.id.text_view1);
        removeProfilePhoto = customDialog.findViewById(R.id.text_view2);
        cancel = customDialog.findViewById(R.id.text_view3);
        selectFromGalary.setVisibility(View.VISIBLE);
        removeProfilePhoto.setVisibility(View.VISIBLE);
        cancel.setVisibility(View.VISIBLE);
        selectFromGalary.setText("Select from Gallery");
        removeProfilePhoto.setText("Remove Profile Photo");
        cancel.setText("Cancel");

        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(this);
        alertDialogBuilderUserInput.setView(customDialog);

        // create alert dialog
       alertDialog = alertDialogBuilderUserInput.create();
        alertDialog.show();
        selectFromGalary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // The gallery pick returns to onActivityResult with img_request.
                startActivityForResult(intent,img_request);
                alertDialog.dismiss();

            }
        });
        removeProfilePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removal sends an empty value; the "remove" type tells responseData to clear both
                // profile images and the cached image name.
                sendDataToServer(Api.getRemoveImageProfile(),removeImageFromServer,"");
                alertDialog.dismiss();

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == img_request&&resultCode == RESULT_OK&&data!=null){
            CropImage.activity(data.getData()).setGuidelines(CropImageView.Guidelines.ON)
                    .setCropShape(CropImageView.CropShape.OVAL)
                    .setAspectRatio(1,1)
                    .start(UserEditeProfile.this);
        }
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE&&resultCode == RESULT_OK&&data!=null){
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            Uri uri = result.getUri();
            try{
                // Kept in the field because responseData shows this bitmap on success.
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(),uri);
              sendDataToServer(Api.getSetImageToServer(),setImageToServer,imgToString(bitmap));
            } catch (IOException e) {
                e.printStackTrace();
                showSnackBar("failure Photo not saved ", false);
            }


        }

    }

    /**
     * Shows the spinner and locks the views until the request returns, then caches and displays
     * every field.
     */
    private void getProfileData() {
       swip_refresh.setRefreshing(true);
        enableDisableView(false);
        StringRequest request = new StringRequest(Request.Method.GET,
                Api.getProfiledata(userId), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    enableDisableView(true);
                    swip_refresh.setRefreshing(false);
                    JSONObject jsonObject = new JSONObject(response);
                    String fn = jsonObject.getString("full_name");
                    // The response uses "Username" and "Email" while the cache uses lower-case
                    // keys. Any missing key throws, which skips both caching and display.
                    String userName = jsonObject.getString("Username");
                    String bioData = jsonObject.getString("bio");
                    String emailData = jsonObject.getString("Email");
                    String phone = jsonObject.getString("phone_number");
                    String birthday = jsonObject.getString("birthday");
                    String gender = jsonObject.getString("gender");
                    String userImg = jsonObject.getString("photo_path");
                   // The same editor is used for the chained puts, so the single apply below
                   // commits full_name as well.
                   editor.putString("full_name",fn);
                    editor.putString("username",userName)
                            .putString("bio",bioData)
                            .putString("email",emailData)
                            .putString("phone_number",phone)
                            .putString("birthday",birthday)
                            .putString("gender",gender)
                            .putString("user_img",userImg)
                            .apply();
                    full_name_txt.setText(fn);
                    username_txt.setText(userName);
                    bio_txt.setText(bioData);
                    email_txt.setText(emailData);
                    phone_number_txt.setText(phone);
                    birthday_txt.setText(birthday);
                    // Unlike the offline path, the image is not resized here.
                    Picasso.with(UserEditeProfile.this)
                            .load(Api.getApi()+Api.getImg_profile()+userImg)
                            .into(user_profile_img);
                    // Same rule as the offline path: anything other than "Male" selects female.
                    if (gender.equals("Male")){
                        male.setChecked(true);
                        isChecked = "male";
                    }else{
                        female.setChecked(true);
                        isChecked = "female";
                    }

                } catch (JSONException e) {
                    swip_refresh.setRefreshing(false);
                    enableDisableView(true);
                    e.printStackTrace();
                    showSnackBar("Failure ", false);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors show no message and only unlock the form.
                swip_refresh.setRefreshing(false);
                enableDisableView(true);

            }
        });
        RequestQueue queue = Function.getRequestQueue(UserEditeProfile.this);
        queue.add(request);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    /**
     * Static so it can be called without an instance; it uses the coordinator layout bound by the
     * most recent initialized call. Pass true for a success style and false for a failure style.
     */
    public static void showSnackBar(String msg, Boolean imgIsVisable) {
        final View customView = EasySnackBar.convertToContentView(coordinatorLayout_ep, R.layout.custom_snackbar);
        TextView text = customView.findViewById(R.id.snackbar_txt);
        RelativeLayout relativeLayout = customView.findViewById(R.id.snackbar_lyt);
        ImageView imageView = customView.findViewById(R.id.snackbar_img);
        imageView.setVisibility(View.VISIBLE);
        // success shows a green done icon, failure a red close icon
        if (imgIsVisable) {
            imageView.setImageResource(R.drawable.ic_done_black_24dp);
            relativeLayout.setBackgroundColor(Color.parseColor("#26A65B"));
        } else {
            imageView.setImageResource(R.drawable.ic_close_black_24dp);
            relativeLayout.setBackgroundColor(Color.parseColor("#F22613"));

        }
        text.setText(msg);
        EasySnackBar.make(coordinatorLayout_ep, customView,
                0, true).show();

    }
    /**
     * Posts form fields value, type and user_id. The type both tells the server what to change and
     * selects the branch in responseData.
     */
    private void sendDataToServer(String url, final String type, final String data) {
        progressBar.setVisibility(View.VISIBLE);
        enableDisableView(false);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    progressBar.setVisibility(View.GONE);
                    enableDisableView(true);
                    JSONObject object = new JSONObject(response);
                   // progressBar and the views are already restored above, so responseData only
                   // handles the outcome.
                   responseData(object, type);
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                    enableDisableView(true);
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showSnackBar("Failure", false);
                // Undoes the user's radio click by checking the last confirmed gender, or clearing
                // the group when none is known.
                if (type.equals("gender")) {
                    radio_group_ep.check("male".equals(isChecked) ? R.id.male : "female".equals(isChecked) ? R.id.female : View.NO_ID);
                }
                progressBar.setVisibility(View.GONE);
                enableDisableView(true);

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("value", data);
                map.put("type",type);
                map.put("user_id", Integer.toString(userId));
                return map;
            }
        };
        RequestQueue queue = Function.getRequestQueue(this);
        queue.add(request);
    }

    /**
     * Compresses at JPEG quality 30 to keep the POST small; Base64.DEFAULT wraps its output across
     * lines.
     */
    String imgToString(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 30, byteArrayOutputStream);
        byte[] imgByte = byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(imgByte, Base64.DEFAULT);
    }
    private void responseData(JSONObject response,String type) {
        try {
            progressBar.setVisibility(View.GONE);
            // Only the exact string "Saved" counts as success; any other value goes to the failure
            // branch for the type.
            String getResponse = response.getString("response");
            if (getResponse.equals("Saved"))
            {
                if(type.equals(setImageToServer))
                {
                user_profile_img.setImageBitmap(bitmap);
                // Also updates the static image view exposed by the profile fragment, so it shows
                // the new photo.
                profile.profile_img.setImageBitmap(bitmap);
                showSnackBar("Your Photo has been saved", true);

            } else if (type.equals(removeImageFromServer))
            {
                user_profile_img.setImageBitmap(null);
                profile.profile_img.setImageBitmap(null);
                showSnackBar("Your Photo has been removed", true);
                editor.putString("user_img","");
                editor.apply();

            }else if (type.equals(birthDay)){
                // The birthday is cached and displayed only after confirmation, so a failed save
                // leaves the old value.
                editor.putString("birthday",birthDayValue);
                editor.apply();
                birthday_txt.setText(birthDayValue);
                showSnackBar("Your birthday has been saved", true);

            }else if (type.equals("gender")){
                // isChecked and the cached gender change only here, after the server accepts the
                // save.
                if (genderValue.equals("Male")){
                    male.setChecked(true);
                    isChecked = "male";
                    editor.putString("gender",genderValue);
                    editor.apply();
                    showSnackBar("Your gender has been saved", true);
                }else if (genderValue.equals("Female")){
                    female.setChecked(true);
                    isChecked = "female";
                    editor.putString("gender",genderValue);
                    editor.apply();
                    showSnackBar("Your gender has been saved", true);
                }
            }
        }
            else {
            if (type.equals(setImageToServer))
            {
                showSnackBar("failure Photo not saved ", false);

            } else if (type.equals(removeImageFromServer))
            {
                showSnackBar("Failure to remove photo ", false);

            }else if (type.equals(birthDay)){
                showSnackBar("Failure birthDay not saved ", false);

            }else if (type.equals("gender")){
                showSnackBar("Failure gender not saved ", false);
                // Reverts the radio group to the last confirmed gender, the same as the
                // network-error path.
                radio_group_ep.check("male".equals(isChecked) ? R.id.male : "female".equals(isChecked) ? R.id.female : View.NO_ID);
            }
        }

        } catch(JSONException e){
            e.printStackTrace();
            showSnackBar("Failure ", false);
            progressBar.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
