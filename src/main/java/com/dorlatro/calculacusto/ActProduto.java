/*
 * Lists the products with their values. MODO 4 (from ActDuplicaProduto) makes a tap hand the
 * product's code back; otherwise a tap edits the product, the button opens an empty form, the list
 * is read again when the form returns, and the menu exports the list and shares the exported file.
 */
package com.dorlatro.calculacusto;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlatro.calculacusto.Utils.GeraExcel;
import com.dorlatro.calculacusto.dominio.repositorio.CriaConexao;
import com.dorlatro.calculacusto.dominio.repositorio.ProdutoRepositorio;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ActProduto extends AppCompatActivity {

    /**
     * Request code handed to GeraExcel.compartilhar; onActivityResult reacts only to
     * MainActivity.REQUEST_PRODUTO, so returning from sharing reloads nothing.
     */
    private static final int REQUEST_COMPARTILHAR = 6;
    /**
     * Opened in onCreate and closed in onDestroy; the repository reads through it, so it must stay
     * open while the screen lives.
     */
    private SQLiteDatabase conexao;
    private ProdutoRepositorio produtoRepositorio;
    private ProdutoAdapter produtoAdapter;
    private int modo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_lista);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // A missing extra gives 0, the plain list with menu and add button.
        modo = getIntent().getIntExtra("MODO", 0);

        conexao = new CriaConexao().criarConexao(this);
        // Built after the connection, because the repository takes it.
        produtoRepositorio = new ProdutoRepositorio(conexao);

        RecyclerView lstDados = findViewById(R.id.lstDados);
        lstDados.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets modo too, and the list is read only here and after the form returns.
        produtoAdapter = new ProdutoAdapter(produtoRepositorio.buscarTodos(), this, modo);
        lstDados.setAdapter(produtoAdapter);

        FloatingActionButton fab = findViewById(R.id.fab);
        if (modo == 4) {
            // INVISIBLE keeps the button's space in the layout, unlike GONE.
            fab.setVisibility(View.INVISIBLE);
        } else {
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ActProduto.this, ActCadProdSemTab.class);
                    startActivityForResult(intent, MainActivity.REQUEST_PRODUTO);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so even a cancelled form makes the list be read again.
        if (requestCode == MainActivity.REQUEST_PRODUTO) {
            produtoAdapter.atualizarDados(produtoRepositorio.buscarTodos());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu needs modo exactly 0, while the button only needs modo other than 4, so a modo
        // such as 1 gets the button but no menu.
        if (modo == 0) getMenuInflater().inflate(R.menu.menu_act_produto, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_exportar) {
            // The toast shows whatever text listaProdutos returns.
            Toast.makeText(this, new GeraExcel(this).listaProdutos(), Toast.LENGTH_LONG).show();
        } else if (id == R.id.action_compartilhar) {
            new GeraExcel(this).compartilhar(getString(R.string.lbl_sem_lista_exportada), REQUEST_COMPARTILHAR);
        }
        // Every item, handled or not, still reaches super, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // conexao stays null if onCreate stopped before opening it.
        if (conexao != null) conexao.close();
    }
}
