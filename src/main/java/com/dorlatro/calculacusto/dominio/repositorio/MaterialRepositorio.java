/*
 * Stores and loads Material rows, including a photo blob, in the MATERIAL table through a
 * SQLiteDatabase owned by the caller. Deletion is guarded: excluir first asks an
 * ItemProdutoRepositorio, built on the same connection, which products use the material, and it
 * deletes only when that answer is an empty string. The list query can split materials by unit
 * code and is sorted by description. buscarUltimo fetches the row with the highest MAT_CODIGO.
 * Every read maps columns by name into a new Material.
 */
package com.dorlatro.calculacusto.dominio.repositorio;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlatro.calculacusto.dominio.entidades.Material;

import java.util.ArrayList;
import java.util.List;

public class MaterialRepositorio {
	private final SQLiteDatabase conexao;
	
	/**
	 * Método construtor da classe
	 * @param conexao
	 */
	public MaterialRepositorio(SQLiteDatabase conexao){
		this.conexao = conexao;
	}
	
	/**
	 * MAT_CODIGO is left for the database to assign. insertOrThrow raises SQLException on a
	 * rejected row rather than returning -1.
	 */
	public void inserir(Material material){
		ContentValues valores = new ContentValues();
		valores.put("MAT_DESCRICAO", material.getDescricao());
		valores.put("MAT_UNIDADE",  material.getUnidade());
		valores.put("MAT_LARGURA", material.getLargura());
		valores.put("MAT_PRECOCUSTO", material.getPrecocusto());
		valores.put("MAT_FOTO", material.getFoto());
		
		conexao.insertOrThrow("MATERIAL", null, valores);
	}
	
	/**
	 * Returns the product text from consultarProdutos. An empty string means nothing references
	 * the material, so the row is deleted. Any other text is handed back to the caller and the row
	 * stays in place.
	 */
	public String excluir(int codigo){
		String[] argumentos = {String.valueOf(codigo)};
		
		String produtos = produtosMaterial(codigo);
		if (produtos.equals("")){
			conexao.delete("MATERIAL", " MAT_CODIGO = ? ", argumentos);
		}
		return produtos;
	}
	
	private boolean materialUsado(int codigo){
		ItemProdutoRepositorio itemRepo = new ItemProdutoRepositorio(conexao);
		return itemRepo.consultarMaterial(codigo);
	}

	/**
	 * A new ItemProdutoRepositorio is built on each call over the same connection, so it sees the
	 * same database state as this repository.
	 */
	private String produtosMaterial(int codigo){
		ItemProdutoRepositorio itemRepo = new ItemProdutoRepositorio(conexao);
		return itemRepo.consultarProdutos(codigo);
	}

	
	/**
	 * All five data columns are written, photo included, to the row that matches
	 * material.getCodigo(). Every field of material must therefore hold the wanted value before
	 * the call, because no column is kept from the stored row.
	 */
	public void alterar(Material material){
		ContentValues valores = new ContentValues();
		valores.put("MAT_DESCRICAO", material.getDescricao());
		valores.put("MAT_UNIDADE",  material.getUnidade());
		valores.put("MAT_LARGURA", material.getLargura());
		valores.put("MAT_PRECOCUSTO", material.getPrecocusto());
		valores.put("MAT_FOTO", material.getFoto());

		String[] argumentos = {String.valueOf(material.getCodigo())};
		conexao.update("MATERIAL", valores, " MAT_CODIGO = ? ", argumentos);
	}
	
