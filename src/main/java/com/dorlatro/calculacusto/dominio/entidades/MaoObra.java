/*
 * Plain bean for the labour row. The tests store one with only valor set to 12,5, and the product
 * form uses that as the hourly rate, so 1:30 of work costs 18,75.
 */
package com.dorlatro.calculacusto.dominio.entidades;

/**
 * The labour record: monthly salary, working time in minutes and the hourly value.
 */
public class MaoObra {

    private int codigo = 0;
    private float salario;
    private int horas;
    /**
     * The value per hour that the product form multiplies by the product's working time.
     */
    private float valor;

    public int getCodigo() {
        return codigo;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public float getSalario() {
        return salario;
    }

    public void setSalario(float salario) {
        this.salario = salario;
    }

    public int getHoras() {
        return horas;
    }

    public void setHoras(int horas) {
        this.horas = horas;
    }

    public float getValor() {
        return valor;
    }

    public void setValor(float valor) {
        this.valor = valor;
    }

}
