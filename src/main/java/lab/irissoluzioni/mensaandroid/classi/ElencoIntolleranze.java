/*
 * Wraps a map from intolerance id to name, left unset by the constructor.
 */
package lab.irissoluzioni.mensaandroid.classi;

import java.util.Map;

public class ElencoIntolleranze {
    public Map<Integer,String> Intolleranze;

    public ElencoIntolleranze(){}
}
