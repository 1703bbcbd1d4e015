/*
 * Saves the logged-in user's six string fields and a boolean logged-in flag in one private
 * SharedPreferences file, and reads them back as a User. Each write uses its own editor and
 * apply(), so the values are visible in memory at once and are written to disk in the background.
 */
package lab.irissoluzioni.mensaandroid.utility;

import android.content.Context;
import android.content.SharedPreferences;

import lab.irissoluzioni.mensaandroid.classi.User;

/**
 * Keeps the logged-in user and the logged-in flag in the app's SharedPreferences.
 */
public class UserLocalStore {

    /**
     * Every instance opens the same file by this name, so a store made in any activity sees what
     * another wrote.
     */
    public static final String SP_NAME = "userDetails";
    SharedPreferences userLocalDatabase;

    public UserLocalStore(Context context) {
        userLocalDatabase = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public void storeUserData(User user) {
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        // putString with a null value removes the key, so a null field reads back as "" from
        // getLoggedInUser.
        spEditor.putString("id", user.id);
        spEditor.putString("name", user.name);
        spEditor.putString("username", user.username);
        spEditor.putString("password", user.password);
        spEditor.putString("comune", user.comune);
        spEditor.putString("genitoreID", user.genitoreID);
        spEditor.apply();
    }

    /**
     * Fields never stored come back as "".
     */
    public User getLoggedInUser() {
        return new User(
                userLocalDatabase.getString("id", ""),
                userLocalDatabase.getString("name", ""),
                userLocalDatabase.getString("username", ""),
                userLocalDatabase.getString("password", ""),
                userLocalDatabase.getString("comune", ""),
                userLocalDatabase.getString("genitoreID", ""));
    }

    /**
     * The flag is kept apart from the user fields, so storing a user does not by itself mark
     * anyone as logged in.
     */
    public void setUserLoggedIn(boolean loggedIn) {
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.putBoolean("loggedIn", loggedIn);
        spEditor.apply();
    }

    public boolean getUserLoggedIn() {
        // The flag is false until it is set, so a new install or a store just cleared reads as
        // logged out.
        return userLocalDatabase.getBoolean("loggedIn", false);
    }

    public void clearUserData() {
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        // clear() removes the user fields and the flag together.
        spEditor.clear();
        spEditor.apply();
    }
}
