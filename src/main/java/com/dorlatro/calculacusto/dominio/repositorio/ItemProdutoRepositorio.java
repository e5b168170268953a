/*
 * Reads and writes the ITEMPRODUTO rows that link a product code to a material with a quantity and
 * a width, each row keyed by the pair of product code and item code. It shares one SQLite
 * connection with a MaterialRepositorio, used to attach the full material to each item it reads,
 * and a ProdutoRepositorio, used when copying a product. Besides item upkeep it answers which
 * products use a given material, as a flag, a text list or Produto objects, lists products by
 * their labour setting, and duplicates a product together with its items.
 */
package com.dorlatro.calculacusto.dominio.repositorio;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlatro.calculacusto.dominio.entidades.ItemProduto;
import com.dorlatro.calculacusto.dominio.entidades.Produto;

import java.util.ArrayList;
import java.util.List;

public class ItemProdutoRepositorio {

    private final SQLiteDatabase conexao;
    /**
     * Both helper repositories are built on the same connection in the constructor, so all their
     * queries run against one database handle.
     */
    private final MaterialRepositorio materialRepositorio;
    private final ProdutoRepositorio produtoRepositorio;

    public ItemProdutoRepositorio(SQLiteDatabase conexao) {
        this.conexao = conexao;
        materialRepositorio = new MaterialRepositorio(conexao);
        produtoRepositorio = new ProdutoRepositorio(conexao);
    }

    //insere um novo objeto na tabela
    public void inserir(ItemProduto itemProduto){

        ContentValues valores = new ContentValues();

        valores.put("ITE_PRODUTO", itemProduto.getProduto());
        // The item code is written from the object, so the caller supplies it; together with
        // ITE_PRODUTO it forms the pair that excluir, alterar and consultar use to find the row.
        valores.put("ITE_CODIGO", itemProduto.getCodigo());
        valores.put("ITE_MATERIAL", itemProduto.getCodMaterial());
        valores.put("ITE_QUANTIDADE", itemProduto.getQuantidade());
        valores.put("ITE_LARGURA", itemProduto.getLargura());

        conexao.insertOrThrow("ITEMPRODUTO", null, valores);
    }

    //exclui um objeto da tabela
    public void excluir(int codProduto, int codigo) {
        String[] parametro = new String[2];
        parametro[0] = String.valueOf(codProduto);
        parametro[1] = String.valueOf(codigo);

        // Removes only the one item matching both codes; the single-argument overload below
        // removes all of a product's items.
        conexao.delete("ITEMPRODUTO", " ITE_PRODUTO = ?  AND ITE_CODIGO = ? ", parametro);
    }

    //exclui TODOS os objetos para apenas um código de produto
    public void excluir(int codProduto) {
        String[] parametro = new String[1];
        parametro[0] = String.valueOf(codProduto);

        // Clears every item row of the given product; a product with no items just deletes 0 rows.
        conexao.delete("ITEMPRODUTO", " ITE_PRODUTO = ? ", parametro);
    }

    //altera um objeto na tabela
    public void alterar(ItemProduto itemProduto) {
        ContentValues valores = new ContentValues();

        // Product and item codes are left out of the values because they only locate the row, so
        // an item cannot be moved to another product through this method.
        valores.put("ITE_MATERIAL", itemProduto.getCodMaterial());
        valores.put("ITE_QUANTIDADE", itemProduto.getQuantidade());
        valores.put("ITE_LARGURA", itemProduto.getLargura());

        String[] parametro = new String[2];
        parametro[0] = String.valueOf(itemProduto.getProduto());
        parametro[1] = String.valueOf(itemProduto.getCodigo());

        conexao.update("ITEMPRODUTO", valores, " ITE_PRODUTO = ?  AND ITE_CODIGO = ? ", parametro);

    }

    //retorna todos os objetos de um mesmo código de produto
    public List<ItemProduto> buscarTodos(int codProduto) {
        // A code of 0 or less returns null without querying, while a positive code with no items
        // returns an empty list, so callers must handle both.
        if (codProduto > 0) {
            List<ItemProduto> lista = new ArrayList<>();
            ItemProduto itemProduto;

            StringBuilder sql = new StringBuilder();
            sql.append("SELECT ITE_PRODUTO, ITE_CODIGO, ITE_MATERIAL, ITE_QUANTIDADE, ITE_LARGURA ");
            sql.append("  FROM ITEMPRODUTO ");
            sql.append("  WHERE ITE_PRODUTO = ? ");
            // Items are returned in ascending item-code order.
            sql.append(" ORDER BY ITE_CODIGO ");

            String[] parametro = new String[1];
            parametro[0] = String.valueOf(codProduto);

            Cursor cursor = conexao.rawQuery(sql.toString(),parametro);

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    itemProduto = new ItemProduto();
                    itemProduto.setProduto(cursor.getInt(cursor.getColumnIndexOrThrow("ITE_PRODUTO")));
                    itemProduto.setCodigo(cursor.getInt(cursor.getColumnIndexOrThrow("ITE_CODIGO")));
                    itemProduto.setCodMaterial(cursor.getInt(cursor.getColumnIndexOrThrow("ITE_MATERIAL")));
                    // Runs one extra query per item through materialRepositorio to attach the full
                    // material, while this cursor stays open on the same connection.
                    itemProduto.setMaterial(materialRepositorio.consultar(itemProduto.getCodMaterial()));
                    itemProduto.setQuantidade(cursor.getFloat(cursor.getColumnIndexOrThrow("ITE_QUANTIDADE")));
                    itemProduto.setLargura(cursor.getFloat(cursor.getColumnIndexOrThrow("ITE_LARGURA")));

                    lista.add(itemProduto);
                } while(cursor.moveToNext());
            }

