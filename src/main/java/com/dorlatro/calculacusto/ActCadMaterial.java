/*
 * Edit screen for one material: description, unit, width, cost and an optional photo. ESPECIAL
 * offers the special units (5 and up), whose cost is for the whole width; on the normal screen only
 * unit 4 takes a width. MATERIAL carries the code of the material to edit. Saving inserts or
 * updates; an update that changed the cost offers to recalculate the products that use it. Delete
 * is refused while a product uses the material. The connection is closed in onDestroy.
 */
package com.dorlatro.calculacusto;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dorlatro.calculacusto.Utils.AjustaFoto;
import com.dorlatro.calculacusto.Utils.AtualizaProduto;
import com.dorlatro.calculacusto.Utils.MoneyTextWatcher;
import com.dorlatro.calculacusto.Utils.Util;
import com.dorlatro.calculacusto.dominio.entidades.Material;
import com.dorlatro.calculacusto.dominio.repositorio.CriaConexao;
import com.dorlatro.calculacusto.dominio.repositorio.MaterialRepositorio;

import static com.dorlatro.calculacusto.Utils.Constantes.LATERAL;

/**
 * Holds one material across the screen's life: loaded or left new in verificaParametro, filled
 * from the form in validaCampos and written by confirmar; the flags below stop a second save and
 * decide whether leaving asks to save.
 */
public class ActCadMaterial extends AppCompatActivity {

