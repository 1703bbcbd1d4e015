/*
 * Robolectric tests for the login screen: submit fills the three fields, clicks the button and
 * waits. One test checks that a right login opens the dashboard and leaves the server's user
 * stored with the flag on. The other checks that a wrong password shows the dialog, starts nothing
 * and leaves the store empty.
 */
package lab.irissoluzioni.mensaandroid;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import lab.irissoluzioni.mensaandroid.utility.UserLocalStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends PortalTestCase {

    /**
     * The fields are filled after setup() so onCreate has already bound them; idle() follows the
     * click so the background login has finished before the caller asserts.
     */
    private static LoginActivity submit(String comune, String username, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etComune)).setText(comune);
        ((EditText) activity.findViewById(R.id.etUsername)).setText(username);
        ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
        activity.findViewById(R.id.bLogin).performClick();
        idle();
        return activity;
    }

    @Test
    public void aRightLoginStoresTheUserAndOpensTheDashboard() {
        LoginActivity activity = submit("Roma", "mrossi", "pastasciutta");

        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        UserLocalStore store = new UserLocalStore(activity);
        assertTrue(store.getUserLoggedIn());
        // The typed comune was "Roma" but "roma" is stored, and the parent ID was never typed at
        // all, so both prove the store holds the server's user rather than the form's.
        assertEquals("12", store.getLoggedInUser().genitoreID);
        assertEquals("roma", store.getLoggedInUser().comune);
    }

    @Test
    public void aWrongPasswordShowsTheDialogAndStoresNothing() {
        LoginActivity activity = submit("Roma", "mrossi", "sbagliata");

        assertEquals("Dati di accesso errati", latestDialogMessage());
        // null means no activity was started, so a failed login never reaches MainActivity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        UserLocalStore store = new UserLocalStore(activity);
        assertFalse(store.getUserLoggedIn());
        // "" is the default getLoggedInUser gives for a key never written, so the user was not
        // stored.
        assertEquals("", store.getLoggedInUser().username);
    }
}