            cursor.close();

            return lista;
        } else {
            return null;
        }
    }

    public ItemProduto consultar(int codProduto, int codigo) {

        // Filled only when both codes match a row; otherwise the method returns null, not this
        // empty object.
        ItemProduto itemProduto = new ItemProduto();

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ITE_PRODUTO, ITE_CODIGO, ITE_MATERIAL, ITE_QUANTIDADE, ITE_LARGURA ");
        sql.append("  FROM ITEMPRODUTO ");
        sql.append("  WHERE ITE_PRODUTO = ? AND ITE_CODIGO = ? ");

        String[] parametro = new String[2];
        parametro[0] = String.valueOf(codProduto);
        parametro[1] = String.valueOf(codigo);

        Cursor cursor = conexao.rawQuery(sql.toString(),parametro);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            itemProduto.setProduto(cursor.getInt(cursor.getColumnIndexOrThrow("ITE_PRODUTO")));
            itemProduto.setCodigo(cursor.getInt(cursor.getColumnIndexOrThrow("ITE_CODIGO")));
            itemProduto.setCodMaterial(cursor.getInt(cursor.getColumnIndexOrThrow("ITE_MATERIAL")));
            itemProduto.setMaterial(materialRepositorio.consultar(itemProduto.getCodMaterial()));
            itemProduto.setQuantidade(cursor.getFloat(cursor.getColumnIndexOrThrow("ITE_QUANTIDADE")));
            itemProduto.setLargura(cursor.getFloat(cursor.getColumnIndexOrThrow("ITE_LARGURA")));

            cursor.close();

            return itemProduto;
        } else {
            cursor.close();
            return null;
        }

    }

    public boolean consultarMaterial(int codMaterial) {

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ITE_PRODUTO, ITE_CODIGO, ITE_MATERIAL, ITE_QUANTIDADE, ITE_LARGURA ");
        sql.append("  FROM ITEMPRODUTO ");
        sql.append("  WHERE ITE_MATERIAL = ? ");

        String[] parametro = new String[1];
        parametro[0] = String.valueOf(codMaterial);

        Cursor cursor = conexao.rawQuery(sql.toString(),parametro);

        // Only the row count matters: true when at least one item of any product uses the
        // material, false otherwise; the selected columns are never read.
        if (cursor.getCount() > 0) {
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }
    }

    public String consultarProdutos(int codMaterial) {

        String produtos = "";

        StringBuilder sql = new StringBuilder();
        // DISTINCT keeps one line per product even when several of its items use the same
        // material, which the join would otherwise repeat.
        sql.append("SELECT DISTINCT ITE_PRODUTO, PRO_DESCRICAO ");
        sql.append("  FROM ITEMPRODUTO ");
        sql.append("  INNER JOIN PRODUTO ");
        sql.append("  ON ITE_PRODUTO = PRO_CODIGO ");
        sql.append("  WHERE ITE_MATERIAL = ? ");
        sql.append("  ORDER BY UPPER(PRO_DESCRICAO) COLLATE UNICODE");

        String[] parametro = new String[1];
        parametro[0] = String.valueOf(codMaterial);

        Cursor cursor = conexao.rawQuery(sql.toString(),parametro);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                // Each name is preceded by a newline and a dash, so products A and B give a
                // newline, "- A", a newline, "- B"; with no match the empty string is returned.
                produtos += "\n- " +
                        cursor.getString(cursor.getColumnIndexOrThrow("PRO_DESCRICAO"));

            } while(cursor.moveToNext());

        }

        cursor.close();
        return produtos;
    }

    public List<Produto> buscarProdutosMaterial(int codMaterial) {
        List<Produto> lista = new ArrayList<>();
        Produto produto;

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT DISTINCT PRO_CODIGO, PRO_DESCRICAO, PRO_MAODEOBRA, PRO_QTDMAOBRA, PRO_VALMAOOBRA, ");
        sql.append("                PRO_VALCUSTO, PRO_LUCRO, PRO_QTDLUCRO, PRO_VALLUCRO, PRO_VALVENDA, PRO_FOTO ");
        sql.append("  FROM PRODUTO ");
        // The join plus DISTINCT yields each product using the material once, with all its
        // columns, in case-insensitive description order; no match gives an empty list.
        sql.append("  INNER JOIN ITEMPRODUTO ON ITE_PRODUTO = PRO_CODIGO ");
        sql.append(" WHERE ITE_MATERIAL = ? ");
        sql.append(" ORDER BY UPPER(PRO_DESCRICAO) COLLATE UNICODE");

        String[] parametro = new String[1];
        parametro[0] = String.valueOf(codMaterial);

        Cursor cursor = conexao.rawQuery(sql.toString(),parametro);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                produto = new Produto();
                produto.setCodigo(cursor.getInt(cursor.getColumnIndexOrThrow("PRO_CODIGO")));
                produto.setDescricao(cursor.getString(cursor.getColumnIndexOrThrow("PRO_DESCRICAO")));
                produto.setMaodeobra(cursor.getInt(cursor.getColumnIndexOrThrow("PRO_MAODEOBRA")));
                produto.setQtdmaoobra(cursor.getInt(cursor.getColumnIndexOrThrow("PRO_QTDMAOBRA")));
                produto.setValmaoobra(cursor.getFloat(cursor.getColumnIndexOrThrow("PRO_VALMAOOBRA")));
                produto.setValcusto(cursor.getFloat(cursor.getColumnIndexOrThrow("PRO_VALCUSTO")));
                produto.setLucro(cursor.getInt(cursor.getColumnIndexOrThrow("PRO_LUCRO")));
                produto.setQtdlucro(cursor.getInt(cursor.getColumnIndexOrThrow("PRO_QTDLUCRO")));
                produto.setVallucro(cursor.getFloat(cursor.getColumnIndexOrThrow("PRO_VALLUCRO")));
                produto.setValvenda(cursor.getFloat(cursor.getColumnIndexOrThrow("PRO_VALVENDA")));
                // getBlob returns null for a product without a photo, and setFoto then leaves the
                // field at its null default.
                produto.setFoto(cursor.getBlob(cursor.getColumnIndexOrThrow("PRO_FOTO")));

                lista.add(produto);
            } while(cursor.moveToNext());
        }
        cursor.close();
        return lista;
    }

    public List<Produto> buscarProdutosMaodeObra() {
        List<Produto> lista = new ArrayList<>();
        Produto produto;

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT PRO_CODIGO, PRO_DESCRICAO, PRO_MAODEOBRA, PRO_QTDMAOBRA, PRO_VALMAOOBRA, ");
        sql.append("                   PRO_VALCUSTO, PRO_LUCRO, PRO_QTDLUCRO, PRO_VALLUCRO, PRO_VALVENDA, PRO_FOTO ");
        sql.append("  FROM PRODUTO ");
        // Only products whose PRO_MAODEOBRA column holds 3 are listed; rows with any other value
        // of that column are left out.
        sql.append(" WHERE PRO_MAODEOBRA = 3 ");
        sql.append(" ORDER BY UPPER(PRO_DESCRICAO) COLLATE UNICODE");

        Cursor cursor = conexao.rawQuery(sql.toString(),null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                produto = new Produto();
                produto.setCodigo(cursor.getInt(cursor.getColumnIndexOrThrow("PRO_CODIGO")));
                produto.setDescricao(cursor.getString(cursor.getColumnIndexOrThrow("PRO_DESCRICAO")));
                produto.setMaodeobra(cursor.getInt(cursor.getColumnIndexOrThrow("PRO_MAODEOBRA")));
                produto.setQtdmaoobra(cursor.getInt(cursor.getColumnIndexOrThrow("PRO_QTDMAOBRA")));
                produto.setValmaoobra(cursor.getFloat(cursor.getColumnIndexOrThrow("PRO_VALMAOOBRA")));
                produto.setValcusto(cursor.getFloat(cursor.getColumnIndexOrThrow("PRO_VALCUSTO")));
                produto.setLucro(cursor.getInt(cursor.getColumnIndexOrThrow("PRO_LUCRO")));
                produto.setQtdlucro(cursor.getInt(cursor.getColumnIndexOrThrow("PRO_QTDLUCRO")));
                produto.setVallucro(cursor.getFloat(cursor.getColumnIndexOrThrow("PRO_VALLUCRO")));
                produto.setValvenda(cursor.getFloat(cursor.getColumnIndexOrThrow("PRO_VALVENDA")));
                produto.setFoto(cursor.getBlob(cursor.getColumnIndexOrThrow("PRO_FOTO")));

                lista.add(produto);
            } while(cursor.moveToNext());
        }
        cursor.close();
        return lista;
    }

    public boolean duplicarProduto(Produto produto) {

        // Relies on call order: the product goes to produtoRepositorio.inserir first, and the row
        // buscarUltimo returns right after is taken as the copy whose code the items receive.
        produtoRepositorio.inserir(produto);

        Produto novoProduto = produtoRepositorio.buscarUltimo();

        // Items are read by produto.getCodigo() and each keeps its item code, material, quantity
        // and width, changing only ITE_PRODUTO; for example items 1 and 2 of product 7 copied to
        // new product 12 become (12, 1) and (12, 2).
        for (ItemProduto item : buscarTodos(produto.getCodigo())) {
            item.setProduto(novoProduto.getCodigo());
            inserir(item);
        }

        // Always returns true when it completes; there is no false path, so failures surface only
        // as exceptions from the calls above.
        return true;
    }

}
