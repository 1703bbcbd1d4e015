/*
 * Callback for presence details; the click listener treats a null argument as a read error.
 */
package lab.irissoluzioni.mensaandroid.callbacks;

import lab.irissoluzioni.mensaandroid.classi.PresenzaDetails;

public interface GetPresenzaDetailsCallBack {
    void done(PresenzaDetails presenzaDetails);
}
