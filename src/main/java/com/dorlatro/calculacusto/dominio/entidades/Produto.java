/*
 * Serializable holder for one product: a description, integer labour and profit settings, float
 * amounts for labour, cost, profit and sale price, and an optional photo as raw bytes. Values are
 * only stored and returned; no amount is computed here.
 */
package com.dorlatro.calculacusto.dominio.entidades;

import java.io.Serializable;

public class Produto implements Serializable {

    /**
     * Defaults to 0 for an object not yet filled from a stored row.
     */
    private int codigo = 0;
    private String descricao;
    private int maodeobra;
    private int qtdmaoobra;
    private float valmaoobra;
    private float valcusto;
    private int lucro;
    private int qtdlucro;
    private float vallucro;
    private float valvenda;
    private byte[] foto;

    public int getCodigo() {
        return codigo;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public String getDescricao() { return descricao; }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public int getMaodeobra() {
        return maodeobra;
    }

    public void setMaodeobra(int maodeobra) {
        this.maodeobra = maodeobra;
    }

    public int getQtdmaoobra() {
        return qtdmaoobra;
    }

    public void setQtdmaoobra(int qtdmaoobra) {
        this.qtdmaoobra = qtdmaoobra;
    }

    public float getValmaoobra() {
        return valmaoobra;
    }

    public void setValmaoobra(float valmaoobra) {
        this.valmaoobra = valmaoobra;
    }

    public float getValcusto() {
        return valcusto;
    }

    public void setValcusto(float valcusto) {
        this.valcusto = valcusto;
    }

    public int getLucro() {
        return lucro;
    }

    public void setLucro(int lucro) {
        this.lucro = lucro;
    }

    public int getQtdlucro() {
        return qtdlucro;
    }

    public void setQtdlucro(int qtdlucro) {
        this.qtdlucro = qtdlucro;
    }

    public float getVallucro() {
        return vallucro;
    }

    public void setVallucro(float vallucro) {
        this.vallucro = vallucro;
    }

    public float getValvenda() {
        return valvenda;
    }

    public void setValvenda(float valvenda) {
        this.valvenda = valvenda;
    }

    /**
     * Returns the very array it holds, so changing its bytes changes this product's photo too.
     */
    public byte[] getFoto() {
        return foto;
    }

    public void setFoto(byte[] foto) {
        // A null argument is ignored and leaves any earlier photo in place, so the photo cannot be
        // cleared through this setter; a fresh product given a null photo keeps foto null.
        if (foto != null)
            this.foto = foto;
    }

}
