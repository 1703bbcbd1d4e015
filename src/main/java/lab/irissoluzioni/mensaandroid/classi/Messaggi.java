/*
 * Holds a list of messages, each with an id, an author, a raw date string and text.
 */
package lab.irissoluzioni.mensaandroid.classi;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class Messaggi {

    public class Messaggio {
        public int ID;
        public String Autore;
        public String Data;
        public String Testo;
        /**
         * Turns "yyyy-MM-dd HH:mm:ss" into "dd-MM-yyyy HH:mm", dropping the seconds. If parsing
         * fails, the raw string is returned unchanged.
         */
        public String getData(){
            String ret = this.Data;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
            SimpleDateFormat sdt = new SimpleDateFormat("dd-MM-yyyy HH:mm",Locale.getDefault());
            try{
                Date date = sdf.parse(this.Data);
                ret = sdt.format(date);
            }catch(ParseException e){
                e.printStackTrace();
            }
            return ret;
        }
    }
    public ArrayList<Messaggio> messaggi;
}
