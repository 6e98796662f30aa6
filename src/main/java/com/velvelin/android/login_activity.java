/*
 * Checks that the username and password fields are not empty, then posts them with the Firebase
 * messaging token to the login endpoint built from Api. A reply whose "respon" equals "login
 * successfuly" stores the username, numeric id and profile image in the "user" preferences, then
 * restarts MainActivity in a fresh task. MainActivity then sees the user as logged in. Any other
 * reply, parse failure or network error shows a toast and brings the login button back. The
 * register link opens signup_activity.
 */
package com.velvelin.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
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

public class login_activity extends AppCompatActivity {


    TextInputLayout Username, Password;
    ProgressBar progressBar;
    ImageView signback;
    TextView register_text;
    Button Btn_login;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * Reset to true on each click; the field checks can only clear it, so one empty field is
     * enough to block the request.
     */
    private boolean login_is_validate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Username = findViewById(R.id.Username);
        Password = findViewById(R.id.Password);

        signback = findViewById(R.id.signback);
        Btn_login = findViewById(R.id.Btn_login);
        register_text = findViewById(R.id.register_text);
        progressBar = findViewById(R.id.progressBar);

        //get SharedPreferences
        preferences = getSharedPreferences("user", MODE_PRIVATE);
        editor = preferences.edit();


        //close the login screen
        signback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        Btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login_is_validate = true;
                valid_login();

                if (login_is_validate) {
                    login();
                }

            }
        });

        register_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sign = new Intent(login_activity.this, signup_activity.class);
                startActivity(sign);
            }
        });

    }

    /**
     * Both checks always run, so both fields show their errors in the same tap.
     */
    private void valid_login() {
        username();
        password();
    }

    private void username() {
        // The check uses the untrimmed text, so a username made only of spaces passes here but is
        // sent as an empty string after the trim in login().
        if (Username.getEditText().getText().toString().isEmpty()) {
            Username.setError("Username is Empty");
            login_is_validate = false;
        } else {
            Username.setError(null);
        }
    }

    private void password() {
        if (Password.getEditText().getText().toString().isEmpty()) {
            Password.setError("Password is Empty");
            login_is_validate = false;
        } else {
            Password.setError(null);
        }
    }

    private void login() {

        //getText from User
        final String username = Username.getEditText().getText().toString().trim();
        // Unlike the username, the password is sent exactly as typed, spaces included.
        final String password = Password.getEditText().getText().toString();


        //get FirebaseToken
        final String token = FirebaseInstanceId.getInstance().getToken();


        //visible progresbar
        progressBar.setVisibility(View.VISIBLE);
        // Hiding the button while the spinner shows stops a second request being sent before the
        // first one answers.
        Btn_login.setVisibility(View.GONE);


        StringRequest login =
                new StringRequest(Request.Method.POST, Api.getApi() + Api.getLogin(), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject Res = new JSONObject(response);
                            // Both "respon" and "id" are read before the result is checked. A
                            // reply missing either key, even a failed login, ends in the
                            // JSONException branch and shows the parser's message.
                            String respon = Res.getString("respon");
                            String id = Res.getString("id");

                            // Success depends on this exact string; any other text is treated as a
                            // failure and shown to the user.
                            if (respon.equals("login successfuly")) {

                                //get profile image from response
                                String img_profile = Res.getString("img_profile");

                                //change string to integer
                                int id_user = Integer.parseInt(id);

                                //save data
                                editor.putString("username", username);
                                // These are the keys MainActivity reads: a non-empty "username"
                                // and an "id" above 0 count as logged in there.
                                editor.putInt("id", id_user);
                                editor.putString("user_img", img_profile);
                                editor.apply();

                                //start mainactivity
                                Intent start = new Intent(login_activity.this, MainActivity.class);
                                // Clearing the task removes this screen and anything beneath it,
                                // so Back from MainActivity does not return to the login.
                                start.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(start);

                                //finish this activity
                                finish();
                                progressBar.setVisibility(View.GONE);
                                Btn_login.setVisibility(View.VISIBLE);


                            } else {

                                // The server's own message is shown as it was sent.
                                Toast.makeText(login_activity.this, respon, Toast.LENGTH_LONG).show();
                                progressBar.setVisibility(View.GONE);
                                Btn_login.setVisibility(View.VISIBLE);

                            }


                        } catch (JSONException e) {
                            progressBar.setVisibility(View.GONE);
                            Btn_login.setVisibility(View.VISIBLE);
                        Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();

                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Volley failures, such as timeouts or error status codes, end up here
                        // instead of in the response listener.
                        Toast.makeText(login_activity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                        progressBar.setVisibility(View.GONE);
                        Btn_login.setVisibility(View.VISIBLE);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("username", username);
                map.put("password", password);
                // no token yet on a first start (Firebase makes it later): Volley takes no null value
                map.put("token",token == null ? "" : token);
                return map;
            }
        };
        Function.getRequestQueue(this).add(login);
    }
}
