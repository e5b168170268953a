/*
 * Text watcher for the product form that keeps the labour value, the profit value and the sale
 * total consistent as fields are edited. The componente code given at construction says which
 * field it watches. Quantity fields recompute their value from the cost, the hourly rate or a
 * percentage and then rebuild the total. Value fields are rewritten as money and shift the total
 * by the difference of the edit, which works only because beforeTextChanged has already captured
 * the old amount.
 */
package com.dorlatro.calculacusto.Utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorlatro.calculacusto.dominio.entidades.MaoObra;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

import static com.dorlatro.calculacusto.Utils.Util.getFloatFrom;
import static com.dorlatro.calculacusto.Utils.Util.getIntFrom;
import static com.dorlatro.calculacusto.Utils.Util.horaParaMinutos;

public class AtualizaValorCadProduto implements TextWatcher {

    /**
     * Codes for the watched field: labour quantity, profit quantity, labour value and profit
     * value.
     */
    private final int QTDMAOOBRA = 1;
    private final int QTDLUCRO = 2;
    private final int VALMAOOBRA = 3;
    private final int VALLUCRO = 4;
    /**
     * Spinner positions plus one: position 0 is fixed, 1 percentage, 2 hourly.
     */
    private static final int FLAG_FIXO = 1;
    private static final int FLAG_PERCENTUAL = FLAG_FIXO + 1;
    private static final int FLAG_HORA = FLAG_PERCENTUAL + 1;
    private final EditText edtQtdMaoObra;
    private final EditText edtValMaoObra;
    private final EditText edtQtdLucro;
    private final EditText edtValLucro;
    private final TextView txtValCusto2;
    private final TextView txtValVenda2;
    private final Spinner cmbMaoDeObra;
    private final Spinner cmbLucro;
    private final MaoObra maoObra;
    private final int componente;
    private final EditText editText;
    private final Locale locale;
    /**
     * Amount the watched value field held before the current edit.
     */
    private float valorAtual;

    public AtualizaValorCadProduto(EditText editText, EditText edtQtdMaoObra,
                                   EditText edtValMaoObra, EditText edtQtdLucro,
                                   EditText edtValLucro, TextView txtValCusto2,
                                   TextView txtValVenda2, Spinner cmbMaoDeObra,
                                   Spinner cmbLucro, MaoObra maoObra, int componente) {
        this.locale = Locale.getDefault();
        this.editText = editText;
        this.edtQtdMaoObra = edtQtdMaoObra;
        this.edtValMaoObra = edtValMaoObra;
        this.edtQtdLucro = edtQtdLucro;
        this.edtValLucro = edtValLucro;
        this.txtValCusto2 = txtValCusto2;
        this.txtValVenda2 = txtValVenda2;
        this.cmbMaoDeObra = cmbMaoDeObra;
        this.cmbLucro = cmbLucro;
        this.maoObra = maoObra;
        this.componente = componente;

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // The old value is saved so the sale total can be adjusted by the difference. A cleared
        // field keeps the value before it, which the total still holds.
        if ((this.componente == VALLUCRO || this.componente == VALMAOOBRA) && !this.editText.getText().toString().equals("")) {
            valorAtual = getFloatFrom(this.editText);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (this.editText == null) return;
        if (this.editText.getText().toString().equals("")) return;
        switch (this.componente) {
            case VALLUCRO:
            case VALMAOOBRA:
                // Detaching the watcher keeps the rewriting setText from re-entering both
                // callbacks, so valorAtual still holds the amount from before the user's edit.
                this.editText.removeTextChangedListener(this);

                // Digits are read as cents, as in the labour form: typing 4 after 1,50 gives 1504
                // and then 15.04.
                BigDecimal parsed = parseToBigDecimal(s.toString(), locale);
                String formatado = Util.formatarFloat(parsed);
                this.editText.setText(formatado);
                this.editText.setSelection(formatado.length());
                this.editText.addTextChangedListener(this);
                float valorAtualizado = getFloatFrom(this.editText);
                float vlvenda = getFloatFrom(txtValVenda2);
                // Example: total 150.00, old profit 30.00 and new profit 45.00 give 150 - 30 + 45
                // = 165.00.
                txtValVenda2.setText(String.format("%.2f", vlvenda - valorAtual + valorAtualizado));
                break;
            case QTDMAOOBRA: {
                // Se a mão de obra for fixa ($valor apenas deve ser exibido)
                // Se a mão de obra for horária ($quantidade da tabela são os minutos)
                int cod = cmbMaoDeObra.getSelectedItemPosition() + 1;
                float valor = cod == FLAG_FIXO ? getFloatFrom(edtValMaoObra) : 0;
                if (cod == FLAG_PERCENTUAL) {
                    int qtd = getIntFrom(edtQtdMaoObra);
                    if (qtd > 0) {
                        // Percentage labour is that percent of the shown cost, e.g. 10 percent of
                        // 80.00 gives 8.00; a quantity of 0 leaves 0.
                        valor = (getFloatFrom(txtValCusto2) / 100) * qtd;
                    }
                } else {
                    if (cod == FLAG_HORA && maoObra != null) {
                        // Hourly labour reads the quantity as a time and charges minutes/60 of the
                        // hourly rate (90 minutes at 20 is 30.00), or one full rate at 0 minutes;
                        // without a labour record it stays 0.
                        int minutos = horaParaMinutos(edtQtdMaoObra.getText().toString());
                        if (minutos > 0) {
                            valor = (float) (minutos / 60.0) * maoObra.getValor();
                        } else {
                            valor = maoObra.getValor();
                        }
                    }
                }
                edtValMaoObra.setText(String.format("%.2f", valor));
                // The total is rebuilt from the cost, the profit and the newly written labour
                // value instead of being shifted by a difference.
                txtValVenda2.setText(String.format("%.2f", getFloatFrom(txtValCusto2) + getFloatFrom(edtValLucro) + getFloatFrom(edtValMaoObra)));
                break;
            }
            case QTDLUCRO: {
                float lucro = getFloatFrom(edtValLucro);
                float custo = getFloatFrom(txtValCusto2);
                float mobra = getFloatFrom(edtValMaoObra);
                float result;
                int cod = cmbLucro.getSelectedItemPosition() + 1;
                if (cod == FLAG_PERCENTUAL) {
                    int qtd = getIntFrom(edtQtdLucro);
                    // Percentage profit, e.g. 25 percent of cost 80.00, gives 20.00; otherwise the
                    // typed profit is only rewritten with two decimals.
                    result = custo / 100 * qtd;
                    edtValLucro.setText(String.format("%.2f", result));
                } else {
                    result = getFloatFrom(edtValLucro);
                    edtValLucro.setText(String.format("%.2f", result));
                }
                txtValVenda2.setText(String.format("%.2f", custo + result + mobra));
                break;
            }
        }
    }

    private BigDecimal parseToBigDecimal(String value, Locale locale) {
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
