/*
 * Robolectric tests for the product form. Before each test, two materials are stored: a fabric of
 * unit 4 with width 1,4 and cost 28, and a button of unit 2 costing 1,5. The helpers open the
 * product list, fill the form, pick materials through ActMaterial and answer the quantity dialogs.
 * Every assertion checks either a formatted total on the screen or the row stored afterwards, so
 * the expected numbers come from these costs.
 */
package com.dorlatro.calculacusto;

import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlatro.calculacusto.dominio.entidades.ItemProduto;
import com.dorlatro.calculacusto.dominio.entidades.MaoObra;
import com.dorlatro.calculacusto.dominio.entidades.Material;
import com.dorlatro.calculacusto.dominio.entidades.Produto;
import com.dorlatro.calculacusto.dominio.repositorio.ItemProdutoRepositorio;
import com.dorlatro.calculacusto.dominio.repositorio.MaoObraRepositorio;
import com.dorlatro.calculacusto.dominio.repositorio.MaterialRepositorio;
import com.dorlatro.calculacusto.dominio.repositorio.ProdutoRepositorio;

import org.junit.Before;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CadProdutoTest extends TesteTela {

    @Before
    public void cadastraMateriais() {
        materiais();
    }

    /**
     * Package-visible so other tests can store the same two materials.
     */
    static void materiais() {
        material("Tecido", 4, 1.4f, 28);
        material("Botão", 2, 0, 1.5f);
    }

    private static void material(String descricao, int unidade, float largura, float custo) {
        Material material = new Material();
        material.setDescricao(descricao);
        material.setUnidade(unidade);
        material.setLargura(largura);
        material.setPrecocusto(custo);
        new MaterialRepositorio(banco()).inserir(material);
    }

    /**
     * Reads any TextView or EditText as plain text; the totals are compared as formatted strings
     * such as "13,00".
     */
    static String texto(ActCadProdSemTab form, int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    /** Picks a material in ActMaterial (MODO 1) and answers its quantity dialog. */
    private static void adicionaItem(ActCadProdSemTab form, int posicao, String quantidade, String largura) {
        form.findViewById(R.id.fab).performClick();
        ActMaterial materiais = abre(form, ActMaterial.class);
        // The form opens the material list in MODO 1, so a tap there brings up the quantity dialog
        // instead of an edit screen.
        assertEquals(1, materiais.getIntent().getIntExtra("MODO", 0));
        toca(materiais.findViewById(R.id.lstDados), posicao, false);
        ((EditText) dialogo().findViewById(R.id.edtQuantidade)).setText(quantidade);
        if (largura != null) ((EditText) dialogo().findViewById(R.id.edtLargura)).setText(largura);
        responde(SIM);
        assertTrue(materiais.isFinishing());
        // Hands the finished picking screen's result back to the form, which then adds the item.
        devolve(form, materiais);
    }

    /** Almofada: Tecido 0,50 x 0,70 and 4 Botões, labour 20 % and a fixed profit of 5,00. */
    static ActCadProdSemTab almofada(ActProduto lista) {
        lista.findViewById(R.id.fab).performClick();
        ActCadProdSemTab form = abre(lista, ActCadProdSemTab.class);
        escreve(form, R.id.edtDescricao, "Almofada");
        // In ActMaterial's list, position 1 is the fabric and position 0 is the button, the
        // reverse of the order they were stored in.
        adicionaItem(form, 1, "0,50", "0,70");
        adicionaItem(form, 0, "4", null);
        // Fabric: 0,50 * 0,70 = 0,35 times 28 / 1,4 gives 7,00. Button: 4 * 1,5 gives 6,00.
        // Together they cost 13,00.
        assertEquals("13,00", texto(form, R.id.txtValCusto2));
        ((Spinner) form.findViewById(R.id.cmbMaoDeObra)).setSelection(1);
        espera();
        escreve(form, R.id.edtQtdMaoObra, "20");
        // Spinner position 1 applies the amount as a percentage: 20 % of 13,00 is 2,60.
        assertEquals("2,60", texto(form, R.id.edtValMaoObra));
        escreve(form, R.id.edtValLucro, "5,00");
        // Selling price: cost 13,00 + labour 2,60 + profit 5,00 = 20,60.
        assertEquals("20,60", texto(form, R.id.txtValVenda2));
        return form;
    }

    static ActProduto produtos() {
        return menuLateral(inicia(), R.id.nav_produto, ActProduto.class);
    }

    @Test
    public void produtoComItensMaoDeObraELucroEGravadoEReaberto() {
        ActProduto lista = produtos();
        ActCadProdSemTab form = almofada(lista);
        menu(form, R.id.action_ok);
        assertTrue(form.isFinishing());

        Produto produto = new ProdutoRepositorio(banco()).buscarUltimo();
        assertEquals("Almofada", produto.getDescricao());
        // The stored labour mode is 2 while the spinner shows position 1, and reopening the form
        // selects position 1 again.
        assertEquals(2, produto.getMaodeobra());
        assertEquals(20, produto.getQtdmaoobra());
        assertEquals(13f, produto.getValcusto(), 0.001);
        assertEquals(20.6f, produto.getValvenda(), 0.001);
        List<ItemProduto> itens = new ItemProdutoRepositorio(banco()).buscarTodos(produto.getCodigo());
        assertEquals(2, itens.size());
        // The fabric comes first, in the order the items were added.
        assertEquals(0.5f, itens.get(0).getQuantidade(), 0.001);
        assertEquals(0.7f, itens.get(0).getLargura(), 0.001);

        devolve(lista, form);
        toca(lista.findViewById(R.id.lstDados), 0, false);
        form = abre(lista, ActCadProdSemTab.class);
        assertEquals("Almofada", texto(form, R.id.edtDescricao));
        assertEquals(1, ((Spinner) form.findViewById(R.id.cmbMaoDeObra)).getSelectedItemPosition());
        assertEquals("20", texto(form, R.id.edtQtdMaoObra));
        assertEquals("13,00", texto(form, R.id.txtValCusto2));
        assertEquals("20,60", texto(form, R.id.txtValVenda2));
        String itensNaTela = textos(form.findViewById(R.id.lstDados));
        assertTrue(itensNaTela.contains("Tecido\nAltura: 0,50 Largura: 0,70\nCusto: R$ 7,00"));
        assertTrue(itensNaTela.contains("Botão\nQuantidade: 4\nCusto: R$ 6,00"));

        // a new quantity for the buttons
        RecyclerView lstDados = form.findViewById(R.id.lstDados);
        toca(lstDados, 1, false);
        // The dialog is prefilled with the stored quantity as a whole number, because the button's
        // unit is 2.
        assertEquals("4", ((EditText) dialogo().findViewById(R.id.edtQuantidade)).getText().toString());
        ((EditText) dialogo().findViewById(R.id.edtQuantidade)).setText("6");
        responde(SIM);
        // Six buttons cost 9,00, and with the fabric's 7,00 the cost is 16,00.
        assertEquals("16,00", texto(form, R.id.txtValCusto2));

        // a long press deletes the fabric
        toca(lstDados, 0, true);
        responde(SIM);
        // The deletion is written to the database at once, before OK is pressed.
        assertEquals(1, new ItemProdutoRepositorio(banco()).buscarTodos(produto.getCodigo()).size());

        // 6 Botões: cost 9,00, labour 1,80, profit 5,00
        assertEquals("15,80", texto(form, R.id.txtValVenda2));

        menu(form, R.id.action_cartoes);
        ActFormaPagamento cartoes = abre(form, ActFormaPagamento.class);
        assertEquals(1, cartoes.getIntent().getIntExtra("MODO", 0));
        // The payment-method screen opens in MODO 1 and receives the current selling price as
        // VALOR.
        assertEquals(15.8f, cartoes.getIntent().getFloatExtra("VALOR", 0), 0.001);
    }

    @Test
    public void excluirRemoveOProdutoESeusItens() {
        ActProduto lista = produtos();
        ActCadProdSemTab form = almofada(lista);
        menu(form, R.id.action_ok);
        devolve(lista, form);
        int codigo = new ProdutoRepositorio(banco()).buscarUltimo().getCodigo();
        toca(lista.findViewById(R.id.lstDados), 0, false);
        form = abre(lista, ActCadProdSemTab.class);
        menu(form, R.id.action_excluir);
        responde(SIM);
        assertTrue(form.isFinishing());
        // consultar gives null for a deleted code, and the product's items are removed as well.
        assertNull(new ProdutoRepositorio(banco()).consultar(codigo));
        assertEquals(0, new ItemProdutoRepositorio(banco()).buscarTodos(codigo).size());
    }

    @Test
    public void descricaoVaziaAvisaEVoltarComAlteracoesPergunta() {
        ActProduto lista = produtos();
        lista.findViewById(R.id.fab).performClick();
        ActCadProdSemTab form = abre(lista, ActCadProdSemTab.class);
        menu(form, R.id.action_ok);
        // An empty description blocks saving and keeps the form open.
        assertEquals("Descrição do Produto deve ser preenchida!", mensagem());
        assertFalse(form.isFinishing());
        assertNull(new ProdutoRepositorio(banco()).buscarUltimo());

        escreve(form, R.id.edtDescricao, "Bolsa");
        form.onBackPressed();
        // Leaving with unsaved changes asks first, and answering yes saves the product.
        assertEquals(form.getString(R.string.lbl_alteracoes_nao_salvas), mensagem());
        responde(SIM);
        assertEquals("Bolsa", new ProdutoRepositorio(banco()).buscarUltimo().getDescricao());
    }

    @Test
    public void lucroApagadoEMaoDeObraZeroPorCentoSaemDaVenda() {
        MaoObra maoObra = new MaoObra();
        maoObra.setValor(12.5f);
        new MaoObraRepositorio(banco()).inserir(maoObra);
        ActCadProdSemTab form = almofada(produtos());
        // Clears the profit before typing the new value, so the test covers the empty field as
        // well.
        escreve(form, R.id.edtValLucro, "");
        escreve(form, R.id.edtValLucro, "3,00");
        // 13,00 + 2,60 + 3,00 = 18,60: the new profit replaces the old one.
        assertEquals("18,60", texto(form, R.id.txtValVenda2));
        escreve(form, R.id.edtQtdMaoObra, "0");
        assertEquals("0,00", texto(form, R.id.edtValMaoObra));
        // Zero percent makes labour 0,00, so the price is 13,00 + 3,00 = 16,00; the stored hourly
        // value of 12,5 plays no part in percent mode.
        assertEquals("16,00", texto(form, R.id.txtValVenda2));
    }

    @Test
    public void maoDeObraPorHoraELucroPercentual() {
        MaoObra maoObra = new MaoObra();
        maoObra.setValor(12.5f);
        new MaoObraRepositorio(banco()).inserir(maoObra);
        ActProduto lista = produtos();
        lista.findViewById(R.id.fab).performClick();
        ActCadProdSemTab form = abre(lista, ActCadProdSemTab.class);
        adicionaItem(form, 0, "4", null);
        ((Spinner) form.findViewById(R.id.cmbMaoDeObra)).setSelection(2);
        espera();
        form.findViewById(R.id.edtQtdMaoObra).performClick();
        ((NumberPicker) dialogo().findViewById(R.id.numberPickerHora)).setValue(1);
        ((NumberPicker) dialogo().findViewById(R.id.numberPickerMinuto)).setValue(30);
        responde(SIM);
        assertEquals("01:30", texto(form, R.id.edtQtdMaoObra));
        // 1:30 is 1,5 hours, and 1,5 * 12,5 gives 18,75.
        assertEquals("18,75", texto(form, R.id.edtValMaoObra));
        ((Spinner) form.findViewById(R.id.cmbLucro)).setSelection(1);
        espera();
        escreve(form, R.id.edtQtdLucro, "50");
        // Percent profit is taken on the cost: 50 % of 6,00 is 3,00, so the price is 6,00 + 18,75
        // + 3,00 = 27,75.
        assertEquals("3,00", texto(form, R.id.edtValLucro));
        assertEquals("27,75", texto(form, R.id.txtValVenda2));
        escreve(form, R.id.edtDescricao, "Chaveiro");
        menu(form, R.id.action_ok);
        Produto produto = new ProdutoRepositorio(banco()).buscarUltimo();
        // The time is stored in minutes, so 1:30 becomes 90.
        assertEquals(90, produto.getQtdmaoobra());
        assertEquals(50, produto.getQtdlucro());
        assertEquals(27.75f, produto.getValvenda(), 0.001);
    }
}
