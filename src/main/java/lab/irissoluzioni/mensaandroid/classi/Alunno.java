/*
 * Child record with id, name, meal cost, display colour and intolerance list.
 */
package lab.irissoluzioni.mensaandroid.classi;

import java.util.ArrayList;

public class Alunno {
    public int ID;
    public String nome;
    public double costoPasto;
    public String color;
    public ArrayList<Intolleranza> intolleranze;

    public Alunno(String ID,String nome,double costoPasto,String color){
        // The id arrives as text; non-numeric text throws NumberFormatException.
        this.ID = Integer.parseInt(ID);
        this.nome = nome;
        this.costoPasto = costoPasto;
        this.color = color;
    }
}
