/*
 * Sends the typed comune, username and password to the server and, on a match, saves the returned
 * user, turns on the logged-in flag, subscribes to push and opens the dashboard. A click builds a
 * partial User, authenticate fetches the full one in the background, and the callback picks
 * between the error dialog and logUserIn.
 */
package lab.irissoluzioni.mensaandroid;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import lab.irissoluzioni.mensaandroid.callbacks.GetUserCallBack;
import lab.irissoluzioni.mensaandroid.classi.User;
import lab.irissoluzioni.mensaandroid.utility.PushManage;
import lab.irissoluzioni.mensaandroid.utility.ServerRequests;
import lab.irissoluzioni.mensaandroid.utility.UserLocalStore;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The three fields are read only when the button is clicked, so their text is taken as it
     * stands at that moment.
     */
    EditText etComune, etUsername, etPassword;
    UserLocalStore userLocalStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        etComune = (EditText) findViewById(R.id.etComune);
        etUsername = (EditText) findViewById(R.id.etUsername);
        etPassword = (EditText) findViewById(R.id.etPassword);
        findViewById(R.id.bLogin).setOnClickListener(this);

        userLocalStore = new UserLocalStore(this);
    }

    @Override
    public void onClick(View v) {
        // Only comune, username and password are known before the server answers.
        User user = new User(null, null, etUsername.getText().toString(),
                etPassword.getText().toString(), etComune.getText().toString(), null);
        authenticate(user);
    }

    private void authenticate(User user) {
        ServerRequests serverRequests = new ServerRequests(this);
        serverRequests.fetchUserDataInBackground(user, new GetUserCallBack() {
            @Override
            public void done(User returnedUser) {
                // A null user covers wrong credentials and any failed fetch alike, and both get
                // the same message.
                if (returnedUser == null) {
                    showErrorMessage();
                } else {
                    logUserIn(returnedUser);
                }
            }
        });
    }

    private void showErrorMessage() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(LoginActivity.this);
        dialogBuilder.setMessage("Dati di accesso errati");
        dialogBuilder.setPositiveButton("Ok", null);
        dialogBuilder.show();
    }

    private void logUserIn(User returnedUser) {
        // Only the server's user is stored, not the one typed in, so fields the form never asks
        // for (such as the parent ID) come from the server. The flag is set after the data is
        // written.
        userLocalStore.storeUserData(returnedUser);
        userLocalStore.setUserLoggedIn(true);
        // The topic name is built from the user just stored.
        PushManage.subscribeTopic(this);
        // Nothing here finishes the login screen, so it stays in the back stack under the
        // dashboard.
        startActivity(new Intent(this, MainActivity.class));
    }
}
