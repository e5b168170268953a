/*
 * Reads and writes rows of the FORMAPAGAMENTO table through one SQLite connection passed to the
 * constructor and kept for the object's life. Each method maps FormaPagamento fields to the FOR_
 * columns, by ContentValues on the way in and by column name from a cursor on the way out, and
 * closes its cursor before returning. Lists come back sorted by description, and the cost-based
 * listing also fills each entry's sale price from its rate through calculaPrecoVenda.
 */
package com.dorlatro.calculacusto.dominio.repositorio;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlatro.calculacusto.dominio.entidades.FormaPagamento;

import java.util.ArrayList;
import java.util.List;

public class FormaPagamentoRepositorio {

    /**
     * Never opened or closed here; the caller owns its lifetime and must keep it open while this
     * repository is used.
     */
    private final SQLiteDatabase conexao;

    public FormaPagamentoRepositorio(SQLiteDatabase conexao) {
        this.conexao = conexao;
    }

    //insere um novo objeto na tabela
    public void inserir(FormaPagamento formaPagamento){

        // FOR_CODIGO is not put, so the row's code is left to the table and the object's own code
        // is ignored on insert.
        ContentValues valores = new ContentValues();
        valores.put("FOR_DESCRICAO", formaPagamento.getDescricao());
        valores.put("FOR_TAXA", formaPagamento.getTaxa());
        valores.put("FOR_TIPO", formaPagamento.getTipo());

        // insertOrThrow raises SQLException instead of returning -1 when the row cannot be
        // inserted.
        conexao.insertOrThrow("FORMAPAGAMENTO", null, valores);

    }

    //exclui um objeto da tabela
    public void excluir(int codigo){

        String[] parametro = new String[1];
        parametro [0] = String.valueOf(codigo);

        // Deleting a code that matches no row is not an error; delete simply reports 0 rows.
        conexao.delete("FORMAPAGAMENTO", " FOR_CODIGO = ? ", parametro);

    }

    //altera um objeto na tabela
    public void alterar(FormaPagamento formaPagamento){

        ContentValues valores = new ContentValues();
        valores.put("FOR_DESCRICAO", formaPagamento.getDescricao());
        valores.put("FOR_TAXA", formaPagamento.getTaxa());
        valores.put("FOR_TIPO", formaPagamento.getTipo());

        String[] parametro = new String[1];
        parametro[0] = String.valueOf(formaPagamento.getCodigo());

        // The code only locates the row and is never changed; with no match nothing is updated and
        // no error is raised.
        conexao.update("FORMAPAGAMENTO", valores, " FOR_CODIGO = ? ", parametro);

    }

