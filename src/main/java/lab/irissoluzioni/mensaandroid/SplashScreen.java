/*
 * Shows the splash layout, waits three seconds on a background thread, then reads the stored
 * logged-in flag. A logged-in user is subscribed to the push topic and sent to the main screen,
 * and anyone else goes to the login screen. Leaving the screen finishes it, so no screen is
 * launched afterwards.
 */
package lab.irissoluzioni.mensaandroid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import lab.irissoluzioni.mensaandroid.utility.PushManage;
import lab.irissoluzioni.mensaandroid.utility.UserLocalStore;

public class SplashScreen extends Activity {
    Intent intent;
    UserLocalStore userLocalStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        Thread timerThread = new Thread() {
            public void run() {
                try {
                    sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {

                    // The choice sits in finally, so it is still made if the three-second sleep is
                    // interrupted.
                    if (authenticate()) {
                        // force subscribe topic
                        PushManage.subscribeTopic(SplashScreen.this);
                        intent = new Intent(SplashScreen.this,MainActivity.class);
                    }else{
                        intent = new Intent(SplashScreen.this,LoginActivity.class);
                    }
                    // Left during the wait (onPause finishes it): the user is not brought back.
                    if (!isFinishing()) {
                        startActivity(intent);
                    }
                }
            }
        };
        timerThread.start();
    }
    /**
     * A new UserLocalStore is built on each call and kept in the field.
     */
    private boolean authenticate(){
        userLocalStore = new UserLocalStore(this);
        return userLocalStore.getUserLoggedIn();
    }

    protected void onPause() {
        super.onPause();
        //Remove activity
        finish();
    }
}
