/*
 * Holds a list of access records and maps each record's fields to display text and drawable
 * resources.
 */
package lab.irissoluzioni.mensaandroid.classi;

import java.util.ArrayList;
import java.util.Locale;

import lab.irissoluzioni.mensaandroid.R;

public class AccessiAlunno {

    public class Accesso {

        String tipo;
        String data;
        double costo_accesso;
        int diritto_accesso;

        public String getData() {
            return data;
        }

        /**
         * Matches "Uscita" or "Entrata" ignoring case; any other type returns 0, and a null type
         * throws.
         */
        public int getImageTipoAccesso(){
            if(tipo.equalsIgnoreCase("Uscita")) return R.drawable.back1;
            else if(tipo.equalsIgnoreCase("Entrata")) return R.drawable.back2;
            return 0;
        }

        public String getCostoAccesso(){
            // Two decimals plus the euro sign in the device locale, e.g. 3.5 gives "3,50€" where
            // the comma is the decimal separator.
            return String.format(Locale.getDefault(),"%.2f€",this.costo_accesso);
        }

        public int getImageDirittoAccesso(){
            // Only -1 selects back3; every other value selects back4.
            if(diritto_accesso  == -1) return R.drawable.back3;
            else return R.drawable.back4;
        }
    }

    public ArrayList<Accesso> accessi;
}
