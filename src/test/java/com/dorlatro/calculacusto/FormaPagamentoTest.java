/*
 * Covers the payment-method screens. A list lets methods be added, edited and removed through a
 * form, and the form checks description and rate and has a rate calculator. The product form opens
 * the same list in a read-only mode that shows the sale price under each rate. Small helpers open
 * the form from the list's button, fill and save it, and read the list's texts; forma inserts a
 * method straight into the database for tests that need existing data.
 */
package com.dorlatro.calculacusto;

import android.widget.EditText;
import android.widget.ListView;

import com.dorlatro.calculacusto.dominio.entidades.FormaPagamento;
import com.dorlatro.calculacusto.dominio.repositorio.FormaPagamentoRepositorio;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FormaPagamentoTest extends TesteTela {

    private static String lista(ActFormaPagamento tela) {
        return textos(tela.findViewById(R.id.lstLista));
    }

    private static ActCadFormaPagamento nova(ActFormaPagamento lista) {
        lista.findViewById(R.id.fab).performClick();
        return abre(lista, ActCadFormaPagamento.class);
    }

    /**
     * Fills description and rate, saves, and returns the result to the list so it refreshes before
     * the next assertion; a refused form would fail the isFinishing check.
     */
    private static void adiciona(ActFormaPagamento lista, String descricao, String taxa) {
        ActCadFormaPagamento tela = nova(lista);
        escreve(tela, R.id.edtDescricao, descricao);
        escreve(tela, R.id.edtValor, taxa);
        menu(tela, R.id.action_ok);
        assertTrue(tela.isFinishing());
        devolve(lista, tela);
    }

    @Test
    public void formasSaoCadastradasEditadasEExcluidas() {
        ActFormaPagamento lista = menuLateral(inicia(), R.id.nav_forma, ActFormaPagamento.class);
        adiciona(lista, "Crédito", "4,99");
        adiciona(lista, "Débito", "1,99");
        // Each method takes two text lines, the description and the rate with a percent sign, in
        // the order they were added.
        assertEquals("Crédito\nTaxa (%) 4,99%\nDébito\nTaxa (%) 1,99%\n", lista(lista));

        ListView linhas = lista.findViewById(R.id.lstLista);
        // performItemClick opens the second row's method for editing, with its saved description
        // loaded.
        linhas.performItemClick(linhas.getChildAt(1), 1, 0);
        ActCadFormaPagamento tela = abre(lista, ActCadFormaPagamento.class);
        assertEquals("Débito", ((EditText) tela.findViewById(R.id.edtDescricao)).getText().toString());
        escreve(tela, R.id.edtValor, "2,49");
        menu(tela, R.id.action_ok);
        devolve(lista, tela);
        assertTrue(lista(lista).contains("Débito\nTaxa (%) 2,49%"));

        linhas.performItemClick(linhas.getChildAt(0), 0, 0);
        tela = abre(lista, ActCadFormaPagamento.class);
        // Deleting asks for confirmation; after yes, only Débito remains in the database.
        menu(tela, R.id.action_excluir);
        responde(SIM);
        devolve(lista, tela);
        assertFalse(lista(lista).contains("Crédito"));
        assertEquals(1, new FormaPagamentoRepositorio(banco()).buscarTodos(0f).size());
    }

    @Test
    public void descricaoVaziaTaxaZeroETaxaCemAvisam() {
        ActFormaPagamento lista = menuLateral(inicia(), R.id.nav_forma, ActFormaPagamento.class);
        ActCadFormaPagamento tela = nova(lista);
        escreve(tela, R.id.edtValor, "4,99");
        // An empty description is caught first, even though a rate is filled.
        menu(tela, R.id.action_ok);
        assertEquals(tela.getString(R.string.lbl_preencha_descricao_forma_pagamento), mensagem());
        escreve(tela, R.id.edtDescricao, "Crédito");
        escreve(tela, R.id.edtValor, "0,00");
        menu(tela, R.id.action_ok);
        assertEquals(tela.getString(R.string.lbl_entre_valor_taxa), mensagem());
        // 100,00 is refused as well as 0,00, so an accepted rate lies strictly between them; the
        // form stays open after each refusal.
        escreve(tela, R.id.edtValor, "100,00");
        menu(tela, R.id.action_ok);
        assertEquals(tela.getString(R.string.lbl_valor_maior_que_100), mensagem());
        assertFalse(tela.isFinishing());
        // the rejected values are still unsaved edits
        tela.onBackPressed();
        assertEquals(tela.getString(R.string.lbl_alteracoes_nao_salvas), mensagem());
        assertEquals(0, new FormaPagamentoRepositorio(banco()).buscarTodos(0f).size());
    }

    @Test
    public void calculadoraEscreveATaxa() {
        ActCadFormaPagamento tela = nova(menuLateral(inicia(), R.id.nav_forma, ActFormaPagamento.class));
        tela.findViewById(R.id.btnCalculaTaxa).performClick();
        ((EditText) dialogo().findViewById(R.id.edtPreco)).setText("100,00");
        ((EditText) dialogo().findViewById(R.id.edtRecebido)).setText("95,01");
        // The calculator derives the rate from price and amount received, (100,00 − 95,01) /
        // 100,00 = 4,99%, and writes it into the rate field.
        responde(SIM);
        assertEquals("4,99", ((EditText) tela.findViewById(R.id.edtValor)).getText().toString());
    }

    /**
     * Stores a method directly through the repository, bypassing the form's checks.
     */
    private static void forma(String descricao, float taxa) {
        FormaPagamento forma = new FormaPagamento();
        forma.setDescricao(descricao);
        forma.setTaxa(taxa);
        new FormaPagamentoRepositorio(banco()).inserir(forma);
    }

    @Test
    public void cartoesDoProdutoMostramOPrecoEmCadaForma() {
        forma("Débito", 1.99f);
        forma("Crédito", 4.99f);
        CadProdutoTest.materiais();
        ActProduto produtos = CadProdutoTest.produtos();
        ActCadProdSemTab form = CadProdutoTest.almofada(produtos);
        menu(form, R.id.action_ok);
        devolve(produtos, form);
        toca(produtos.findViewById(R.id.lstDados), 0, false);
        form = abre(produtos, ActCadProdSemTab.class);
        // The cards action opens the method list from the product form, where each row adds the
        // product's sale value for that rate.
        menu(form, R.id.action_cartoes);
        ActFormaPagamento cartoes = abre(form, ActFormaPagamento.class);
        // Crédito comes first although Débito was inserted first, and the higher rate gives the
        // higher price: 21,68 at 4,99% against 21,02 at 1,99%.
        assertEquals("Crédito\nTaxa (%) 4,99%   Valor de venda: 21,68\nDébito\nTaxa (%) 1,99%   Valor de venda: 21,02\n",
                lista(cartoes));
        // read only here
        ListView linhas = cartoes.findViewById(R.id.lstLista);
        linhas.performItemClick(linhas.getChildAt(0), 0, 0);
        // A row tap in this mode starts no activity, unlike the edit flow of the plain list.
        assertEquals(null, org.robolectric.Shadows.shadowOf(cartoes).getNextStartedActivity());
    }
}
