/*
 * Single-method callback that hands a Messaggi result back to its caller.
 */
package lab.irissoluzioni.mensaandroid.callbacks;

import lab.irissoluzioni.mensaandroid.classi.Messaggi;

public interface GetForumCallBack {
    void done(Messaggi messaggi);
}
