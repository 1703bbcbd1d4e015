/*
 * Lists the forums available to the logged-in user and opens one when it is tapped. onCreate reads
 * the user from UserLocalStore and starts displayForums before wiring the toolbar and navigation
 * drawer. The fetch callback either shows an error dialog or passes the Forums to
 * ShowListWithDetails, which sets up the RecyclerView with a MyAdapter. Each row shows a forum's
 * title and author. Tapping a row starts MessaggiForumActivity with that forum's ID in the
 * "forumID" extra.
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
import android.widget.TextView;
import android.widget.Toast;

import lab.irissoluzioni.mensaandroid.callbacks.GetForumsCallBack;
import lab.irissoluzioni.mensaandroid.classi.Forums;
import lab.irissoluzioni.mensaandroid.classi.User;
import lab.irissoluzioni.mensaandroid.utility.PushManage;
import lab.irissoluzioni.mensaandroid.utility.ServerRequests;
import lab.irissoluzioni.mensaandroid.utility.UserLocalStore;

public class ForumActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Source of the logged-in user, which is passed to the forum request.
     */
    private UserLocalStore userLocalStore;
    private ServerRequests serverRequests;
    /**
     * Read by displayForums and also by the inner MyAdapter, which is not static and so can reach
     * it.
     */
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum);

        userLocalStore = new UserLocalStore(this);
        user = userLocalStore.getLoggedInUser();

        //recupero Forum per utente
        displayForums(user);

        // The forum request has already started at this point. The title step in
        // ShowListWithDetails checks for a null action bar, so it is skipped if no bar has been
        // set yet.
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
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first, and leaves the activity only when the drawer is
        // closed.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        assert drawer != null;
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

        // nav_forum is this screen, so its branch is empty; every other item starts its own
        // activity.
        if (id == R.id.nav_dashboard) {
            startActivity(new Intent(this, MainActivity.class));
        } else if (id == R.id.nav_accessi) {
            startActivity(new Intent(this, AccessiActivity.class));
        } else if (id == R.id.nav_intolleranze) {
            startActivity(new Intent(this, IntolleranzeActivity.class));
        } else if (id == R.id.nav_forum) {

        } else if (id == R.id.nav_logout) {
            // azioni al logout
            PushManage.unsubscribeTopic(this);

            // On logout the push topic is unsubscribed before LoginActivity is started.
            startActivity(new Intent(this, LoginActivity.class));
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        assert drawer != null;
        // The drawer is closed after every item, even the empty nav_forum branch.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private void displayForums(User user) {
        // A ServerRequests local to this call shows its own progress dialog while the list is
        // fetched.
        ServerRequests serverRequests = new ServerRequests(this);
        serverRequests.progressDialog.show();

        serverRequests.fetchForumsInBackground(user, new GetForumsCallBack() {
            @Override
            public void done(Forums returnedDetails) {

                // Null means the forums could not be read. Only an alert is shown, and the
                // RecyclerView is left without an adapter.
                if (returnedDetails == null) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ForumActivity.this);
                    dialogBuilder.setMessage("Errore durante la lettura dei dati");
                    dialogBuilder.setPositiveButton("Ok", null);
                    dialogBuilder.show();
                } else {
                    ShowListWithDetails(returnedDetails);
                }
            }
        });
    }

    private void ShowListWithDetails(Forums returnedDetails) {
        final ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar can return null, so the title is set only when a bar exists.
        if(actionBar != null) {
            actionBar.setTitle("Forum");
        }

        // Sets serverRequests, which swapData in the adapter reads.
        serverRequests = new ServerRequests(this);

        @SuppressWarnings("ConstantConditions")
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        assert mRecyclerView != null;

        // use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // A new decoration is added on each call. displayForums, run once from onCreate, is the
        // only caller shown.
        mRecyclerView.addItemDecoration(
                new VerticalSpaceItemDecoration(
                        getResources().getDimension(R.dimen.VERTICAL_ITEM_SPACE)));

        // specify an adapter
        RecyclerView.Adapter mAdapter = new ForumActivity.MyAdapter(returnedDetails);
        // The adapter holds the Forums object it was given; getItem and getItemCount read that
        // object's forums list.
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Adds a fixed gap below every row. The float dimension is truncated to whole pixels, so 8.75
     * becomes 8.
     */
    public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {
        private final int mVerticalSpaceHeight;

        public VerticalSpaceItemDecoration(float verticalSpaceHeight) {
            mVerticalSpaceHeight = (int)verticalSpaceHeight;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = mVerticalSpaceHeight;
        }
    }

    /**
     * Declared as an inner (non-static) class so its code can use the activity's user,
     * serverRequests and startActivity.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ForumViewHolder> {
        private Context context;

        // Provide a reference to the views for each data item
        // Complex data items may need more than one view per item, and
        // you provide access to all the views for a data item in a view holder
        public class ForumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            public TextView txtForum;
            public TextView txtAutore;

            public ForumViewHolder(View v) {
                super(v);
                txtForum = (TextView) v.findViewById(R.id.txtForum);
                txtAutore = (TextView) v.findViewById(R.id.txtAutore);

                // listener per i clicks
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition is read at click time, so the ID matches the row's
                        // current position in elencoForums.
                        Intent in = new Intent(ForumActivity.this, MessaggiForumActivity.class);
                        // MessaggiForumActivity receives the forum's ID under the "forumID" key.
                        in.putExtra("forumID", MyAdapter.this.getItem(getAdapterPosition()).ID);
                        startActivity(in);
                    }
                });
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.btnSaldo:
                            Toast.makeText(v.getContext(), "Apro il dettaglio del saldo", Toast.LENGTH_LONG).show();
                        break;
                    case R.id.btnVersamenti:
                        Toast.makeText(v.getContext(), "Apro il dettaglio dei versamenti", Toast.LENGTH_LONG).show();
                        break;
                    case R.id.btnAccessi:
                        Toast.makeText(v.getContext(), "Apro il dettaglio degli accessi di tutti i figli", Toast.LENGTH_LONG).show();
                        break;
                    case R.id.btnPasti:
                        Toast.makeText(v.getContext(), "Apro il dettaglio degli accessi di tutti i figli", Toast.LENGTH_LONG).show();
                        break;
                }
            }
        }

        // Provide a suitable constructor (depends on the kind of dataset)
        private Forums elencoForums;
        /**
         * Keeps a reference to the given Forums rather than copying its list.
         */
        public MyAdapter(Forums elencoForums) {
            this.elencoForums = elencoForums;
        }

        private void showErrorMessage(Context context){
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            dialogBuilder.setMessage("Errore durante la lettura dei elencoForums");
            dialogBuilder.setPositiveButton("Ok", null);
            dialogBuilder.show();
        }

        /**
         * Positions index elencoForums.forums directly, in the order the server returned them.
         */
        public Forums.Forum getItem(int position){ return elencoForums.forums.get(position);}

        // Create new views (invoked by the layout manager)
        @Override
        public MyAdapter.ForumViewHolder onCreateViewHolder(ViewGroup parent,
                                                     int viewType) {
            // create a new view
            this.context = parent.getContext();
            // Each row is inflated from item_forum, and the holder caches its two text views.
            View v = LayoutInflater.from(context).inflate(R.layout.item_forum, parent, false);
            MyAdapter.ForumViewHolder vh = new MyAdapter.ForumViewHolder(v);
            return vh;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(MyAdapter.ForumViewHolder forumViewHolder, int position) {
            // - get element from your dataset at this position
            // - replace the contents of the view with that element
            Forums.Forum forum = this.getItem(position);
            // Each row shows the forum's titolo and Autore fields.
            forumViewHolder.txtForum.setText(forum.titolo);
            forumViewHolder.txtAutore.setText(forum.Autore);
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // An empty forums list yields zero rows.
            return elencoForums.forums.size();
        }

        private void swapData(final RecyclerView.ViewHolder holder){

            serverRequests.fetchForumsInBackground(user, new GetForumsCallBack() {
                @Override
                public void done(Forums returnedDetails) {
                    serverRequests.progressDialog.hide();
                    if (returnedDetails == null) {
                        showErrorMessage(holder.itemView.getContext());
                    } else {
                        elencoForums = returnedDetails;
                        notifyDataSetChanged();
                    }
                }
            });

        }
    }

}
