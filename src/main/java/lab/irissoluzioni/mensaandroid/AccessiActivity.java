/*
 * Lists the AccessiAlunno entries of one Alunno of the logged-in user for one month of the current
 * year. onCreate wires the navigation drawer, fills the month spinner with a placeholder plus
 * twelve months, and gives the Alunno spinner an empty adapter; displayUserDetails then fetches
 * the user's details and refills that spinner, recording each name's ID in mappingAlunni. Both
 * spinners report to onItemSelected, which keeps the chosen ID and the month's first and last day
 * in fields. Once all three are set, it requests the entries from the server and passes the result
 * to ShowListWithDetails, which binds them to the RecyclerView through MyAdapter.
 */
package lab.irissoluzioni.mensaandroid;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

import lab.irissoluzioni.mensaandroid.callbacks.GetAlunnoAccessiCallBack;
import lab.irissoluzioni.mensaandroid.callbacks.GetUserDetailsCallBack;
import lab.irissoluzioni.mensaandroid.classi.AccessiAlunno;
import lab.irissoluzioni.mensaandroid.classi.Alunno;
import lab.irissoluzioni.mensaandroid.classi.User;
import lab.irissoluzioni.mensaandroid.classi.UserDetails;
import lab.irissoluzioni.mensaandroid.utility.PushManage;
import lab.irissoluzioni.mensaandroid.utility.ServerRequests;
import lab.irissoluzioni.mensaandroid.utility.UserLocalStore;

public class AccessiActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, AdapterView.OnItemSelectedListener{

