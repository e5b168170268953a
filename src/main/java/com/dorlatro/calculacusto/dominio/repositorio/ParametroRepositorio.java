/*
 * Persists the Parametro settings in the PARAMETRO table and also uses one of its columns as a
 * running counter. buscarTodos reads the table into a single Parametro, and sequencial builds on
 * it. It reads the current PAR_SEQUENCIAL, adds one and writes the value back, inserting when the
 * result is 1 and updating otherwise, then returns the new number. Lookup, update and delete all
 * key on PAR_CODIGO through the caller's SQLiteDatabase.
 */
package com.dorlatro.calculacusto.dominio.repositorio;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlatro.calculacusto.dominio.entidades.Parametro;

public class ParametroRepositorio {

	private final SQLiteDatabase conexao;
	
	/**
	 * Método construtor da classe
	 * @param conexao
	 */
	public ParametroRepositorio(SQLiteDatabase conexao){
		this.conexao = conexao;
	}
	
	/**
	 * PAR_CODIGO is not set, so the database assigns it. A rejected insert throws SQLException.
	 */
	public void inserir(Parametro parametro){
		ContentValues valores = new ContentValues();
		valores.put("PAR_SEQUENCIAL", parametro.getSequencial());
		valores.put("PAR_ALERTABACKUP", parametro.getAlertabackup());
		valores.put("PAR_FREQUENCIA", parametro.getFrequencia());
		valores.put("PAR_DATABACKUP", parametro.getDataBackup());
		valores.put("PAR_DATAINV", parametro.getDataInv());
		valores.put("PAR_CALCULACUSTO", parametro.getCalculaCusto());
		
		conexao.insertOrThrow("PARAMETRO", null, valores);
	}
	
	public void excluir(int codigo){
		String[] argumentos = {String.valueOf(codigo)};
		conexao.delete("PARAMETRO", " PAR_CODIGO = ? ", argumentos);
	}
	
	/**
	 * Every setting column is rewritten from parametro, so it must carry all current values, not
	 * only the changed one.
	 */
	public void alterar(Parametro parametro){
		ContentValues valores = new ContentValues();
		valores.put("PAR_SEQUENCIAL", parametro.getSequencial());
		valores.put("PAR_ALERTABACKUP", parametro.getAlertabackup());
		valores.put("PAR_FREQUENCIA", parametro.getFrequencia());
		valores.put("PAR_DATABACKUP", parametro.getDataBackup());
		valores.put("PAR_DATAINV", parametro.getDataInv());
		valores.put("PAR_CALCULACUSTO", parametro.getCalculaCusto());

		String[] argumentos = {String.valueOf(parametro.getCodigo())};
		conexao.update("PARAMETRO", valores, " PAR_CODIGO = ? ", argumentos);
	}	
	
	/**
	 * Each loop pass replaces parametro, so with several rows the values of the last row read win.
	 * With no rows, the fresh Parametro created on entry is returned, so this method does not
	 * return null.
	 */
	public Parametro buscarTodos(){
		Parametro parametro = new Parametro();
		StringBuilder buscarTodosSQL = new StringBuilder();
		buscarTodosSQL.append("SELECT PAR_CODIGO, PAR_SEQUENCIAL, PAR_ALERTABACKUP, PAR_DATABACKUP, PAR_DATAINV, PAR_FREQUENCIA, PAR_CALCULACUSTO ");
		buscarTodosSQL.append("  FROM PARAMETRO ");
		
		Cursor cursor = conexao.rawQuery(buscarTodosSQL.toString(), null);
		int contador = cursor.getCount();
		
		if (contador > 0){
			cursor.moveToFirst();
			
			do{
				parametro = new Parametro();
				parametro.setCodigo(cursor.getInt(cursor.getColumnIndexOrThrow("PAR_CODIGO")));
				parametro.setSequencial(cursor.getInt(cursor.getColumnIndexOrThrow("PAR_SEQUENCIAL")));
				parametro.setAlertabackup(cursor.getInt(cursor.getColumnIndexOrThrow("PAR_ALERTABACKUP")));
				parametro.setFrequencia(cursor.getInt(cursor.getColumnIndexOrThrow("PAR_FREQUENCIA")));
				parametro.setDataBackup(cursor.getString(cursor.getColumnIndexOrThrow("PAR_DATABACKUP")));
				parametro.setDataInv(cursor.getInt(cursor.getColumnIndexOrThrow("PAR_DATAINV")));
				parametro.setCalculaCusto(cursor.getInt(cursor.getColumnIndexOrThrow("PAR_CALCULACUSTO")));
			}while (cursor.moveToNext());
		}
		
		cursor.close();
		return parametro;
	}
	
	/**
	 * Returns null, not an empty object, when no PAR_CODIGO matches.
	 */
	public Parametro consultar(int codigo){
		Parametro parametro = new Parametro();
		
		StringBuilder consultarSQL = new StringBuilder();
		consultarSQL.append("SELECT PAR_CODIGO, PAR_SEQUENCIAL, PAR_ALERTABACKUP, PAR_DATABACKUP, PAR_DATAINV, PAR_FREQUENCIA, PAR_CALCULACUSTO ");
		consultarSQL.append("  FROM PARAMETRO ");
		consultarSQL.append(" WHERE PAR_CODIGO = ? ");
		
		String [] argumentos = {String.valueOf(codigo)};
		Cursor cursor = conexao.rawQuery(consultarSQL.toString(), argumentos);
		int contador = cursor.getCount();
		
		if(contador > 0){
			cursor.moveToFirst();
			
			parametro.setCodigo(cursor.getInt(cursor.getColumnIndexOrThrow("PAR_CODIGO")));
			parametro.setSequencial(cursor.getInt(cursor.getColumnIndexOrThrow("PAR_SEQUENCIAL")));
			parametro.setAlertabackup(cursor.getInt(cursor.getColumnIndexOrThrow("PAR_ALERTABACKUP")));
			parametro.setFrequencia(cursor.getInt(cursor.getColumnIndexOrThrow("PAR_FREQUENCIA")));
			parametro.setDataBackup(cursor.getString(cursor.getColumnIndexOrThrow("PAR_DATABACKUP")));
			parametro.setDataInv(cursor.getInt(cursor.getColumnIndexOrThrow("PAR_DATAINV")));
			parametro.setCalculaCusto(cursor.getInt(cursor.getColumnIndexOrThrow("PAR_CALCULACUSTO")));
			
			cursor.close();
			
			return parametro;
		}
		cursor.close();
			
			
		return null;
	}
	
	/**
	 * The read, increment and save happen in that order, so each call returns a number one higher
	 * than the stored one and leaves that number stored for the next call.
	 */
	public int sequencial(){
		Parametro parametro = buscarTodos();
		int seq = 1;
		if (parametro != null){
			seq = parametro.getSequencial();
			seq++;
			parametro.setSequencial(seq);
			// seq is 1 only when the stored value was 0. For example, 0 becomes 1 and is written
			// as a new row with inserir, while 7 becomes 8, is saved with alterar on that row's
			// PAR_CODIGO, and 8 is returned.
			if (seq == 1){
				inserir(parametro);
			} else {
				alterar(parametro);
			}
		} else {
			parametro.setSequencial(seq);
			inserir(parametro);
		}
		return seq;
	}
}
