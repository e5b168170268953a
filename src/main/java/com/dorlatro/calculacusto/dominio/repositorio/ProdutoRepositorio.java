/*
 * Stores and reads product rows in the PRODUTO table of an SQLite database through one connection
 * passed in at construction. The two writers copy the same ten columns from a Produto into
 * ContentValues, and the three readers select those columns plus PRO_CODIGO and copy each back
 * into a Produto by column name. PRO_CODIGO is never written; deletes and updates use it only to
 * match the row. Each reader closes its cursor before returning, while the connection itself is
 * never opened or closed here.
 */
package com.dorlatro.calculacusto.dominio.repositorio;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlatro.calculacusto.dominio.entidades.Produto;

import java.util.ArrayList;
import java.util.List;

public class ProdutoRepositorio
{
    /**
     * Shared by every method; since nothing here closes it, the caller owns its lifetime.
     */
    private final SQLiteDatabase conexao;

    public ProdutoRepositorio(SQLiteDatabase conexao)
    {
        this.conexao = conexao;
    }

    /**
     * insertOrThrow throws an SQLException when the insert fails instead of returning -1 as insert
     * does. The row id it returns is discarded, and PRO_CODIGO is not put, so the new code is not
     * reported back to the caller.
     */
    public void inserir(Produto produto)
    {
        ContentValues values = new ContentValues();
        values.put("PRO_DESCRICAO", produto.getDescricao());
        values.put("PRO_MAODEOBRA", produto.getMaodeobra());
        // The column is spelled PRO_QTDMAOBRA, unlike the getter; the same spelling is used in
        // every SELECT and in alterar, so a rename must change all of them together.
        values.put("PRO_QTDMAOBRA", produto.getQtdmaoobra());
        values.put("PRO_VALMAOOBRA", produto.getValmaoobra());
        values.put("PRO_VALCUSTO", produto.getValcusto());
        values.put("PRO_LUCRO", produto.getLucro());
        values.put("PRO_QTDLUCRO", produto.getQtdlucro());
        values.put("PRO_VALLUCRO", produto.getVallucro());
        values.put("PRO_VALVENDA", produto.getValvenda());
        values.put("PRO_FOTO", produto.getFoto());

        conexao.insertOrThrow("PRODUTO", null, values);
    }

    public void excluir(int codigo)
    {
        // The code is bound as an argument for the ? placeholder rather than concatenated into the
        // clause; if no row matches, nothing is removed and the affected-row count from delete is
        // ignored.
        String[] argumentos = { String.valueOf(codigo) };
        conexao.delete("PRODUTO", " PRO_CODIGO = ? ", argumentos);
    }

    public void alterar(Produto produto)
    {
        ContentValues values = new ContentValues();
        values.put("PRO_DESCRICAO", produto.getDescricao());
        values.put("PRO_MAODEOBRA", produto.getMaodeobra());
        values.put("PRO_QTDMAOBRA", produto.getQtdmaoobra());
        values.put("PRO_VALMAOOBRA", produto.getValmaoobra());
        values.put("PRO_VALCUSTO", produto.getValcusto());
        values.put("PRO_LUCRO", produto.getLucro());
        values.put("PRO_QTDLUCRO", produto.getQtdlucro());
        values.put("PRO_VALLUCRO", produto.getVallucro());
        values.put("PRO_VALVENDA", produto.getValvenda());
        values.put("PRO_FOTO", produto.getFoto());

        // The WHERE matches on the product's own code, so a Produto whose code has no row updates
        // nothing, silently, because the count from update is discarded.
        String[] argumentos = {String.valueOf(produto.getCodigo())};

        conexao.update("PRODUTO", values
            , " PRO_CODIGO = ? "
            , argumentos
        );
    }

    public List<Produto> buscarTodos()
    {
        List<Produto> lista = new ArrayList<>();

        StringBuilder sql = new StringBuilder();
        // UPPER folds case before the Android UNICODE collator orders the text, so descriptions
        // "banana" and "Abacate" come back as Abacate, then banana.
        sql.append("SELECT PRO_CODIGO, PRO_DESCRICAO, PRO_MAODEOBRA, PRO_QTDMAOBRA, PRO_VALMAOOBRA, PRO_VALCUSTO, PRO_LUCRO, PRO_QTDLUCRO, PRO_VALLUCRO, PRO_VALVENDA, PRO_FOTO ")
                .append("  FROM PRODUTO ")
                .append(" ORDER BY UPPER(PRO_DESCRICAO) COLLATE UNICODE")
        ;

        Cursor resultado = conexao.rawQuery(sql.toString(), null);

        int numeroRegistros = resultado.getCount();

        // The count check keeps the do-while from reading a row before confirming one exists; an
        // empty table yields an empty list, never null.
        if (numeroRegistros > 0)
        {
            resultado.moveToFirst();

            do {
                Produto produto = new Produto();
                produto.setCodigo(resultado.getInt(resultado.getColumnIndexOrThrow("PRO_CODIGO")));
                produto.setDescricao(resultado.getString(resultado.getColumnIndexOrThrow("PRO_DESCRICAO")));
                // Whole-number columns are read with getInt and the VAL columns with getFloat, so
                // these calls must match the setter types in Produto.
                produto.setMaodeobra(resultado.getInt(resultado.getColumnIndexOrThrow("PRO_MAODEOBRA")));
                produto.setQtdmaoobra(resultado.getInt(resultado.getColumnIndexOrThrow("PRO_QTDMAOBRA")));
                produto.setValmaoobra(resultado.getFloat(resultado.getColumnIndexOrThrow("PRO_VALMAOOBRA")));
                produto.setValcusto(resultado.getFloat(resultado.getColumnIndexOrThrow("PRO_VALCUSTO")));
                produto.setLucro(resultado.getInt(resultado.getColumnIndexOrThrow("PRO_LUCRO")));
                produto.setQtdlucro(resultado.getInt(resultado.getColumnIndexOrThrow("PRO_QTDLUCRO")));
                produto.setVallucro(resultado.getFloat(resultado.getColumnIndexOrThrow("PRO_VALLUCRO")));
                produto.setValvenda(resultado.getFloat(resultado.getColumnIndexOrThrow("PRO_VALVENDA")));
                produto.setFoto(resultado.getBlob(resultado.getColumnIndexOrThrow("PRO_FOTO")));
                lista.add(produto);
            } while (resultado.moveToNext());
        }
        // The returned list holds plain Produto objects, so it stays usable after the cursor is
        // closed.
        resultado.close();

        return lista;
    }

