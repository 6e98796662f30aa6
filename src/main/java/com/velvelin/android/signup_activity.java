/*
 * Registers a new account. A tap on sign up first checks all four fields, giving each one its own
 * error, and only when all of them pass does it post the fields and the Firebase token. On success
 * the returned id and the username are stored with the "img_profle" flag set, and the task
 * restarts at MainActivity. Any other server message is shown as a toast and the sign-up button
 * comes back.
 */
package com.velvelin.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.iid.FirebaseInstanceId;
import com.velvelin.android.Class.Api;
import com.velvelin.android.Class.Function;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class signup_activity extends AppCompatActivity {

    TextInputLayout FullName, Username, Email, Password;
    ProgressBar progressBar;
    ImageView signback;
    Button Btn_signup;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * Only meaningful right after valid_signup; any failing check sets it to false.
     */
    private boolean signup_is_validate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        FullName = findViewById(R.id.FullName);
        Username = findViewById(R.id.Username);
        Email = findViewById(R.id.Email);
        Password = findViewById(R.id.Password);
        signback = findViewById(R.id.signback);
        Btn_signup = findViewById(R.id.Btn_signup);
        progressBar = findViewById(R.id.progressBar);

        //get SharedPreferences
        preferences = getSharedPreferences("user", MODE_PRIVATE);
        editor = preferences.edit();

        //close the sign up screen
        signback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        Btn_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset on every tap, because the checks only ever set it to false, and one failed
                // try would otherwise block every later one.
                signup_is_validate = true;
                valid_signup();

                if (signup_is_validate) {
                    signup();
                }
            }
        });
    }

    // letters, digits, '.' and '_' only
    public static boolean username_is_valide(String username) {
        // The whole string must match and may not be empty: "ann.lee_2" passes, while "ann lee"
        // and "ann-lee" fail.
        return username.matches("[A-Za-z0-9._]+");
    }

    public static boolean email_is_valide(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Every field is checked without stopping at the first error, so all problems show at once.
     * For example, "bad name" is not empty and fails the pattern, so it gets the invalid message.
     */
    private void valid_signup() {
        // Full name and password are only checked for being empty.
        check(FullName, true, "Full Name is Empty", "");
        String username = text(Username);
        check(Username, username.isEmpty() || username_is_valide(username), "Username is Empty",
                "Username may have only letters, numbers, '.' and '_'");
        String email = text(Email);
        check(Email, email.isEmpty() || email_is_valide(email), "Email is Empty", "Email is not valid");
        check(Password, true, "Password is Empty", "");
    }

    private String text(TextInputLayout field) {
        // Trimmed, so a field of only spaces counts as empty.
        return field.getEditText().getText().toString().trim();
    }

    // shows the empty or the invalid error of a field, or clears its error
    private void check(TextInputLayout field, boolean valid, String empty, String invalid) {
        // Emptiness is checked first, so an empty field always shows its empty message, whatever
        // valid says.
        if (text(field).isEmpty()) {
            field.setError(empty);
            signup_is_validate = false;
        } else if (!valid) {
            field.setError(invalid);
            signup_is_validate = false;
        } else {
            field.setError(null);
        }
    }

    private void signup() {

        //getText from User
        final String full_name = text(FullName);
        final String username = text(Username);
        final String email = text(Email);
        // The password is not trimmed here, unlike in the checks, so it is sent exactly as typed.
        final String password = Password.getEditText().getText().toString();

        //get FirebaseToken
        final String token = FirebaseInstanceId.getInstance().getToken();

        //visible progresbar
        progressBar.setVisibility(View.VISIBLE);
        // The button is hidden until the answer comes back, so a second register cannot be sent in
        // the meantime.
        Btn_signup.setVisibility(View.GONE);

        StringRequest register =
                new StringRequest(Request.Method.POST, Api.getApi() + Api.getRegister(), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressBar.setVisibility(View.GONE);
                        Btn_signup.setVisibility(View.VISIBLE);
                        try {
                            JSONObject Res = new JSONObject(response);
                            String respon = Res.getString("respon");
                            // Both keys are read before respon is checked, so an answer without
                            // "id" goes to the catch and shows the parse message.
                            String id = Res.getString("id");

                            // Only this exact text counts as success; any other respon is shown to
                            // the user.
                            if (respon.equals("register successfuly")) {

                                //save data, the profile photo comes next
                                editor.putString("username", username);
                                editor.putInt("id", Integer.parseInt(id));
                                editor.putBoolean("img_profle", true);
                                editor.apply();

                                //start mainactivity, it opens the photo upload
                                Intent start = new Intent(signup_activity.this, MainActivity.class);
                                start.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(start);
                                finish();
                            } else {
                                Toast.makeText(signup_activity.this, respon, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(signup_activity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                        progressBar.setVisibility(View.GONE);
                        Btn_signup.setVisibility(View.VISIBLE);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("full_name", full_name);
                map.put("username", username);
                map.put("email", email);
                map.put("password", password);
                // The token can be null before Firebase has made one, and in that case an empty
                // value is sent.
                map.put("token", token == null ? "" : token);
                return map;
            }
        };
        Function.getRequestQueue(this).add(register);
    }
}
