/*
 * Settings screen for PARAMETRO's backup alert: on or off (PAR_ALERTABACKUP, where 0 means on, as
 * MainActivity.verificaBackup reads it) and its frequency in days (PAR_FREQUENCIA). The connection
 * is closed in onDestroy.
 */
package com.dorlatro.calculacusto;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dorlatro.calculacusto.Utils.Util;
import com.dorlatro.calculacusto.dominio.entidades.Parametro;
import com.dorlatro.calculacusto.dominio.repositorio.CriaConexao;
import com.dorlatro.calculacusto.dominio.repositorio.ParametroRepositorio;

/**
 * Holds the one Parametro read in onCreate and writes the form back into it; the screen's
 * connection serves both the read and the save.
 */
public class ActCadParametro extends AppCompatActivity {

    private CheckBox chkAlertaBackup;
    private EditText edtFrequencia;
    private SQLiteDatabase conexao;
    private ParametroRepositorio parametroRepositorio;
    private Parametro parametro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_cad_parametro);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        chkAlertaBackup = findViewById(R.id.chkAlertaBackup);
        edtFrequencia = findViewById(R.id.edtFrequencia);
        conexao = new CriaConexao().criarConexao(this);
        parametroRepositorio = new ParametroRepositorio(conexao);

        // Read once; sair compares the form against these loaded values.
        parametro = parametroRepositorio.buscarTodos();
        // Checked only for a stored 0; any other stored value shows the box unchecked.
        chkAlertaBackup.setChecked(parametro.getAlertabackup() == 0);
        // A stored frequency of 0 leaves the field empty, which validaCampos then rejects.
        if (parametro.getFrequencia() > 0) edtFrequencia.setText(String.valueOf(parametro.getFrequencia()));
    }

    private int alerta() {
        // Inverse of the read in onCreate: checked stores 0, unchecked stores 1.
        return chkAlertaBackup.isChecked() ? 0 : 1;
    }

    /**
     * Returns true, after a warning, when the frequency is empty or 0.
     */
    private boolean validaCampos() {
        // Negative numbers are rejected as well as 0.
        boolean campoVazio = Util.getIntFrom(edtFrequencia) <= 0;
        if (campoVazio) {
            edtFrequencia.requestFocus();
            Util.exibeDialog(this, getString(R.string.lbl_aviso), getString(R.string.lbl_entre_frequencia));
        }
        return campoVazio;
    }

    private void confirmar() {
        if (!validaCampos()) {
            parametro.setAlertabackup(alerta());
            parametro.setFrequencia(Util.getIntFrom(edtFrequencia));
            // Code 0 takes the insert path; any other code updates the row read in onCreate.
            if (parametro.getCodigo() == 0) {
                parametroRepositorio.inserir(parametro);
            } else {
                parametroRepositorio.alterar(parametro);
            }
            finish();
        }
    }

    private boolean sair() {
        // Example: stored frequency 7, field 7 and the box unchanged closes at once; a field of 10
        // asks whether to save.
        if (parametro.getAlertabackup() != alerta() || parametro.getFrequencia() != Util.getIntFrom(edtFrequencia)) {
            Util.perguntaSeSalva(this, new Runnable() {
                public void run() {
                    confirmar();
                }
            });
        } else {
            finish();
        }
        // Returns false in every path, so onBackPressed never reaches super.onBackPressed.
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses menu_act_cad_mao_obra for its action_ok and action_sair items, handled below.
        getMenuInflater().inflate(R.menu.menu_act_cad_mao_obra, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_ok) {
            confirmar();
        } else if (item.getItemId() == R.id.action_sair) {
            sair();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (sair()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (conexao != null) conexao.close();
    }
}
