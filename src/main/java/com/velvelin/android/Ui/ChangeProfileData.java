/*
 * Lets the user edit one profile field, chosen by the "data" intent extra, and saves it through a
 * POST to the server. onCreate reads the field key and its current value. ShowEditText then
 * reveals the matching input and attaches a text watcher, which enables Save only when the trimmed
 * text passes that field's checks and differs from the starting value. A Save click calls
 * sendDataToServer, whose reply goes to responseData. On success it writes the value to the "user"
 * SharedPreferences and to text views held statically by profile and UserEditeProfile, then closes
 * the screen.
 */
package com.velvelin.android.Ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.velvelin.android.Class.Api;
import com.velvelin.android.Class.Function;
import com.velvelin.android.R;
import com.velvelin.android.fragment.profile.profile;
import com.velvelin.android.signup_activity;
import com.sun.easysnackbar.EasySnackBar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeProfileData extends AppCompatActivity implements View.OnClickListener{
  /**
   * ShowEditText makes only the one layout matching the requested field visible.
   */
  TextInputLayout username,
                  full_name,
                  bio,
                  phone_number,
                  email;
  TextInputEditText username_txt,
                    full_name_txt,
                    bio_txt,
                    birthday_click,
                    phone_number_txt,
                    email_txt;
  LinearLayout back_press;
  TextView data;
  TextView save_txt;
  /**
   * getIntent holds the field key from the "data" extra and getValue the field's current value
   * from "value"; every watcher disables Save when the text equals getValue, so an unchanged value
   * can't be resent.
   */
  String getIntent,
         getValue,
         Username,
         fullName,
         Bio,
         PhoneNumber,
         Email;
  /**
   * Read from the "id" preference, 0 when none is stored, and sent as user_id with every save.
   */
  int userId;
  /**
   * Length bounds read only by textWatcherString; ShowEditText sets 1..30 for full name and 1..80
   * for bio, and they stay 0 for the other fields, whose watchers don't read them.
   */
  int maxnum,minnum;
  SharedPreferences preferences;
  SharedPreferences.Editor editor;
  ProgressBar progressBar;
  CoordinatorLayout coordinator_cpd;
  boolean isConnected;
  /**
   * Every failing branch gives the same disabled state, so the order only decides which check is
   * reached first. Example: "+1234567" (8 chars, leading '+') enables Save if it differs from
   * getValue, "12345678" fails the '+' check and "+1234" fails the 8..18 length range.
   */
  TextWatcher textWatcherPhoneNumber = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
      // Trimmed, so leading or trailing spaces never count toward the length or the '+' check.
      String phone_number = charSequence.toString().trim();
      // if phone number empty ==> Save = Disabled
      if (phone_number.isEmpty()){
        SaveBtnStatus(true);
      }
      // else if phone number is equal to get value ==> Save = Disabled
      else if (phone_number.equals(getValue)){
        SaveBtnStatus(true);
      }
      // else if phone number is not valide ==> Save = Desabled
      else if (!PhoneNumberIsValide(phone_number)){
        SaveBtnStatus(true);
      }

      // else if number length > 18 or < 8 ==> Save = Desabled
      else if (phone_number.length() > 18 || phone_number.length() < 8){
        SaveBtnStatus(true);
      }
      // else phone number is valide ==> Save = Enable
      else {
        SaveBtnStatus(false);
      }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
  };
  // a phone number is accepted only when it starts with '+'
  private Boolean PhoneNumberIsValide(String s) {
    Boolean start = false;

    // Every character is visited but only index 0 can set the flag, so the result depends on the
    // first character alone; an empty string returns false.
    for (int i =0 ; i < s.length() ; i++){
      char c = s.charAt(i);
      if (i == 0 && c == '+'){
          start = true;
      }

    }
    return start;
  }
  /**
   * Shared by full name and bio, so its bounds come from maxnum and minnum. With full name
   * (1..30), "Ann" when getValue is "Ann" keeps Save disabled, "Anna" enables it, and 31
   * characters disable it.
   */
  TextWatcher textWatcherString = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
      String str = charSequence.toString().trim();
      // if text empty ==> Save = Disabled
      if (str.isEmpty()){
        SaveBtnStatus(true);
      }
      else if (str.length() > maxnum || str.length() < minnum){
        SaveBtnStatus(true);
      }
      // else if text is equal to get value ==> Save = Disabled
      else if (str.equals(getValue)){
        SaveBtnStatus(true);
      }
      // else text is valide ==> Save = Enable
      else {
        SaveBtnStatus(false);
      }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
  };
  /**
   * Enables Save for a trimmed username of 3..20 characters that
   * signup_activity.username_is_valide accepts and that differs from getValue; "ab" fails on
   * length, and a 21-character name that passes username_is_valide still fails the upper bound.
   */
  TextWatcher textWatcherUsername = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
      String usernameStr = charSequence.toString().trim();
      // if username empty ==> Save = Desabled
      if (usernameStr.isEmpty()){
        SaveBtnStatus(true);
      }
      // else if username less than three character ==> Save = Desabled
      else if (usernameStr.length() < 3){
        SaveBtnStatus(true);
      }
      // else if username not valide ==> Save = Desabled
      else if (!signup_activity.username_is_valide(usernameStr)){
        SaveBtnStatus(true);
      }
      // else if username if more than twenty character ==> Save = Desabled
      else if (usernameStr.length() > 20){
        SaveBtnStatus(true);
      }
      // else if username is equal to get value ==> Save = Disabled
      else if (usernameStr.equals(getValue)){
        SaveBtnStatus(true);
      }
      // else username is valide ==> Save = Enable
      else {
        SaveBtnStatus(false);
      }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
  };
  /**
   * Enables Save for trimmed text that signup_activity.email_is_valide accepts, is at most 32
   * characters and differs from getValue.
   */
  TextWatcher textWatcherEmail = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
      String email = charSequence.toString().trim();
      // if email empty ==> Save = Disabled
      if (email.isEmpty()){
        SaveBtnStatus(true);
      }
      // else if email is not valide ==> Save = Disabled
      else if (!signup_activity.email_is_valide(email)){
        SaveBtnStatus(true);
      }
      // else if email if more than 32 character ==> Save = Disable
      else if (email.length() > 32){
        SaveBtnStatus(true);
      }
      // else if email is equal to getValue ==> Save = Disabled
      else if (email.equals(getValue)){
        SaveBtnStatus(true);
      }
      //else Save is Enabled
      else {
        SaveBtnStatus(false);
      }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
  };
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_change_profile_data);
    // The "data" extra must be present, because ShowEditText and onClick call equals on it;
    // getValue may be null, and then no typed text equals it.
    getIntent = getIntent().getStringExtra("data");
    getValue = getIntent().getStringExtra("value");

    // initialized must run first: ShowEditText, checkNetworkConnection and the click listeners
    // below all use the views it looks up.
    initialized();
    ShowEditText();
    checkNetworkConnection();
    save_txt.setOnClickListener(this);
    back_press.setOnClickListener(this);

  }

  private void initialized() {
    data = findViewById(R.id.data);
    save_txt = findViewById(R.id.save_txt);
    // responseData writes successful saves back to this same "user" file through this editor.
    preferences = getSharedPreferences("user",MODE_PRIVATE);
    editor = preferences.edit();
    userId = preferences.getInt("id",0);
    full_name = findViewById(R.id.full_name);
    username = findViewById(R.id.username);
    bio = findViewById(R.id.bio);
    email = findViewById(R.id.email);
    phone_number = findViewById(R.id.phone_number);
    full_name_txt = findViewById(R.id.full_name_txt);
    username_txt = findViewById(R.id.username_txt);
    bio_txt = findViewById(R.id.bio_txt);
    email_txt = findViewById(R.id.email_txt);
    phone_number_txt = findViewById(R.id.phone_number_txt);
    back_press = findViewById(R.id.back_press);
    progressBar = findViewById(R.id.progressBar);
    coordinator_cpd = findViewById(R.id.coordinator_cpd);
  }
  /**
   * true means disabled: the button gets the inactive colour and stops taking clicks; false
   * restores the active colour and enables it.
   */
  private void SaveBtnStatus(Boolean state){
    if (state){
      save_txt.setTextColor(Color.parseColor("#ed94a9"));
      save_txt.setEnabled(false);
    }else {
      save_txt.setTextColor(Color.parseColor("#e62e51"));
      save_txt.setEnabled(true);
    }
  }
  private void ShowEditText() {
    // Each branch fills the input before attaching its watcher, so the prefill fires no
    // validation, and SaveBtnStatus(true) starts Save disabled until the user types. A key
    // matching no branch leaves every input hidden and Save as the layout defines it.
    if (getIntent.equals(UserEditeProfile.FullNameData)){
      data.setText("Full Name");
      full_name.setVisibility(View.VISIBLE);
      full_name_txt.setText(getValue);
      full_name_txt.addTextChangedListener(textWatcherString);
      SaveBtnStatus(true);
      // Set after the watcher is attached, which is harmless because the watcher only reads them
      // on a later text change.
      maxnum = 30;
      minnum = 1;
    }else if (getIntent.equals(UserEditeProfile.Usernamedata)){
      data.setText("Username");
      username.setVisibility(View.VISIBLE);
      username_txt.setText(getValue);
      SaveBtnStatus(true);
     username_txt.addTextChangedListener(textWatcherUsername);
    }else if (getIntent.equals(UserEditeProfile.BioData)){
      data.setText("Bio");
      bio.setVisibility(View.VISIBLE);
      bio_txt.setText(getValue);
      SaveBtnStatus(true);
      bio_txt.addTextChangedListener(textWatcherString);
      maxnum =80;
      minnum = 1;
    }else if (getIntent.equals(UserEditeProfile.EmailData)){
      data.setText("Email");
      email.setVisibility(View.VISIBLE);
      email_txt.setText(getValue);
      SaveBtnStatus(true);
      email_txt.addTextChangedListener(textWatcherEmail);
    }else if (getIntent.equals(UserEditeProfile.PhoneNumberData)){
      data.setText("Phone Number");
      phone_number.setVisibility(View.VISIBLE);
      phone_number_txt.setText(getValue);
      SaveBtnStatus(true);
      phone_number_txt.addTextChangedListener(textWatcherPhoneNumber);
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    finish();
  }

  @Override
  public void onClick(View view) {
    int getId = view.getId();
    // Only shows a snackbar when offline; the branches below still run and send the request.
    checkNetworkConnection();

    if (getId == R.id.save_txt){
      if (getIntent.equals(UserEditeProfile.FullNameData)){
        // The raw text is sent without the trim the watchers apply, so surrounding spaces reach
        // the server.
        String UserFullName = full_name.getEditText().getText().toString();
        sendDataToServer(Api.getSetDataToServer(),"full_name",UserFullName);
      }else if (getIntent.equals(UserEditeProfile.Usernamedata)){
        String UserNameStr = username.getEditText().getText().toString();
        sendDataToServer(Api.getSetDataToServer(),"username",UserNameStr);
      }else if (getIntent.equals(UserEditeProfile.BioData)){
        String BioStr = bio.getEditText().getText().toString();
        sendDataToServer(Api.getSetDataToServer(),"bio",BioStr);
      }else if (getIntent.equals(UserEditeProfile.EmailData)){
        String EmailStr = email.getEditText().getText().toString();
        sendDataToServer(Api.getSetDataToServer(),"email",EmailStr);
      }else if (getIntent.equals(UserEditeProfile.PhoneNumberData)){
        String PhoneNumberStr = phone_number.getEditText().getText().toString();
        // Sent with type "phone", while responseData stores a success under the "phone_number"
        // preference key.
        sendDataToServer(Api.getSetDataToServer(),"phone",PhoneNumberStr);
      }
    }
    else if (getId == R.id.back_press){
      try {
        Thread.sleep(80);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      finish();
    }
  }

  private void sendDataToServer(String url, final String type, final String value){
    // Hides Save and disables back while the request is in flight, so no second save can start;
    // both listeners below restore these three views.
    progressBar.setVisibility(View.VISIBLE);
    save_txt.setVisibility(View.GONE);
    back_press.setEnabled(false);
    StringRequest  stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
      @Override
      public void onResponse(String s) {
        try {
          progressBar.setVisibility(View.GONE);
          save_txt.setVisibility(View.VISIBLE);
          back_press.setEnabled(true);
          // A body that isn't a JSON object lands in the catch, which restores the views and
          // leaves the screen open with no message.
          JSONObject jsonObject = new JSONObject(s);
          responseData(jsonObject,value);
        } catch (JSONException e) {
          e.printStackTrace();
          progressBar.setVisibility(View.GONE);
          save_txt.setVisibility(View.VISIBLE);
          back_press.setEnabled(true);
        }
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError volleyError) {
        progressBar.setVisibility(View.GONE);
        back_press.setEnabled(true);
        save_txt.setVisibility(View.VISIBLE);
        // Network or HTTP errors keep the screen open so the user can retry.
        toastFailure("Failure");

      }
    }){
      @Override
      protected Map<String, String> getParams() throws AuthFailureError {
        Map<String,String> map = new HashMap<>();
        map.put("type",type);
        map.put("value",value);
        map.put("user_id",Integer.toString(userId));
        return map;
      }
    };
    // Volley delivers both listeners on the main thread, so they may touch views directly.
    Function.getRequestQueue(this).add(stringRequest);
  }

  /**
   * "Saved" stores the value, updates the statically held views and closes with a success
   * snackbar; "exist", checked only for username and email, keeps the screen open with a failure
   * toast so another value can be tried; anything else closes with a failure snackbar. A missing
   * "response" key reaches the catch and also closes.
   */
  private void responseData(JSONObject jsonObject, String value) {
    progressBar.setVisibility(View.VISIBLE);
    save_txt.setVisibility(View.GONE);
    back_press.setEnabled(false);
    String response;
    // the screen closes unless the value already exists
    boolean finished = true;
    try {
      response = jsonObject.getString("response");
      if (getIntent.equals(UserEditeProfile.FullNameData)){
        if (response.equals("Saved")){
          editor.putString("full_name",value);
          editor.apply();
          // These views are reached through their classes, so they must be non-null when a save
          // returns.
          profile.full_name.setText(value);
          UserEditeProfile.full_name_txt.setText(value);
          UserEditeProfile.showSnackBar("Your Full Name has been saved",true);

        }else {
          UserEditeProfile.showSnackBar("Failure Full Name",false);
        }
      }else if (getIntent.equals(UserEditeProfile.Usernamedata)){
        if (response.equals("Saved")){
          editor.putString("username",value);
          editor.apply();
          // The profile screen shows the username with a leading "@", while preferences and the
          // edit list keep it bare.
          profile.profile_username.setText("@" + value);
          UserEditeProfile.username_txt.setText(value);
          UserEditeProfile.showSnackBar("Your Username has been saved",true);
        }else if (response.equals("exist")){
          finished = false;
          toastFailure("Username is Already Exist");
        }else {
          UserEditeProfile.showSnackBar("Failure",false);
        }
      }else if (getIntent.equals(UserEditeProfile.BioData)){
        if (response.equals("Saved")){
          editor.putString("bio",value);
          editor.apply();
          profile.profile_bio.setText(value);
          UserEditeProfile.bio_txt.setText(value);
          UserEditeProfile.showSnackBar("Your Bio has been saved",true);
        }else {
          UserEditeProfile.showSnackBar("Failure",false);
        }
      } else if (getIntent.equals(UserEditeProfile.EmailData)){
        if (response.equals("Saved")){
          editor.putString("email",value);
          editor.apply();
          UserEditeProfile.email_txt.setText(value);
          UserEditeProfile.showSnackBar("Your Email has been saved",true);
        }else if (response.equals("exist")){
          finished = false;
          toastFailure("Email Address is Already Exist");
        }else {
          UserEditeProfile.showSnackBar("Failure",false);
        }
      }
      else if (getIntent.equals(UserEditeProfile.PhoneNumberData)){
        if (response.equals("Saved")){
          editor.putString("phone_number",value);
          editor.apply();
          UserEditeProfile.phone_number_txt.setText(value);
          UserEditeProfile.showSnackBar("Your Phone Number has been saved",true);
        }else {
          UserEditeProfile.showSnackBar("Failure",false);
        }
      }
      // Only the two "exist" branches clear finished, so every other outcome reaches finish().
      if (finished){
        finish();
      }
      progressBar.setVisibility(View.GONE);
      save_txt.setVisibility(View.VISIBLE);
      back_press.setEnabled(true);
    } catch (JSONException e) {
      e.printStackTrace();
      UserEditeProfile.showSnackBar("Failure",false);
      finish();
      progressBar.setVisibility(View.GONE);
      save_txt.setVisibility(View.VISIBLE);
      back_press.setEnabled(true);
    }
  }

  private void toastSuccess(String str) {
    View view = getLayoutInflater().inflate(R.layout.custom_toast
            ,(ViewGroup) findViewById(R.id.toast));
    TextView text = view.findViewById(R.id.toast_txt);
    text.setText(str);

    Toast toast = new Toast(getApplicationContext());
    toast.setGravity(Gravity.CENTER,0,0);
    toast.setDuration(Toast.LENGTH_LONG);
    toast.setView(view);
    toast.show();
  }

  /**
   * Same custom toast layout as toastSuccess, but with the failure background and a close icon.
   */
  private void toastFailure(String str) {
    View view = getLayoutInflater().inflate(R.layout.custom_toast
            ,(ViewGroup) findViewById(R.id.toast));
    view.setBackground(getResources().getDrawable(R.drawable.custom_toast_failure));
    TextView text = view.findViewById(R.id.toast_txt);
    ImageView img = view.findViewById(R.id.toast_img);
    img.setImageResource(R.drawable.ic_close_black_24dp);
    text.setText(str);
    Toast toast = new Toast(getApplicationContext());
    toast.setGravity(Gravity.CENTER,0,0);
    toast.setDuration(Toast.LENGTH_LONG);
    toast.setView(view);
    toast.show();
  }
  /**
   * isConnected is true only when an active network exists and is connected or connecting;
   * otherwise a custom snackbar is shown on coordinator_cpd. It informs only and blocks nothing.
   */
  private void checkNetworkConnection() {
    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
    isConnected = activeNetwork != null &&
            activeNetwork.isConnectedOrConnecting();

    if (!isConnected){
      View snackView = EasySnackBar.convertToContentView(coordinator_cpd,R.layout.custom_snackbar);
      EasySnackBar.make(coordinator_cpd,snackView,0,true).show();
    }
  }
}
