/*
 * Serializable holder for a set of integer settings and one text field, each read and written
 * through a plain getter and setter pair with no checks or derived values; nothing here reads or
 * writes storage itself.
 */
package com.dorlatro.calculacusto.dominio.entidades;

import java.io.Serializable;

public class Parametro implements Serializable {

    /**
     * Starts at 0 until a caller sets it, so a fresh object carries code 0 rather than a stored
     * one.
     */
    private int codigo = 0;
    private int sequencial;
    private int alertabackup;
    private int frequencia;
    /**
     * Kept as text; no date parsing or format check happens here.
     */
    private String dataBackup;
    private int dataInv;
    private int calculaCusto;

    public int getCodigo() {
        return codigo;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public int getSequencial() {
        return sequencial;
    }

    public void setSequencial(int sequencial) {
        this.sequencial = sequencial;
    }

    public int getAlertabackup() {
        return alertabackup;
    }

    public void setAlertabackup(int alertabackup) {
        this.alertabackup = alertabackup;
    }

    public int getFrequencia() {
        return frequencia;
    }

    public void setFrequencia(int frequencia) {
        this.frequencia = frequencia;
    }

    public String getDataBackup() {
        return dataBackup;
    }

    public void setDataBackup(String dataBackup) {
        this.dataBackup = dataBackup;
    }

    public int getDataInv() {
        return dataInv;
    }

    public void setDataInv(int dataInv) {
        this.dataInv = dataInv;
    }

    public int getCalculaCusto() {
        return calculaCusto;
    }

    public void setCalculaCusto(int calculaCusto) {
        this.calculaCusto = calculaCusto;
    }

}
