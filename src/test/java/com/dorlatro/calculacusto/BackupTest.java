/*
 * Robolectric screen tests for the backup flow. They seed the database through the repositories,
 * start MainActivity with the helpers inherited from TesteTela, and answer its dialogs. Each check
 * covers both the screens and the stored PARAMETRO row. One test makes a backup, changes the data,
 * restores the backup and checks that the change is gone; the others cover the alert switch and
 * the frequency check.
 */
package com.dorlatro.calculacusto;

import android.widget.CheckBox;
import android.widget.ListView;

import com.dorlatro.calculacusto.Utils.Util;
import com.dorlatro.calculacusto.dominio.entidades.Parametro;
import com.dorlatro.calculacusto.dominio.entidades.Produto;
import com.dorlatro.calculacusto.dominio.repositorio.ParametroRepositorio;
import com.dorlatro.calculacusto.dominio.repositorio.ProdutoRepositorio;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class BackupTest extends TesteTela {

    /**
     * Stores a product directly in the database, with no screen involved, so the data can be
     * changed between the backup and the restore.
     */
    private static void produto(String descricao) {
        Produto produto = new Produto();
        produto.setDescricao(descricao);
        new ProdutoRepositorio(banco()).inserir(produto);
    }

    private static List<Produto> produtos() {
        return new ProdutoRepositorio(banco()).buscarTodos();
    }

    /** PARAMETRO with a backup made long ago, the alert on and a frequency of 3 days. */
    private static void backupAntigo() {
        ParametroRepositorio repositorio = new ParametroRepositorio(banco());
        Parametro parametro = repositorio.buscarTodos();
        parametro.setDataBackup("01/01/2000");
        // The same old date as a yyyyMMdd number, set next to the text form.
        parametro.setDataInv(20000101);
        parametro.setFrequencia(3);
        // 0 keeps the alert on; the settings test shows that unchecking the box stores 1.
        parametro.setAlertabackup(0);
        // A codigo of 0 means there is no row yet, so one is inserted; otherwise the existing row
        // is updated.
        if (parametro.getCodigo() == 0) repositorio.inserir(parametro); else repositorio.alterar(parametro);
    }

    @Test
    public void backupEListadoRestauraOsDadosEAdiaOAlerta() {
        produto("Almofada");
        backupAntigo();
        MainActivity main = inicia();
        // With a backup this old, starting the app asks about a backup, and answering yes leads to
        // ActBackup.
        responde(SIM);
        ActBackup tela = abre(main, ActBackup.class);
        ListView lista = tela.findViewById(R.id.lstLista);
        assertEquals(0, lista.getCount());
        tela.findViewById(R.id.fab).performClick();
        // Waits for the backup to finish before the list is counted.
        espera();
        assertEquals(1, lista.getCount());
        assertTrue(textos(lista).startsWith("CALCULACUSTO_"));
        // Making a backup moves the stored date to today.
        assertEquals(Util.dataHoje(), new ParametroRepositorio(banco()).buscarTodos().getDataBackup());

        ShadowDialog.reset();
        inicia();
        // Right after a backup, a restart shows no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());

        produto("Bolsa");
        // The second product exists only after the backup, so restoring that backup has to drop
        // it.
        assertEquals(2, produtos().size());
        tela = menuLateral(inicia(), R.id.nav_backup, ActBackup.class);
        lista = tela.findViewById(R.id.lstLista);
        // Taps the only file listed and then confirms the restore.
        lista.performItemClick(lista.getChildAt(0), 0, 0);
        responde(SIM);
        List<Produto> restaurados = produtos();
        assertEquals(1, restaurados.size());
        assertEquals("Almofada", restaurados.get(0).getDescricao());
        // the copy holds the date of its own backup, so the restored data ask for no backup
        ShadowDialog.reset();
        inicia();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void configuracoesGravamOAlertaEAFrequencia() {
        MainActivity main = inicia();
        ActCadParametro tela = menuLateral(main, R.id.nav_config, ActCadParametro.class);
        CheckBox alerta = tela.findViewById(R.id.chkAlertaBackup);
        // The alert starts switched on in a fresh database.
        assertTrue(alerta.isChecked());
        escreve(tela, R.id.edtFrequencia, "7");
        menu(tela, R.id.action_ok);
        assertTrue(tela.isFinishing());
        assertEquals(7, new ParametroRepositorio(banco()).buscarTodos().getFrequencia());

        // a backup 10 days old is due with a frequency of 7 days, but not once the alert is off
        ParametroRepositorio repositorio = new ParametroRepositorio(banco());
        Parametro parametro = repositorio.buscarTodos();
        parametro.setDataBackup("01/01/2000");
        repositorio.alterar(parametro);
        ShadowDialog.reset();
        inicia();
        // The date is far older than 7 days and the alert is on, so starting the app asks for a
        // backup.
        assertEquals(main.getString(R.string.dlg_alerta_confirma_backup), mensagem());

        tela = menuLateral(main, R.id.nav_config, ActCadParametro.class);
        ((CheckBox) tela.findViewById(R.id.chkAlertaBackup)).setChecked(false);
        menu(tela, R.id.action_ok);
        // Unchecking the box and pressing OK stores 1.
        assertEquals(1, new ParametroRepositorio(banco()).buscarTodos().getAlertabackup());
        ShadowDialog.reset();
        inicia();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void frequenciaVaziaOuZeroAvisa() {
        ActCadParametro tela = menuLateral(inicia(), R.id.nav_config, ActCadParametro.class);
        escreve(tela, R.id.edtFrequencia, "");
        menu(tela, R.id.action_ok);
        assertEquals(tela.getString(R.string.lbl_entre_frequencia), mensagem());
        escreve(tela, R.id.edtFrequencia, "0");
        menu(tela, R.id.action_ok);
        assertEquals(tela.getString(R.string.lbl_entre_frequencia), mensagem());
        assertFalse(tela.isFinishing());
        // Neither attempt replaced the default frequency of 1, and the screen stays open.
        assertEquals(1, new ParametroRepositorio(banco()).buscarTodos().getFrequencia());
    }
}
