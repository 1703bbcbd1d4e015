/*
 * Sends a parent app's requests to a per-municipality web server off the UI thread and hands the
 * parsed results back through callback interfaces. Each public method optionally shows the shared
 * progress dialog, then starts one inner AsyncTask. Its doInBackground builds an https address
 * from the user's lowercased comune plus a path constant, runs a GET or POST through
 * HttpURLConnectionHandler and parses the reply with Gson or org.json. Its onPostExecute runs on
 * the UI thread, dismisses the dialog and calls the callback's done, passing null when nothing
 * could be parsed.
 */
package lab.irissoluzioni.mensaandroid.utility;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import lab.irissoluzioni.mensaandroid.LoginActivity;
import lab.irissoluzioni.mensaandroid.MainActivity;
import lab.irissoluzioni.mensaandroid.callbacks.GetAlunnoAccessiCallBack;
import lab.irissoluzioni.mensaandroid.callbacks.GetForumCallBack;
import lab.irissoluzioni.mensaandroid.callbacks.GetForumsCallBack;
import lab.irissoluzioni.mensaandroid.callbacks.GetIntolleranzeCallBack;
import lab.irissoluzioni.mensaandroid.callbacks.GetPresenzaDetailsCallBack;
import lab.irissoluzioni.mensaandroid.callbacks.GetUserCallBack;
import lab.irissoluzioni.mensaandroid.callbacks.GetUserDetailsCallBack;
import lab.irissoluzioni.mensaandroid.classi.AccessiAlunno;
import lab.irissoluzioni.mensaandroid.classi.Alunno;
import lab.irissoluzioni.mensaandroid.classi.ElencoIntolleranze;
import lab.irissoluzioni.mensaandroid.classi.Forums;
import lab.irissoluzioni.mensaandroid.classi.Messaggi;
import lab.irissoluzioni.mensaandroid.classi.PresenzaDetails;
import lab.irissoluzioni.mensaandroid.classi.User;
import lab.irissoluzioni.mensaandroid.classi.UserDetails;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every task is a non-static inner class, so all tasks started from one instance show and dismiss
 * the same progressDialog.
 */
public class ServerRequests {

    public static final String SERVER_ADDRESS = ".canteenportal.example/index.php?r=user/login/loginMobile";
    public static final String SERVER_ADDRESS_DETAILS = ".canteenportal.example/index.php?r=mensa/default/homeGenitore";

    /**
     * The three %s slots are filled, in order, by alunnoID, from and to in
     * FetchAccessiAlunnoAsyncTask. The int ID goes through %s, so it is printed with toString and
     * the locale has no effect on it.
     */
    public final static String SERVER_ADDRESS_ACCESSES = ".canteenportal.example/index.php?r=mensa/alunniAccessi/viewAccessMobile&alunnoID=%s&dal=%s&al=%s";

    /**
     * Carries only the r= route. The student ID, date and mobile flag are appended as extra query
     * parameters in StoreAlunnoPresenzaAsyncTask.
     */
    public final static String SERVER_ADDRESS_ADD_ACCESS = ".canteenportal.example/index.php?r=mensa/alunniAccessi/add_access";

    public final static String SERVER_ADDRESS_REMOVE_ACCESS = ".canteenportal.example/index.php?r=mensa/alunniAccessi/remove_access";
    /**
     * Unlike the dot-prefixed constants, this is a full template: %s receives the lowercased
     * comune as the subdomain.
     */
    public final static String SERVER_LISTA_FORUM = "https://%s.canteenportal.example/index.php?r=mensa/default/ListForum";

    /**
     * The first %s takes the lowercased comune and the second takes the int forumID.
     */
    public static final String SERVER_LISTA_POST_FORUM = "https://%s.canteenportal.example/index.php?r=mensa/Default/DetailsForum&forumID=%s";

    public final static String SERVER_ADDRESS_INTOLLERANZE = ".canteenportal.example/index.php?r=mensa/caratteristiche/index&mobile=1";


    /**
     * Shared by every task of this instance: most fetch methods show it and every onPostExecute
     * dismisses it.
     */
    public ProgressDialog progressDialog;

    /**
     * The dialog is created once per instance and made non-cancelable, so the back key cannot
     * close it while a request runs. The dialog stays up until a task's onPostExecute dismisses
     * it.
     */
    public ServerRequests(Context context){
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setTitle("Riconoscimento in corso...");
        progressDialog.setMessage("Attendere...");
    }



