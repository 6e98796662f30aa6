/*
 * A fragment that lists users matching the text typed in a SearchView. It reads the signed-in
 * user's id from the "user" preferences and checks the connection; when online it requests results
 * for empty text. Every text change clears the list and sends a new request, whose tag cancels any
 * earlier one. Each result becomes a User_Item shown by Users_Adapter, and a row tap, sent back
 * through userItemClick, opens the user fragment on top of this one and hides the static search_2
 * layout.
 */
package com.velvelin.android.fragment.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.velvelin.android.Adapter.Users_Adapter;
import com.velvelin.android.Class.Api;
import com.velvelin.android.Class.Function;
import com.velvelin.android.Interface.userItemClick;
import com.velvelin.android.Item.User_Item;
import com.velvelin.android.R;
import com.velvelin.android.fragment.user.user;
import com.sun.easysnackbar.EasySnackBar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class search extends Fragment implements userItemClick {
    /**
     * Sent to the opened user fragment as its "fragment" argument.
     */
    public static String hFragment = "user";
    /**
     * Static, so it holds the layout from whichever instance ran initialized last; userItemClick
     * hides it.
     */
    public static RelativeLayout search_2;
    ArrayList<User_Item> userItems;
    Users_Adapter usersAdapter;
    CoordinatorLayout coordinator;
    User_Item userItem;
    ProgressBar progressBar;
    RecyclerView recyclerView;
    SearchView search_user;
    LinearLayout nointernet_lt;
    Boolean isConnected;
    String username;
    public int id;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_search, container, false);
        // Must run right after inflating, because it needs view for every findViewById and sets up
        // the adapter and the preference values used below.
        initialized();

        isConnected = new Function().checkInternetConnection(getContext());
        // When offline, a snackbar appears, the no-internet layout takes the list's place, and no
        // request is sent.
        if (!isConnected){
            View snackBarView = EasySnackBar.convertToContentView(coordinator, R.layout.custom_snackbar);
            EasySnackBar.make(coordinator, snackBarView, Toast.LENGTH_SHORT, true).show();
            nointernet_lt.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

        if (isConnected){
            // Requests results for empty text so the list can fill before the user types anything.
            search_View(id, "");
        }
        return view;
    }

    SearchView.OnQueryTextListener onQueryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves submit to the SearchView's default handling; results come
            // from text changes alone.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Rows are cleared before each new request so old matches never mix with new ones:
            // typing "a" then "ab" clears twice, cancels the "a" request if it is still pending,
            // and shows only the "ab" results.
            userItems.clear();
            usersAdapter.notifyDataSetChanged();
            search_View(id, newText);
            return false;
        }
    };

    private void initialized() {
        preferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        editor = preferences.edit();
        username = preferences.getString("username", "");
        // Defaults to 0 when no id was saved; this id is sent with every search.
        id = preferences.getInt("id", 0);

        recyclerView = view.findViewById(R.id.search_RecyclerView);
        search_user = view.findViewById(R.id.search_user);
        search_2 = view.findViewById(R.id.search);
        progressBar = view.findViewById(R.id.progressBar);
        nointernet_lt = view.findViewById(R.id.nointernet_lt);
        coordinator = view.findViewById(R.id.coordinator);
        userItems = new ArrayList<>();

        usersAdapter = new Users_Adapter(getContext(), userItems);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(usersAdapter);
        // Registers this fragment so that row taps arrive in userItemClick.
        usersAdapter.setUserItem(this);
        search_user.setOnQueryTextListener(onQueryTextListener);
    }

    private void search_View(int user_id, String s) {
        // The bar is hidden again on success, on a parse failure and on a network error.
        progressBar.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.GET, Api.getShowSearchData(user_id, s), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Expects an object with a "data" array whose elements each have "id",
                    // "Username", "photo_path" and "isFollowing"; a missing key throws into the
                    // catch below, which only hides the progress bar.
                    JSONArray jsonArray = jsonObject.getJSONArray("data");

                    for (int i = 0; i < jsonArray.length(); i++){
                        JSONObject object = jsonArray.getJSONObject(i);

                        userItem = new User_Item(object.getString("id"), object.getString("Username"),
                                object.getString("photo_path"), object.getString("isFollowing"));
                        userItems.add(userItem);
                    }

                    // A single notify after the loop refreshes the whole list; showing the results
                    // layout here also removes an earlier offline state once a search succeeds.
                    usersAdapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.GONE);
                    nointernet_lt.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
            }
        });
        RequestQueue queue = Function.getRequestQueue(getContext());
        // only the latest text's answer may fill the list: earlier ones still on their way are dropped
        queue.cancelAll(this);
        // The tag is set on the new request so that the next search's cancelAll(this) can drop it.
        request.setTag(this);
        queue.add(request);
    }

    @Override
    public void userItemClick(int user_id, int position) {
        FragmentManager fragmentManager;
        user user1 = new user();
        fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Bundle bundle = new Bundle();

        // The id is passed as a String under "user_id".
        bundle.putString("user_id", Integer.toString(user_id));
        bundle.putString("fragment", hFragment);
        user1.setArguments(bundle);
        transaction.addToBackStack(null);
        // add, not replace, keeps this fragment underneath the new one, which is why search_2 is
        // hidden by hand; addToBackStack lets Back remove the user fragment.
        transaction.add(R.id.main_fragment, user1);
        search_2.setVisibility(View.GONE);
        transaction.commit();
    }
}
