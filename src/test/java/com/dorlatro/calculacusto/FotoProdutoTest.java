/*
 * Walks a new product's photo through every source the form offers: a gallery pick, a crop of it,
 * a reset by long press and a camera shot. The product is then saved and the stored bytes are read
 * back as a bitmap. Each source starts an activity for result, and the local responde checks the
 * request code and feeds back a result intent. NATIVE graphics mode makes bitmaps hold real
 * pixels, so sizes and colours can be compared.
 */
package com.dorlatro.calculacusto;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.dorlatro.calculacusto.Utils.ManipularArquivo;
import com.dorlatro.calculacusto.Utils.Util;
import com.dorlatro.calculacusto.dominio.repositorio.ProdutoRepositorio;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FotoProdutoTest extends TesteTela {

    /**
     * Builds a bitmap of one solid colour, used as a returned picture and checked by its first
     * pixel.
     */
    private static Bitmap imagem(int largura, int altura, int cor) {
        Bitmap imagem = Bitmap.createBitmap(largura, altura, Bitmap.Config.ARGB_8888);
        imagem.eraseColor(cor);
        return imagem;
    }

    private static Bitmap foto(ActCadProdSemTab form) {
        return ((BitmapDrawable) ((ImageView) form.findViewById(R.id.imgFoto)).getDrawable()).getBitmap();
    }

    /** Answers the request the form has just made, checking its request code. */
    private static Intent responde(ActCadProdSemTab form, int pedido, Intent resultado) {
        // Overloads the inherited dialog answer; it takes the next pending result request, so
        // calls must follow the order in which the form started them.
        ShadowActivity.IntentForResult feito = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(pedido, feito.requestCode);
        shadowOf(form).receiveResult(feito.intent, Activity.RESULT_OK, resultado);
        // Lets the form finish handling the result before the caller inspects the image.
        espera();
        return feito.intent;
    }

    @Test
    public void fotoDaGaleriaComRecorteDaCameraEOPadrao() throws Exception {
        ActProduto lista = CadProdutoTest.produtos();
        lista.findViewById(R.id.fab).performClick();
        ActCadProdSemTab form = abre(lista, ActCadProdSemTab.class);
        escreve(form, R.id.edtDescricao, "Almofada");
        // Tapping the photo tab must reveal the image view before it can be clicked.
        form.findViewById(R.id.txtTabFoto).performClick();
        assertEquals(View.VISIBLE, form.findViewById(R.id.imgFoto).getVisibility());

        File arquivo = File.createTempFile("galeria", ".png");
        try (FileOutputStream saida = new FileOutputStream(arquivo)) {
            imagem(600, 400, Color.RED).compress(Bitmap.CompressFormat.PNG, 100, saida);
        }
        // The gallery pick needs storage read permission granted first; the temporary PNG's file
        // URI is returned as the picked image.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        form.findViewById(R.id.imgFoto).performClick();
        responde(form, 123, new Intent().setData(Uri.fromFile(arquivo)));
        // The 600 × 400 picture comes back 300 pixels wide, so the form shrinks gallery images,
        // and the crop button becomes visible.
        assertEquals(300, foto(form).getWidth());
        assertEquals(Color.RED, foto(form).getPixel(0, 0));
        assertEquals(View.VISIBLE, form.findViewById(R.id.fabCrop).getVisibility());

        form.findViewById(R.id.fabCrop).performClick();
        responde(SIM);
        // While the crop is pending, the crop file holds "1"; once its result arrives, it holds
        // "0".
        assertEquals("1", new ManipularArquivo(form).lerArquivo(MainActivity.ARQUIVO_CROP));
        Intent recorte = responde(form, 999, new Intent().putExtra("data", imagem(150, 150, Color.GREEN)));
        // The crop request is checked by action as well as code, and its returned 150-pixel green
        // bitmap replaces the photo.
        assertEquals("com.android.camera.action.CROP", recorte.getAction());
        assertEquals(Color.GREEN, foto(form).getPixel(0, 0));
        assertEquals("0", new ManipularArquivo(form).lerArquivo(MainActivity.ARQUIVO_CROP));

        form.findViewById(R.id.imgFoto).performLongClick();
        // A long press answered with yes resets the photo to the form's default image, whose first
        // pixel is compared.
        responde(SIM);
        assertEquals(0xFFBDBDBD, foto(form).getPixel(0, 0));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        form.findViewById(R.id.fabFoto).performClick();
        // The camera needs its own permission; its 160 × 90 result keeps its width of 160, unlike
        // the gallery image.
        Intent camera = responde(form, 111, new Intent().putExtra("data", imagem(160, 90, Color.BLUE)));
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertEquals(160, foto(form).getWidth());

        menu(form, R.id.action_ok);
        // Saving stores the last photo shown, so the record decodes to the blue camera image.
        Bitmap gravada = Util.bytesToBitmap(new ProdutoRepositorio(banco()).buscarUltimo().getFoto());
        assertEquals(160, gravada.getWidth());
        assertEquals(Color.BLUE, gravada.getPixel(0, 0));
    }
}
