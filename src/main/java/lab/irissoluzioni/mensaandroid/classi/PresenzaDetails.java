/*
 * Result of a presence request: the server message, a date, the entitlement, the response code,
 * the colour to show and an error flag.
 */
package lab.irissoluzioni.mensaandroid.classi;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PresenzaDetails {
    public String message;
    public String data;
    public int diritto_accesso;
    public int response;
    public String finalColor;
    public boolean error;
    public PresenzaDetails(
            int response,
            String color
    ){
        this.response = response;
        this.finalColor = color;
    }

    /**
     * Entitlement holds unless diritto_accesso is -1, the same sentinel AccessiAlunno uses.
     */
    public boolean getAccesso(){return this.diritto_accesso != -1; }

    /**
     * Converts yyyy-MM-dd to dd/MM/yyyy. Any failure, including a null date, is caught and returns
     * an empty string.
     */
    public String getData(){
        String ret = "";
        try{
            SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
            SimpleDateFormat dateFormat2 = new SimpleDateFormat("dd/MM/yyyy",Locale.getDefault());
            Date temp = dateFormat1.parse(this.data);
            ret = dateFormat2.format(temp);
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return ret;
    }

}
