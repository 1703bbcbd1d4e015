/*
 * Single-method callback that hands the returned User back to its caller.
 */
package lab.irissoluzioni.mensaandroid.callbacks;

import lab.irissoluzioni.mensaandroid.classi.User;

public interface GetUserCallBack {
    void done(User returnedUser);
}
