/*
 * Shows the app's news. Closing it stores a code above MainActivity.NOVIDADES_ATUAL in the
 * "novidades" file, so the home screen hides its news button from its next start.
 */
package com.dorlatro.calculacusto;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dorlatro.calculacusto.Utils.ManipularArquivo;

public class ActNovidades extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_novidades);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        findViewById(R.id.btnFechar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        new ManipularArquivo(this).gravarArquivo(MainActivity.ARQUIVO_NOVIDADES,
                String.valueOf(MainActivity.NOVIDADES_ATUAL + 1));
        super.finish();
    }
}
