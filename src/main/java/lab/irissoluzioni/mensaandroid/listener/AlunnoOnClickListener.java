/*
 * Click handler for a child's view. It shows the progress dialog of a new ServerRequests and sends
 * a presence change for the logged-in user and this child. On the reply it repaints the view in
 * the returned colour and shows a toast, or it shows an error dialog when the reply is null.
 */
package lab.irissoluzioni.mensaandroid.listener;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Toast;

import lab.irissoluzioni.mensaandroid.callbacks.GetPresenzaDetailsCallBack;
import lab.irissoluzioni.mensaandroid.classi.Alunno;
import lab.irissoluzioni.mensaandroid.classi.PresenzaDetails;
import lab.irissoluzioni.mensaandroid.utility.ServerRequests;
import lab.irissoluzioni.mensaandroid.utility.UserLocalStore;

public class AlunnoOnClickListener implements View.OnClickListener {

    protected Alunno alunno;
    String alunnoMessage;
    public AlunnoOnClickListener(Alunno alunno){
        // Built once from the meal cost, e.g. 4.5 gives "Assenza salvata costo del pasto: 4.5".
        alunnoMessage = "Assenza salvata costo del pasto: "+String.valueOf(alunno.costoPasto);
        this.alunno = alunno;
    }
    @Override
    public void onClick(final View v) {
        final Context context = v.getContext();
        ServerRequests serverRequests = new ServerRequests(context);
        serverRequests.progressDialog.show();
        // The child's colour tells whether it is present today, so it picks add or remove.
        serverRequests.storeAlunnoPresenzaInBackground(new UserLocalStore(context).getLoggedInUser(), alunno, alunno.color, new GetPresenzaDetailsCallBack() {
            @Override
            public void done(PresenzaDetails presenzaDetails) {
                if (presenzaDetails == null) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                    dialogBuilder.setMessage("Errore durante la lettura dei dati");
                    dialogBuilder.setPositiveButton("Ok", null);
                    dialogBuilder.show();
                } else {
                    // Color.parseColor throws if finalColor is not a valid colour string.
                    v.setBackgroundColor(Color.parseColor(presenzaDetails.finalColor));
                    // Grey #CCCCCC shows the local meal-cost text, and any other colour shows the
                    // server's message.
                    String message = presenzaDetails.finalColor.equalsIgnoreCase("#CCCCCC") ? alunnoMessage : presenzaDetails.message;
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
