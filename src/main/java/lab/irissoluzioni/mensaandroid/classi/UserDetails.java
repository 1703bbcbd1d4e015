/*
 * Account summary with balance, totals, access counts, available meals, email, name and the
 * children as Alunno records.
 */
package lab.irissoluzioni.mensaandroid.classi;

import java.util.ArrayList;

public class UserDetails {
    public double saldo,totale,totaleAnnuale;
    public int accessiAnnuali,accessiTotali,pastiDisponibili;
    public ArrayList<Alunno> figli;
    public String userEmail;
    public String userName;

    /**
     * Stores every argument as given. The figli list reference itself is kept, so later changes to
     * the caller's list show here too.
     */
    public UserDetails(
                        double saldo,
                        double totale,
                        double totaleAnnuale,
                        int accessiAnnuali,
                        int accessiTotali,
                        int pastiDisponibili,
                        String userEmail,
                        String userName,
                       ArrayList<Alunno> figli
                       ){

        this.saldo = saldo;
        this.totale = totale;
        this.totaleAnnuale = totaleAnnuale;
        this.accessiAnnuali = accessiAnnuali;
        this.accessiTotali = accessiTotali;
        this.pastiDisponibili = pastiDisponibili;
        this.userEmail = userEmail;
        this.userName = userName;
        this.figli = figli;
    }
}