    //retorna todos os objetos da tabela
    public List<FormaPagamento> buscarTodos(float custo) { //passar custo ou o preço de venda
        List<FormaPagamento> lista = new ArrayList<>();
        FormaPagamento formaPagamento;

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT FOR_CODIGO, FOR_DESCRICAO, FOR_TAXA, FOR_TIPO ");
        sql.append("  FROM FORMAPAGAMENTO ");
        // UPPER folds case before comparing, and COLLATE UNICODE applies Android's Unicode-aware
        // ordering.
        sql.append(" ORDER BY UPPER(FOR_DESCRICAO) COLLATE UNICODE ");

        Cursor cursor = conexao.rawQuery(sql.toString(),null);

        // moveToFirst runs only when rows exist, so an empty table yields an empty list, never
        // null.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                formaPagamento = new FormaPagamento();
                formaPagamento.setCodigo(cursor.getInt(cursor.getColumnIndexOrThrow("FOR_CODIGO")));
                formaPagamento.setDescricao(cursor.getString(cursor.getColumnIndexOrThrow("FOR_DESCRICAO")));
                formaPagamento.setTaxa(cursor.getFloat(cursor.getColumnIndexOrThrow("FOR_TAXA")));
                formaPagamento.setTipo(cursor.getInt(cursor.getColumnIndexOrThrow("FOR_TIPO")));
                // The sale price comes from the cost argument, not a stored column, so it is
                // recomputed on every call.
                formaPagamento.setPrecoVenda(calculaPrecoVenda(formaPagamento.getTaxa(), custo));

                lista.add(formaPagamento);
            } while(cursor.moveToNext());
        }
        cursor.close();
        return lista;
    }

    // busca todos os objetos de acordo com os tipos das formas de pagamento
    public List<FormaPagamento> buscarTodos(int tipo) {
        // Same mapping as the cost-based listing but filtered by FOR_TIPO; no sale price is
        // computed here.
        List<FormaPagamento> lista = new ArrayList<>();
        FormaPagamento formaPagamento;

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT FOR_CODIGO, FOR_DESCRICAO, FOR_TAXA, FOR_TIPO ");
        sql.append("  FROM FORMAPAGAMENTO ");
        sql.append(" WHERE FOR_TIPO = ? ");
        sql.append(" ORDER BY UPPER(FOR_DESCRICAO) COLLATE UNICODE");

        String[] parametro = new String[1];
        parametro[0] = String.valueOf(tipo);

        Cursor cursor = conexao.rawQuery(sql.toString(),parametro);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                formaPagamento = new FormaPagamento();
                formaPagamento.setCodigo(cursor.getInt(cursor.getColumnIndexOrThrow("FOR_CODIGO")));
                formaPagamento.setDescricao(cursor.getString(cursor.getColumnIndexOrThrow("FOR_DESCRICAO")));
                formaPagamento.setTaxa(cursor.getFloat(cursor.getColumnIndexOrThrow("FOR_TAXA")));
                formaPagamento.setTipo(cursor.getInt(cursor.getColumnIndexOrThrow("FOR_TIPO")));

                lista.add(formaPagamento);
            } while(cursor.moveToNext());
        }
        cursor.close();
        return lista;
    }

    //consulta uma objeto da tabela
    public FormaPagamento consultar(int codigo) {
        // Created before the query but returned only when a row matches; otherwise the method
        // returns null.
        FormaPagamento formaPagamento = new FormaPagamento();

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT FOR_CODIGO, FOR_DESCRICAO, FOR_TAXA, FOR_TIPO ");
        sql.append("  FROM FORMAPAGAMENTO ");
        sql.append(" WHERE FOR_CODIGO = ? ");

        String[] parametro = new String[1];
        parametro[0] = String.valueOf(codigo);

        Cursor cursor = conexao.rawQuery(sql.toString(),parametro);

        //verifica se existe algum retorno
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            formaPagamento.setCodigo(cursor.getInt(cursor.getColumnIndexOrThrow("FOR_CODIGO")));
            formaPagamento.setDescricao(cursor.getString(cursor.getColumnIndexOrThrow("FOR_DESCRICAO")));
            formaPagamento.setTaxa(cursor.getFloat(cursor.getColumnIndexOrThrow("FOR_TAXA")));
            formaPagamento.setTipo(cursor.getInt(cursor.getColumnIndexOrThrow("FOR_TIPO")));

            cursor.close();

            return formaPagamento;

        } else {
            cursor.close();

            return null;

        }

    }

    //consulta o ultima objeto da tabela
    public FormaPagamento buscarUltimo() {
        FormaPagamento formaPagamento = new FormaPagamento();

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT FOR_CODIGO, FOR_DESCRICAO, FOR_TAXA, FOR_TIPO ");
        sql.append("  FROM FORMAPAGAMENTO ");
        // The subquery picks the highest code; on an empty table MAX gives NULL, nothing matches
        // and the method returns null.
        sql.append(" WHERE FOR_CODIGO = (SELECT MAX(FOR_CODIGO) FROM FORMAPAGAMENTO) ");

        Cursor cursor = conexao.rawQuery(sql.toString(),null);

        //verifica se existe algum retorno
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            formaPagamento.setCodigo(cursor.getInt(cursor.getColumnIndexOrThrow("FOR_CODIGO")));
            formaPagamento.setDescricao(cursor.getString(cursor.getColumnIndexOrThrow("FOR_DESCRICAO")));
            formaPagamento.setTaxa(cursor.getFloat(cursor.getColumnIndexOrThrow("FOR_TAXA")));
            formaPagamento.setTipo(cursor.getInt(cursor.getColumnIndexOrThrow("FOR_TIPO")));

            cursor.close();

            return formaPagamento;

        } else {
            cursor.close();

            return null;

        }

    }

    /**
     * Returns the price that leaves custo once taxa percent is taken off: custo 90 with taxa 10
     * gives 9000 / 90 = 100, and 10% of 100 leaves 90. A cost of 0 returns 0 directly.
     */
    private float calculaPrecoVenda(float taxa, float custo) {
        if (custo == 0) {
            return 0;
        } else {
            return (custo * 100) / (100 - taxa);
        }
    }

}
