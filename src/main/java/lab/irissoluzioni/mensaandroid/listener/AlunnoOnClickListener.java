package lab.irissoluzioni.mensaandroid.listener;

import android.view.View;

import lab.irissoluzioni.mensaandroid.classi.Alunno;

public class AlunnoOnClickListener implements View.OnClickListener {

    protected Alunno alunno;
    String alunnoMessage;
    public AlunnoOnClickListener(Alunno alunno){
        // Built once here, so later changes to costoPasto are not reflected.
        alunnoMessage = "Assenza salvata costo del pasto: "+String.valueOf(alunno.costoPasto);
        this.alunno = alunno;
    }
    @Override
    public void onClick(View v) {

    }
}
