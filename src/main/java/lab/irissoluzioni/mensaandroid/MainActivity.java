/*
 * Shows the dashboard: the server's figures for the logged-in parent on four buttons and a list of
 * children, each row on its own colour. onCreate wires the drawer and starts displayUserDetails,
 * whose callback either shows an error dialog or hands the details to showDetails. showDetails
 * fills the text views and gives the RecyclerView a MyAdapter over the children. The drawer opens
 * the other screens, and logout unsubscribes push before showing LoginActivity.
 */
package lab.irissoluzioni.mensaandroid;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import lab.irissoluzioni.mensaandroid.callbacks.GetUserDetailsCallBack;
import lab.irissoluzioni.mensaandroid.classi.Alunno;
import lab.irissoluzioni.mensaandroid.classi.User;
import lab.irissoluzioni.mensaandroid.classi.UserDetails;
import lab.irissoluzioni.mensaandroid.listener.AlunnoOnClickListener;
import lab.irissoluzioni.mensaandroid.utility.PushManage;
import lab.irissoluzioni.mensaandroid.utility.ServerRequests;
import lab.irissoluzioni.mensaandroid.utility.UserLocalStore;

/**
 * The dashboard: the parent's figures and a row for each child, coloured by today's attendance.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Because these are static, every instance of the dashboard shares them, and each onCreate
     * overwrites them with the user held in the store at that moment.
     */
    private static UserLocalStore userLocalStore;
    private static User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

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

        // The fetch starts last, once the views the callback writes into have been inflated.
        displayUserDetails(user);
    }

    private void displayUserDetails(User user) {
        ServerRequests serverRequests = new ServerRequests(this);
        // The progress dialog belongs to this ServerRequests instance and is shown before the
        // request starts; this method does not dismiss it.
        serverRequests.progressDialog.show();

        serverRequests.fetchUserDetailsInBackground(user, new GetUserDetailsCallBack() {
            @Override
            public void done(UserDetails returnedDetails) {
                // A null result leaves the labels and list as the layout defines them and shows
                // only the dialog.
                if (returnedDetails == null) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MainActivity.this);
                    dialogBuilder.setMessage("Errore durante la lettura dei dati");
                    dialogBuilder.setPositiveButton("Ok", null);
                    dialogBuilder.show();
                } else {
                    showDetails(returnedDetails);
                }
            }
        });
    }

    /**
     * The amounts use the device locale with two decimals, so a balance of 42.5 reads
     * "Saldo\n42.50€" under an English locale and "Saldo\n42,50€" under an Italian one. The
     * newline puts each label above its value, and the two counts are appended as plain integers.
     */
    private void showDetails(UserDetails details) {
        ((TextView) findViewById(R.id.tvNomeCompletoUtente)).setText(details.userName);
        ((TextView) findViewById(R.id.tvEmailUtente)).setText(details.userEmail);
        ((Button) findViewById(R.id.btnSaldo)).setText(String.format(Locale.getDefault(), "Saldo\n%.2f€", details.saldo));
        ((Button) findViewById(R.id.btnVersamenti)).setText(String.format(Locale.getDefault(), "Versamenti\n%.2f€", details.totale));
        ((Button) findViewById(R.id.btnAccessi)).setText("Accessi\n" + details.accessiTotali);
        ((Button) findViewById(R.id.btnPasti)).setText("Pasti\n" + details.pastiDisponibili);

        // A new layout manager and adapter replace any earlier ones on each call, so a second
        // successful fetch rebuilds the whole list.
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(new MyAdapter(details.figli));
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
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

        // The dashboard's own item starts nothing, and the drawer still closes below.
        if (id == R.id.nav_dashboard) {

        } else if (id == R.id.nav_accessi) {
            startActivity(new Intent(this, AccessiActivity.class));
        } else if (id == R.id.nav_intolleranze) {
            startActivity(new Intent(this, IntolleranzeActivity.class));
        } else if (id == R.id.nav_forum) {
            startActivity(new Intent(this, ForumActivity.class));
        } else if (id == R.id.nav_logout) {
            // Unsubscribing comes before LoginActivity starts, while the stored user is still in
            // place.
            PushManage.unsubscribeTopic(this);
            startActivity(new Intent(this, LoginActivity.class));
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * A row for each child, on the child's colour; a tap toggles today's attendance.
     */
    public static class MyAdapter extends RecyclerView.Adapter<MyAdapter.AlunnoViewHolder> {

        /**
         * Each holder wraps a single TextView that is the whole row, so the row's text, background
         * and click handler are all set on txtAlunno.
         */
        public static class AlunnoViewHolder extends RecyclerView.ViewHolder {
            TextView txtAlunno;

            public AlunnoViewHolder(TextView itemView) {
                super(itemView);
                txtAlunno = itemView;
            }
        }

        /**
         * The adapter keeps the list it was given, so the row count and contents follow that list.
         */
        ArrayList<Alunno> figli;

        public MyAdapter(ArrayList<Alunno> figli) {
            this.figli = figli;
        }

        @Override
        public AlunnoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The cast needs item_alunno's root to be a TextView, or inflation fails with a
            // ClassCastException.
            TextView v = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_alunno, parent, false);
            return new AlunnoViewHolder(v);
        }

        @Override
        public void onBindViewHolder(AlunnoViewHolder holder, int position) {
            Alunno alunno = figli.get(position);
            holder.txtAlunno.setText(alunno.nome);
            // Color.parseColor takes strings such as "#CCCCCC" and throws IllegalArgumentException
            // on a string it cannot parse, which would stop binding.
            holder.txtAlunno.setBackgroundColor(Color.parseColor(alunno.color));
            // Each bind attaches a new listener holding this row's Alunno, so a recycled row never
            // acts for the child it showed before.
            holder.txtAlunno.setOnClickListener(new AlunnoOnClickListener(alunno));
        }

        @Override
        public int getItemCount() {
            // The count is the size of the children list at the moment it is asked, so an empty
            // list gives an empty RecyclerView.
            return figli.size();
        }
    }
}
