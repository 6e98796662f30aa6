/*
 * Sends a POST with form fields through Volley and keeps a view disabled from the moment the
 * request is queued until the server has answered. The first method sends an id and a user id, and
 * the second sends a user id, a post id and comment text. Both add the request to the queue from
 * Function.getRequestQueue and return at once. The response listener, the JSON parse or the error
 * listener then turns the view back on.
 */
package com.velvelin.android.Class;

import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class apiRequest {
    /**
     * Posts id as form field "id" and user_id as "user" to the given url. The button is off while
     * the request is in flight.
     */
    public void api_Request(Context context, String url, String id, String user_id, final Button button) {
        // Turned off before queueing, so repeated taps cannot start more requests until a reply or
        // an error arrives.
        button.setEnabled(false);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The button stays disabled until the server has answered, then it is enabled again
                try {
                    JSONObject object = new JSONObject(response);
                    // getString throws JSONException when the reply has no "response" key, which
                    // the catch below handles. Replies of "ok" and anything else both re-enable
                    // the button, and nothing else happens here.
                    if (object.getString("response").equals("ok")) {
                        button.setEnabled(true);
                    } else {
                        button.setEnabled(true);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not valid JSON still turns the button back on, so it cannot
                    // stay disabled.
                    button.setEnabled(true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors end the same way as a reply does, by turning the button
                // back on.
                button.setEnabled(true);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<>();
                map.put("id", id);
                map.put("user", user_id);
                return map;
            }
        };
        // Queueing only schedules the request. The callbacks above run later, after this method
        // has returned.
        RequestQueue queue = Function.getRequestQueue(context);
        queue.add(request);
    }

    /**
     * Posts user_id, post_id and comment_txt as form fields under those same names, and turns
     * textView off until a reply or an error arrives.
     */
    public void api_Request2(Context context, String url, String user_id,String post_id, final String comment_txt, final TextView textView) {
        textView.setEnabled(false);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The view stays disabled until the server has answered, then it is enabled again
                try {
                    JSONObject object = new JSONObject(response);
                    // Here success is the string "1" and not "ok" as in api_Request. Both branches
                    // only re-enable the view.
                    if (object.getString("response").equals("1")) {
                        textView.setEnabled(true);
                    } else {
                        textView.setEnabled(true);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    textView.setEnabled(true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                textView.setEnabled(true);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<>();
                map.put("user_id", user_id);
                map.put("post_id", post_id);
                // The comment text is sent as given, and no trimming or empty check is done here.
                map.put("comment_txt", comment_txt);
                return map;
            }
        };
        RequestQueue queue = Function.getRequestQueue(context);
        queue.add(request);
    }


}
