/*
 * Tests the material screens, where one list activity serves both plain and special materials
 * depending on how it was opened. It also checks that the form's edits change the costs of the
 * products that use a material. Helpers insert materials and products straight through the
 * repositories, with items whose quantity depends on the material's unit. The deletion check and
 * AtualizaProduto's recalculation can then be compared with what the product form shows.
 */
package com.dorlatro.calculacusto;

import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlatro.calculacusto.Utils.AtualizaProduto;
import com.dorlatro.calculacusto.dominio.entidades.ItemProduto;
import com.dorlatro.calculacusto.dominio.entidades.Material;
import com.dorlatro.calculacusto.dominio.entidades.Produto;
import com.dorlatro.calculacusto.dominio.repositorio.ItemProdutoRepositorio;
import com.dorlatro.calculacusto.dominio.repositorio.MaterialRepositorio;
import com.dorlatro.calculacusto.dominio.repositorio.ProdutoRepositorio;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class MaterialTest extends TesteTela {

    private static String lista(ActMaterial tela) {
        return textos(tela.findViewById(R.id.lstDados));
    }

    /** Adds a material through the list's button and the form. */
    private static void adiciona(ActMaterial lista, String descricao, int unidade, String largura, String custo) {
        lista.findViewById(R.id.fab).performClick();
        ActCadMaterial tela = abre(lista, ActCadMaterial.class);
        escreve(tela, R.id.edtDescricao, descricao);
        ((Spinner) tela.findViewById(R.id.cmbUnidade)).setSelection(unidade);
        // espera runs after the selection so its handling is done before the width and cost are
        // typed.
        espera();
        escreve(tela, R.id.edtLargura, largura);
        escreve(tela, R.id.edtValor, custo);
        menu(tela, R.id.action_ok);
        assertTrue(tela.isFinishing());
        devolve(lista, tela);
    }

    @Test
    public void materiaisEEspeciaisSaoCadastradosEListadosEmSeparado() {
        MainActivity main = inicia();
        ActMaterial normais = menuLateral(main, R.id.nav_material, ActMaterial.class);
        adiciona(normais, "Tecido", 3, "1,40", "28,00");
        assertTrue(lista(normais).contains("Tecido\nValor de custo: 28,00"));

        ActMaterial especiais = menuLateral(main, R.id.nav_material_esp, ActMaterial.class);
        adiciona(especiais, "MDF", 0, "2,75", "180,00");
        // Special rows add a quantity line showing the width entered, and plain materials stay out
        // of the special list.
        assertTrue(lista(especiais).contains("MDF\nValor de custo: 180,00\nQuantidade: 2,75"));
        assertFalse(lista(especiais).contains("Tecido"));

        Material tecido = new MaterialRepositorio(banco()).consultar(1);
        assertEquals(4, tecido.getUnidade());
        assertEquals(1.4f, tecido.getLargura(), 0.001);
        Material mdf = new MaterialRepositorio(banco()).consultar(2);
        assertEquals(5, mdf.getUnidade());
        assertEquals(180f, mdf.getPrecocusto(), 0.001);

        normais = menuLateral(main, R.id.nav_material, ActMaterial.class);
        assertFalse(lista(normais).contains("MDF"));
        // Editing the cost prompts about repricing products; answering no still saves the new
        // cost, as the refreshed list shows.
        toca(normais.findViewById(R.id.lstDados), 0, false);
        ActCadMaterial tela = abre(normais, ActCadMaterial.class);
        escreve(tela, R.id.edtValor, "30,00");
        menu(tela, R.id.action_ok);
        responde(NAO);
        devolve(normais, tela);
        assertTrue(lista(normais).contains("Tecido\nValor de custo: 30,00"));
    }

    @Test
    public void descricaoVaziaAvisaEVoltarPergunta() {
        ActMaterial lista = menuLateral(inicia(), R.id.nav_material, ActMaterial.class);
        lista.findViewById(R.id.fab).performClick();
        ActCadMaterial tela = abre(lista, ActCadMaterial.class);
        escreve(tela, R.id.edtValor, "5,00");
        menu(tela, R.id.action_ok);
        assertEquals(tela.getString(R.string.lbl_preencha_descricao_material), mensagem());
        assertFalse(tela.isFinishing());
        escreve(tela, R.id.edtDescricao, "Cola");
        tela.onBackPressed();
        assertEquals(tela.getString(R.string.lbl_alteracoes_nao_salvas), mensagem());
        responde(NAO);
        assertTrue(tela.isFinishing());
        // After declining to save, no material is stored, although a description had been typed.
        assertEquals(0, new MaterialRepositorio(banco()).buscarTodos(false, 1).size());
    }

    /**
     * Inserts and returns the stored material, so callers get its generated code.
     */
    private static Material material(String descricao, int unidade, float largura, float custo) {
        Material material = new Material();
        material.setDescricao(descricao);
        material.setUnidade(unidade);
        material.setLargura(largura);
        material.setPrecocusto(custo);
        MaterialRepositorio repositorio = new MaterialRepositorio(banco());
        repositorio.inserir(material);
        return repositorio.buscarUltimo();
    }

    /**
     * Inserts a product with fixed labour 10,00 and profit type 2 at 10, then one item per
     * material numbered from 1; unit-4 items get quantity 0.5, others 2, all with width 0.7.
     */
    private static int produto(String descricao, float custo, Material... materiais) {
        Produto produto = new Produto();
        produto.setDescricao(descricao);
        produto.setMaodeobra(1);
        produto.setValmaoobra(10);
        produto.setLucro(2);
        produto.setQtdlucro(10);
        produto.setValcusto(custo);
        ProdutoRepositorio produtos = new ProdutoRepositorio(banco());
        produtos.inserir(produto);
        // The generated code is read back because each item must point at it.
        int codigo = produtos.buscarUltimo().getCodigo();
        for (int i = 0; i < materiais.length; i++) {
            ItemProduto item = new ItemProduto();
            item.setProduto(codigo);
            item.setCodigo(i + 1);
            item.setCodMaterial(materiais[i].getCodigo());
            item.setQuantidade(materiais[i].getUnidade() == 4 ? 0.5f : 2);
            item.setLargura(0.7f);
            new ItemProdutoRepositorio(banco()).inserir(item);
        }
        return codigo;
    }

    /**
     * Opens the first row of the plain or special list in the form.
     */
    private static ActCadMaterial editaPrimeiro(boolean especial) {
        ActMaterial lista = menuLateral(inicia(), especial ? R.id.nav_material_esp : R.id.nav_material, ActMaterial.class);
        toca(lista.findViewById(R.id.lstDados), 0, false);
        return abre(lista, ActCadMaterial.class);
    }

    @Test
    public void materialEmUsoNaoEExcluidoEOLivreE() {
        Material tecido = material("Tecido", 4, 1.4f, 28);
        produto("Almofada", 7, tecido);
        ActCadMaterial tela = editaPrimeiro(false);
        menu(tela, R.id.action_excluir);
        responde(SIM);
        // A material used by a product is kept, and the warning lists each product using it below
        // the message.
        assertEquals(tela.getString(R.string.lbl_material_em_uso) + "\n- Almofada", mensagem());
        assertNotNull(new MaterialRepositorio(banco()).consultar(tecido.getCodigo()));

        // Cola, with unit 6, is first in the special list, so editaPrimeiro(true) opens it; since
        // no product uses it, it is deleted and only Tecido is left.
        material("Cola", 6, 2, 10);
        tela = editaPrimeiro(true);
        menu(tela, R.id.action_excluir);
        responde(SIM);
        assertTrue(tela.isFinishing());
        assertEquals(1, new MaterialRepositorio(banco()).buscarTodos(false, 1).size());
    }

    @Test
    public void novoCustoRecalculaOsProdutosQueUsamOMaterial() {
        Material mdf = material("MDF", 5, 2.75f, 180);
        // The stored cost of 130,91 matches 2 × 180 / 2,75 before the change.
        int codigo = produto("Caixa", 130.91f, mdf);
        ActCadMaterial tela = editaPrimeiro(true);
        escreve(tela, R.id.edtValor, "220,00");
        menu(tela, R.id.action_ok);
        assertEquals(tela.getString(R.string.lbl_alterar_valor_produto), mensagem());
        responde(SIM);
        Produto produto = new ProdutoRepositorio(banco()).consultar(codigo);
        // 2 of 2,75 at 220,00; profit 10% of the cost; fixed labour 10,00
        assertEquals(160f, produto.getValcusto(), 0.001);
        // Worked: 2 × 220 / 2,75 = 160, 10% of that is 16, and 160 + 16 + 10 = 186.
        assertEquals(16f, produto.getVallucro(), 0.001);
        assertEquals(186f, produto.getValvenda(), 0.001);
    }

    /** For the same items the recalculation gives the cost the product form shows. */
    @Test
    public void recalculoDaOMesmoCustoQueOFormularioEmCadaUnidade() {
        Material linha = material("Linha", 2, 0, 1.5f);
        Material tecido = material("Tecido", 4, 1.4f, 28);
        Material mdf = material("MDF", 5, 2.75f, 180);
        int codigo = produto("Caixa", 0, linha, tecido, mdf);
        // The repricing is started through linha only, yet the stored cost covers all three items,
        // so the whole product is recalculated.
        new AtualizaProduto(banco(), linha).atualizarProdutos();
        float recalculado = new ProdutoRepositorio(banco()).consultar(codigo).getValcusto();

        ActProduto produtos = menuLateral(inicia(), R.id.nav_produto, ActProduto.class);
        toca(produtos.findViewById(R.id.lstDados), 0, false);
        ActCadProdSemTab form = abre(produtos, ActCadProdSemTab.class);
        String custo = ((android.widget.TextView) form.findViewById(R.id.txtValCusto2)).getText().toString();
        // 2 x 1,50 + 0,5 x 0,7 x 28 / 1,4 + 2 x 180 / 2,75
        assertEquals("140,91", custo);
        // Worked: 2 × 1,50 = 3, 0,5 × 0,7 × 28 / 1,4 = 7, and 2 × 180 / 2,75 ≈ 130,909; the sum
        // 140,909 shows as 140,91 and is stored within 0,001 of it.
        assertEquals(140.91f, recalculado, 0.001);
    }
}
