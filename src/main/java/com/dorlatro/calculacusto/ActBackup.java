/*
 * Backup and restore of the database: a backup stores today as the last backup date in PARAMETRO,
 * so the home alert waits another frequency, and then copies CALCULACUSTO.db, date included, into
 * the app's Downloads folder, as GeraExcel does with its spreadsheet. The backups are listed
 * newest first; a tap restores one over the database after asking.
 */
package com.dorlatro.calculacusto;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dorlatro.calculacusto.Utils.GeraExcel;
import com.dorlatro.calculacusto.Utils.Util;
import com.dorlatro.calculacusto.dominio.entidades.Backup;
import com.dorlatro.calculacusto.dominio.entidades.Parametro;
import com.dorlatro.calculacusto.dominio.repositorio.CriaConexao;
import com.dorlatro.calculacusto.dominio.repositorio.ParametroRepositorio;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Keeps the GeraExcel helper, the current backup list and the list view for the screen's life;
 * backups and the rows built in listar share one order, so a row's position indexes backups
 * directly.
 */
public class ActBackup extends AppCompatActivity {

    /**
     * BANCO is both the prefix of every backup name and, through ARQUIVO_BANCO, the file name
     * given to getDatabasePath, so listing, backup and restore all refer to the same database.
     */
    private static final String BANCO = "CALCULACUSTO";
    private static final String ARQUIVO_BANCO = BANCO + ".db";
    private GeraExcel arquivos;
    private List<Backup> backups;
    private ListView lstLista;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_lista_simples);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // arquivos must exist before listar runs at the end of onCreate, since the backup files
        // are read through it.
        arquivos = new GeraExcel(this);
        lstLista = findViewById(R.id.lstLista);
        lstLista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i matches backups because listar adds exactly one row per backup, in
                // the list's order.
                restaurar(backups.get(i));
            }
        });
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fazerBackup();
            }
        });
        listar();
    }

    private void listar() {
        // The list is replaced on each call, so a new backup appears and row positions stay
        // aligned with the adapter set below.
        backups = arquivos.arquivo(BANCO, false);
        List<String> linhas = new ArrayList<>();
        SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        // getData holds a number string; multiplying by 1000 turns it into the milliseconds Date
        // expects, so a value of 90 becomes Date(90000).
        for (Backup backup : backups) {
            // DATE_MODIFIED is in seconds since the epoch.
            String data = formato.format(new Date(Long.parseLong(backup.getData()) * 1000));
            linhas.add(backup.getNome() + "\n" + data);
        }
        lstLista.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, linhas));
    }

    private void fazerBackup() {
        ContentResolver contentResolver = getContentResolver();
        ContentValues valores = new ContentValues();
        // The copy goes into Downloads/calculacusto/, and IS_PENDING marks the entry as still
        // being written until fechaUri is called on it after the bytes are in.
        valores.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/calculacusto/");
        valores.put(MediaStore.Downloads.IS_PENDING, true);
        // The name is CALCULACUSTO_ followed by the current time down to the second, then .db.
        valores.put(MediaStore.Downloads.DISPLAY_NAME,
                BANCO + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".db");
        // uri stays null until insert returns, so the catch deletes only an entry that was
        // actually created.
        Uri uri = null;
        try {
            // The backup date is stored in PARAMETRO before the database file is copied.
            gravaDataBackup();
            uri = contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, valores);
            // Reads the database file straight from its path and streams it into the new
            // MediaStore entry.
            Util.copyFile(new FileInputStream(getDatabasePath(ARQUIVO_BANCO)), contentResolver.openOutputStream(uri));
            arquivos.fechaUri(uri, contentResolver);
            Toast.makeText(this, R.string.lbl_backup_concluido, Toast.LENGTH_LONG).show();
        } catch (IOException | RuntimeException e) {
            // A half-written copy is removed rather than left pending.
            if (uri != null) contentResolver.delete(uri, null, null);
            Util.exibeDialog(this, getString(R.string.title_erro), e.getMessage());
        }
        // The list is read again whether the backup succeeded or not.
        listar();
    }

    private void gravaDataBackup() {
        // Opens its own connection and closes it at the end; the screen keeps no connection of its
        // own.
        SQLiteDatabase conexao = new CriaConexao().criarConexao(this);
        ParametroRepositorio parametroRepositorio = new ParametroRepositorio(conexao);
        Parametro parametro = parametroRepositorio.buscarTodos();
        parametro.setDataBackup(Util.dataHoje());
        parametro.setDataInv(Util.dataInvertida(parametro.getDataBackup()));
        // Code 0 takes the insert path; any other code updates that stored row.
        if (parametro.getCodigo() == 0) {
            parametroRepositorio.inserir(parametro);
        } else {
            parametroRepositorio.alterar(parametro);
        }
        conexao.close();
    }

    private void restaurar(final Backup backup) {
        // Nothing is copied unless the user confirms; the No button just closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.lbl_aviso))
                .setMessage(getString(R.string.dlg_restaurar_backup) + "\n" + backup.getNome())
                .setPositiveButton(getString(R.string.btn_sim), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The database file is overwritten in place: FileOutputStream
                            // truncates it, then the backup's bytes are written from the content
                            // URI.
                            Util.copyFile(getContentResolver().openInputStream(backup.getUri()),
                                    new FileOutputStream(getDatabasePath(ARQUIVO_BANCO)));
                            Toast.makeText(ActBackup.this, R.string.lbl_restauracao_concluida, Toast.LENGTH_LONG).show();
                        } catch (IOException e) {
                            Util.exibeDialog(ActBackup.this, getString(R.string.title_erro), e.getMessage());
                        }
                    }
                })
                .setNegativeButton(getString(R.string.btn_nao), null)
                .show();
    }
}
