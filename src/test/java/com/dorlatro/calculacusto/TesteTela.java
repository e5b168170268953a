package com.dorlatro.calculacusto;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlatro.calculacusto.dominio.repositorio.CriaConexao;
import com.dorlatro.calculacusto.stubs.ProvedorDownloads;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the screens as a person would, starting from MainActivity: each screen is opened with the
 * Intent that the screen before it started.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TesteTela {

    @Before
    public void preparaAparelho() {
        aparelhoNovo();
    }

    /** As on a first start: no settings files left by earlier runs, and an empty Downloads. */
    static void aparelhoNovo() {
        File[] arquivos = new File(Environment.getDataDirectory(), "data/com.dorlatro.calculacusto").listFiles();
        if (arquivos != null) for (File arquivo : arquivos) arquivo.delete();
        Robolectric.setupContentProvider(ProvedorDownloads.class, "media");
    }

    protected static SQLiteDatabase banco() {
        return new CriaConexao().criarConexao(RuntimeEnvironment.getApplication());
    }

    protected static void espera() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static MainActivity inicia() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Picks a drawer item and opens the screen it starts. */
    protected static <T extends Activity> T menuLateral(MainActivity main, int item, Class<T> tela) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(item, 0);
        return abre(main, tela);
    }

    /** Opens the screen that origem has just started, with the Intent it used. */
    protected static <T extends Activity> T abre(Activity origem, Class<T> tela) {
        Intent intent = shadowOf(origem).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        assertEquals(tela.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(tela, intent).setup().get();
    }

    /** Hands the result of a screen back to the one that started it. */
    protected static void devolve(Activity origem, Activity tela) {
        Intent pedido = shadowOf(origem).getNextStartedActivityForResult().intent;
        shadowOf(origem).receiveResult(pedido, shadowOf(tela).getResultCode(), shadowOf(tela).getResultIntent());
        espera();
    }

    protected static void menu(Activity tela, int item) {
        shadowOf(tela).clickMenuItem(item);
        espera();
    }

    protected static Dialog dialogo() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String mensagem() {
        TextView texto = dialogo().findViewById(android.R.id.message);
        return texto.getText().toString();
    }

    /** Taps a button (BUTTON_POSITIVE, _NEGATIVE or _NEUTRAL) of the latest dialog. */
    protected static void responde(int botao) {
        Dialog dialogo = dialogo();
        Button b = dialogo instanceof android.app.AlertDialog
                ? ((android.app.AlertDialog) dialogo).getButton(botao)
                : ((androidx.appcompat.app.AlertDialog) dialogo).getButton(botao);
        b.performClick();
        espera();
    }

    /** Every text a view shows, one per line. */
    protected static String textos(View view) {
        StringBuilder textos = new StringBuilder();
        if (view instanceof TextView) textos.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                textos.append(textos(((ViewGroup) view).getChildAt(i)));
            }
        }
        return textos.toString();
    }

    /** Taps (or long-presses) the row at posicao of a list. */
    protected static void toca(RecyclerView lista, int posicao, boolean longo) {
        View linha = lista.findViewHolderForAdapterPosition(posicao).itemView;
        if (longo) linha.performLongClick(); else linha.performClick();
        espera();
    }

    protected static void escreve(Activity tela, int id, String texto) {
        ((EditText) tela.findViewById(id)).setText(texto);
    }

    protected static final int SIM = DialogInterface.BUTTON_POSITIVE;
    protected static final int NAO = DialogInterface.BUTTON_NEGATIVE;
}
