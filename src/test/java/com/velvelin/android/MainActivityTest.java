/*
 * Checks MainActivity's start-up choice driven by the "user" preferences: no stored user starts
 * welcome and finishes, a stored user gets the bottom navigation with the home fragment, and
 * img_profle set to true starts upload_image_profile.
 */
package com.velvelin.android;

import android.os.Looper;

import com.velvelin.android.fragment.home.home;
import com.velvelin.android.fragment.profile.upload_image_profile;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    /**
     * Throws NullPointerException when no screen was started, so call it only where one is
     * expected.
     */
    private String startedActivity(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void noStoredUserOpensWelcomeAndReadsTheApiFromTheDatabase() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Lets work posted to the main looper run before the started screen and the stored "api"
        // value are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(welcome.class.getName(), startedActivity(activity));
        assertTrue(activity.isFinishing());
        assertEquals("http://app-server.example/", preferences.getString("api", ""));
    }

    @Test
    public void storedUserGetsTheBottomNavigationAndTheHomeFeed() {
        preferences.edit().putString("username", "ann").putInt("id", 4).apply();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertNotNull(activity.findViewById(R.id.bottom_navigation));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof home);
        // A stored user without img_profle must stay on this screen and start nothing.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void storedUserWithoutPhotoOpensTheUploadScreen() {
        preferences.edit().putString("username", "ann").putInt("id", 4).putBoolean("img_profle", true).apply();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(upload_image_profile.class.getName(), startedActivity(activity));
    }
}
