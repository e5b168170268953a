/*
 * Checks that after the news screen is opened from the main screen's floating button and closed,
 * that button stays hidden.
 */
package com.dorlatro.calculacusto;

import android.view.View;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class NovidadesTest extends TesteTela {

    @Test
    public void depoisDeVistasAsNovidadesOBotaoSome() {
        MainActivity main = inicia();
        main.findViewById(R.id.fab).performClick();
        ActNovidades novidades = abre(main, ActNovidades.class);
        assertTrue(textos(novidades.getWindow().getDecorView()).contains(novidades.getString(R.string.txt_novidades)));
        novidades.findViewById(R.id.btnFechar).performClick();
        // A new MainActivity is built here, so the hidden button comes from state kept beyond the
        // first instance.
        assertEquals(View.INVISIBLE, inicia().findViewById(R.id.fab).getVisibility());
    }
}
