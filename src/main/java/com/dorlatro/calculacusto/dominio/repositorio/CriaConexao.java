package com.dorlatro.calculacusto.dominio.repositorio;

import android.app.AlertDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dorlatro.calculacusto.R;
import com.dorlatro.calculacusto.database.CriaBancoDados;

//Classe que vai criar e realizar a conexão com o banco de dados

public class CriaConexao {

    public CriaBancoDados criaBancoDados;
    public SQLiteDatabase conexao;

    /**
     * Returns a writable database, or null after showing an error dialog; callers must check for
     * null before use.
     */
    public SQLiteDatabase criarConexao(Context context) {

        try {

            //Cria o banco de dados e tabela
            criaBancoDados = new CriaBancoDados(context);

            //Cria/abre a conexão com o banco de dados
            conexao = criaBancoDados.getWritableDatabase();

        } catch (SQLiteException erro) {
            // Cleared first so a connection from an earlier call is never returned after a
            // failure.
            conexao = null;
            // The dialog needs a context that can show windows, so an Activity context is expected
            // here.
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setTitle(R.string.title_erro);
            dialog.setMessage(erro.getMessage());
            dialog.setNeutralButton(R.string.lbl_ok,null);
            dialog.show();

        }

        return conexao;
    }

    /**
     * Same as criarConexao but asks for a readable database; it also returns null on failure and
     * logs the stack trace.
     */
    public SQLiteDatabase criarConexaoLeitura(Context context) {

        try {

            //Cria o banco de dados e tabela
            criaBancoDados = new CriaBancoDados(context);

            //Cria/abre a conexão com o banco de dados
            conexao = criaBancoDados.getReadableDatabase();

        } catch (SQLiteException erro) {
            erro.printStackTrace();
            conexao = null;
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setTitle(R.string.title_erro);
            dialog.setMessage(erro.getMessage());
            dialog.setNeutralButton(R.string.lbl_ok,null);
            dialog.show();

        }

        return conexao;
    }

}
