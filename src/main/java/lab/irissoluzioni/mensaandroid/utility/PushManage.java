/*
 * Subscribes to or unsubscribes from a push topic named from the stored user's data. Unsubscribing
 * also clears the stored login.
 */
package lab.irissoluzioni.mensaandroid.utility;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;

public class PushManage {

    public static void subscribeTopic(Context context){
        try{
            UserLocalStore userLocalStore = new UserLocalStore(context);
            // The topic is comune in lower case with spaces removed, a dash, then genitoreID, e.g.
            // "San Marco" and 12 give "sanmarco-12".
            String topicName = userLocalStore.getLoggedInUser().comune.toLowerCase().replace(" ","") + "-" + userLocalStore.getLoggedInUser().genitoreID;
            FirebaseMessaging.getInstance().subscribeToTopic(topicName);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public static void unsubscribeTopic(Context context){
        try{
            UserLocalStore userLocalStore = new UserLocalStore(context);
            String topicName = userLocalStore.getLoggedInUser().comune.toLowerCase().replace(" ","") + "-" + userLocalStore.getLoggedInUser().genitoreID;
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topicName);
            // Clearing comes after the topic name is built because the name needs the stored user.
            // If an earlier step throws, the user stays logged in.
            userLocalStore.clearUserData();
            userLocalStore.setUserLoggedIn(false);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
}
