/*
 * Maps MaoObra objects to rows of the MAOOBRA table through a SQLiteDatabase that the caller
 * supplies and keeps owning. Writes fill ContentValues and find the target row by binding
 * MAO_CODIGO as a "?" argument. Reads rebuild MaoObra objects by column name, so the column order
 * in the SELECT does not matter.
 */
package com.dorlatro.calculacusto.dominio.repositorio;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlatro.calculacusto.dominio.entidades.MaoObra;

public class MaoObraRepositorio {
	private final SQLiteDatabase conexao;
	
	/**
	 * Método construtor da classe
	 * @param conexao
	 */
	public MaoObraRepositorio(SQLiteDatabase conexao){
		this.conexao = conexao;
	}
	
	/**
	 * MAO_CODIGO is not put, so the database assigns it. insertOrThrow throws SQLException when
	 * the row is rejected, instead of returning -1.
	 */
	public void inserir(MaoObra maoobra){
		ContentValues valores = new ContentValues();
		valores.put("MAO_SALARIO", maoobra.getSalario());
		valores.put("MAO_HORAS", maoobra.getHoras());
		valores.put("MAO_VALOR", maoobra.getValor());

		conexao.insertOrThrow("MAOOBRA", null, valores);
	}
	
	public void excluir(int codigo){
		String[] argumentos = {String.valueOf(codigo)};
		conexao.delete("MAOOBRA", " MAO_CODIGO = ? ", argumentos);
	}
	
	/**
	 * Overwrites salary, hours and value of the row whose MAO_CODIGO equals maoobra.getCodigo().
	 * If no row matches, nothing changes and no error is raised.
	 */
	public void alterar(MaoObra maoobra){
		ContentValues valores = new ContentValues();
		valores.put("MAO_SALARIO", maoobra.getSalario());
		valores.put("MAO_HORAS", maoobra.getHoras());
		valores.put("MAO_VALOR", maoobra.getValor());

		String[] argumentos = {String.valueOf(maoobra.getCodigo())};
		conexao.update("MAOOBRA", valores, " MAO_CODIGO = ? ", argumentos);
	}	
	
	/**
	 * Returns a single object, not a list: each loop pass replaces maoobra, so with rows 1, 2 and
	 * 3 the result holds the values of the last row the cursor yields. An empty table gives back
	 * the blank MaoObra built on entry, never null.
	 */
	public MaoObra buscarTodos(){
		MaoObra maoobra = new MaoObra();
		StringBuilder buscarTodasSQL = new StringBuilder();
		buscarTodasSQL.append("SELECT MAO_CODIGO, MAO_SALARIO, MAO_HORAS, MAO_VALOR ");
		buscarTodasSQL.append("  FROM MAOOBRA ");
		
		Cursor cursor = conexao.rawQuery(buscarTodasSQL.toString(), null);
		int contador = cursor.getCount();
		
		if (contador > 0){
			cursor.moveToFirst();
			
			do{
				maoobra = new MaoObra();
				maoobra.setCodigo(cursor.getInt(cursor.getColumnIndexOrThrow("MAO_CODIGO")));
				maoobra.setSalario(cursor.getFloat(cursor.getColumnIndexOrThrow("MAO_SALARIO")));
				maoobra.setHoras(cursor.getInt(cursor.getColumnIndexOrThrow("MAO_HORAS")));
				maoobra.setValor(cursor.getFloat(cursor.getColumnIndexOrThrow("MAO_VALOR")));

			}while (cursor.moveToNext());
		}
		cursor.close();
		return maoobra;
	}
	
	/**
	 * Unlike buscarTodos, this returns null when no row has that code. The cursor is closed on
	 * both the found and the not-found path.
	 */
	public MaoObra consultar(int codigo){
		MaoObra maoobra = new MaoObra();
		
		StringBuilder consultarSQL = new StringBuilder();
		consultarSQL.append("SELECT MAO_CODIGO, MAO_SALARIO, MAO_HORAS, MAO_VALOR ");
		consultarSQL.append("  FROM MAOOBRA ");
		consultarSQL.append(" WHERE MAO_CODIGO = ? ");
		
		String [] argumentos = {String.valueOf(codigo)};
		Cursor cursor = conexao.rawQuery(consultarSQL.toString(), argumentos);
		int contador = cursor.getCount();
		
		if(contador > 0){
			cursor.moveToFirst();
			
			maoobra.setCodigo(cursor.getInt(cursor.getColumnIndexOrThrow("MAO_CODIGO")));
			maoobra.setSalario(cursor.getFloat(cursor.getColumnIndexOrThrow("MAO_SALARIO")));
			maoobra.setHoras(cursor.getInt(cursor.getColumnIndexOrThrow("MAO_HORAS")));
			maoobra.setValor(cursor.getFloat(cursor.getColumnIndexOrThrow("MAO_VALOR")));
			
			cursor.close();
			
			return maoobra;
		}
		cursor.close();
			
			
		return null;
	}

}
