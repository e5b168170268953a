package com.dorlatro.calculacusto.Utils;

import java.text.Normalizer;

/**
 * Strips accents from text, e.g. "Pão de açúcar" gives "Pao de acucar".
 */
public abstract class TiraAcento {

    public static String deAccent(String texto) {
        if (texto == null) {
            return null;
        }
        return Normalizer.normalize(texto, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }
}
