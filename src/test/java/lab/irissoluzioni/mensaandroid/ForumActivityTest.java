/*
 * Robolectric tests for the forum list: with valid credentials the list has two rows, and tapping
 * a row starts MessaggiForumActivity carrying that forum's ID. With a wrong password the
 * read-error dialog appears instead.
 */
package lab.irissoluzioni.mensaandroid;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ForumActivityTest extends PortalTestCase {

    @Test
    public void listsTheForumsAndARowTapOpensItsMessages() {
        logIn("mrossi", "pastasciutta", "12");
        ForumActivity activity = Robolectric.buildActivity(ForumActivity.class).setup().get();
        idle();

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        layout(list);
        // The rows are checked through two different views: the forum title of row 0 and the
        // author of row 1.
        assertEquals(2, list.getChildCount());
        assertEquals("Menu invernale", ((TextView) list.getChildAt(0).findViewById(R.id.txtForum)).getText().toString());
        assertEquals("Commissione mensa", ((TextView) list.getChildAt(1).findViewById(R.id.txtAutore)).getText().toString());

        // Tapping the second row must put its ID into the Intent, and the message screen reads it
        // back with the same key.
        list.getChildAt(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessaggiForumActivity.class.getName(), intent.getComponent().getClassName());
        // The default -1 here matches the one MessaggiForumActivity uses, so a missing extra would
        // fail with -1 instead of passing.
        assertEquals(5, intent.getIntExtra("forumID", -1));
    }

    @Test
    public void showsTheErrorDialogWhenThePortalRefusesTheCredentials() {
        logIn("mrossi", "sbagliata", "12");
        Robolectric.buildActivity(ForumActivity.class).setup();
        idle();
        assertEquals("Errore durante la lettura dei dati", latestDialogMessage());
    }
}
