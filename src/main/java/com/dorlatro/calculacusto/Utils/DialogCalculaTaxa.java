/*
 * Builds a dialog with two money fields and reads both as floats when OK is pressed. The computed
 * rate goes back to the owning ActCadFormaPagamento through setTaxa. The Context given to
 * dialogCalcula is used only to inflate and show the dialog.
 */
package com.dorlatro.calculacusto.Utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.dorlatro.calculacusto.ActCadFormaPagamento;
import com.dorlatro.calculacusto.R;

/**
 * Works a payment method's rate out of a price charged and the amount received for it: the share
 * of the price that is lost, in percent, e.g. 100,00 and 95,01 give 4,99.
 */
public class DialogCalculaTaxa {

    /**
     * Receives the result; it is fixed at construction, while the Context for the dialog is passed
     * on each call.
     */
    private final ActCadFormaPagamento activity;

    public DialogCalculaTaxa(ActCadFormaPagamento activity) {
        this.activity = activity;
    }

    public void dialogCalcula(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_calcula_taxa, null);
        final EditText edtPreco = view.findViewById(R.id.edtPreco);
        final EditText edtRecebido = view.findViewById(R.id.edtRecebido);
        edtPreco.addTextChangedListener(new MoneyTextWatcher(edtPreco));
        // Both fields get the same money formatting, so the price and the received amount are
        // typed in the same way.
        edtRecebido.addTextChangedListener(new MoneyTextWatcher(edtRecebido));

        new AlertDialog.Builder(context)
                .setTitle(R.string.lbl_calcula_taxa)
                .setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        float preco = Util.getFloatFrom(edtPreco);
                        float recebido = Util.getFloatFrom(edtRecebido);
                        // A price of zero or less leaves the rate untouched, which also keeps the
                        // division from running with a zero divisor.
                        if (preco > 0) {
                            // For example, 50,00 charged and 47,50 received give 2,50 / 50,00 *
                            // 100 = 5. A received amount above the price gives a negative rate,
                            // which is passed on as it is.
                            activity.setTaxa((preco - recebido) / preco * 100);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