    /**
     * Same setup as the Context constructor. The overload resolution picks this one when a
     * LoginActivity is passed, and ProgressDialog accepts it as a Context.
     */
    public ServerRequests(LoginActivity context){
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setTitle("Riconoscimento in corso...");
        progressDialog.setMessage("Attendere...");
    }

    public ServerRequests(MainActivity context){
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setTitle("Riconoscimento in corso...");
        progressDialog.setMessage("Attendere...");
    }



    /**
     * Show the dialog before execute() so that it is already visible when the background work
     * starts. The task's onPostExecute is the only place that hides it.
     */
    public void fetchIntolleranzeInBackground(User user, GetIntolleranzeCallBack intolleranzeCallBack){
        progressDialog.show();
        new FetchIntolleranzeDataAsyncTask(user, intolleranzeCallBack).execute();
    }


    public void fetchForumsInBackground(User user, GetForumsCallBack forumsCallBack){
        progressDialog.show();
        new FetchForumsDataAsyncTask(user, forumsCallBack).execute();
    }

    public void fetchForumInBackground(User user, int forumID, GetForumCallBack forumCallBack){
        progressDialog.show();
        new FetchForumDataAsyncTask(user, forumID, forumCallBack).execute();
    }


    public void storeUserDataInBackground(User user, GetUserCallBack userCallBack){
        progressDialog.show();
        new StoreUserDataAsyncTask(user, userCallBack).execute();
    }

    public void fetchUserDataInBackground(User user, GetUserCallBack userCallBack){
        progressDialog.show();
        new FetchUserDataAsyncTask(user, userCallBack).execute();
    }

    /**
     * This method does not show the dialog, but its task still calls dismiss when it finishes.
     */
    public void fetchUserDetailsInBackground(User user, GetUserDetailsCallBack userDetailsCallBack){
        new FetchUserDetailsAsyncTask(user, userDetailsCallBack).execute();
    }

    public void fetchAccessiAlunnoInBackground(User user, int alunnoID, String from, String to, GetAlunnoAccessiCallBack accessiCallBack) {
        progressDialog.show();
        new FetchAccessiAlunnoAsyncTask(user, alunnoID, from, to, accessiCallBack).execute();
    }

    /**
     * The dialog is not shown here either. The task dismisses it and also writes the resulting
     * colour back into the given Alunno.
     */
    public void storeAlunnoPresenzaInBackground(User user, Alunno alunno, String color, GetPresenzaDetailsCallBack presenzaCallBack){
        new StoreAlunnoPresenzaAsyncTask(user, alunno, color, presenzaCallBack).execute();
    }

    /**
     * Toggles today's access for one student: the current colour chooses whether the remove or the
     * add endpoint is called. The server's reply then decides which colour the student ends up
     * with.
     */
    public class StoreAlunnoPresenzaAsyncTask extends AsyncTask<Void, Void, PresenzaDetails>{

        User user;
        Alunno alunno;
        String color;
        GetPresenzaDetailsCallBack detailsCallBack;


        public StoreAlunnoPresenzaAsyncTask(User user, Alunno alunno, String color, GetPresenzaDetailsCallBack detailsCallBack){
            this.user = user;
            this.alunno = alunno;
            this.color=color;
            this.detailsCallBack = detailsCallBack;
        }

