/*
 * Drives the account screens under Robolectric. Each test launches a screen, types into its fields
 * and clicks, then waits with idleUntil until a toast, a finishing screen or a started activity
 * shows the result. The stored "user" preferences and the next started activity are then checked.
 * ApiStub provides new user names and accounts that already exist, so the server's success and
 * refusal answers can both be reached.
 */
package com.velvelin.android;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.iid.FirebaseInstanceId;
import com.velvelin.android.fragment.profile.upload_image_profile;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Welcome, sign up, the first profile photo and log in, through the API replacement. */
public class AccountTest extends AppTest {

    /**
     * Writes into the EditText inside the layout, which is where signup_activity reads its text.
     */
    private static void type(signup_activity screen, int field, String text) {
        ((TextInputLayout) screen.findViewById(field)).getEditText().setText(text);
    }

    /**
     * Returns the error the screen set on the field, or null once check has cleared it.
     */
    private static CharSequence error(android.app.Activity screen, int field) {
        return ((TextInputLayout) screen.findViewById(field)).getError();
    }

    /** Firebase on a first start, before it has made the token. */
    @Implements(FirebaseInstanceId.class)
    public static class NoTokenYet {
        /**
         * Returning null makes signup_activity take its empty-token path.
         */
        @Implementation
        protected String getToken() {
            return null;
        }
    }

    @Test
    @Config(shadows = NoTokenYet.class)
    public void signUpAndLogInWorkBeforeTheFirstTokenIsMade() throws Exception {
        // Signing up and then logging in with the same name and password, with no token, must both
        // get far enough to finish their screens.
        String name = ApiStub.newName("early");
        signup_activity screen = launch(signup_activity.class, new Intent());
        type(screen, R.id.FullName, "Early Bird");
        type(screen, R.id.Username, name);
        type(screen, R.id.Email, name + "@new.example");
        type(screen, R.id.Password, "secret");
        click(screen, R.id.Btn_signup);
        // signup_activity finishes only after a successful register, so this waits for that
        // answer.
        idleUntil(screen::isFinishing);

        login_activity login = launch(login_activity.class, new Intent());
        ((TextInputLayout) login.findViewById(R.id.Username)).getEditText().setText(name);
        ((TextInputLayout) login.findViewById(R.id.Password)).getEditText().setText("secret");
        click(login, R.id.Btn_login);
        idleUntil(login::isFinishing);
        assertEquals(name, preferences.getString("username", ""));
    }

    @Test
    public void welcomeLeadsToLogInAndSignUp() throws Exception {
        welcome screen = launch(welcome.class, new Intent());
        click(screen, R.id.welcome_login);
        assertTrue(next(screen) instanceof login_activity);
        click(screen, R.id.welcome_signup);
        assertTrue(next(screen) instanceof signup_activity);
    }

    @Test
    public void usernameAndEmailChecks() {
        assertTrue(signup_activity.username_is_valide("ann.lee_2"));
        assertFalse(signup_activity.username_is_valide("ann lee"));
        assertFalse(signup_activity.username_is_valide("ann-lee"));
        assertFalse(signup_activity.username_is_valide("ann@lee"));
        assertTrue(signup_activity.email_is_valide("ann.lee@mail.example"));
        // Has nothing after the "@", so the email pattern rejects it.
        assertFalse(signup_activity.email_is_valide("ann.lee@"));
        assertFalse(signup_activity.email_is_valide("ann lee@mail.example"));
    }

    @Test
    public void signUpChecksItsFieldsThenRegistersAndAsksForAPhoto() throws Exception {
        // The first click, with the full name and password empty and a bad username and email,
        // must show all four errors at once and send nothing, so the progress bar stays gone.
        String name = ApiStub.newName("sign");
        signup_activity screen = launch(signup_activity.class, new Intent());
        type(screen, R.id.Username, "bad name");
        type(screen, R.id.Email, "not-an-email");
        click(screen, R.id.Btn_signup);
        assertEquals("Full Name is Empty", error(screen, R.id.FullName));
        assertEquals("Username may have only letters, numbers, '.' and '_'", error(screen, R.id.Username));
        assertEquals("Email is not valid", error(screen, R.id.Email));
        assertEquals("Password is Empty", error(screen, R.id.Password));
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());

