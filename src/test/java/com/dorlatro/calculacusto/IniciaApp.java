/*
 * Renders the first screen off-device and reports it twice, as an image file and as a console list
 * of texts. The activity is set up and made visible so its decor view gets a size, and queued
 * main-thread work is run. The view tree is then drawn into a bitmap of that size and walked for
 * its texts.
 */
package com.dorlatro.calculacusto;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command (not part of the test run): launches MainActivity under Robolectric,
 * as on a first start, saves a PNG of the home screen and prints its path and the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IniciaApp {

    @Test
    public void inicia() throws Exception {
        TesteTela.aparelhoNovo();
        // visible() attaches the window so the decor view is measured; without it, getWidth and
        // getHeight would be zero and createBitmap would throw.
        MainActivity tela = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ShadowLooper.idleMainLooper();
        View raiz = tela.getWindow().getDecorView();
        Bitmap imagem = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
        raiz.draw(new Canvas(imagem));
        // The relative path resolves against the working directory; getAbsoluteFile makes the
        // printed path usable from anywhere.
        File png = new File("target/tela-inicial.png").getAbsoluteFile();
        try (FileOutputStream saida = new FileOutputStream(png)) {
            imagem.compress(Bitmap.CompressFormat.PNG, 100, saida);
        }
        System.out.println("Tela inicial salva em " + png);
        imprimeTextos(raiz);
    }

    /**
     * Depth-first walk: a view that is not VISIBLE is skipped with all its children. Any TextView
     * subclass with text, buttons and edit fields included, is printed with the same indent at any
     * depth.
     */
    private static void imprimeTextos(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                imprimeTextos(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
