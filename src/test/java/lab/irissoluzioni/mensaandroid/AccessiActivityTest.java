/*
 * Robolectric tests for the accesses screen: after logging in, each test drives the month and
 * child spinners and reads the RecyclerView rows or the dialog shown. Each step is followed by
 * idle() before the views are read. The rows are checked for date, formatted cost and the resource
 * IDs of the two icons.
 */
package lab.irissoluzioni.mensaandroid;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AccessiActivityTest extends PortalTestCase {

    /**
     * Selection runs in a fixed order, month index 3 then child index 1. The rows these selections
     * produce carry month 03, as assertRow checks.
     */
    private static AccessiActivity chooseMarchAndFirstChild() {
        AccessiActivity activity = Robolectric.buildActivity(AccessiActivity.class).setup().get();
        idle();
        ((Spinner) activity.findViewById(R.id.spinnerMesi)).setSelection(3);
        idle();
        ((Spinner) activity.findViewById(R.id.spinnerAlunni)).setSelection(1);
        idle();
        return activity;
    }

    private static void assertRow(View row, String day, double cost, int tipo, int diritto) {
        // The year comes from the clock when the test runs, so day "05" is expected as, for
        // example, "2030-03-05" in that year.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        assertEquals(year + "-03-" + day, ((TextView) row.findViewById(R.id.txtData)).getText().toString());
        // The expected cost uses the same pattern and default locale as the screen, so 4.5 matches
        // "4.50€" or "4,50€" as the locale gives it.
        assertEquals(String.format(Locale.getDefault(), "%.2f€", cost),
                ((TextView) row.findViewById(R.id.txtCostoAccesso)).getText().toString());
        // getCreatedFromResId compares the resource ID each drawable was loaded from, not its
        // pixels.
        assertEquals(tipo, shadowOf(((ImageView) row.findViewById(R.id.imgTipo)).getDrawable()).getCreatedFromResId());
        assertEquals(diritto, shadowOf(((ImageView) row.findViewById(R.id.imgDiritto)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void listsTheChildsAccessesOfTheChosenMonthSortedByDate() {
        logIn("mrossi", "pastasciutta", "12");
        AccessiActivity activity = chooseMarchAndFirstChild();

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        layout(list);
        // Three rows in ascending day order (05, 12, 20). The first has cost 0.0 and icon back1,
        // and the last differs from the second only in its second icon.
        assertEquals(3, list.getChildCount());
        assertRow(list.getChildAt(0), "05", 0.0, R.drawable.back1, R.drawable.back4);
        assertRow(list.getChildAt(1), "12", 4.5, R.drawable.back2, R.drawable.back4);
        assertRow(list.getChildAt(2), "20", 4.5, R.drawable.back2, R.drawable.back3);
    }

    @Test
    public void anotherMonthKeepsTheRowSpacing() {
        logIn("mrossi", "pastasciutta", "12");
        AccessiActivity activity = chooseMarchAndFirstChild();
        ((Spinner) activity.findViewById(R.id.spinnerMesi)).setSelection(4);
        // After switching to month index 4, the decoration count must still be 1, so a new month
        // must not add another spacing decoration.
        idle();
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.recyclerview)).getItemDecorationCount());
    }

    @Test
    public void showsTheErrorDialogWhenThePortalRefusesTheCredentials() {
        // A wrong stored password must produce the same read-error dialog the other screens use.
        logIn("mrossi", "sbagliata", "12");
        chooseMarchAndFirstChild();
        assertEquals("Errore durante la lettura dei dati", latestDialogMessage());
    }
}
