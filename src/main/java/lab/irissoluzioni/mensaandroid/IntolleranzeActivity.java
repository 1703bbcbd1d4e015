/*
 * Asks the server for the logged-in user's intolerances and fills a plain list with them, one row
 * per value. onCreate reads the stored user, wires the toolbar and navigation drawer, then starts
 * the fetch; the callback either shows an error dialog or sets the list adapter. The drawer's
 * items open the other screens, and logout unsubscribes the push topic before going to
 * LoginActivity. Back closes an open drawer before leaving the screen.
 */
package lab.irissoluzioni.mensaandroid;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import lab.irissoluzioni.mensaandroid.callbacks.GetIntolleranzeCallBack;
import lab.irissoluzioni.mensaandroid.classi.ElencoIntolleranze;
import lab.irissoluzioni.mensaandroid.classi.User;
import lab.irissoluzioni.mensaandroid.utility.PushManage;
import lab.irissoluzioni.mensaandroid.utility.ServerRequests;
import lab.irissoluzioni.mensaandroid.utility.UserLocalStore;

/**
 * Lists the intolerances the portal knows, in the order received.
 */
public class IntolleranzeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Because these fields are static, every instance of this activity shares them, and each
     * onCreate overwrites them with the user held in the store at that moment.
     */
    private static UserLocalStore userLocalStore;
    private static User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intolleranze);

        userLocalStore = new UserLocalStore(this);
        user = userLocalStore.getLoggedInUser();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The fetch starts only after the layout and drawer are in place, so the callback can find
        // lvIntolleranze in the inflated view.
        displayIntolleranze(user);
    }

    private void displayIntolleranze(User user) {
        ServerRequests serverRequests = new ServerRequests(this);
        serverRequests.fetchIntolleranzeInBackground(user, new GetIntolleranzeCallBack() {
            @Override
            public void done(ElencoIntolleranze elencoIntolleranze) {
                // A null list is this screen's only failure signal; the dialog has no button
                // action, so the screen stays open with an empty list.
                if (elencoIntolleranze == null) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(IntolleranzeActivity.this);
                    dialogBuilder.setMessage("Errore durante la lettura dei dati");
                    dialogBuilder.setPositiveButton("Ok", null);
                    dialogBuilder.show();
                } else {
                    ListView lvIntolleranze = (ListView) findViewById(R.id.lvIntolleranze);
                    // Rows follow the iteration order of the map's values() collection, copied
                    // once into an ArrayList; the adapter shows each value through its toString()
                    // in simple_list_item_1.
                    lvIntolleranze.setAdapter(new ArrayAdapter<>(IntolleranzeActivity.this,
                            android.R.layout.simple_list_item_1,
                            new ArrayList<>(elencoIntolleranze.Intolleranze.values())));
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // While the drawer is open, Back only closes it; a second Back then leaves the activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        // This screen's own item starts nothing; every other item starts its activity on top of
        // this one.
        if (id == R.id.nav_dashboard) {
            startActivity(new Intent(this, MainActivity.class));
        } else if (id == R.id.nav_accessi) {
            startActivity(new Intent(this, AccessiActivity.class));
        } else if (id == R.id.nav_intolleranze) {

        } else if (id == R.id.nav_forum) {
            startActivity(new Intent(this, ForumActivity.class));
        } else if (id == R.id.nav_logout) {
            // Unsubscribing comes before LoginActivity starts, while the stored user is still in
            // place.
            PushManage.unsubscribeTopic(this);
            startActivity(new Intent(this, LoginActivity.class));
        }

        // The drawer closes for every item, including this screen's own. Returning true shows the
        // item as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
