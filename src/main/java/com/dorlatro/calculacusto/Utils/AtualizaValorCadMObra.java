/*
 * Text watcher for the labour form that keeps the hourly rate field in step with the salary and
 * the daily working hours. On the salary field it first rewrites the typed digits as money; on
 * every change it then recomputes the rate as salary over the hours worked in 22 days.
 */
package com.dorlatro.calculacusto.Utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

import static com.dorlatro.calculacusto.Utils.Util.getFloatFrom;

public class AtualizaValorCadMObra implements TextWatcher {

    /**
     * 1 marks the watcher as attached to the salary field; any other value only triggers the rate
     * recalculation.
     */
    private final int editAlterado;
    private final EditText edtSalario;
    private final EditText edtHoras;
    private final EditText edtValor;
    private final WeakReference<EditText> editTextWeakReference;
    private final Locale locale;

    public AtualizaValorCadMObra(EditText edtSalario, EditText edtHoras, EditText edtValor, int editAlterado) {
        this.editTextWeakReference = new WeakReference<EditText>(edtSalario);
        this.locale = Locale.getDefault();
        this.edtSalario = edtSalario;
        this.edtHoras = edtHoras;
        this.edtValor = edtValor;
        this.editAlterado = editAlterado;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Se editAlterado == 1, o campo alterado é o Campo Salário.
        // Neste caso formata o campo para o padrão Monetário, conforme
        // a localidade do usuário e convertendo os indicadores de
        // Milhar e Decimal
        if (editAlterado == 1) {
            EditText editText = editTextWeakReference.get();
            if (editText == null) return;
            // The listener is removed while the text is rewritten, because setText would otherwise
            // call afterTextChanged again and keep re-entering.
            editText.removeTextChangedListener(this);

            BigDecimal parsed = parseToBigDecimal(s.toString(), locale);
            String formatado = Util.formatarFloat(parsed);
            editText.setText(formatado);
            editText.setSelection(formatado.length());
            editText.addTextChangedListener(this);
        }

        // Aconteceu uma alteração em qualquer dos campos
        float salario = getFloatFrom(edtSalario);
        int horas = Util.pegaHora(edtHoras.getText().toString());
        int minutos = Util.pegaMinuto(edtHoras.getText().toString());
        float valor = 0;
        if (horas + minutos > 0 && salario > 0) {
            // Hoje possui em média 22 dias úteis
            valor = salario / ((horas + minutos / 60.0F) * 22.0F);
        }
        edtValor.setText(String.format("%.2f", valor));
    }

    private BigDecimal parseToBigDecimal(String value, Locale locale) {
        // The currency symbol, commas, dots and whitespace are stripped and the remaining digits
        // are read as cents, so 1.234,56 becomes 123456 and then 1234.56.
        String replaceable = String.format("[%s,.\\s]",
                NumberFormat.getCurrencyInstance(locale).getCurrency().getSymbol());
        String cleanString = value.replaceAll(replaceable, "");
        BigDecimal parsed = null;
        try {
            parsed = new BigDecimal(cleanString).setScale(2, BigDecimal.ROUND_FLOOR)
                    .divide(new BigDecimal(100), BigDecimal.ROUND_FLOOR);
        } catch (NumberFormatException exp) {
            parsed = new BigDecimal("0").setScale(2, BigDecimal.ROUND_FLOOR).
                    divide(new BigDecimal(100), BigDecimal.ROUND_FLOOR);
        }
        return parsed;
    }
}
