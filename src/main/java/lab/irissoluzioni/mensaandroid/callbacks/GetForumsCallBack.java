/*
 * Single-method callback that hands a Forums result back to its caller.
 */
package lab.irissoluzioni.mensaandroid.callbacks;

import lab.irissoluzioni.mensaandroid.classi.Forums;

public interface GetForumsCallBack {
    void done(Forums forums);
}
