package com.dorlatro.calculacusto;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void inicioMostraDicaDeMaoDeObra() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        TextView dica = a.findViewById(R.id.lblDica);
        assertEquals(a.getString(R.string.dica_cadastrar_mao_de_obra), dica.getText().toString());
        assertEquals(View.VISIBLE, dica.getVisibility());
        assertEquals("1.0 (1)", ((TextView) a.findViewById(R.id.lblVersao)).getText().toString());
    }
}
