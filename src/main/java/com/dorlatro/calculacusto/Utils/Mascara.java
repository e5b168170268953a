/*
 * Static helpers for masked input fields. tiraMascara strips the punctuation a mask may add, and
 * insert returns a TextWatcher that rebuilds the field from the stripped digits and the mask
 * pattern on every change.
 */
package com.dorlatro.calculacusto.Utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public abstract class Mascara {

    public static String tiraMascara(String strText){
        // Removes only . - / ( ) and :, so "(11) 1234-5678" becomes "11 12345678" and the space
        // stays.
        String limpo = strText.replaceAll("[.]", "").replaceAll("[-]", "").replaceAll("[/]", "").replaceAll("[(]", "").replaceAll("[)]", "").replaceAll("[:]", "");
        return  limpo;
    }

    /**
     * In mask, # marks a slot for typed characters and any other character is a literal. old holds
     * the last unmasked text and isUpdating marks the change caused by the watcher's own setText.
     */
    public static TextWatcher insert(final String mask, final EditText editText) {
        return new TextWatcher() {
            String old = "";
            boolean isUpdating;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Pega o texto digitado como sem máscara.
                String str = Mascara.tiraMascara(s.toString());
                if (isUpdating) {
                    // Se a atualização estiver acontecendo, encerra a execução.
                    old = str;
                    isUpdating = false;
                    return;
                }
                String mascarado = "";
                int i = 0;
                char[] mCh = mask.toCharArray();
                for (char m : mCh) {
                    // Literals are only inserted while the text is growing. With mask "##/##" and
                    // "12" already there, typing 3 gives "12/3"; when deleting, every mask
                    // position takes a typed character, so no literals are added.
                    if (m != '#' && str.length() > old.length()) {
                        // Adiciona um caractere de máscara
                        // caso um número tenha sido digitado.
                        mascarado += m;
                        continue;
                    }
                    // Adiciona um caractere sem máscara.
                    try {
                        // When the typed characters run out, charAt throws and the loop stops, so
                        // a literal is added only right after a filled slot.
                        mascarado += str.charAt(i);
                    } catch (Exception e) {
                        break;
                    }
                    i++;
                }
                // The flag makes the next onTextChanged call, caused by setText, only record old
                // and return.
                isUpdating = true;
                editText.setText(mascarado);
                editText.setSelection(mascarado.length());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        };
    }

}
