/*
 * Drives the product screens through the TesteTela helpers, storing products directly with
 * ProdutoRepositorio and then opening the list from the drawer. One test covers how rows are
 * shown, opening the form by tap or by the add button, and saving a new product. The other covers
 * sharing before any export, exporting twice, the spreadsheet's content and the share intent.
 */
package com.dorlatro.calculacusto;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.dorlatro.calculacusto.dominio.entidades.Produto;
import com.dorlatro.calculacusto.dominio.repositorio.ProdutoRepositorio;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProdutoTest extends TesteTela {

    /**
     * Writes a product straight to the database without the form; the amounts are passed
     * ready-made, and the maodeobra and lucro fields are set to 1 regardless of them.
     */
    private static void produto(String descricao, float custo, float maoObra, float lucro, float venda) {
        Produto produto = new Produto();
        produto.setDescricao(descricao);
        produto.setMaodeobra(1);
        produto.setValmaoobra(maoObra);
        produto.setValcusto(custo);
        produto.setLucro(1);
        produto.setVallucro(lucro);
        produto.setValvenda(venda);
        new ProdutoRepositorio(banco()).inserir(produto);
    }

    @Test
    public void listaMostraOsProdutosEAbreOFormulario() {
        produto("Almofada", 13, 2.6f, 5, 20.6f);
        ActProduto lista = menuLateral(inicia(), R.id.nav_produto, ActProduto.class);
        // textos puts each TextView's text on its own line, so this expects the description and
        // four labelled amounts, each with a decimal comma and two places, e.g. 2.6f shown as
        // 2,60.
        assertTrue(textos(lista.findViewById(R.id.lstDados)).contains(
                "Almofada\nValor de custo: 13,00\nMão de obra: 2,60\nLucro: 5,00\nValor de venda: 20,60"));

        toca(lista.findViewById(R.id.lstDados), 0, false);
        ActCadProdSemTab form = abre(lista, ActCadProdSemTab.class);
        assertEquals("Almofada", ((EditText) form.findViewById(R.id.edtDescricao)).getText().toString());

        lista.findViewById(R.id.fab).performClick();
        form = abre(lista, ActCadProdSemTab.class);
        assertEquals("", ((EditText) form.findViewById(R.id.edtDescricao)).getText().toString());
        escreve(form, R.id.edtDescricao, "Bolsa");
        menu(form, R.id.action_ok);
        // The form answers through its activity result, which devolve hands to the list before the
        // new row can appear.
        devolve(lista, form);
        assertTrue(textos(lista.findViewById(R.id.lstDados)).contains("Bolsa"));
    }

    private static String conteudo(Uri uri) throws Exception {
        try (InputStream entrada = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            entrada.transferTo(bytes);
            // ISO-8859-1 maps every byte to one char, so any content yields a searchable string.
            return bytes.toString("ISO-8859-1");
        }
    }

    private static Cursor listas() {
        return RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Downloads._ID, MediaStore.Downloads.DISPLAY_NAME}, null, null, null);
    }

    @Test
    public void exportaUmaPlanilhaECompartilhaAUltima() throws Exception {
        produto("Pão de Açúcar & <Cia>", 10, 2, 3, 15);
        ActProduto lista = menuLateral(inicia(), R.id.nav_produto, ActProduto.class);
        menu(lista, R.id.action_compartilhar);
        // With nothing exported yet, sharing shows a dialog and starts no activity.
        assertEquals(lista.getString(R.string.lbl_sem_lista_exportada), mensagem());
        assertEquals(null, shadowOf(lista).getNextStartedActivity());

        menu(lista, R.id.action_exportar);
        assertEquals("Geração do arquivo concluída!", ShadowToast.getTextOfLatestToast());
        // After a second export the Downloads query still finds a single finished entry.
        menu(lista, R.id.action_exportar);
        Cursor arquivos = listas();
        assertEquals(1, arquivos.getCount());
        arquivos.moveToFirst();
        assertEquals("ListaProdutos.xls", arquivos.getString(1));
        Uri uri = Uri.withAppendedPath(MediaStore.Downloads.EXTERNAL_CONTENT_URI, arquivos.getString(0));
        String planilha = conteudo(uri);
        // Accents are dropped and &, < and > are written as XML entities.
        assertTrue(planilha.contains("<Data ss:Type=\"String\">Pao de Acucar &amp; &lt;Cia&gt;</Data>"));
        // Amounts go in Number cells, 15 coming out as 15.0.
        assertTrue(planilha.contains("<Data ss:Type=\"Number\">15.0</Data>"));
        assertTrue(planilha.trim().endsWith("</Workbook>"));

        menu(lista, R.id.action_compartilhar);
        // Sharing sends an ACTION_SEND whose stream is the same Uri the Downloads query gave.
        Intent envio = shadowOf(lista).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, envio.getAction());
        assertEquals(uri, envio.getParcelableExtra(Intent.EXTRA_STREAM));
        assertFalse(planilha.isEmpty());
    }
}