        @Override
        protected PresenzaDetails doInBackground(Void... params) {

            PresenzaDetails returnDetails = null;
            String response = "";
            Calendar c = Calendar.getInstance();

            // The day is not zero-padded but the month is. Calendar.MONTH counts from zero, hence
            // the +1. For example, 5 March gives "5/03" and 15 November gives "15/11".
            String giorno = c.get(Calendar.DAY_OF_MONTH) + "/";
            String mese = "" + (c.get(Calendar.MONTH) + 1);
            if (mese.length() < 2) mese = "0" + mese;

            String data = giorno + mese;

            String sAddress;
            String finalColor;

            // A green entry is already present: toggle it off, otherwise register the access
            if (color.equalsIgnoreCase("#00FF99")) {
                // Remove branch. If the server confirms, the target colour becomes "#CCCCCC".
                sAddress = "https://" + user.comune.toLowerCase() + ServerRequests.SERVER_ADDRESS_REMOVE_ACCESS + "&alunnoID=" + alunno.ID + "&data=" + data + "&mobile=1";

                finalColor = "#CCCCCC";
            } else {
                // Add branch, taken for any colour other than "#00FF99", including "#CCCCCC". If
                // the server confirms, the target colour becomes "#00FF99".
                sAddress = "https://" + user.comune.toLowerCase() + ServerRequests.SERVER_ADDRESS_ADD_ACCESS + "&alunnoID=" + alunno.ID + "&data=" + data + "&mobile=1";

                finalColor = "#00FF99";
            }
            Log.d("alunno_colorID", color);
            Log.d("alunno_finalColor", finalColor);
            Log.d("alunno_sAddress", sAddress);

            HttpURLConnectionHandler handler = new HttpURLConnectionHandler();

            try {
                response = handler.performGetCall(sAddress);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.d("presenza_response", response);
            Log.d("presenza_sAddress", sAddress);

            // If the call throws, response stays "". Gson then returns null and new JSONObject("")
            // throws JSONException, so the method returns null.
            Gson gson = new Gson();
            returnDetails = gson.fromJson(response, PresenzaDetails.class);

            // An empty JSON object "{}" is treated as no result and discards whatever Gson
            // produced.
            try{
                JSONObject jObject = new JSONObject(response);
                if (jObject.length() == 0){
                    returnDetails = null;
                } else {
                    // The target colour is applied only when getAccesso() is true; otherwise the
                    // student keeps the colour passed in. For example, passing "#00FF99" with a
                    // true reply yields "#CCCCCC".
                    returnDetails.finalColor = returnDetails.getAccesso() ? finalColor : color;
                    // The caller's Alunno object is updated in place, so it already shows the new
                    // colour when the callback runs.
                    alunno.color = returnDetails.finalColor;
                }
            } catch (JSONException e){
                e.printStackTrace();
            }

            return returnDetails;
        }

        @Override
        protected void onPostExecute(PresenzaDetails returnDetails) {
            // Runs on the UI thread after doInBackground returns, which is why the dialog can be
            // touched and the callback can update views.
            progressDialog.dismiss();
            this.detailsCallBack.done(returnDetails);
            super.onPostExecute(returnDetails);
        }

    }

    /**
     * Posts the stored credentials to fetch one student's accesses between two dates and returns
     * them as an AccessiAlunno.
     */
    public class FetchAccessiAlunnoAsyncTask extends AsyncTask<Void, Void, AccessiAlunno>{

        User user;
        int alunnoID;
        String from;
        String to;

        GetAlunnoAccessiCallBack detailsCallBack;

        public FetchAccessiAlunnoAsyncTask(User user, int alunnoID, String from, String to, GetAlunnoAccessiCallBack detailsCallBack){
            this.user = user;
            this.alunnoID = alunnoID;
            this.from = from;
            this.to = to;
            this.detailsCallBack = detailsCallBack;
        }

        @Override
        protected AccessiAlunno doInBackground(Void... params) {
            AccessiAlunno returnDetails = null;
            String response = "";

            // from and to are inserted into the address exactly as given; no date formatting
            // happens here.
            String sAddress = "https://" + user.comune.toLowerCase() + String.format(Locale.getDefault(), SERVER_ADDRESS_ACCESSES, alunnoID, from, to);
            HttpURLConnectionHandler handler = new HttpURLConnectionHandler();
            HashMap<String, String> postData = new HashMap<>();
            System.out.println(sAddress);

            // The credentials travel as POST form fields; the student ID and dates travel in the
            // query string.
            postData.put("username", user.username);
            postData.put("password", user.password);

            try {
                response = handler.performPostCall(sAddress, postData);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.d("pippo", response);

            // An empty reply, including the "" left when the call throws, produces a null result
            // instead of a Gson parse.
            if ((response != null) && (response.length() > 0)) {
                Gson gson = new Gson();
                returnDetails = gson.fromJson(response, AccessiAlunno.class);
            }

            return returnDetails;
        }

        @Override
        protected void onPostExecute(AccessiAlunno returnDetails) {
            progressDialog.dismiss();
            this.detailsCallBack.done(returnDetails);
            super.onPostExecute(returnDetails);
        }
    }

    /**
     * Fetches the parent's home data by genitoreID with a plain GET; no credentials are sent.
     */
    public class FetchUserDetailsAsyncTask extends AsyncTask<Void, Void, UserDetails>{

