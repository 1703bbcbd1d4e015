package lab.irissoluzioni.mensaandroid.classi;

import java.util.ArrayList;

/**
 * Holds a list of forum entries, each with an id, author and title.
 */
public class Forums {

    public class Forum {
        public int ID;
        public String Autore;
        public String titolo;
    }
    public ArrayList<Forum> forums;
}