	/**
	 * When indexUnidade is 0, especial picks one side of the unit split. True keeps MAT_UNIDADE of 5
	 * and above, false keeps 4 and below, so the two lists never overlap. Any other indexUnidade
	 * returns every material. An empty table gives an empty list, never null.
	 */
	public List<Material> buscarTodos(boolean especial, int indexUnidade){
		List<Material> materiais = new ArrayList<Material>();
		StringBuilder buscarTodosSQL = new StringBuilder();
		buscarTodosSQL.append("SELECT MAT_CODIGO, MAT_DESCRICAO, MAT_UNIDADE, MAT_LARGURA, MAT_PRECOCUSTO, MAT_FOTO ");
		buscarTodosSQL.append("  FROM MATERIAL ");
		if (indexUnidade == 0){	
			if (especial) {
				buscarTodosSQL.append(" WHERE MAT_UNIDADE > 4 ");
			} else {
				buscarTodosSQL.append(" WHERE MAT_UNIDADE < 5 ");
			}
		}
		// UPPER makes the order ignore case. COLLATE UNICODE is the locale-aware collation that
		// Android registers in its SQLite, so accented descriptions sort by their letters.
		buscarTodosSQL.append(" ORDER BY UPPER(MAT_DESCRICAO) COLLATE UNICODE");
			
		// No bound arguments are needed here, because the only variable part, the unit filter, is
		// chosen from two fixed strings.
		Cursor cursor = conexao.rawQuery(buscarTodosSQL.toString(), null);
		int contador = cursor.getCount();
		
		if (contador > 0){
			cursor.moveToFirst();
			do{
				Material material = new Material();
				material.setCodigo(cursor.getInt(cursor.getColumnIndexOrThrow("MAT_CODIGO")));
				material.setDescricao(cursor.getString(cursor.getColumnIndexOrThrow("MAT_DESCRICAO")));
				material.setUnidade(cursor.getInt(cursor.getColumnIndexOrThrow("MAT_UNIDADE")));
				material.setLargura(cursor.getFloat(cursor.getColumnIndexOrThrow("MAT_LARGURA")));
				material.setPrecocusto(cursor.getFloat(cursor.getColumnIndexOrThrow("MAT_PRECOCUSTO")));
				material.setFoto(cursor.getBlob(cursor.getColumnIndexOrThrow("MAT_FOTO")));
				materiais.add(material);
			}while (cursor.moveToNext());
		}
		cursor.close();
		return materiais;
	}
	
	/**
	 * Returns null when no row matches. The Material created before the query is returned only
	 * after a found row has filled it.
	 */
	public Material consultar(int codigo){
		Material material = new Material();
		
		StringBuilder consultarSQL = new StringBuilder();
		consultarSQL.append("SELECT MAT_CODIGO, MAT_DESCRICAO, MAT_UNIDADE, MAT_LARGURA, MAT_PRECOCUSTO, MAT_FOTO ");
		consultarSQL.append("  FROM MATERIAL ");
		consultarSQL.append(" WHERE MAT_CODIGO = ? ");
		
		String [] argumentos = {String.valueOf(codigo)};
		Cursor cursor = conexao.rawQuery(consultarSQL.toString(), argumentos);
		int contador = cursor.getCount();
		
		if(contador > 0){
			cursor.moveToFirst();
			
			material.setCodigo(cursor.getInt(cursor.getColumnIndexOrThrow("MAT_CODIGO")));
			material.setDescricao(cursor.getString(cursor.getColumnIndexOrThrow("MAT_DESCRICAO")));
			material.setUnidade(cursor.getInt(cursor.getColumnIndexOrThrow("MAT_UNIDADE")));
			material.setLargura(cursor.getFloat(cursor.getColumnIndexOrThrow("MAT_LARGURA")));
			material.setPrecocusto(cursor.getFloat(cursor.getColumnIndexOrThrow("MAT_PRECOCUSTO")));
			material.setFoto(cursor.getBlob(cursor.getColumnIndexOrThrow("MAT_FOTO")));
			cursor.close();
			
			return material;
		}
		cursor.close();
			
			
		return null;

	}
	
	/**
	 * The subquery picks MAX(MAT_CODIGO), so the result is the row with the highest code. On an
	 * empty table MAX yields NULL, the equality matches nothing, and the method returns null.
	 */
	public Material buscarUltimo(){
		Material material = new Material();
		
		StringBuilder buscarTodosSQL = new StringBuilder();
		buscarTodosSQL.append("SELECT MAT_CODIGO, MAT_DESCRICAO, MAT_UNIDADE, MAT_LARGURA, MAT_PRECOCUSTO, MAT_FOTO ");
		buscarTodosSQL.append("  FROM MATERIAL ");
		buscarTodosSQL.append(" WHERE MAT_CODIGO = (SELECT MAX(MAT_CODIGO) FROM MATERIAL) ");
		Cursor cursor = conexao.rawQuery(buscarTodosSQL.toString(), null);
		int contador = cursor.getCount();		
		
		if (contador > 0){
			cursor.moveToFirst();
			material.setCodigo(cursor.getInt(cursor.getColumnIndexOrThrow("MAT_CODIGO")));
			material.setDescricao(cursor.getString(cursor.getColumnIndexOrThrow("MAT_DESCRICAO")));
			material.setUnidade(cursor.getInt(cursor.getColumnIndexOrThrow("MAT_UNIDADE")));
			material.setLargura(cursor.getFloat(cursor.getColumnIndexOrThrow("MAT_LARGURA")));
			material.setPrecocusto(cursor.getFloat(cursor.getColumnIndexOrThrow("MAT_PRECOCUSTO")));
			material.setFoto(cursor.getBlob(cursor.getColumnIndexOrThrow("MAT_FOTO")));
			cursor.close();
			return material;
		}
		cursor.close();
		
		return null;
	}
}
