/*
 * Exercises the labour form. Salary and daily hours produce an hourly value that is stored and
 * reloaded, and a zero value is refused. A change of value offers to reprice the products billed
 * by the hour, and leaving with edits asks first. produtoPorHora seeds labour, one material and
 * one product with a saved breakdown, so the repricing tests can compare before and after.
 */
package com.dorlatro.calculacusto;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.dorlatro.calculacusto.dominio.entidades.ItemProduto;
import com.dorlatro.calculacusto.dominio.entidades.MaoObra;
import com.dorlatro.calculacusto.dominio.entidades.Material;
import com.dorlatro.calculacusto.dominio.entidades.Produto;
import com.dorlatro.calculacusto.dominio.repositorio.ItemProdutoRepositorio;
import com.dorlatro.calculacusto.dominio.repositorio.MaoObraRepositorio;
import com.dorlatro.calculacusto.dominio.repositorio.MaterialRepositorio;
import com.dorlatro.calculacusto.dominio.repositorio.ProdutoRepositorio;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MaoObraTest extends TesteTela {

    private static String texto(ActCadMaoObra tela, int id) {
        return ((EditText) tela.findViewById(id)).getText().toString();
    }

    @Test
    public void salarioEHorasDaoOValorDaHoraQueFicaGravado() {
        ActCadMaoObra tela = menuLateral(inicia(), R.id.nav_maodeobra, ActCadMaoObra.class);
        // The hint shows while no labour is stored and is hidden once it is.
        assertEquals(View.VISIBLE, tela.findViewById(R.id.lblDica).getVisibility());
        ((EditText) tela.findViewById(R.id.edtSalario)).setText("2.200,00");
        tela.findViewById(R.id.edtHoras).performClick();
        ((NumberPicker) dialogo().findViewById(R.id.numberPickerHora)).setValue(8);
        responde(SIM);
        assertEquals("08:00", texto(tela, R.id.edtHoras));
        assertEquals("12,50", texto(tela, R.id.edtValor));
        menu(tela, R.id.action_ok);
        assertTrue(tela.isFinishing());

        MaoObra gravada = new MaoObraRepositorio(banco()).buscarTodos();
        assertEquals(2200f, gravada.getSalario(), 0.001);
        // Hours are stored as minutes: 08:00 is 480.
        assertEquals(480, gravada.getHoras());
        assertEquals(12.5f, gravada.getValor(), 0.001);

        tela = menuLateral(inicia(), R.id.nav_maodeobra, ActCadMaoObra.class);
        // Reopening formats the stored numbers back with comma decimals and dot thousands.
        assertEquals("2.200,00", texto(tela, R.id.edtSalario));
        assertEquals("08:00", texto(tela, R.id.edtHoras));
        assertEquals("12,50", texto(tela, R.id.edtValor));
        assertEquals(View.INVISIBLE, tela.findViewById(R.id.lblDica).getVisibility());
    }

    @Test
    public void valorZeroAvisaENaoGrava() {
        ActCadMaoObra tela = menuLateral(inicia(), R.id.nav_maodeobra, ActCadMaoObra.class);
        menu(tela, R.id.action_ok);
        assertEquals(tela.getString(R.string.lbl_valor_mao_obra), mensagem());
        assertFalse(tela.isFinishing());
        // buscarTodos yields a record with code 0 when nothing was stored, and the test uses that
        // to check that nothing was saved.
        assertEquals(0, new MaoObraRepositorio(banco()).buscarTodos().getCodigo());
    }

    /** A product with 01:30 of hourly labour at 12,50, one item of 4 x 1,50 and a fixed profit of 5,00. */
    private static int produtoPorHora() {
        MaoObra maoObra = new MaoObra();
        maoObra.setSalario(2200);
        maoObra.setHoras(480);
        // The seeded figures agree: 90 minutes at 12,50 an hour is 18,75, 4 × 1,50 is 6, and 18,75
        // + 6 + 5 = 29,75.
        maoObra.setValor(12.5f);
        new MaoObraRepositorio(banco()).inserir(maoObra);
        Material material = new Material();
        material.setDescricao("Botão");
        material.setUnidade(2);
        material.setPrecocusto(1.5f);
        new MaterialRepositorio(banco()).inserir(material);
        Produto produto = new Produto();
        produto.setDescricao("Almofada");
        produto.setMaodeobra(3);
        produto.setQtdmaoobra(90);
        produto.setValmaoobra(18.75f);
        produto.setValcusto(6);
        produto.setLucro(1);
        produto.setVallucro(5);
        produto.setValvenda(29.75f);
        ProdutoRepositorio produtos = new ProdutoRepositorio(banco());
        produtos.inserir(produto);
        ItemProduto item = new ItemProduto();
        // The item is tied to the product's generated code, read back through buscarUltimo.
        item.setProduto(produtos.buscarUltimo().getCodigo());
        item.setCodigo(1);
        item.setCodMaterial(1);
        item.setQuantidade(4);
        new ItemProdutoRepositorio(banco()).inserir(item);
        return item.getProduto();
    }

    private static ActCadMaoObra mudaValorPara20() {
        ActCadMaoObra tela = menuLateral(inicia(), R.id.nav_maodeobra, ActCadMaoObra.class);
        ((EditText) tela.findViewById(R.id.edtValor)).setText("20,00");
        menu(tela, R.id.action_ok);
        // Changing the value asks whether to reprice the products; the caller gives the answer.
        assertEquals(tela.getString(R.string.lbl_alterar_valor_produto), mensagem());
        return tela;
    }

    @Test
    public void novoValorRecalculaOsProdutosPorHora() {
        int codigo = produtoPorHora();
        ActCadMaoObra tela = mudaValorPara20();
        responde(SIM);
        assertTrue(tela.isFinishing());
        Produto produto = new ProdutoRepositorio(banco()).consultar(codigo);
        // With yes, 90 minutes at 20,00 gives 30; the material cost 6 and the fixed profit 5 stay,
        // so the sale is 30 + 6 + 5 = 41.
        assertEquals(30f, produto.getValmaoobra(), 0.001);
        assertEquals(6f, produto.getValcusto(), 0.001);
        assertEquals(41f, produto.getValvenda(), 0.001);
        assertEquals(20f, new MaoObraRepositorio(banco()).buscarTodos().getValor(), 0.001);
    }

    @Test
    public void naoRecalcularGravaSoAMaoDeObra() {
        int codigo = produtoPorHora();
        mudaValorPara20();
        responde(NAO);
        // With no, the product keeps 18,75, but the new hourly value is still saved.
        assertEquals(18.75f, new ProdutoRepositorio(banco()).consultar(codigo).getValmaoobra(), 0.001);
        assertEquals(20f, new MaoObraRepositorio(banco()).buscarTodos().getValor(), 0.001);
    }

    @Test
    public void voltarComAlteracoesPerguntaSeSalva() {
        ActCadMaoObra tela = menuLateral(inicia(), R.id.nav_maodeobra, ActCadMaoObra.class);
        ((EditText) tela.findViewById(R.id.edtValor)).setText("15,00");
        tela.onBackPressed();
        assertEquals(tela.getString(R.string.lbl_alteracoes_nao_salvas), mensagem());
        // Declining to save closes the form and leaves no record.
        responde(NAO);
        assertTrue(tela.isFinishing());
        assertEquals(0, new MaoObraRepositorio(banco()).buscarTodos().getCodigo());
    }
}
