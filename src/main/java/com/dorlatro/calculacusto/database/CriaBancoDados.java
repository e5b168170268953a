/*
 * Opens the app's SQLite database at schema version 2. On first install onCreate builds all seven
 * tables from ScriptDDL, and on an upgrade from version 1 onUpgrade creates the PARAMETRO and
 * FORMAPAGAMENTO tables.
 */
package com.dorlatro.calculacusto.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CriaBancoDados extends SQLiteOpenHelper {

    public CriaBancoDados(Context context) {
        // Raising this version number makes SQLiteOpenHelper call onUpgrade on existing installs,
        // while new installs go straight to onCreate.
        super(context, "CALCULACUSTO.db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(ScriptDDL.getCreateTableUnidade());
        db.execSQL(ScriptDDL.getCreateTableMaterial());
        db.execSQL(ScriptDDL.getCreateTableMaoObra());
        db.execSQL(ScriptDDL.getCreateTableProduto());
        db.execSQL(ScriptDDL.getCreateTableItemProduto());
        db.execSQL(ScriptDDL.getCreateTableParametro());
        db.execSQL(ScriptDDL.getCreateTableFormaPagamento());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the step from version 1 is handled, so any other old version leaves the schema
        // untouched. IF NOT EXISTS keeps a repeated create harmless.
        if (oldVersion == 1){
            db.execSQL(ScriptDDL.getCreateTableParametro());
            db.execSQL(ScriptDDL.getCreateTableFormaPagamento());
        }
    }

}
