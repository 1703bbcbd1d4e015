/*
 * Shows the messages of one forum: it reads the forum ID from the starting Intent, asks the server
 * for that forum's messages as the stored user, and binds them to a ListView. On a null result it
 * shows the read-error dialog, and otherwise each message becomes a row with author, date and
 * text.
 */
package lab.irissoluzioni.mensaandroid;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import lab.irissoluzioni.mensaandroid.callbacks.GetForumCallBack;
import lab.irissoluzioni.mensaandroid.classi.Messaggi;
import lab.irissoluzioni.mensaandroid.utility.ServerRequests;
import lab.irissoluzioni.mensaandroid.utility.UserLocalStore;

/**
 * The messages of the forum whose ID comes in the extra "forumID".
 */
public class MessaggiForumActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messaggi_forum);

        // If the Intent has no "forumID" extra, -1 is passed on to the request unchanged.
        int forumID = getIntent().getIntExtra("forumID", -1);
        ServerRequests serverRequests = new ServerRequests(this);
        // The stored user is read when the screen is created, not kept in a field, so it matches
        // whoever is logged in at that moment.
        serverRequests.fetchForumInBackground(new UserLocalStore(this).getLoggedInUser(), forumID, new GetForumCallBack() {
            @Override
            public void done(Messaggi messaggi) {
                // On a null result the list keeps no adapter, so only the dialog is visible.
                if (messaggi == null) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MessaggiForumActivity.this);
                    dialogBuilder.setMessage("Errore durante la lettura dei dati");
                    dialogBuilder.setPositiveButton("Ok", null);
                    dialogBuilder.show();
                } else {
                    ListView lvMessaggi = (ListView) findViewById(R.id.lvMessaggi);
                    lvMessaggi.setAdapter(new MessaggiAdapter(messaggi));
                }
            }
        });
    }

    /**
     * An ArrayAdapter over the message objects, with getView overridden because each row fills
     * three text views instead of the single one the base class fills.
     */
    private class MessaggiAdapter extends ArrayAdapter<Messaggi.Messaggio> {

        MessaggiAdapter(Messaggi messaggi) {
            // The layout passed here is used only by the base class; getView below inflates the
            // same layout itself.
            super(MessaggiForumActivity.this, R.layout.item_messaggio, messaggi.messaggi);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused and overwritten, so all three fields must be set on every
            // call to avoid showing an earlier message's text.
            View v = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.item_messaggio, parent, false);
            // The date shown is whatever getData() returns, not the raw field.
            Messaggi.Messaggio messaggio = getItem(position);
            ((TextView) v.findViewById(R.id.txtAutore)).setText(messaggio.Autore);
            ((TextView) v.findViewById(R.id.txtData)).setText(messaggio.getData());
            ((TextView) v.findViewById(R.id.txtTesto)).setText(messaggio.Testo);
            // The same view is returned whether it was recycled or newly inflated.
            return v;
        }
    }
}
