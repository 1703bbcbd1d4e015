/*
 * Robolectric tests for the dashboard: one reads the figures and child rows for a logged-in
 * parent, and the others tap a child row and check its background colour, the toast and the
 * portal's stored colour. Helpers open the screen and lay out the list, read text, turn a
 * background into "#RRGGBB", and click then wait.
 */
package lab.irissoluzioni.mensaandroid;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Locale;

import lab.irissoluzioni.mensaandroid.utility.HttpURLConnectionHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends PortalTestCase {

    /**
     * The dashboard GET address for parent 12, fetched directly so the test can read the colour
     * the portal keeps after a tap.
     */
    private static final String HOME = "https://roma.canteenportal.example/index.php?r=mensa/default/homeGenitore&genitoreID=12&mobile=1";

    private static RecyclerView openDashboard() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        layout(list);
        return list;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String color(View row) {
        // Masking with 0xFFFFFF drops the alpha byte before formatting, so 0xFF00FF99 becomes
        // "#00FF99".
        return String.format("#%06X", ((ColorDrawable) row.getBackground()).getColor() & 0xFFFFFF);
    }

    /**
     * Returns the same row after waiting, so a colour check can wrap the tap directly.
     */
    private static View tap(View row) {
        row.performClick();
        idle();
        return row;
    }

    @Test
    public void showsThePortalsFiguresAndChildren() {
        logIn("mrossi", "pastasciutta", "12");
        View root = openDashboard().getRootView();

        assertEquals("Maria Rossi", text(root, R.id.tvNomeCompletoUtente));
        assertEquals("maria.rossi@example.org", text(root, R.id.tvEmailUtente));
        // The expected text is built with the same pattern and locale as the screen, so the check
        // holds under any default locale.
        assertEquals(String.format(Locale.getDefault(), "Saldo\n%.2f€", 42.5), text(root, R.id.btnSaldo));
        assertEquals(String.format(Locale.getDefault(), "Versamenti\n%.2f€", 150.0), text(root, R.id.btnVersamenti));
        assertEquals("Accessi\n5", text(root, R.id.btnAccessi));
        assertEquals("Pasti\n10", text(root, R.id.btnPasti));
        RecyclerView list = (RecyclerView) root.findViewById(R.id.recyclerview);
        assertEquals(2, list.getChildCount());
        assertEquals("Luca", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("Giulia", ((TextView) list.getChildAt(1)).getText().toString());
    }

    @Test
    public void aTapTogglesTodaysAttendance() {
        logIn("mrossi", "pastasciutta", "12");
        Calendar today = Calendar.getInstance();
        // Marks child 101 present for today before the screen opens. The day and month are
        // formatted as d/MM, e.g. "7/03", and Locale.ROOT keeps the digits ASCII.
        new HttpURLConnectionHandler().performGetCall(String.format(Locale.ROOT,
                "https://roma.canteenportal.example/index.php?r=mensa/alunniAccessi/add_access&alunnoID=101&data=%d/%02d&mobile=1",
                today.get(Calendar.DAY_OF_MONTH), today.get(Calendar.MONTH) + 1));
        View luca = openDashboard().getChildAt(0);
        // "#00FF99" is the colour the portal gives a child marked present today.
        assertEquals("#00FF99", color(luca));

        // The first tap switches to absent: the row turns "#CCCCCC", and the toast reports the
        // meal cost of 4.5.
        assertEquals("#CCCCCC", color(tap(luca)));
        assertEquals("Assenza salvata costo del pasto: 4.5", ShadowToast.getTextOfLatestToast());
        // The portal's own data must now carry "#CCCCCC" for child 101, so the tap reached the
        // server and did not just recolour the row.
        assertTrue(new HttpURLConnectionHandler().performGetCall(HOME).contains("\"ID\":101,\"nome\":\"Luca\",\"costoPasto\":4.5,\"intolleranze\":[{\"ID\":1,\"nome\":\"Glutine\",\"abilitato\":1}],\"color\":\"#CCCCCC\""));

        // A second tap turns the same row back to the present colour, with the presence toast
        // naming the child.
        assertEquals("#00FF99", color(tap(luca)));
        assertEquals("Presenza salvata per Luca", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withNoMealsLeftAnAbsentChildStaysAbsent() {
        // A different parent, 13, whose first child starts absent.
        logIn("pbianchi", "minestrone", "13");
        RecyclerView list = openDashboard();
        // Tapping an absent child for this parent must leave the row grey.
        assertEquals("#CCCCCC", color(tap(list.getChildAt(0))));
        // A row bound again shows the child's colour as kept after the refusal.
        list.getAdapter().notifyItemChanged(0);
        layout(list);
        assertEquals("#CCCCCC", color(list.getChildAt(0)));
    }
}
