/*
 * Lists the payment methods with their rates. MODO 1 (the product form's Cartões) also shows, for
 * each method, the price to charge so that the sale price in VALOR is left after the rate; there
 * the list is read only. Otherwise a tap edits the method, the button adds one, and the list is
 * read again when the form returns.
 */
package com.dorlatro.calculacusto;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dorlatro.calculacusto.Utils.Util;
import com.dorlatro.calculacusto.dominio.entidades.FormaPagamento;
import com.dorlatro.calculacusto.dominio.repositorio.CriaConexao;
import com.dorlatro.calculacusto.dominio.repositorio.FormaPagamentoRepositorio;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

/**
 * formas and the rows built in listar share one order, so a row's position i picks formas.get(i)
 * in the click listener.
 */
public class ActFormaPagamento extends AppCompatActivity {

    private SQLiteDatabase conexao;
    private FormaPagamentoRepositorio formaPagamentoRepositorio;
    private List<FormaPagamento> formas;
    private ListView lstLista;
    private int modo;
    /**
     * A missing VALOR extra reads as 0.
     */
    private float valor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_lista_simples);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        modo = getIntent().getIntExtra("MODO", 0);
        valor = getIntent().getFloatExtra("VALOR", 0);

        conexao = new CriaConexao().criarConexao(this);
        formaPagamentoRepositorio = new FormaPagamentoRepositorio(conexao);
        lstLista = findViewById(R.id.lstLista);
        FloatingActionButton fab = findViewById(R.id.fab);
        // In MODO 1 neither the button nor a row click is wired, so the list only shows prices.
        if (modo == 1) {
            fab.setVisibility(View.INVISIBLE);
        } else {
            lstLista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Intent intent = new Intent(ActFormaPagamento.this, ActCadFormaPagamento.class);
                    // The form gets the method's code to load it; the add button sends DICA and no
                    // code.
                    intent.putExtra("FORMAPAGAMENTO", formas.get(i).getCodigo());
                    startActivityForResult(intent, MainActivity.REQUEST_FORMAPAGAMENTO);
                }
            });
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ActFormaPagamento.this, ActCadFormaPagamento.class);
                    intent.putExtra("DICA", true);
                    startActivityForResult(intent, MainActivity.REQUEST_FORMAPAGAMENTO);
                }
            });
        }
        listar();
    }

    private void listar() {
        // valor goes to the repository, which supplies the sale price read through getPrecoVenda
        // in MODO 1.
        formas = formaPagamentoRepositorio.buscarTodos(valor);
        List<String> linhas = new ArrayList<>();
        for (FormaPagamento forma : formas) {
            String linha = forma.getDescricao() + "\n" + getString(R.string.lbl_taxa) + " "
                    + Util.formatarFloat(forma.getTaxa()) + "%";
            if (modo == 1) {
                // The sale price is appended after the rate on the row's second line, only in MODO
                // 1.
                linha += "   " + getString(R.string.lbl_valor_de_venda) + " " + Util.formatarFloat(forma.getPrecoVenda());
            }
            linhas.add(linha);
        }
        lstLista.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, linhas));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the form, saved or cancelled, reads the list again.
        if (requestCode == MainActivity.REQUEST_FORMAPAGAMENTO) {
            listar();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the connection opened in onCreate, which listar uses for every read.
        if (conexao != null) conexao.close();
    }
}
