/*
 * Checks the home screen: the version label and the chain of setup hints that advance as labour, a
 * material, a product and a payment method are stored. It also checks the backup reminder driven
 * by a stored parameter row and the navigation drawer's destinations. Records are inserted
 * straight through the repositories and inicia is called again after each, so each assertion sees
 * what start-up shows for the current database.
 */
package com.dorlatro.calculacusto;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dorlatro.calculacusto.Utils.Util;
import com.dorlatro.calculacusto.dominio.entidades.FormaPagamento;
import com.dorlatro.calculacusto.dominio.entidades.MaoObra;
import com.dorlatro.calculacusto.dominio.entidades.Material;
import com.dorlatro.calculacusto.dominio.entidades.Parametro;
import com.dorlatro.calculacusto.dominio.entidades.Produto;
import com.dorlatro.calculacusto.dominio.repositorio.FormaPagamentoRepositorio;
import com.dorlatro.calculacusto.dominio.repositorio.MaoObraRepositorio;
import com.dorlatro.calculacusto.dominio.repositorio.MaterialRepositorio;
import com.dorlatro.calculacusto.dominio.repositorio.ParametroRepositorio;
import com.dorlatro.calculacusto.dominio.repositorio.ProdutoRepositorio;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends TesteTela {

    /**
     * Reads the hint label, treating a hidden label as empty text so tests can compare with "".
     */
    private static String dica(MainActivity main) {
        TextView dica = main.findViewById(R.id.lblDica);
        return dica.getVisibility() == View.VISIBLE ? dica.getText().toString() : "";
    }

    @Test
    public void inicioMostraVersaoEAsDicasNaOrdemDoCadastro() {
        MainActivity main = inicia();
        assertEquals("1.0 (1)", ((TextView) main.findViewById(R.id.lblVersao)).getText().toString());
        // With an empty database, the first hint asks for labour and the add button is shown.
        assertEquals(main.getString(R.string.dica_cadastrar_mao_de_obra), dica(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.fab).getVisibility());

        MaoObra maoObra = new MaoObra();
        maoObra.setValor(12.5f);
        new MaoObraRepositorio(banco()).inserir(maoObra);
        main = inicia();
        assertEquals(main.getString(R.string.dica_cadastrar_material), dica(main));

        Material material = new Material();
        material.setDescricao("Linha");
        material.setUnidade(2);
        new MaterialRepositorio(banco()).inserir(material);
        main = inicia();
        assertEquals(main.getString(R.string.dica_cadastrar_produto), dica(main));

        Produto produto = new Produto();
        produto.setDescricao("Almofada");
        produto.setMaodeobra(1);
        produto.setLucro(1);
        new ProdutoRepositorio(banco()).inserir(produto);
        main = inicia();
        // Only once labour, a material and a product exist does the card-rate hint appear, in that
        // fixed order.
        assertEquals(main.getString(R.string.dica_cadastrar_taxa_cartao), dica(main));
        // the payment-method hint shows once
        main = inicia();
        assertEquals("", dica(main));
        // With every hint spent, the hints header is set INVISIBLE, so it keeps its space in the
        // layout.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.lblDicas).getVisibility());
    }

    @Test
    public void dicaDeFormaDePagamentoNaoApareceQuandoJaHaUma() {
        MaoObra maoObra = new MaoObra();
        maoObra.setValor(12.5f);
        new MaoObraRepositorio(banco()).inserir(maoObra);
        Material material = new Material();
        material.setDescricao("Linha");
        new MaterialRepositorio(banco()).inserir(material);
        Produto produto = new Produto();
        produto.setDescricao("Almofada");
        new ProdutoRepositorio(banco()).inserir(produto);
        FormaPagamento forma = new FormaPagamento();
        forma.setDescricao("Crédito");
        new FormaPagamentoRepositorio(banco()).inserir(forma);
        // No hint appears at all here, because a payment method already exists.
        assertEquals("", dica(inicia()));
    }

    /**
     * Stores a parameter row with a backup date, the same date passed through Util.dataInvertida,
     * the alert flag and the frequency that the days since that date are compared with.
     */
    private static void gravaBackup(String data, int alerta, int frequencia) {
        ParametroRepositorio repositorio = new ParametroRepositorio(banco());
        Parametro parametro = new Parametro();
        parametro.setDataBackup(data);
        parametro.setDataInv(Util.dataInvertida(data));
        parametro.setAlertabackup(alerta);
        parametro.setFrequencia(frequencia);
        repositorio.inserir(parametro);
    }

    /**
     * Formats the date a given number of days before now as dd/MM/yyyy, in the default time zone.
     */
    private static String diasAtras(int dias) {
        Calendar data = Calendar.getInstance();
        data.add(Calendar.DAY_OF_MONTH, -dias);
        return new SimpleDateFormat("dd/MM/yyyy").format(data.getTime());
    }

    @Test
    public void alertaDeBackupVencidoAbreOBackup() {
        // Three days old, with frequency 3 and alert flag 0, is due since 3 ≥ 3, so the reminder
        // shows and yes leads to ActBackup.
        gravaBackup(diasAtras(3), 0, 3);
        MainActivity main = inicia();
        assertEquals(main.getString(R.string.dlg_alerta_confirma_backup), mensagem());
        responde(SIM);
        abre(main, ActBackup.class);
    }

    @Test
    public void alertaDeBackupNaoApareceDesligadoNemNoPrazo() {
        // Alert flag 1 suppresses the reminder even at ten days against a frequency of 3.
        gravaBackup(diasAtras(10), 1, 3);
        inicia();
        assertNull(ShadowDialog.getLatestDialog());
        // reset clears the recorded latest dialog, so the second check sees only what the next
        // start shows.
        ShadowDialog.reset();
        // The first row is removed by code 1 so only the new row is read; two days against a
        // frequency of 3 is not yet due.
        new ParametroRepositorio(banco()).excluir(1);
        gravaBackup(diasAtras(2), 0, 3);
        inicia();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void menuLateralAbreCadaTelaEOsEnderecos() {
        MainActivity main = inicia();
        menuLateral(main, R.id.nav_produto, ActProduto.class);
        menuLateral(main, R.id.nav_maodeobra, ActCadMaoObra.class);
        ActMaterial materiais = menuLateral(main, R.id.nav_material, ActMaterial.class);
        // Each default is the opposite of the expected value, so each check passes only if
        // ESPECIAL was really put on the intent: false for plain materials, true for special ones.
        assertTrue(!materiais.getIntent().getBooleanExtra("ESPECIAL", true));
        ActMaterial especiais = menuLateral(main, R.id.nav_material_esp, ActMaterial.class);
        assertTrue(especiais.getIntent().getBooleanExtra("ESPECIAL", false));
        menuLateral(main, R.id.nav_forma, ActFormaPagamento.class);
        menuLateral(main, R.id.nav_duplica, ActDuplicaProduto.class);
        menuLateral(main, R.id.nav_backup, ActBackup.class);
        menuLateral(main, R.id.nav_config, ActCadParametro.class);

        NavigationView nav = main.findViewById(R.id.nav_view);
        // The manual and social entries start ACTION_VIEW intents with fixed web addresses rather
        // than app screens.
        nav.getMenu().performIdentifierAction(R.id.nav_manual, 0);
        Intent site = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://app.example/manual-do-usuario/", site.getDataString());
        nav.getMenu().performIdentifierAction(R.id.nav_instagram, 0);
        assertEquals("https://www.instagram.com/exemplo.app/", shadowOf(main).getNextStartedActivity().getDataString());

        nav.getMenu().performIdentifierAction(R.id.nav_sair, 0);
        assertTrue(main.isFinishing());
        // A fresh activity checks that nav_sair also finishes the app when fired through menu.
        MainActivity outra = Robolectric.buildActivity(MainActivity.class).setup().get();
        menu(outra, R.id.nav_sair);
        assertTrue(outra.isFinishing());
    }
}
