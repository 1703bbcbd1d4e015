/*
 * Robolectric tests for the intolerance list: with valid credentials it must hold three names in
 * the server's order, and with a wrong stored password it must show the read-error dialog.
 */
package lab.irissoluzioni.mensaandroid;

import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class IntolleranzeActivityTest extends PortalTestCase {

    @Test
    public void listsTheIntolerancesInTheOrderReceived() {
        logIn("mrossi", "pastasciutta", "12");
        IntolleranzeActivity activity = Robolectric.buildActivity(IntolleranzeActivity.class).setup().get();
        idle();
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.lvIntolleranze)).getAdapter();
        // The expected order Lattosio, Glutine, Uova is not alphabetical (that would start with
        // Glutine), so the test fails if the list gets sorted.
        assertEquals(3, adapter.getCount());
        assertEquals("Lattosio", adapter.getItem(0));
        assertEquals("Glutine", adapter.getItem(1));
        assertEquals("Uova", adapter.getItem(2));
    }

    @Test
    public void showsTheErrorDialogOnBadStoredCredentials() {
        // Only the password differs from the passing case, so the dialog comes from the
        // null-result branch.
        logIn("mrossi", "sbagliata", "12");
        Robolectric.buildActivity(IntolleranzeActivity.class).setup();
        idle();
        assertEquals("Errore durante la lettura dei dati", latestDialogMessage());
    }
}
