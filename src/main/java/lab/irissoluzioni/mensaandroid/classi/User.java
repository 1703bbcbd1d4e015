/*
 * Account record of string fields; comune and genitoreID also form the push topic name in
 * PushManage.
 */
package lab.irissoluzioni.mensaandroid.classi;

public class User {
    public String name, username, password,comune,id,genitoreID;

    public User(String id,String name,String username, String password, String comune,String genitoreID){

        this.id = id;
        this.name = name;
        this.username = username;
        this.password = password;
        this.comune = comune;
        this.genitoreID = genitoreID;
    }
}
