/*
 * Single-method callback that hands an AccessiAlunno result back to its caller.
 */
package lab.irissoluzioni.mensaandroid.callbacks;

import lab.irissoluzioni.mensaandroid.classi.AccessiAlunno;

public interface GetAlunnoAccessiCallBack {
    void done(AccessiAlunno accessiAlunno);
}
