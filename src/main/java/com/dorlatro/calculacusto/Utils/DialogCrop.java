package com.dorlatro.calculacusto.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.dorlatro.calculacusto.R;

import static com.dorlatro.calculacusto.Utils.Constantes.LATERAL;

/**
 * Offers to crop a picked image square with the system crop screen, which returns the thumbnail in
 * "data" under request 999. The offer is switched off before the crop screen starts and switched
 * back on when it answers, so a crop screen that fails is not offered again.
 */
public class DialogCrop {

    public static final int REQUEST_CROP = 999;
    private final Activity activity;
    private final Uri uri;
    private final int ladoMenor;

    public DialogCrop(Activity activity, Uri uri, int ladoMaior, int ladoMenor) {
        this.activity = activity;
        this.uri = uri;
        this.ladoMenor = ladoMenor;
    }

    public void exibeDialog() {
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.lbl_recortar))
                .setMessage(activity.getString(R.string.dlg_recortar_imagem))
                .setPositiveButton(activity.getString(R.string.btn_sim), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        recortar();
                    }
                })
                .setNegativeButton(activity.getString(R.string.btn_nao), null)
                .show();
    }

    private void recortar() {
        new ManipularArquivo(activity).bloqueiaCrop();
        int lado = Math.min(ladoMenor, LATERAL);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", lado);
        intent.putExtra("outputY", lado);
        intent.putExtra("return-data", true);
        try {
            activity.startActivityForResult(intent, REQUEST_CROP);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.toast_sem_recorte, Toast.LENGTH_LONG).show();
        }
    }
}