    public Produto consultar(int codigo)
    {
        // The object is created before the query but returned only when a row is found; a missing
        // code returns null, so callers must check for it.
        Produto produto = new Produto();

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT PRO_CODIGO, PRO_DESCRICAO, PRO_MAODEOBRA, PRO_QTDMAOBRA, PRO_VALMAOOBRA, PRO_VALCUSTO, PRO_LUCRO, PRO_QTDLUCRO, PRO_VALLUCRO, PRO_VALVENDA, PRO_FOTO ")
                .append("  FROM PRODUTO ")
                .append(" WHERE PRO_CODIGO = ? ")
        ;

        String[] argumentos = { String.valueOf(codigo) };

        Cursor resultado = conexao.rawQuery(sql.toString(), argumentos);

        int numeroRegistros = resultado.getCount();

        if (numeroRegistros > 0)
        {
            resultado.moveToFirst();

            produto.setCodigo(resultado.getInt(resultado.getColumnIndexOrThrow("PRO_CODIGO")));
            produto.setDescricao(resultado.getString(resultado.getColumnIndexOrThrow("PRO_DESCRICAO")));
            produto.setMaodeobra(resultado.getInt(resultado.getColumnIndexOrThrow("PRO_MAODEOBRA")));
            produto.setQtdmaoobra(resultado.getInt(resultado.getColumnIndexOrThrow("PRO_QTDMAOBRA")));
            produto.setValmaoobra(resultado.getFloat(resultado.getColumnIndexOrThrow("PRO_VALMAOOBRA")));
            produto.setValcusto(resultado.getFloat(resultado.getColumnIndexOrThrow("PRO_VALCUSTO")));
            produto.setLucro(resultado.getInt(resultado.getColumnIndexOrThrow("PRO_LUCRO")));
            produto.setQtdlucro(resultado.getInt(resultado.getColumnIndexOrThrow("PRO_QTDLUCRO")));
            produto.setVallucro(resultado.getFloat(resultado.getColumnIndexOrThrow("PRO_VALLUCRO")));
            produto.setValvenda(resultado.getFloat(resultado.getColumnIndexOrThrow("PRO_VALVENDA")));
            produto.setFoto(resultado.getBlob(resultado.getColumnIndexOrThrow("PRO_FOTO")));

            // Both return paths close the cursor before leaving the method.
            resultado.close();

            return produto;
        }
        resultado.close();

        return null;
    }

    public Produto buscarUltimo()
    {
        Produto modelo = new Produto();

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT PRO_CODIGO, PRO_DESCRICAO, PRO_MAODEOBRA, PRO_QTDMAOBRA, PRO_VALMAOOBRA, PRO_VALCUSTO, PRO_LUCRO, PRO_QTDLUCRO, PRO_VALLUCRO, PRO_VALVENDA, PRO_FOTO ")
                .append("  FROM PRODUTO ")
                .append(" WHERE PRO_CODIGO = (SELECT MAX(PRO_CODIGO) FROM PRODUTO) ")
        ;

        Cursor resultado = conexao.rawQuery(sql.toString(), null);

        int numeroRegistros = resultado.getCount();

        if (numeroRegistros > 0)
        {
            // Only the first row is read, so if several rows shared the highest code the others
            // would be ignored.
            resultado.moveToFirst();

            modelo.setCodigo(resultado.getInt(resultado.getColumnIndexOrThrow("PRO_CODIGO")));
            modelo.setDescricao(resultado.getString(resultado.getColumnIndexOrThrow("PRO_DESCRICAO")));
            modelo.setMaodeobra(resultado.getInt(resultado.getColumnIndexOrThrow("PRO_MAODEOBRA")));
            modelo.setQtdmaoobra(resultado.getInt(resultado.getColumnIndexOrThrow("PRO_QTDMAOBRA")));
            modelo.setValmaoobra(resultado.getFloat(resultado.getColumnIndexOrThrow("PRO_VALMAOOBRA")));
            modelo.setValcusto(resultado.getFloat(resultado.getColumnIndexOrThrow("PRO_VALCUSTO")));
            modelo.setLucro(resultado.getInt(resultado.getColumnIndexOrThrow("PRO_LUCRO")));
            modelo.setQtdlucro(resultado.getInt(resultado.getColumnIndexOrThrow("PRO_QTDLUCRO")));
            modelo.setVallucro(resultado.getFloat(resultado.getColumnIndexOrThrow("PRO_VALLUCRO")));
            modelo.setValvenda(resultado.getFloat(resultado.getColumnIndexOrThrow("PRO_VALVENDA")));
            modelo.setFoto(resultado.getBlob(resultado.getColumnIndexOrThrow("PRO_FOTO")));

            resultado.close();

            return modelo;
        }
        resultado.close();

        return null;
    }
}
