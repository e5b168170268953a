/*
 * Plain bean for a material row. Since the whole object, photo included, is serialized into an
 * Intent, a large foto makes the extra larger.
 */
package com.dorlatro.calculacusto.dominio.entidades;

import java.io.Serializable;

/**
 * One material row: unit code (1-4 normal, 5 and up special), width, cost and an optional photo;
 * Serializable so it travels in an Intent.
 */
public class Material implements Serializable {

    private int codigo = 0;
    private String descricao;
    /**
     * The dialog formats by this code: 2 and 5 take whole numbers, 3 and 7 take three decimals,
     * and 4 takes a height and a width.
     */
    private int unidade;
    private float largura;
    /**
     * For unit 4, the cost is spread over the width. In the tests, 28 over a width of 1,4 makes a
     * 0,50 x 0,70 piece cost 0,35 * 28 / 1,4 = 7,00.
     */
    private float precocusto;
    private byte[] foto;

    public int getCodigo() {
        return codigo;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public int getUnidade() {
        return unidade;
    }

    public void setUnidade(int unidade) {
        this.unidade = unidade;
    }

    public float getLargura() {
        return largura;
    }

    public void setLargura(float largura) {
        this.largura = largura;
    }

    public float getPrecocusto() {
        return precocusto;
    }

    public void setPrecocusto(float precocusto) {
        this.precocusto = precocusto;
    }

    public byte[] getFoto() {
        return foto;
    }

    public void setFoto(byte[] foto) {
        this.foto = foto;
    }

}
