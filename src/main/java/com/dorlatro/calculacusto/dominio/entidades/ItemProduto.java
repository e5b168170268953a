/*
 * Plain bean linking a product to a material. It keeps the material's code and can also hold the
 * loaded Material object. Both of them, like the other fields, are set only through the setters.
 */
package com.dorlatro.calculacusto.dominio.entidades;

/**
 * One item of a product: the material it uses, with the quantity (or height) and width taken.
 */
public class ItemProduto {

    /**
     * Code of the owning product; ItemProdutoRepositorio.buscarTodos selects the items by this
     * code.
     */
    private int produto;
    private int codigo = 0;
    private int codMaterial;
    /**
     * This is separate from codMaterial, so a loaded item can carry the full material while a new
     * one carries only the code.
     */
    private Material material;
    /**
     * For unit-4 materials this is the height. For example, the test's fabric item stores 0,5 here
     * and 0,7 as largura.
     */
    private float quantidade;
    private float largura;

    public int getProduto() {
        return produto;
    }

    public void setProduto(int produto) {
        this.produto = produto;
    }

    public int getCodigo() {
        return codigo;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public int getCodMaterial() {
        return codMaterial;
    }

    public void setCodMaterial(int codMaterial) {
        this.codMaterial = codMaterial;
    }

    public Material getMaterial() {
        return material;
    }

    public void setMaterial(Material material) {
        this.material = material;
    }

    public float getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(float quantidade) {
        this.quantidade = quantidade;
    }

    public float getLargura() {
        return largura;
    }

    public void setLargura(float largura) {
        this.largura = largura;
    }

}
