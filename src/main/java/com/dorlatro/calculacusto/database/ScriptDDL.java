/*
 * Builds the CREATE TABLE statements for the app's SQLite schema, which CriaBancoDados runs in
 * onCreate and onUpgrade. Every statement uses IF NOT EXISTS, so it can run against a database
 * that already has the table. SQLite gives FLOAT(10,2) columns REAL affinity and ignores their
 * declared sizes, and it does not enforce VARCHAR lengths. Those limits therefore hold only if the
 * code writing the rows keeps them.
 */
package com.dorlatro.calculacusto.database;

public class ScriptDDL {

    public static String getCreateTableUnidade(){
        return  "CREATE TABLE IF NOT EXISTS UNIDADE (" +
                "    UNI_CODIGO    INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "    UNI_DESCRICAO VARCHAR(50) NOT NULL DEFAULT(''),"+
                "    UNI_SIGLA     VARCHAR(3)  NOT NULL DEFAULT(''))" ;
    }

    /**
     * MAO_SALARIO, MAO_HORAS and MAO_VALOR all default to 0, so a row inserted with only the key
     * is still valid.
     */
    public static String getCreateTableMaoObra(){
        return  "CREATE TABLE IF NOT EXISTS MAOOBRA ( " +
                "    MAO_CODIGO    INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "    MAO_SALARIO   FLOAT(10,2) NOT NULL DEFAULT(0)," +
                "    MAO_HORAS     INTEGER NOT NULL DEFAULT(0)," +
                "    MAO_VALOR     FLOAT(10,2) NOT NULL DEFAULT(0))";
    }

    public static String getCreateParametro(){
        return "CREATE TABLE IF NOT EXISTS PARAMETRO ( " +
                "    PAR_CODIGO    INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "    PAR_LUCRO     VARCHAR(1)) ";
    }

    /**
     * MAT_UNIDADE is NOT NULL with no default, so every insert must supply it. MAT_FOTO is the
     * only nullable column.
     */
    public static String getCreateTableMaterial(){
        return  "CREATE TABLE IF NOT EXISTS MATERIAL ( " +
                "    MAT_CODIGO     INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "    MAT_DESCRICAO  VARCHAR(100) NOT NULL DEFAULT(''), " +
                "    MAT_UNIDADE    INTEGER NOT NULL, " +
                "    MAT_LARGURA    FLOAT(10,2) NOT NULL DEFAULT(0), " +
                "    MAT_PRECOCUSTO FLOAT(10,2) NOT NULL DEFAULT(0), " +
                "    MAT_FOTO       BLOB) ";
    }

    /**
     * PRO_MAODEOBRA and PRO_LUCRO are NOT NULL with no defaults, so every insert must set them.
     * The other numeric columns start at 0, and PRO_FOTO may be null.
     */
    public static String getCreateTableProduto(){
        return  "CREATE TABLE IF NOT EXISTS PRODUTO ( " +
                "    PRO_CODIGO     INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "    PRO_DESCRICAO  VARCHAR(100) NOT NULL DEFAULT(''), " +
                "    PRO_MAODEOBRA  INTEGER NOT NULL, " +
                "    PRO_QTDMAOBRA  INTEGER NOT NULL DEFAULT(0), " +
                "    PRO_VALMAOOBRA FLOAT(10,2) NOT NULL DEFAULT(0), " +
                "    PRO_VALCUSTO   FLOAT(10,2) NOT NULL DEFAULT(0), " +
                "    PRO_LUCRO      INTEGER NOT NULL, " +
                "    PRO_QTDLUCRO   INTEGER NOT NULL DEFAULT(0), " +
                "    PRO_VALLUCRO   FLOAT(10,2) NOT NULL DEFAULT(0), " +
                "    PRO_VALVENDA   FLOAT(10,2) NOT NULL DEFAULT(0), " +
                "    PRO_FOTO       BLOB) ";
    }

    public static String getCreateTableItemProduto(){
        // ITE_CODIGO does not autoincrement and is keyed together with ITE_PRODUTO. The caller
        // therefore assigns it, and a number may repeat across products but not within one
        // product. SQLite checks the two foreign keys only when foreign key enforcement is
        // switched on for the connection.
        return  "CREATE TABLE IF NOT EXISTS ITEMPRODUTO ( " +
                "    ITE_PRODUTO    INTEGER NOT NULL, " +
                "    ITE_CODIGO     INTEGER NOT NULL, " +
                "    ITE_MATERIAL   INTEGER NOT NULL, " +
                "    ITE_QUANTIDADE FLOAT(10,2) NOT NULL DEFAULT(0), " +
                "    ITE_LARGURA    FLOAT(10,2) NOT NULL DEFAULT(0), " +
                "    ITE_CUSTO      FLOAT(10,2) NOT NULL DEFAULT(0), " +
                "    PRIMARY KEY (ITE_CODIGO, ITE_PRODUTO), " +
                "    FOREIGN KEY (ITE_PRODUTO) REFERENCES PRODUTO(PRO_CODIGO) " +
                "    FOREIGN KEY (ITE_MATERIAL) REFERENCES MATERIAL(MAT_CODIGO)) ";
    }

    /**
     * Every column except the key and PAR_DATABACKUP is NOT NULL with a default of 0, so a row
     * inserted with no values is complete. PAR_DATABACKUP may stay null.
     */
    public static String getCreateTableParametro(){
        return "CREATE TABLE IF NOT EXISTS PARAMETRO ( " +
                "    PAR_CODIGO       INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "    PAR_SEQUENCIAL   INTEGER NOT NULL DEFAULT(0), " +
                "    PAR_ALERTABACKUP INTEGER NOT NULL DEFAULT(0), " +
                "    PAR_FREQUENCIA   INTEGER NOT NULL DEFAULT(0), " +
                "    PAR_DATABACKUP   VARCHAR(8), " +
                "    PAR_DATAINV      INTEGER NOT NULL DEFAULT(0),  " +
                "    PAR_CALCULACUSTO INTEGER NOT NULL DEFAULT(0)  " +
                "                                                ) " ;
    }

    /**
     * FOR_TAXA and FOR_TIPO default to 0, so a payment method can be inserted with just its
     * description.
     */
    public static String getCreateTableFormaPagamento(){
        return  "CREATE TABLE IF NOT EXISTS FORMAPAGAMENTO ( " +
                "    FOR_CODIGO    INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "    FOR_DESCRICAO VARCHAR(100) NOT NULL DEFAULT(''), " +
                "    FOR_TAXA      FLOAT(10,2) NOT NULL DEFAULT(0), " +
                "    FOR_TIPO      INTEGER NOT NULL DEFAULT(0) "+
                " ) " ;
    }

}
