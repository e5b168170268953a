/*
 * Formats an EditText as a weight with three decimals while the user types digits.
 * afterTextChanged reads all digits of the field as thousandths, builds a BigDecimal and writes
 * back Util.formatarKilo's result. The watcher removes itself during the rewrite and re-adds
 * itself afterwards, and it holds the field only through a weak reference.
 */
package com.dorlatro.calculacusto.Utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

public class KiloTextWatcher implements TextWatcher {

    /**
     * Weak, so the watcher does not keep the view alive; once the view is collected,
     * afterTextChanged does nothing.
     */
    private final WeakReference<EditText> editTextWeakReference;
    private final Locale locale;

    public KiloTextWatcher(EditText editText, Locale locale) {
        editTextWeakReference = new WeakReference<EditText>(editText);
        // A null locale falls back to the device default, the same as the one-argument
        // constructor.
        this.locale = locale == null ? Locale.getDefault() : locale;
    }

    public KiloTextWatcher(EditText editText) {
        editTextWeakReference = new WeakReference<EditText>(editText);
        locale = Locale.getDefault();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        final EditText editText = editTextWeakReference.get();
        if (editText == null)
            return;
        final String inputStr = editText.getText().toString();
        // An empty field is left alone, so the user can clear it without it being refilled.
        if (inputStr.equals("")) {
            return;
        }
        editText.removeTextChangedListener(this);
        final BigDecimal parsed = parseToBigDecimal(s.toString(), locale);

        final String formatted = Util.formatarKilo(parsed);

        // Método para manter o cursor da inserção do dado sempre a direita do cursor
        editText.setText(formatted);
        editText.setSelection(formatted.length());
        editText.addTextChangedListener(this);
    }

    private BigDecimal parseToBigDecimal(String value, Locale locale) {
        try {
        // Every character of the locale's currency symbol, plus commas, dots and whitespace, is
        // stripped, leaving digits. Typing 5 after "1,234" gives "12345", which becomes 12345.000
        // and divided by 1000 at scale 3 gives 12.345. Anything that still fails to parse gives
        // 0.000.
        final String replaceable = String.format("[%s,.\\s]", NumberFormat.getCurrencyInstance(locale).getCurrency().getSymbol());
        final String cleanString = value.replaceAll(replaceable, "");
        return new BigDecimal(cleanString).setScale(3, BigDecimal.ROUND_FLOOR).divide(new BigDecimal(1000), BigDecimal.ROUND_FLOOR);
        }catch (NumberFormatException e){
            return new BigDecimal("0").setScale(3, BigDecimal.ROUND_FLOOR).divide(new BigDecimal(1000), BigDecimal.ROUND_FLOOR);
        }
    }

}
