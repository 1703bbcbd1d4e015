/*
 * Checks that the forum messages screen, opened for one forum, shows each message the portal
 * returns for that forum as a list row with its author, date and text.
 */
package lab.irissoluzioni.mensaandroid;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

public class MessaggiForumActivityTest extends PortalTestCase {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheForumsMessagesWithTheirDates() {
        logIn("mrossi", "pastasciutta", "12");
        // The forumID extra picks the forum whose messages the activity loads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessaggiForumActivity.class).putExtra("forumID", 3);
        MessaggiForumActivity activity = Robolectric.buildActivity(MessaggiForumActivity.class, intent).setup().get();
        // Runs the main looper so the loaded messages reach the list; without it the adapter would
        // still be empty.
        idle();

        ListView list = (ListView) activity.findViewById(R.id.lvMessaggi);
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is the second message, requested with no view to reuse.
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("Maria Rossi", text(second, R.id.txtAutore));
        assertEquals("01-12-2026 18:40", text(second, R.id.txtData));
        assertEquals("Ci sara ancora il minestrone?", text(second, R.id.txtTesto));
    }
}
