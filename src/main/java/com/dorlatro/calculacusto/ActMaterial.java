/*
 * Lists the materials. ESPECIAL picks the normal units (1-4) or the special ones (5 and up); MODO 1,
 * from the product form, lists every material and a tap asks the quantity and hands the pick back
 * (DialogMaterial). Otherwise a tap edits the material and the button adds one, and the list is
 * read again when the form returns.
 */
package com.dorlatro.calculacusto;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlatro.calculacusto.dominio.entidades.Material;
import com.dorlatro.calculacusto.dominio.repositorio.CriaConexao;
import com.dorlatro.calculacusto.dominio.repositorio.MaterialRepositorio;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;

public class ActMaterial extends AppCompatActivity {

    private SQLiteDatabase conexao;
    private MaterialRepositorio materialRepositorio;
    private MaterialAdapter materialAdapter;
    private boolean especial;
    private int modo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_lista);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        especial = getIntent().getBooleanExtra("ESPECIAL", false);
        modo = getIntent().getIntExtra("MODO", 0);
        if (especial) setTitle(R.string.title_materiais_especiais);

        conexao = new CriaConexao().criarConexao(this);
        materialRepositorio = new MaterialRepositorio(conexao);

        RecyclerView lstDados = findViewById(R.id.lstDados);
        lstDados.setLayoutManager(new LinearLayoutManager(this));
        materialAdapter = new MaterialAdapter(buscarMateriais(), this, modo);
        lstDados.setAdapter(materialAdapter);

        FloatingActionButton fab = findViewById(R.id.fab);
        if (modo == 1) {
            fab.setVisibility(View.INVISIBLE);
        } else {
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ActMaterial.this, ActCadMaterial.class);
                    intent.putExtra("ESPECIAL", especial);
                    startActivityForResult(intent, MainActivity.REQUEST_MATERIAL);
                }
            });
        }
    }

    /**
     * Index 0 splits the list by unit; any other index lists every material, as the product form
     * needs when picking.
     */
    private List<Material> buscarMateriais() {
        return materialRepositorio.buscarTodos(especial, modo == 1 ? 1 : 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MainActivity.REQUEST_MATERIAL) {
            materialAdapter.atualizarDados(buscarMateriais());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (conexao != null) conexao.close();
    }
}