        User user;
        GetUserDetailsCallBack detailsCallBack;

        public FetchUserDetailsAsyncTask(User user, GetUserDetailsCallBack detailsCallBack){
            this.user = user;
            this.detailsCallBack = detailsCallBack;
        }

        @Override
        protected UserDetails doInBackground(Void... params) {
            UserDetails returnDetails = null;
            // The mobile=1 flag is appended after genitoreID, just as in the presence and allergy
            // addresses.
            String sAddress = "https://" + user.comune.toLowerCase() + SERVER_ADDRESS_DETAILS + "&genitoreID=" + user.genitoreID + "&mobile=1";
            String response = "";
            HttpURLConnectionHandler handler = new HttpURLConnectionHandler();
            System.out.println(sAddress);

            try {
                response = handler.performGetCall(sAddress);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.d("pippo", response);

            // Only a non-empty reply is parsed, so a failed call passes null to the callback.
            if ((response != null) && (response.length() > 0)) {
                Gson gson = new Gson();
                returnDetails = gson.fromJson(response, UserDetails.class);
            }

            return returnDetails;
        }

        @Override
        protected void onPostExecute(UserDetails returnDetails) {
            progressDialog.dismiss();
            this.detailsCallBack.done(returnDetails);
            super.onPostExecute(returnDetails);
        }
    }

    /**
     * Logs in with the entered credentials and builds the complete User from the server's reply.
     */
    public class FetchUserDataAsyncTask extends AsyncTask<Void, Void, User>{
        User user;
        GetUserCallBack userCallBack;

        public FetchUserDataAsyncTask(User user, GetUserCallBack userCallBack){
            this.user = user;
            this.userCallBack = userCallBack;
        }

        @Override
        protected User doInBackground(Void... params) {

            User returnedUser = null;
            String sAddress = "https://" + user.comune.toLowerCase() + SERVER_ADDRESS ;
            HttpURLConnectionHandler handler = new HttpURLConnectionHandler();

            HashMap<String, String> postData = new HashMap<>();

            postData.put("username", user.username);
            postData.put("password", user.password);

            // Unlike the accesses and details tasks, this call has no try block of its own.
            String response = handler.performPostCall(sAddress, postData);

            try{
                JSONObject jObject = new JSONObject(response);
                // "{}" means no user was returned, so the callback receives null.
                if (jObject.length() == 0){
                    returnedUser = null;
                } else {
                    // The server's keys are "id", "genitoreid" and "nome". If any of them is
                    // missing, getString throws JSONException, which leaves returnedUser null.
                    String id = jObject.getString("id");
                    String genitoreID = jObject.getString("genitoreid");
                    String name = jObject.getString("nome");

                    // The new User keeps the typed username and password and stores the comune
                    // already lowercased, so later address building gives the same host.
                    returnedUser = new User(id, name, user.username, user.password, user.comune.toLowerCase(), genitoreID);
                }
            } catch (JSONException e){
                e.printStackTrace();
            }

            return returnedUser;
        }

        @Override
        protected void onPostExecute(User returnedUser) {
            progressDialog.dismiss();
            userCallBack.done(returnedUser);
            super.onPostExecute(returnedUser);
        }
    }

    /**
     * Posts the credentials to the allergies page with mobile=1 set and parses the list into an
     * ElencoIntolleranze.
     */
    public class FetchIntolleranzeDataAsyncTask extends AsyncTask<Void, Void, ElencoIntolleranze>{
        User user;
        GetIntolleranzeCallBack intolleranzeCallBack;

        public FetchIntolleranzeDataAsyncTask(User user, GetIntolleranzeCallBack intolleranzeCallBack){
            this.user = user;
            this.intolleranzeCallBack = intolleranzeCallBack;
        }

        @Override
        protected ElencoIntolleranze doInBackground(Void... params) {

            ElencoIntolleranze returnedIntolleranze = null;
            String sAddress = "https://" + user.comune.toLowerCase() + SERVER_ADDRESS_INTOLLERANZE ;
            HttpURLConnectionHandler handler = new HttpURLConnectionHandler();
            HashMap<String, String> postData = new HashMap<>();

            postData.put("username", user.username);
            postData.put("password", user.password);

            String response = handler.performPostCall(sAddress, postData);

            // The broad catch below means any failure, whether a null or non-JSON reply or a Gson
            // mismatch, ends with a null result.
            try{
                JSONObject jObject = new JSONObject(response);
                if (jObject.length() == 0){
                    returnedIntolleranze = null;
                } else {
                    Gson gson = new Gson();
                    returnedIntolleranze = gson.fromJson(response, ElencoIntolleranze.class);
                }
            } catch (Exception e){
                e.printStackTrace();
            }

            return returnedIntolleranze;
        }

