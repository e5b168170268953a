/*
 * Plain bean for one payment-method row, with no logic of its own. precoVenda is carried next to
 * the stored fields, so a list of methods can show a computed price for each one.
 */
package com.dorlatro.calculacusto.dominio.entidades;

/**
 * A payment method with its rate in percent; precoVenda is worked out when listing, not stored.
 */
public class FormaPagamento {

    private int codigo = 0;
    private String descricao;
    private float taxa;
    private int tipo;
    /**
     * There is no setter logic: whoever lists the methods has to fill this in, and it stays 0
     * otherwise.
     */
    private float precoVenda;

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

    public float getTaxa() {
        return taxa;
    }

    public void setTaxa(float taxa) {
        this.taxa = taxa;
    }

    public int getTipo() {
        return tipo;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }

    public float getPrecoVenda() {
        return precoVenda;
    }

    public void setPrecoVenda(float precoVenda) {
        this.precoVenda = precoVenda;
    }

}