        type(screen, R.id.FullName, "Sign Up");
        type(screen, R.id.Username, name);
        type(screen, R.id.Email, name + "@new.example");
        type(screen, R.id.Password, "secret");
        // Registers the upper-case form of the name first, so signing up with the lower-case name
        // is expected to be refused as taken.
        ApiStub.register(name.toUpperCase());
        click(screen, R.id.Btn_signup);
        // The username now passes, so its earlier error was cleared before the request went out.
        assertNull(error(screen, R.id.Username));
        // Waits up to 100 rounds of idling and 50 ms sleeps, 5 seconds in all, for the refusal
        // toast.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) { org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(50); }
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Username is already taken", ShadowToast.getTextOfLatestToast());

        type(screen, R.id.Username, name + "x");
        click(screen, R.id.Btn_signup);
        idleUntil(() -> screen.isFinishing());
        assertTrue(preferences.getBoolean("img_profle", false));
        assertEquals(name + "x", preferences.getString("username", ""));
        // signup_activity starts MainActivity, and MainActivity starts the photo upload screen
        // because of the flag.
        assertEquals(upload_image_profile.class, next(next(screen)).getClass());
    }

    @Test
    public void firstProfilePhotoIsUploadedThenTheFeedOpens() throws Exception {
        int id = signIn(ApiStub.newName("photo"));
        // Setting the flag by hand makes MainActivity open the upload screen first.
        preferences.edit().putBoolean("img_profle", true).apply();
        upload_image_profile screen = (upload_image_profile) next(launch(MainActivity.class, new Intent()));
        click(screen, R.id.choose_img);
        pickImage(screen, 400, 300);
        assertTrue(shown(screen.findViewById(R.id.upload_img)));
        click(screen, R.id.upload_img);
        idleUntil(() -> screen.isFinishing());

        assertFalse(preferences.getBoolean("img_profle", true));
        // The stored path must match the photo path the profile details endpoint now reports for
        // this user.
        JSONObject header = ApiStub.call("app/profile/profile_details.php?id=" + id);
        assertEquals(header.getString("photo_path"), preferences.getString("user_img", ""));
        MainActivity main = (MainActivity) next(screen);
        assertTrue(main.findViewById(R.id.Recycler_View) instanceof RecyclerView);
    }

    @Test
    public void logInShowsEmptyFieldsAndTheServersMessageThenStoresTheUser() throws Exception {
        String name = ApiStub.newName("login");
        // The account exists before the screen opens, so only the password decides between the
        // refusal and the success.
        int id = ApiStub.register(name);
        login_activity screen = launch(login_activity.class, new Intent());
        click(screen, R.id.Btn_login);
        assertEquals("Username is Empty", error(screen, R.id.Username));
        assertEquals("Password is Empty", error(screen, R.id.Password));

        ((TextInputLayout) screen.findViewById(R.id.Username)).getEditText().setText(name);
        ((TextInputLayout) screen.findViewById(R.id.Password)).getEditText().setText("wrong");
        click(screen, R.id.Btn_login);
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Username or password is incorrect", ShadowToast.getTextOfLatestToast());
        // After a refusal the login button must be visible again so the user can retry.
        assertTrue(shown(screen.findViewById(R.id.Btn_login)));

        ((TextInputLayout) screen.findViewById(R.id.Password)).getEditText().setText("secret");
        click(screen, R.id.Btn_login);
        idleUntil(() -> screen.isFinishing());
        assertEquals(name, preferences.getString("username", ""));
        assertEquals(id, preferences.getInt("id", 0));
        // peekNextStartedActivity looks at the started intent without removing it, so next still
        // finds the main screen afterwards.
        Intent started = shadowOf(screen).peekNextStartedActivity();
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(next(screen).findViewById(R.id.bottom_navigation) != null);
    }
}