        @Override
        protected void onPostExecute(ElencoIntolleranze returnedIntolleranze) {
            progressDialog.dismiss();
            intolleranzeCallBack.done(returnedIntolleranze);
            super.onPostExecute(returnedIntolleranze);
        }
    }

    /**
     * Repeats the login POST but keeps no data: the reply is only printed.
     */
    public class StoreUserDataAsyncTask extends AsyncTask<Void, Void, Void>{

        User user;
        GetUserCallBack userCallBack;

        public StoreUserDataAsyncTask(User user, GetUserCallBack userCallBack){
            this.user = user;
            this.userCallBack = userCallBack;
        }

        @Override
        protected Void doInBackground(Void... params) {
            String sAddress = "https://" + user.comune.toLowerCase() + SERVER_ADDRESS;
            HttpURLConnectionHandler handler = new HttpURLConnectionHandler();
            HashMap<String, String> postData = new HashMap<>();

            postData.put("username", user.username);
            postData.put("password", user.password);

            // The response is never parsed, so the server's answer does not change what the
            // callback receives.
            String response = handler.performPostCall(sAddress, postData);
            System.out.println(response);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progressDialog.dismiss();
            // The callback always gets null here, whatever the server answered.
            userCallBack.done(null);
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Posts the credentials to the forum list endpoint and maps the JSON reply straight onto
     * Forums.
     */
    public class FetchForumsDataAsyncTask extends AsyncTask<Void, Void, Forums>{

        User user;
        GetForumsCallBack forumCallBack;

        public FetchForumsDataAsyncTask(User user, GetForumsCallBack forumCallBack){
            this.user = user;
            this.forumCallBack = forumCallBack;
        }

        @Override
        protected Forums doInBackground(Void... params) {
            // Only the comune fills the template, which already contains the https scheme.
            String sAddress = String.format(SERVER_LISTA_FORUM, user.comune.toLowerCase());
            HttpURLConnectionHandler handler = new HttpURLConnectionHandler();
            HashMap<String, String> postData = new HashMap<>();

            postData.put("username", user.username);
            postData.put("password", user.password);

            String response = handler.performPostCall(sAddress, postData);
            System.out.println(response);
            Gson gson = new Gson();

            // There is no empty-reply check here: Gson returns null for an empty string and throws
            // on malformed JSON.
            return gson.fromJson(response, Forums.class);
        }

        @Override
        protected void onPostExecute(Forums forums) {
            // Unlike the other tasks, this onPostExecute does not call super.onPostExecute, whose
            // base implementation does nothing.
            progressDialog.dismiss();
            forumCallBack.done(forums);
        }
    }

    /**
     * Posts the credentials to fetch the messages of one forum and parses them into Messaggi.
     */
    public class FetchForumDataAsyncTask extends AsyncTask<Void, Void, Messaggi>{

        User user;
        int forumID;
        GetForumCallBack forumCallBack;

        public FetchForumDataAsyncTask(User user, int forumID, GetForumCallBack forumCallBack){
            this.user = user;
            this.forumID = forumID;
            this.forumCallBack = forumCallBack;
        }

        @Override
        protected Messaggi doInBackground(Void... params) {
            // The comune and forumID fill the template's two %s slots in that order.
            String sAddress = String.format(SERVER_LISTA_POST_FORUM, user.comune.toLowerCase(), forumID);
            HttpURLConnectionHandler handler = new HttpURLConnectionHandler();
            HashMap<String, String> postData = new HashMap<>();

            postData.put("username", user.username);
            postData.put("password", user.password);

            String response = handler.performPostCall(sAddress, postData);
            System.out.println(response);
            Gson gson = new Gson();

            // The parse is the same as in the forum list task: there is no emptiness check, and an
            // empty reply yields null.
            return gson.fromJson(response, Messaggi.class);
        }

        @Override
        protected void onPostExecute(Messaggi messaggi) {
            progressDialog.dismiss();
            forumCallBack.done(messaggi);
        }
    }


}
