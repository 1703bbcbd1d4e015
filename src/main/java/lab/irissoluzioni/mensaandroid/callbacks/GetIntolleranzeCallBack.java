/*
 * Single-method callback that hands an ElencoIntolleranze result back to its caller.
 */
package lab.irissoluzioni.mensaandroid.callbacks;

import lab.irissoluzioni.mensaandroid.classi.ElencoIntolleranze;

public interface GetIntolleranzeCallBack {
    void done(ElencoIntolleranze elencoIntolleranze);
}
