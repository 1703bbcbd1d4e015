/*
 * Single-method callback that hands a UserDetails result back to its caller.
 */
package lab.irissoluzioni.mensaandroid.callbacks;

import lab.irissoluzioni.mensaandroid.classi.UserDetails;

public interface GetUserDetailsCallBack {
    void done(UserDetails userDetails);
}
