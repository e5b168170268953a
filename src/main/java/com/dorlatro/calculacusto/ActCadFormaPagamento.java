/*
 * Edit screen for one payment method: a description and a rate (taxa) that must be greater than
 * zero and below 100. onCreate opens a database connection, builds the repository on it and
 * pre-fills the fields when the launching Intent carries a record code. Saving runs confirmar →
 * validaCampos → insert or update → finish. Leaving runs sair → verificaAlteracao and asks before
 * dropping edits. The connection is shared by every repository call and is closed in onDestroy.
 */
package com.dorlatro.calculacusto;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dorlatro.calculacusto.Utils.DialogCalculaTaxa;
import com.dorlatro.calculacusto.Utils.MoneyTextWatcher;
import com.dorlatro.calculacusto.Utils.Util;
import com.dorlatro.calculacusto.dominio.entidades.FormaPagamento;
import com.dorlatro.calculacusto.dominio.repositorio.CriaConexao;
import com.dorlatro.calculacusto.dominio.repositorio.FormaPagamentoRepositorio;

public class ActCadFormaPagamento extends AppCompatActivity {

    private int tipo =0;
    /**
     * Taken from the "DICA" Intent extra; exibirDica shows the hint only while this is true.
     */
    private boolean exibeDica = false;
    private EditText edtDescricao, edtValor;
    private ImageButton btnCalculaTaxa;
    private TextView lblDica;
    private SQLiteDatabase conexao;
    private FormaPagamento formaPagamento;
    private FormaPagamentoRepositorio formaPagamentoRepositorio;
    /**
     * bAtualizar lets confirmar write at most once per screen. bAlterado records unsaved edits and
     * is read by sair.
     */
    private boolean bAtualizar, bAlterado;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_cad_forma_pagamento);
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        edtDescricao = findViewById(R.id.edtDescricao);
        edtValor = findViewById(R.id.edtValor);

        btnCalculaTaxa = findViewById(R.id.btnCalculaTaxa);
        lblDica = findViewById(R.id.lblDica);
        lblDica.setVisibility(TextView.INVISIBLE);

        setaListeners();

        // The connection must exist before verificaParametro, which queries through the
        // repository, and it stays open until onDestroy.
        conexao = new CriaConexao().criarConexao(this);
        formaPagamentoRepositorio = new FormaPagamentoRepositorio(conexao);
        bAtualizar = true;

        verificaParametro();
    }

    private void setaListeners() {
        // Formats typed text as a money value, so Util.getFloatFrom later reads the rate back from
        // that formatted text.
        edtValor.addTextChangedListener(new MoneyTextWatcher(edtValor));
        edtValor.setSelectAllOnFocus(true);

        lblDica.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lblDica.setVisibility(TextView.INVISIBLE);
            }
        });

        // abrir dialog calcula taxa
        btnCalculaTaxa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity is passed in as both context and target; setTaxa is the public
                // method on this class that writes a rate back into edtValor.
                DialogCalculaTaxa calculaTaxa = new DialogCalculaTaxa(ActCadFormaPagamento.this);
                calculaTaxa.dialogCalcula(ActCadFormaPagamento.this);
            }
        });
    }

    private void exibirDica(String s) {
        if (exibeDica) {
            lblDica.setVisibility(TextView.VISIBLE);
            lblDica.setText(s);
        }
    }

    /**
     * Starts every session as a new, empty FormaPagamento unless the "FORMAPAGAMENTO" extra
     * supplies a code to load. The two extras are exclusive: when the code is present, "DICA" is
     * not read.
     */
    private void verificaParametro() {
        bAlterado = false;
        // verifica se está editando
        Bundle param = getIntent().getExtras();

        formaPagamento = new FormaPagamento();
        if(param != null) {
            if( param.containsKey("FORMAPAGAMENTO")) {

                // The extra is read as a Serializable and unboxed to int, so it must have been put
                // as an Integer.
                int codigo = (int) param.getSerializable("FORMAPAGAMENTO");
                // The loaded entity replaces the empty one, so its non-zero code later makes
                // confirmar call alterar instead of inserir.
                formaPagamento = formaPagamentoRepositorio.consultar(codigo);
                edtDescricao.setText(formaPagamento.getDescricao());
                edtValor.setText(Util.formatarFloat(formaPagamento.getTaxa()));
            } else if (param.containsKey("DICA")) {
                exibeDica = (boolean) param.getSerializable("DICA");
                if (exibeDica) exibirDica(getString(R.string.dica_forma_pagamento));
            }
        }
        edtDescricao.requestFocus();
    }

    /**
     * Proceeds only while bAtualizar is set and validaCampos reports no problem (it returns false
     * when the input is acceptable).
     */
    private void confirmar(){
        if (bAtualizar) {
            if (!validaCampos()) {
                // Cleared before the write so a second tap cannot insert the same record twice.
                // A failed write sets it back to true.
                bAtualizar = false;
                try {
                    // A code of 0 marks a record that was never stored, e.g. one opened without
                    // the "FORMAPAGAMENTO" extra.
                    if (formaPagamento.getCodigo() == 0){
                        formaPagamentoRepositorio.inserir(formaPagamento);
                    } else {
                        formaPagamentoRepositorio.alterar(formaPagamento);
                    }
                    bAlterado = false;
                    finish();
                } catch (SQLiteException e) {
                    bAtualizar = true;
                    AlertDialog.Builder msgDialog = new AlertDialog.Builder(this);
                    msgDialog.setTitle(R.string.title_erro);
                    msgDialog.setMessage(e.getMessage());
                    msgDialog.setNeutralButton(R.string.lbl_ok, null);
                    msgDialog.show();
                }
            }
        }
    }

    /**
     * Copies both fields into formaPagamento and then checks them in order: description first,
     * then rate. Only the first failing rule is reported. Returns true when a problem was found.
     */
    private boolean validaCampos() {

        String sDescricao = edtDescricao.getText().toString();
        float fValor = Util.getFloatFrom(edtValor);

        // Written before validation, so edits are marked first: after a rejected attempt
        // verificaAlteracao compares the fields against these values, not the loaded ones.
        verificaAlteracao();
        formaPagamento.setDescricao(sDescricao);
        formaPagamento.setTaxa(fValor);

        String sMsg = "";
        boolean campoVazio=false;
        if (Util.isCampoVazio(sDescricao)) {
            campoVazio=true;
            edtDescricao.requestFocus();
            sMsg = getString(R.string.lbl_preencha_descricao_forma_pagamento);
        } else if(campoVazio=fValor==0){
            edtValor.requestFocus();
            sMsg = getString(R.string.lbl_entre_valor_taxa);

        }else if(campoVazio=fValor>=100){
            edtValor.requestFocus();
            sMsg = getString(R.string.lbl_valor_maior_que_100);
        }
        // se o campo estiver vazio vai exibir uma mensagem
        if (campoVazio) {
            androidx.appcompat.app.AlertDialog.Builder msgDialog = new androidx.appcompat.app.AlertDialog.Builder(this);
            msgDialog.setTitle(R.string.lbl_aviso);
            msgDialog.setMessage(sMsg);
            msgDialog.setNeutralButton(R.string.lbl_ok, null);
            msgDialog.show();
        }
        // True means invalid, which is why confirmar negates it.
        return (campoVazio);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflate = getMenuInflater();
        // Inflated from the material screen's menu resource. The items handled below are
        // action_ok, action_sair and action_excluir.
        inflate.inflate(R.menu.menu_act_cad_material, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_ok:
                confirmar();
                break;
            case R.id.action_sair:
                sair();
                break;
            // Deletes by the current code only after the user confirms with "yes", then closes the
            // screen. Choosing "no" leaves everything untouched.
            case R.id.action_excluir:
                new AlertDialog.Builder(ActCadFormaPagamento.this)
                        .setTitle(getString(R.string.dlg_exclusao))
                        .setMessage(getString(R.string.dlg_excluir_forma_pagamento))
                        .setPositiveButton(getString(R.string.btn_sim),new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                formaPagamentoRepositorio.excluir(formaPagamento.getCodigo());
                                finish();
                            }
                        })
                        .setNegativeButton(getString(R.string.btn_nao), null)
                        .show();
                break;
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * When edits are pending, "yes" saves through confirmar and "no" discards by finishing. With
     * no edits it finishes at once.
     */
    private boolean sair() {
        verificaAlteracao();
        if (bAlterado) {
            new AlertDialog.Builder(ActCadFormaPagamento.this)
                    .setTitle(getString(R.string.lbl_aviso))
                    .setMessage(getString(R.string.lbl_alteracoes_nao_salvas))
                    .setPositiveButton(getString(R.string.btn_sim), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            confirmar();
                        }
                    })
                    .setNegativeButton(getString(R.string.btn_nao), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .show();
        } else {
            finish();
        }
        // Always false, so onBackPressed never reaches super.onBackPressed. Closing happens only
        // through the finish calls above.
        return(false);
    }

    /**
     * Only ever sets bAlterado to true. It is reset to false by verificaParametro and after a
     * successful save.
     */
    private void verificaAlteracao() {
        String sDescricao = edtDescricao.getText().toString();
        float fValor = Util.getFloatFrom(edtValor);

        // A null stored description paired with an empty field counts as unchanged, so a brand-new
        // untouched record does not trigger the unsaved-changes prompt.
        if (!sDescricao.equals(formaPagamento.getDescricao())
                && !(formaPagamento.getDescricao() == null && sDescricao.equals(""))) {
            bAlterado = true;
        }
        // Exact float comparison on the value parsed from the formatted field.
        if (fValor != formaPagamento.getTaxa()) {
            bAlterado = true;
        }
    }

    /**
     * Formats the rate the same way verificaParametro does when loading a record. The
     * MoneyTextWatcher on edtValor also sees this text.
     */
    public void setTaxa(float taxa) {
        edtValor.setText(Util.formatarFloat(taxa));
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
        // Closes the connection shared by formaPagamentoRepositorio, so no repository call may run
        // after this point.
        if (conexao != null) conexao.close();
    }
}