    /**
     * Unit codes start at 1 on the normal screen and at 5 on the special one; unit 4 is the normal
     * unit priced by width.
     */
    private static final int PRIMEIRA_NORMAL = 1, PRIMEIRA_ESPECIAL = 5, UNIDADE_LARGURA = 4;
    /**
     * Ties the picker's result in onActivityResult to the photo tap.
     */
    private static final int REQUEST_FOTO = 123;
    private EditText edtDescricao, edtLargura, edtValor;
    private Spinner cmbUnidade;
    private ImageView imgFoto;
    private SQLiteDatabase conexao;
    private MaterialRepositorio materialRepositorio;
    private Material material;
    /**
     * Keeps the cost as loaded so that, after an update, desejaAtualizarProdutos can tell whether
     * the cost changed.
     */
    private float custoSalvo;
    /**
     * especial fixes the unit offset for the whole screen; bAtualizar blocks a second save once
     * one has started; bAlterado, once set, stays set; bFoto says the image view holds a photo to
     * store.
     */
    private boolean especial, bAtualizar, bAlterado, bFoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_cad_material);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // Read before the adapter and the hint are chosen, since both depend on it.
        especial = getIntent().getBooleanExtra("ESPECIAL", false);
        edtDescricao = findViewById(R.id.edtDescricao);
        cmbUnidade = findViewById(R.id.cmbUnidade);
        edtLargura = findViewById(R.id.edtLargura);
        edtValor = findViewById(R.id.edtValor);
        imgFoto = findViewById(R.id.imgFoto);

        ArrayAdapter<CharSequence> unidades = ArrayAdapter.createFromResource(this,
                especial ? R.array.unidades_especiais : R.array.unidades_normais,
                android.R.layout.simple_spinner_item);
        unidades.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cmbUnidade.setAdapter(unidades);
        // On the special screen the same field is labelled as a quantity.
        edtLargura.setHint(especial ? R.string.lbl_quantidade : R.string.lbl_largura);
        setaListeners();

        // The connection stays open for the screen's life because the delete and product-update
        // dialogs use it after onCreate returns.
        conexao = new CriaConexao().criarConexao(this);
        materialRepositorio = new MaterialRepositorio(conexao);
        verificaParametro();
        // Saving is allowed only from here on; confirmar clears the flag before writing.
        bAtualizar = true;
    }

    private void setaListeners() {
        edtLargura.addTextChangedListener(new MoneyTextWatcher(edtLargura));
        edtValor.addTextChangedListener(new MoneyTextWatcher(edtValor));
        cmbUnidade.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Runs on every unit choice, including the spinner's first selection after layout,
                // so the width field always follows the unit shown.
                exibeLargura();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        imgFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.INTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, getString(R.string.lbl_selecione_imagem)), REQUEST_FOTO);
            }
        });
    }

    private int unidade() {
        // Example: on the normal screen position 0 is unit 1 and position 3 is unit 4; on the
        // special screen position 2 is unit 7.
        return cmbUnidade.getSelectedItemPosition() + (especial ? PRIMEIRA_ESPECIAL : PRIMEIRA_NORMAL);
    }

    /**
     * The width counts only for unit 4 and the special units, which divide the cost by it.
     */
    private void exibeLargura() {
        boolean usaLargura = especial || unidade() == UNIDADE_LARGURA;
        edtLargura.setVisibility(usaLargura ? View.VISIBLE : View.GONE);
        // Clearing the hidden field keeps a width typed under another unit from being saved with
        // this one.
        if (!usaLargura) edtLargura.setText(null);
    }

    private void verificaParametro() {
        material = new Material();
        // Without extras or without MATERIAL the blank Material stays and the screen adds a new
        // one.
        Bundle parametros = getIntent().getExtras();
        if (parametros != null && parametros.containsKey("MATERIAL")) {
            material = materialRepositorio.consultar(parametros.getInt("MATERIAL"));
            edtDescricao.setText(material.getDescricao());
            // Reverse of unidade(): a stored unit 6 on the special screen selects position 1.
            cmbUnidade.setSelection(material.getUnidade() - (especial ? PRIMEIRA_ESPECIAL : PRIMEIRA_NORMAL));
            // Called before the width is set, so its clearing branch cannot wipe the loaded width.
            exibeLargura();
            // A width of 0 leaves the field empty instead of showing zero.
            if (material.getLargura() > 0) edtLargura.setText(Util.formatarFloat(material.getLargura()));
            edtValor.setText(Util.formatarFloat(material.getPrecocusto()));
            if (material.getFoto() != null) {
                imgFoto.setImageBitmap(Util.bytesToBitmap(material.getFoto()));
                bFoto = true;
            }
        }
        custoSalvo = material.getPrecocusto();
    }

    private void confirmar() {
        // validaCampos returns true for an invalid form, so only a valid one passes; bAtualizar
        // drops before writing so a second tap cannot insert twice.
        if (bAtualizar && !validaCampos()) {
            bAtualizar = false;
            try {
                if (material.getCodigo() == 0) {
                    materialRepositorio.inserir(material);
                    // An insert closes the screen without the product question, which only follows
                    // an update.
                    finish();
                } else {
                    materialRepositorio.alterar(material);
                    desejaAtualizarProdutos();
                }
            } catch (SQLiteException e) {
                // Re-enables saving so the user can correct the form and try again.
                bAtualizar = true;
                Util.exibeDialog(this, getString(R.string.title_erro), e.getMessage());
            }
        }
    }

    /**
     * Asks only when the cost changed; the products that use the material are then priced again.
     */
    private void desejaAtualizarProdutos() {
        // Exact float comparison: typing the same cost again, such as 12,50 over 12,50, skips the
        // question.
        if (material.getPrecocusto() == custoSalvo) {
            finish();
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.lbl_aviso))
                .setMessage(getString(R.string.lbl_alterar_valor_produto))
                .setPositiveButton(getString(R.string.btn_sim), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs on the screen's still-open connection before the screen closes.
                        new AtualizaProduto(conexao, material).atualizarProdutos();
                        finish();
                    }
                })
                .setNegativeButton(getString(R.string.btn_nao), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }

    /**
     * Marks edits, then copies the form into material; returns true, after a warning, when the
     * description is empty.
     */
    private boolean validaCampos() {
        // Runs first because it compares the form with material's stored values, which the lines
        // below overwrite.
        verificaAlteracao();
        material.setDescricao(edtDescricao.getText().toString());
        material.setUnidade(unidade());
        material.setLargura(Util.getFloatFrom(edtLargura));
        material.setPrecocusto(Util.getFloatFrom(edtValor));
        // Without the photo flag the material's existing foto is left as it was.
        if (bFoto) material.setFoto(Util.imageViewToByte(imgFoto));

        // Only the description is required; width and cost may be left empty.
        boolean campoVazio = Util.isCampoVazio(material.getDescricao());
        if (campoVazio) {
            edtDescricao.requestFocus();
            Util.exibeDialog(this, getString(R.string.lbl_aviso), getString(R.string.lbl_preencha_descricao_material));
        }
        return campoVazio;
    }

    /**
     * A material that products use is kept, and their names are shown.
     */
    private void excluir() {
        // A material not yet saved has nothing to delete, so no dialog appears.
        if (material.getCodigo() == 0) return;
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.dlg_exclusao))
                .setMessage(getString(R.string.dlg_excluir_material))
                .setPositiveButton(getString(R.string.btn_sim), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String produtos = materialRepositorio.excluir(material.getCodigo());
                        // An empty string means the delete went through; otherwise it holds the
                        // names of the products using the material and the screen stays open.
                        if (produtos.equals("")) {
                            finish();
                        } else {
                            Util.exibeDialog(ActCadMaterial.this, getString(R.string.lbl_aviso),
                                    getString(R.string.lbl_material_em_uso) + produtos);
                        }
                    }
                })
                .setNegativeButton(getString(R.string.btn_nao), null)
                .show();
    }

    /**
     * A new material counts as changed once anything is typed; its unit alone does not count.
     */
    private void verificaAlteracao() {
        String descricao = edtDescricao.getText().toString();
        boolean novo = material.getCodigo() == 0;
        // A null description counts as empty, so a new material with nothing typed is unchanged;
        // editing a width of 2 to 3 sets the flag.
        if (!descricao.equals(material.getDescricao() == null ? "" : material.getDescricao())
                || (!novo && material.getUnidade() != unidade())
                || material.getLargura() != Util.getFloatFrom(edtLargura)
                || material.getPrecocusto() != Util.getFloatFrom(edtValor)) {
            // Nothing resets the flag, so after one change leaving asks whether to save.
            bAlterado = true;
        }
    }

    /**
     * Returns false in every path, so onBackPressed never calls super; leaving happens through
     * finish here or after the save question.
     */
    private boolean sair() {
        verificaAlteracao();
        if (bAlterado) {
            Util.perguntaSeSalva(this, new Runnable() {
                public void run() {
                    confirmar();
                }
            });
        } else {
            finish();
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or an empty result leaves the photo as it was.
        if (requestCode == REQUEST_FOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            try {
                imgFoto.setImageBitmap(AjustaFoto.ajustaFoto(uri, getContentResolver(), null, LATERAL, 0));
                bFoto = true;
                // A new photo counts as a change, since verificaAlteracao does not look at the
                // image.
                bAlterado = true;
            } catch (Exception e) {
                // Any failure loading the image keeps the old photo and flags and asks for another
                // image.
                Util.exibeDialog(this, getString(R.string.lbl_aviso), getString(R.string.lbl_escolha_imagem));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_act_cad_material, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_ok:
                confirmar();
                break;
            case R.id.action_excluir:
                excluir();
                break;
            case R.id.action_sair:
                sair();
                break;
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
        // conexao is null only if onCreate did not reach the line that opens it.
        if (conexao != null) conexao.close();
    }
}
