/*
 * Checks where the splash screen leads: to login when no user is stored as logged in, to the main
 * screen when the logged-in flag is set, and nowhere if the splash is paused while it waits. It
 * also checks that logging out from the forum screen clears the stored user and opens login.
 */
package lab.irissoluzioni.mensaandroid;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import lab.irissoluzioni.mensaandroid.utility.UserLocalStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SplashScreenTest extends PortalTestCase {

    /** Waits for the splash's timer thread to open the next screen. */
    private static Intent nextScreen() throws InterruptedException {
        Intent intent = null;
        // Polls every 100 ms, at most 150 times (about 15 s), because the splash starts the next
        // screen from its own timer thread, not from the main looper that idle() drives.
        for (int i = 0; i < 150 && intent == null; i++) {
            Thread.sleep(100);
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // Fails the test if no screen was started within those 15 s.
        assertNotNull(intent);
        return intent;
    }

    @Test
    public void opensLoginWhenNobodyIsLoggedIn() throws Exception {
        Robolectric.buildActivity(SplashScreen.class).setup();
        assertEquals(LoginActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void opensTheDashboardWhenTheLoggedInFlagIsSet() throws Exception {
        logIn("mrossi", "pastasciutta", "12");
        Robolectric.buildActivity(SplashScreen.class).setup();
        Intent intent = nextScreen();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());

        // Opens the main screen with the very intent the splash built.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Lets work posted to the main looper run before the user's name is read.
        idle();
        assertEquals("Maria Rossi", ((TextView) main.findViewById(R.id.tvNomeCompletoUtente)).getText().toString());
    }

    @Test
    public void leavingDuringTheWaitOpensNothing() throws Exception {
        Robolectric.buildActivity(SplashScreen.class).setup().pause();
        Thread.sleep(3500);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void logoutClearsTheStoredUserAndOpensLogin() {
        UserLocalStore store = logIn("mrossi", "pastasciutta", "12");
        ForumActivity forum = Robolectric.buildActivity(ForumActivity.class).setup().get();
        idle();
        NavigationView nav = (NavigationView) forum.findViewById(R.id.nav_view);
        // Calls the menu handler directly with the logout item instead of clicking through the
        // drawer.
        forum.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_logout));

        assertFalse(store.getUserLoggedIn());
        // After logout the store still returns a user, and that user's username is expected to be
        // empty rather than null.
        assertEquals("", store.getLoggedInUser().username);
        // Reads the started screen from the forum activity's shadow, since the login screen is
        // started by that activity.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(forum).getNextStartedActivity().getComponent().getClassName());
    }
}
