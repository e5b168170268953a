/*
 * Drives the product-duplication screen end to end. A product with its items is built through the
 * real forms, then picked on the duplicate screen through the product list. It is copied under a
 * new name, and the copy is checked in the database and in the product screens. A second test
 * covers the two refusals, no product chosen and an empty copy name, and confirms that nothing
 * extra is stored.
 */
package com.dorlatro.calculacusto;

import android.widget.TextView;

import com.dorlatro.calculacusto.dominio.entidades.Produto;
import com.dorlatro.calculacusto.dominio.repositorio.ItemProdutoRepositorio;
import com.dorlatro.calculacusto.dominio.repositorio.ProdutoRepositorio;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DuplicaProdutoTest extends TesteTela {

    @Test
    public void copiaOProdutoComSeusItensSobOutroNome() {
        CadProdutoTest.materiais();
        ActProduto produtos = CadProdutoTest.produtos();
        // The almofada form is saved with its OK action, so the product to duplicate and its items
        // exist before the app starts.
        menu(CadProdutoTest.almofada(produtos), R.id.action_ok);

        MainActivity main = inicia();
        ActDuplicaProduto tela = menuLateral(main, R.id.nav_duplica, ActDuplicaProduto.class);
        tela.findViewById(R.id.txtProduto).performClick();
        ActProduto escolha = abre(tela, ActProduto.class);
        // Tapping the first row makes the picker close itself; devolve then hands its choice back
        // to the duplicate screen, whose label shows the chosen name.
        toca(escolha.findViewById(R.id.lstDados), 0, false);
        assertTrue(escolha.isFinishing());
        devolve(tela, escolha);
        assertEquals("Almofada", ((TextView) tela.findViewById(R.id.txtProduto)).getText().toString());
        escreve(tela, R.id.edtDescricao, "Almofada grande");
        menu(tela, R.id.action_ok);
        assertTrue(tela.isFinishing());

        List<Produto> lista = new ProdutoRepositorio(banco()).buscarTodos();
        assertEquals(2, lista.size());
        // The copy is the second row and carries the original's sale value and both of its items.
        assertEquals("Almofada grande", lista.get(1).getDescricao());
        assertEquals(lista.get(0).getValvenda(), lista.get(1).getValvenda(), 0.001);
        assertEquals(2, new ItemProdutoRepositorio(banco()).buscarTodos(lista.get(1).getCodigo()).size());

        produtos = menuLateral(main, R.id.nav_produto, ActProduto.class);
        // The copy also appears in the product list with the original's cost, and opening it lists
        // the original's material row.
        assertTrue(textos(produtos.findViewById(R.id.lstDados)).contains("Almofada grande\nValor de custo: 13,00"));
        toca(produtos.findViewById(R.id.lstDados), 1, false);
        ActCadProdSemTab copia = abre(produtos, ActCadProdSemTab.class);
        assertTrue(textos(copia.findViewById(R.id.lstDados)).contains("Botão\nQuantidade: 4"));
    }

    @Test
    public void semProdutoOuSemNomeAvisaENaoGrava() {
        ActDuplicaProduto tela = menuLateral(inicia(), R.id.nav_duplica, ActDuplicaProduto.class);
        escreve(tela, R.id.edtDescricao, "Cópia");
        menu(tela, R.id.action_ok);
        // With no product chosen, the OK action only warns, even though a name was typed.
        assertEquals(tela.getString(R.string.lbl_selecione_produto), mensagem());

        Produto produto = new Produto();
        produto.setDescricao("Almofada");
        new ProdutoRepositorio(banco()).inserir(produto);
        tela.findViewById(R.id.txtProduto).performClick();
        ActProduto escolha = abre(tela, ActProduto.class);
        toca(escolha.findViewById(R.id.lstDados), 0, false);
        devolve(tela, escolha);
        escreve(tela, R.id.edtDescricao, "");
        menu(tela, R.id.action_ok);
        // Once a product is chosen, clearing the name gives the second warning, the screen stays
        // open and only the one inserted product exists.
        assertEquals(tela.getString(R.string.lbl_preencha_nome_copia), mensagem());
        assertFalse(tela.isFinishing());
        assertEquals(1, new ProdutoRepositorio(banco()).buscarTodos().size());
    }
}
