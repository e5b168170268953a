/*
 * Edit screen for the single labour (mão de obra) record: salary, working time and hourly value.
 * verificaParametro loads the one stored record through buscarTodos and pre-fills only positive
 * fields. It shows a hint when no record or an unsaved one is found. Watchers tie the three fields
 * together, and tapping the hours field opens a picker that writes "HH:mm" text. Saving runs
 * validaCampos and then inserts or updates. When an update changes the hourly value, the user is
 * offered a recalculation of products through AtualizaProduto on the same connection, which
 * onDestroy closes.
 */
package com.dorlatro.calculacusto;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dorlatro.calculacusto.Utils.AtualizaProduto;
import com.dorlatro.calculacusto.Utils.AtualizaValorCadMObra;
import com.dorlatro.calculacusto.Utils.MoneyTextWatcher;
import com.dorlatro.calculacusto.Utils.Util;
import com.dorlatro.calculacusto.dominio.entidades.MaoObra;
import com.dorlatro.calculacusto.dominio.repositorio.CriaConexao;
import com.dorlatro.calculacusto.dominio.repositorio.MaoObraRepositorio;

public class ActCadMaoObra extends AppCompatActivity {

    private EditText edtSalario, edtHoras, edtValor;
    private ImageView imgHelpSalario, imgHelpHoras, imgHelpValor;
    private TextView lblDica;
    private SQLiteDatabase conexao;
    private MaoObra maoObra;
    private MaoObraRepositorio maoObraRepositorio;
    /**
     * bAtualizar allows at most one save. bAlterado marks unsaved edits for sair.
     * bAtualizaProduto, set in validaCampos, records whether the hourly value differs from the
     * stored one.
     */
    private boolean bAtualizar, bAlterado, bAtualizaProduto;
    private TimePickerDialog.OnTimeSetListener mTimeSetListener;
    private NumberPicker numberPickerHora;
    private NumberPicker numberPickerMinuto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_cad_mao_obra);
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        edtSalario = findViewById(R.id.edtSalario);
        edtHoras = findViewById(R.id.edtHoras);
        edtValor = findViewById(R.id.edtValor);

        imgHelpSalario = findViewById(R.id.imgHelpSalario);
        imgHelpHoras = findViewById(R.id.imgHelpHoras);
        imgHelpValor = findViewById(R.id.imgHelpValor);

        lblDica = findViewById(R.id.lblDica);
        lblDica.setVisibility(TextView.INVISIBLE);

        setaListeners();

        // numero 1 para a parte de salário
        edtSalario.addTextChangedListener(new AtualizaValorCadMObra(edtSalario, edtHoras, edtValor, 1));
        edtSalario.setSelectAllOnFocus(true);

        // numero 2 para a parte de horas
        edtHoras.addTextChangedListener(new AtualizaValorCadMObra(edtSalario, edtHoras, edtValor, 2));
        edtHoras.setSelectAllOnFocus(true);

        // edtValor has only the money formatter. It does not feed back into the salary and hours
        // watchers.
        edtValor.addTextChangedListener(new MoneyTextWatcher(edtValor));
        edtValor.setSelectAllOnFocus(true);

        // Opened before verificaParametro, which reads through the repository. It is also handed
        // to AtualizaProduto later and closed in onDestroy.
        conexao = new CriaConexao().criarConexao(this);
        maoObraRepositorio= new MaoObraRepositorio(conexao);

        verificaParametro();
    }

    private void setaListeners() {

        // Hours are entered only through the picker dialog. The keyboard is hidden and the hint
        // cleared first.
        edtHoras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.escondeTeclado(ActCadMaoObra.this);
                lblDica.setVisibility(TextView.INVISIBLE);
                numberPickerDialog();
            }
        });

        // Only gaining focus opens the picker; losing it leaves the next field alone.
        edtHoras.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) return;
                Util.escondeTeclado(ActCadMaoObra.this);
                lblDica.setVisibility(TextView.INVISIBLE);
                numberPickerDialog();
            }
        });

        lblDica.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lblDica.setVisibility(TextView.INVISIBLE);
            }
        });
        listenerHelp();
    }

    /**
     * Each help icon opens a dialog whose title is the field's label and whose body is that
     * field's help text.
     */
    private void listenerHelp() {
        imgHelpSalario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = ActCadMaoObra.this.getString(R.string.help_salario);
                Util.exibeDialog(ActCadMaoObra.this, ActCadMaoObra.this.getString(R.string.lbl_salario), s);
            }
        });

        imgHelpHoras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = ActCadMaoObra.this.getString(R.string.help_horas);
                Util.exibeDialog(ActCadMaoObra.this, ActCadMaoObra.this.getString(R.string.lbl_horas), s);
            }
        });

        imgHelpValor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = ActCadMaoObra.this.getString(R.string.help_valor);
                Util.exibeDialog(ActCadMaoObra.this, ActCadMaoObra.this.getString(R.string.lbl_valorhoradetrabalho), s);
            }
        });
    }

    /**
     * Builds a fresh dialog on every call and stores its pickers in fields, so the OK handler
     * reads the pickers of the dialog that was actually shown.
     */
    private void numberPickerDialog() {

        NumberPicker.OnValueChangeListener listenerHora = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            }
        };

        NumberPicker.OnValueChangeListener listenerMinutos = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            }
        };

        AlertDialog.Builder dialog = new AlertDialog.Builder(ActCadMaoObra.this);

        // Get the layout inflater
        LayoutInflater inflater = getLayoutInflater();

        View dialogoView = inflater.inflate(R.layout.layout_hora_picker, null);

        dialog.setTitle(getString(R.string.lbl_horas));
        numberPickerHora = dialogoView.findViewById(R.id.numberPickerHora);
        numberPickerMinuto = dialogoView.findViewById(R.id.numberPickerMinuto);

        // definindo valores para os numberPicker
        numberPickerHora.setMinValue(0);
        numberPickerHora.setMaxValue(23);
        numberPickerHora.setOnValueChangedListener(listenerHora);

        // definindo valores para os numberPicker
        numberPickerMinuto.setMinValue(0);
        numberPickerMinuto.setMaxValue(59);
        numberPickerMinuto.setOnValueChangedListener(listenerMinutos);

        // setando hora e minuto do picker
        numberPickerHora.setValue(Util.pegaHora(edtHoras.getText().toString()));
        numberPickerMinuto.setValue(Util.pegaMinuto(edtHoras.getText().toString()));

        dialog.setView(dialogoView);

        // Add action buttons
        dialog.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Zero-pads both parts: hour 8 and minute 5 give "08:05". The setText call
                        // then fires the hours watcher.
                        String tempo = String.format("%02d",numberPickerHora.getValue())+":"
                                + String.format("%02d", numberPickerMinuto.getValue());
                        edtHoras.setText(tempo);
                    }
                });
        dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // nao faz nada
            }
        });
        dialog.show();
    }

    /**
     * buscarTodos returns the single MaoObra record, or an empty one with code 0 when none is
     * stored.
     */
    private void verificaParametro() {
        bAtualizar = true;
        maoObra = maoObraRepositorio.buscarTodos();
        if (maoObra!=null){

            if (maoObra.getSalario() > 0) {
                // Formatted with the default locale's decimal separator, and only when positive,
                // so a stored 0 leaves the field empty.
                String sSalario = String.format("%.2f", maoObra.getSalario());
                edtSalario.setText(sSalario);
            }

            if (maoObra.getHoras() > 0) {
                // Hours are stored as a minute count and shown as clock text. validaCampos
                // converts back with Util.horaParaMinutos.
                String sTempo = Util.minutosParaHora(maoObra.getHoras());
                edtHoras.setText(sTempo);
            }

            if (maoObra.getValor() > 0) {
                String sValor = String.format("%.2f", maoObra.getValor());
                edtValor.setText(sValor);
            }
            // A record with code 0 has never been saved, so the first-use hint is shown as it
            // would be with no record at all.
            if(maoObra.getCodigo()==0) exibeDica();
        }else{
            exibeDica();
        }
    }

    private void exibeDica() {
        lblDica.setVisibility(TextView.VISIBLE);
        lblDica.setText(getString(R.string.dica_mao_obra));
    }

    /**
     * An insert finishes immediately. An update first asks, through desejaAtualizarProdutos,
     * whether products should be recalculated.
     */
    private void confirmar(){
        if (bAtualizar) {
            if (!validaCampos()) {
                // Cleared before writing so repeated taps cannot save twice. A failed write sets it
                // back to true.
                bAtualizar = false;
                try {
                    if (maoObra.getCodigo() == 0) {
                        maoObraRepositorio.inserir(maoObra);
                        finish();
                    } else {
                        maoObraRepositorio.alterar(maoObra);
                        desejaAtualizarProdutos();
                    }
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
     * Prompts only when the hourly value changed. "Yes" runs AtualizaProduto.atualizarProdutos on
     * the open connection and then finishes; "no" just finishes.
     */
    private void desejaAtualizarProdutos() {
        if (bAtualizaProduto) {
            new AlertDialog.Builder(ActCadMaoObra.this)
                    .setTitle(getString(R.string.lbl_aviso))
                    .setMessage(getString(R.string.lbl_alterar_valor_produto))
                    .setPositiveButton(getString(R.string.btn_sim), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            new AtualizaProduto(conexao, null).atualizarProdutos();
                            finish();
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
    }

    /**
     * Must compare before the setters below overwrite maoObra. For example, a stored value of
     * 25.00 with 30.00 in the field sets bAtualizaProduto to true, while an unchanged 25.00 sets
     * it to false.
     */
    private boolean validaCampos() {
        float fSalario = Util.getFloatFrom(edtSalario);
        int tempo = Util.horaParaMinutos(edtHoras.getText().toString());
        float fValor = Util.getFloatFrom(edtValor);
        // Edits are marked before the setters, so a rejected attempt still counts as unsaved.
        verificaAlteracao();

        // Exact float comparison between the stored value and the value parsed from the field.
        if (maoObra.getValor() == fValor) bAtualizaProduto = false;
        else bAtualizaProduto = true;

        maoObra.setSalario (fSalario);
        maoObra.setHoras(tempo);
        maoObra.setValor(fValor);

        String sMsg = "";
        boolean campoVazio=false;

        // Only the hourly value is required. Salary and hours may stay 0. The assignment inside
        // the condition sets and tests the flag together.
        if(campoVazio=fValor==0){
            edtValor.requestFocus();
            sMsg = getString(R.string.lbl_valor_mao_obra);
        }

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
        inflate.inflate(R.menu.menu_act_cad_mao_obra, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This menu handles only action_ok and action_sair. There is no delete and no home action
        // here.
        switch (item.getItemId()) {
            case R.id.action_ok:
                confirmar();
                break;
            case R.id.action_sair:
                sair();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The else-if chain stops at the first field that differs. bAlterado is only ever set to true
     * here and never cleared, since it starts as the default false.
     */
    private void verificaAlteracao() {
        float fSalario = Util.getFloatFrom(edtSalario);
        int tempo = Util.horaParaMinutos(edtHoras.getText().toString());
        float fValor = Util.getFloatFrom(edtValor);

        if (maoObra.getSalario() != fSalario) {
            bAlterado = true;
        } else if(maoObra.getHoras() != tempo) {
            bAlterado = true;
        } else if(maoObra.getValor() != fValor) {
            bAlterado = true;
        }
    }

    /**
     * "Yes" saves through confirmar, which may still prompt about products. "No" discards and
     * finishes.
     */
    private boolean sair() {
        verificaAlteracao();
        if (bAlterado) {
            new AlertDialog.Builder(ActCadMaoObra.this)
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
        // Always false, so onBackPressed never calls super.onBackPressed and the screen closes
        // only through finish.
        return(false);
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
        // Closes the connection shared by the repository and AtualizaProduto. Nothing may query it
        // after this point.
        if (conexao != null) conexao.close();
    }
}
