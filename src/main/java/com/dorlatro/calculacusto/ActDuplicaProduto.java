/*
 * Copies a product with all its items under a new name: the product is picked in ActProduto
 * (MODO 4, which hands back its code) and the copy is stored by
 * ItemProdutoRepositorio.duplicarProduto. The connection is closed in onDestroy.
 */
package com.dorlatro.calculacusto;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dorlatro.calculacusto.Utils.Util;
import com.dorlatro.calculacusto.dominio.entidades.Produto;
import com.dorlatro.calculacusto.dominio.repositorio.CriaConexao;
import com.dorlatro.calculacusto.dominio.repositorio.ItemProdutoRepositorio;
import com.dorlatro.calculacusto.dominio.repositorio.ProdutoRepositorio;

/**
 * produto stays null until a pick returns, and confirmar relies on validaCampos to stop before
 * using it.
 */
public class ActDuplicaProduto extends AppCompatActivity {

    private TextView txtProduto;
    private EditText edtDescricao;
    private SQLiteDatabase conexao;
    private ProdutoRepositorio produtoRepositorio;
    private Produto produto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_duplica_produto);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        txtProduto = findViewById(R.id.txtProduto);
        edtDescricao = findViewById(R.id.edtDescricao);
        conexao = new CriaConexao().criarConexao(this);
        produtoRepositorio = new ProdutoRepositorio(conexao);

        txtProduto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActDuplicaProduto.this, ActProduto.class);
                intent.putExtra("MODO", 4);
                // The picked code comes back to onActivityResult under REQUEST_PRODUTO.
                startActivityForResult(intent, MainActivity.REQUEST_PRODUTO);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the previous product, if any, in place.
        if (requestCode == MainActivity.REQUEST_PRODUTO && resultCode == RESULT_OK && data != null) {
            // A missing PRODUTO extra reads as 0; when consultar returns null the label keeps its
            // old text while produto becomes null, so saving is refused.
            produto = produtoRepositorio.consultar(data.getIntExtra("PRODUTO", 0));
            if (produto != null) txtProduto.setText(produto.getDescricao());
        }
    }

    /**
     * Returns true, after a warning, when no product was picked or the copy has no name.
     */
    private boolean validaCampos() {
        String msg = null;
        // The pick is checked first, so the name warning appears only once a product is chosen.
        if (produto == null) {
            msg = getString(R.string.lbl_selecione_produto);
        } else if (Util.isCampoVazio(edtDescricao.getText().toString())) {
            edtDescricao.requestFocus();
            msg = getString(R.string.lbl_preencha_nome_copia);
        }
        if (msg != null) Util.exibeDialog(this, getString(R.string.lbl_aviso), msg);
        // True means invalid, as in the other forms.
        return msg != null;
    }

    private void confirmar() {
        if (!validaCampos()) {
            // The new name is set on the picked product object itself before it is passed to the
            // copy.
            produto.setDescricao(edtDescricao.getText().toString());
            new ItemProdutoRepositorio(conexao).duplicarProduto(produto);
            // The screen closes right after the copy; no result is set for the caller.
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses menu_act_cad_mao_obra for its action_ok and action_sair items.
        getMenuInflater().inflate(R.menu.menu_act_cad_mao_obra, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_ok) {
            confirmar();
        } else if (item.getItemId() == R.id.action_sair) {
            // Leaving asks nothing; a pending pick and name are dropped.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (conexao != null) conexao.close();
    }
}
