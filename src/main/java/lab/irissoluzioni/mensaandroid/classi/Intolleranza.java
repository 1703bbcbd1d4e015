package lab.irissoluzioni.mensaandroid.classi;

/**
 * Plain intolerance record with an id, a name and the integer abilitato field.
 */
public class Intolleranza {
    public int ID;
    public String nome;
    public int abilitato;
}