    /**
     * Supplies the logged-in user read in onCreate; that user is sent with both server requests.
     */
    private UserLocalStore userLocalStore;
    private ServerRequests serverRequests;
    private User user;
    Spinner spinnerMesi;
    Spinner spinnerAlunni;
    Button bttnScegliMese;
    EditText dateTextView;
    /**
     * Maps each name shown in spinnerAlunni to its Alunno ID. displayUserDetails clears and
     * rebuilds it, and onItemSelected looks names up in it, so the two must describe the same
     * list.
     */
    HashMap<String, Integer> mappingAlunni = new HashMap<String, Integer>();
    /**
     * The selected Alunno ID; -1 means the placeholder is selected. The fetch in onItemSelected
     * runs only while this is above zero.
     */
    int ID = -1;
    /**
     * First and last day of the chosen month as "dd/MM" text, for example "01/03" and "31/03". An
     * empty string means no month is chosen, and the fetch is held back.
     */
    String dataFrom = "";
    String dataTo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accessi);

        userLocalStore = new UserLocalStore(this);
        user = userLocalStore.getLoggedInUser();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        assert drawer != null;
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        assert navigationView != null;
        navigationView.setNavigationItemSelectedListener(this);

        // inizializzo lo spinner Mesi
        spinnerMesi = (Spinner) findViewById(R.id.spinnerMesi);
        assert spinnerMesi != null;
        spinnerMesi.setOnItemSelectedListener(this);
        // The placeholder at index 0 shifts every month by one, so spinner position p (1 to 12)
        // maps to Calendar month p - 1 in onItemSelected.
        String [] mesi = new String[] {
                "--- Seleziona il mese ---",
                "Gennaio", "Febbraio", "Marzo", "Aprile",
                "Maggio", "Giugno", "Luglio", "Agosto",
                "Settembre", "Ottobre", "Novembre", "Dicembre"
        };
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, mesi);
        spinnerMesi.setAdapter(spinnerArrayAdapter);

        // inizializzo lo spinner Alunni
        spinnerAlunni = (Spinner) findViewById(R.id.spinnerAlunni);
        assert spinnerAlunni != null;
        spinnerAlunni.setOnItemSelectedListener(this);
        // The spinner gets an empty adapter until the user details arrive; displayUserDetails
        // later replaces it with a filled one.
        ArrayList<String> figli = new ArrayList<>();
        ArrayAdapter<String> figliAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, figli);
        figliAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerAlunni.setAdapter(figliAdapter);

        // Runs asynchronously, so the Alunno spinner stays empty until the server callback fills
        // it.
        displayUserDetails(user);
    }

    private void displayUserDetails(User user) {
        ServerRequests serverRequests = new ServerRequests(this);
        // Each call builds its own ServerRequests and shows that object's progress dialog before
        // the request starts.
        serverRequests.progressDialog.show();

        serverRequests.fetchUserDetailsInBackground(user, new GetUserDetailsCallBack() {
            @Override
            public void done(UserDetails returnedDetails) {

                // A null result means the details could not be read. An alert is shown and the
                // spinner keeps its current (possibly empty) adapter.
                if (returnedDetails == null) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(AccessiActivity.this);
                    dialogBuilder.setMessage("Errore durante la lettura dei dati");
                    dialogBuilder.setPositiveButton("Ok", null);
                    dialogBuilder.show();
                } else {

                    ArrayList<String> figli = new ArrayList<>();
                    // Position 0 holds the placeholder, which onItemSelected turns into ID = -1.
                    figli.add("--- Seleziona ---");
                    AccessiActivity.this.mappingAlunni.clear();

                    for (Alunno figlio : returnedDetails.figli){
                        figli.add(figlio.nome);
                        // The map is keyed by name, so if two entries share a name, the later ID
                        // overwrites the earlier one, and selecting either row yields that later
                        // ID.
                        AccessiActivity.this.mappingAlunni.put(figlio.nome, figlio.ID);
                    }

                    ArrayAdapter<String> figliAdapter = new ArrayAdapter<>(AccessiActivity.this, android.R.layout.simple_spinner_item, figli);
                    figliAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    // Setting a new adapter replaces the whole list rather than appending to it.
                    AccessiActivity.this.spinnerAlunni.setAdapter(figliAdapter);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        assert drawer != null;
        // Back closes an open drawer first; only with the drawer closed does it leave the
        // activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Each item starts its own activity. nav_accessi is this screen, so its branch does
        // nothing.
        if (id == R.id.nav_dashboard) {
            startActivity(new Intent(this, MainActivity.class));
        } else if (id == R.id.nav_accessi) {

        } else if (id == R.id.nav_intolleranze) {
            startActivity(new Intent(this, IntolleranzeActivity.class));
        } else if (id == R.id.nav_forum) {
            startActivity(new Intent(this, ForumActivity.class));
        } else if (id == R.id.nav_logout) {
            // azioni al logout
            PushManage.unsubscribeTopic(this);

            // On logout the push topic is unsubscribed first, then LoginActivity is started.
            startActivity(new Intent(this, LoginActivity.class));
        }

        // The drawer is closed after every item, including the empty nav_accessi branch.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        assert drawer != null;
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Called from the fetch callback each time a new month and Alunno combination is loaded, so
     * every step here must tolerate running again on the same views.
     */
    private void ShowListWithDetails(AccessiAlunno returnedDetails) {
        final ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setTitle("Accessi");
        }

        TextView nomeCompletoUtente = (TextView) findViewById(R.id.tvNomeCompletoUtente);
        assert nomeCompletoUtente != null;
        // user is the logged-in user read in onCreate.
        nomeCompletoUtente.setText(user.username);

        TextView emailUtente = (TextView) findViewById(R.id.tvEmailUtente);
        assert emailUtente != null;

        serverRequests = new ServerRequests(this);

        @SuppressWarnings("ConstantConditions")
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        assert mRecyclerView != null;

        // use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        // A new layout manager is set on each load, replacing the previous one.
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Each load reuses the same RecyclerView, so its spacing is added only by the first.
        if (mRecyclerView.getItemDecorationCount() == 0) {
            mRecyclerView.addItemDecoration(
                    new AccessiActivity.VerticalSpaceItemDecoration(
                            getResources().getDimension(R.dimen.VERTICAL_ITEM_SPACE)));
        }

        // specify an adapter
        RecyclerView.Adapter mAdapter = new AccessiActivity.MyAdapter(returnedDetails);
        // A fresh adapter per load replaces the previous list entirely; MyAdapter sorts the
        // entries by date as it is built.
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            // Either spinner updates only its own part of the state (month dates or ID). The fetch
            // check below then decides from the combined fields.
            switch(parent.getId()) {
                case R.id.spinnerMesi:
                    // Position 0 is the placeholder and clears the dates. Positions 1 to 12 are
                    // months.
                    if(position > 0){
                        Calendar calendar = Calendar.getInstance();
                        int currentYear = calendar.get(Calendar.YEAR); //get the current year
                        int month = position - 1; // getting right list index
                        // Sets the current year, the chosen month and day 1. For position 3 the
                        // month is 2 (March), so dataFrom becomes "01/03".
                        calendar.set(currentYear, month, 1);
                        // The pattern has no year, so only day and month reach the server; the
                        // year is implied as the current one.
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM", Locale.getDefault());
                        this.dataFrom = sdf.format(calendar.getTime());

                        // Moves to the month's real last day, including leap years: for February
                        // in a leap year it gives 29, so dataTo becomes "29/02".
                        calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));
                        this.dataTo = sdf.format(calendar.getTime());
                    }else {
                        this.dataFrom = "";
                        this.dataTo = "";
                    }
                    break;
                case R.id.spinnerAlunni:
                    if(position > 0){
                        String nome = spinnerAlunni.getItemAtPosition(position).toString();
                        // The ID is looked up by the row's displayed text, which is how
                        // displayUserDetails filled mappingAlunni.
                        this.ID = mappingAlunni.get(nome);
                    }else{
                        this.ID = -1;
                    }

                    break;
            }

            // chiamo al server
            if(this.ID > 0 && !this.dataFrom.equalsIgnoreCase("") && !this.dataTo.equalsIgnoreCase("") ){

                // Every qualifying change sends a new request. For example, changing the month
                // while an Alunno is already selected reloads the list.
                ServerRequests serverRequests = new ServerRequests(this);
                serverRequests.progressDialog.show();

                serverRequests.fetchAccessiAlunnoInBackground(user, this.ID, this.dataFrom, this.dataTo ,new GetAlunnoAccessiCallBack() {
                    @Override
                    public void done(AccessiAlunno returnedDetails) {

                        // Null means the request failed. An alert is shown and any list already
                        // displayed stays as it was.
                        if (returnedDetails == null) {
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(AccessiActivity.this);
                            dialogBuilder.setMessage("Errore durante la lettura dei dati");
                            dialogBuilder.setPositiveButton("Ok", null);
                            dialogBuilder.show();
                        } else {
                            ShowListWithDetails(returnedDetails);
                        }
                    }
                });
            }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * The dimension is cast to int, dropping the fraction; for example, 8.75 px becomes 8 px.
         */
        private final int mVerticalSpaceHeight;

        public VerticalSpaceItemDecoration(float verticalSpaceHeight) {
            mVerticalSpaceHeight = (int)verticalSpaceHeight;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            // Only a bottom gap is added under each item, so the last item also gets one.
            outRect.bottom = mVerticalSpaceHeight;
        }
    }

    /**
     * Static, so it holds no reference to the activity. It depends only on the AccessiAlunno
     * passed in.
     */
    public static class MyAdapter extends RecyclerView.Adapter<MyAdapter.AccessoViewHolder> {
        Context context;

        // Provide a reference to the views for each data item
        // Complex data items may need more than one view per item, and
        // you provide access to all the views for a data item in a view holder
        public static class AccessoViewHolder extends RecyclerView.ViewHolder {
            TextView txtData;
            TextView txtCostoAccesso;
            ImageView imgTipo, imgDiritto;

            public AccessoViewHolder(View itemView) {
                super(itemView);
                txtData = (TextView) itemView.findViewById(R.id.txtData);
                txtCostoAccesso = (TextView) itemView.findViewById(R.id.txtCostoAccesso);
                imgTipo = (ImageView) itemView.findViewById(R.id.imgTipo);
                imgDiritto = (ImageView) itemView.findViewById(R.id.imgDiritto);
            }
        }

        // Provide a suitable constructor (depends on the kind of dataset)
        AccessiAlunno accessiAlunno;
        /**
         * Sorts the accessi list of the given object in place, so the caller's AccessiAlunno is
         * reordered too. Positions used by getItem follow the order defined by
         * getData().compareTo.
         */
        public MyAdapter(AccessiAlunno accessiAlunno) {
            this.accessiAlunno = accessiAlunno;

            // ordino gli accessi in base alla data
            Collections.sort(this.accessiAlunno.accessi, new Comparator<AccessiAlunno.Accesso>() {

                public int compare(AccessiAlunno.Accesso p1, AccessiAlunno.Accesso p2) {
                    return p1.getData().compareTo(p2.getData());
                }
            });
        }

        // Create new views (invoked by the layout manager)
        @Override
        public MyAdapter.AccessoViewHolder onCreateViewHolder(ViewGroup parent,
                                                                      int viewType) {
            // create a new view
            this.context = parent.getContext();
            // Passing parent with false lets the layout use the RecyclerView's parameters while
            // RecyclerView itself does the attaching.
            View v = LayoutInflater.from(context).inflate(R.layout.item_accesso, parent, false);
            MyAdapter.AccessoViewHolder vh = new MyAdapter.AccessoViewHolder(v);
            return vh;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(MyAdapter.AccessoViewHolder holder, int position) {
            // - get element from your dataset at this position
            // - replace the contents of the view with that element
            AccessiAlunno.Accesso item = this.getItem(position);
            // Each row shows the entry's date and cost as text, plus two images whose resource IDs
            // come from the entry itself.
            holder.txtData.setText(item.getData());
            holder.txtCostoAccesso.setText(item.getCostoAccesso());
            holder.imgDiritto.setImageResource(item.getImageDirittoAccesso());
            holder.imgTipo.setImageResource(item.getImageTipoAccesso());
        }

        /**
         * Indexes the sorted list, so position 0 is the entry that comes first under that
         * ordering.
         */
        public AccessiAlunno.Accesso getItem(int position){ return accessiAlunno.accessi.get(position);}

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // An empty accessi list yields zero rows.
            return this.accessiAlunno.accessi.size();
        }
    }
}
