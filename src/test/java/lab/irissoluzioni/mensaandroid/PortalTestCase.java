package lab.irissoluzioni.mensaandroid;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import lab.irissoluzioni.mensaandroid.classi.User;
import lab.irissoluzioni.mensaandroid.utility.UserLocalStore;
import portal.PortalServer;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the portal stand-in on a free port of this machine for each test and points the app at
 * it through https.proxyHost / https.proxyPort, trusting the stand-in's certificate. Plain HTTP
 * goes to the same port, which refuses it. AsyncTasks run inside execute(); idle() delivers
 * their results.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PortalTestCase {

    protected PortalServer portal;
    private SSLSocketFactory defaultSocketFactory;

    @Before
    public void startPortal() throws Exception {
        portal = new PortalServer(0, "stubs/portal/portal.json");
        for (String scheme : new String[] {"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(portal.getPort()));
        }
        defaultSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(portal.getSslContext().getSocketFactory());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopPortal() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(null);
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultSocketFactory);
        portal.stop();
    }

    /** Stores a user as the login screen does, with the logged-in flag set. */
    protected static UserLocalStore logIn(String username, String password, String genitoreID) {
        UserLocalStore store = new UserLocalStore(RuntimeEnvironment.getApplication());
        store.storeUserData(new User("7", "Maria Rossi", username, password, "roma", genitoreID));
        store.setUserLoggedIn(true);
        return store;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    protected static String latestDialogMessage() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }
}
