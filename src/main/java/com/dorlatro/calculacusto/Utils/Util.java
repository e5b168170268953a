/*
 * Static helpers that turn field text into numbers using the device's default locale, format money
 * and weight values, convert between "HH:mm" strings and minute counts, and move images between
 * ImageViews, bytes and Bitmaps. Other helpers show common dialogs, set the soft keyboard state,
 * trim text and copy streams. The date helpers pair up: dataHoje builds a dd/MM/yyyy string that
 * dataInvertida turns into a sortable yyyyMMdd integer. No state is kept between calls.
 */
package com.dorlatro.calculacusto.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlatro.calculacusto.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Abstract and holding only static members, so it is used through the class name and cannot be
 * instantiated directly.
 */
public abstract class Util {

    /**
     * Null, empty and whitespace-only text all count as empty, so "   " returns true.
     */
    public static boolean isCampoVazio(String text){
        return TextUtils.isEmpty(text) || text.trim().isEmpty();
    }

    public static boolean isEmailValido(String email){
        // Blank input is rejected before the pattern runs, so a null address never reaches the
        // matcher.
        return !isCampoVazio(email) && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Parses with the default locale's number format, so "1,5" reads as 1.5 under a comma-decimal
     * locale. Parsing stops at the first character that is not part of a number. Text with no
     * leading number, including an empty field, throws ParseException and yields 0.
     */
    public static float getFloatFrom(EditText editText){
        try{
            return NumberFormat.getInstance().parse(editText.getText().toString()).floatValue();
        }
        catch (ParseException e){
            return 0f;
        }
    }

    /**
     * Same parse and fallback as the EditText overload, for read-only labels.
     */
    public static float getFloatFrom(TextView editText){
        try{
            return NumberFormat.getInstance().parse(editText.getText().toString()).floatValue();
        }
        catch (ParseException e){
            return 0f;
        }
    }

    /**
     * Same locale rules and 0 fallback, applied to plain text.
     */
    public static float getFloatFrom(String texto){
        try{
            return NumberFormat.getInstance().parse(texto).floatValue();
        }
        catch (ParseException e){
            return 0f;
        }
    }

    /**
     * Parses like getFloatFrom and then truncates toward zero, so a field holding 3.9 gives 3.
     */
    public static int getIntFrom(EditText editText){
        try{
            return NumberFormat.getInstance().parse(editText.getText().toString()).intValue();
        }
        catch (ParseException e){
            return 0;
        }
    }

    public static String formatarFloat(float valor){
        // This fallback is returned only if format throws; otherwise the grouping and decimal
        // symbols come from the default locale.
        String resultado = "0,00";
        // Always two decimals with grouping: 1234.5 becomes 1,234.50 in a dot-decimal locale or
        // 1.234,50 in a comma-decimal one, and DecimalFormat rounds half-even.
        DecimalFormat nf = new DecimalFormat("#,##0.00");

        try{
            resultado = nf.format(valor);
        }
        catch (Exception e){

        }
        return resultado;
    }
    /**
     * BigDecimal overload with the same pattern, so the value is formatted without first passing
     * through float precision.
     */
    public static String formatarFloat(BigDecimal valor){
        String resultado = "0,00";
        DecimalFormat nf = new DecimalFormat("#,##0.00");

        try{
            resultado = nf.format(valor);
        }
        catch (Exception e){

        }
        return resultado;
    }

    public static String formatarKilo(BigDecimal valor){
        String resultado;
        // Three decimals for weights, so 2.5 becomes 2.500 in a dot-decimal locale. On failure it
        // formats zero with the same pattern, so the fallback also follows the locale's symbols.
        DecimalFormat nf = new DecimalFormat("#,##0.000");

        try{
            resultado = nf.format(valor);
        }
        catch (Exception e){
            resultado = nf.format(BigDecimal.valueOf(0D));
        }
        return resultado;
    }

    public static Bitmap bytesToBitmap (byte[] imagem){
        // Null input gives null, and bytes that BitmapFactory cannot decode also come back as null
        // from decodeByteArray.
        if (imagem != null) {
            return BitmapFactory.decodeByteArray(imagem, 0, imagem.length);
        }else{
            return null;
        }
    }

    public static byte[] imageViewToByte(ImageView imagem) {
        // Requires the ImageView to hold a BitmapDrawable; any other drawable type makes the cast
        // throw.
        if (((BitmapDrawable)imagem.getDrawable()).getBitmap() != null) {
            Bitmap bitmap = ((BitmapDrawable) imagem.getDrawable()).getBitmap();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument is ignored and the bytes decode back to the
            // same pixels through bytesToBitmap.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            return stream.toByteArray();
        }else{
            return null;
        }
    }

    /**
     * Expects "H:mm" text, so "02:30" gives 2*60+30 = 150. Text without a colon or with
     * non-numeric parts returns 0, and hora must not be null.
     */
    public static int horaParaMinutos(String hora){
        try {
            String[] partes = hora.split(":");
            String horas = partes[0];
            String minutos = partes[1];
            return (Integer.parseInt(horas) * 60) + Integer.parseInt(minutos);
        }
        catch (NumberFormatException | ArrayIndexOutOfBoundsException e){
            return 0;
        }
    }

    public static String minutosParaHora(int minutos){

        // For negative input the result is not a valid clock string.
        int horas = minutos / 60;
        // Integer division and then subtraction split the total: 150 gives horas 2 and minutos 30,
        // hence "02:30". 1500 gives "25:00", because hours do not wrap at 24.
        minutos = minutos - (horas * 60);

        // %02d pads to at least two digits, so 5 minutes prints as "00:05"; hours of 100 or more
        // print with three digits.
        return String.format("%02d",horas) + ":" + String.format("%02d",minutos);
    }

    /**
     * Returns the part before the first colon as an int, so "08:45" gives 8; non-numeric text
     * gives 0.
     */
    public static int pegaHora(String hora){
        try {
            String[] horas = hora.split(":");
            return Integer.parseInt(horas[0]);
        }
        catch (NumberFormatException | ArrayIndexOutOfBoundsException e){
            return 0;
        }
    }

    /**
     * Returns the part after the first colon, so "08:45" gives 45; text with no colon gives 0.
     */
    public static int pegaMinuto(String hora){
        try {
            String[] horas = hora.split(":");
            return Integer.parseInt(horas[1]);
        }
        catch (NumberFormatException | ArrayIndexOutOfBoundsException e){
            return 0;
        }
    }

    /**
     * Sets the window's soft input state to always hidden. exibeTeclado sets the opposite value on
     * the same setting, so whichever is called last wins.
     */
    public static void escondeTeclado(Activity activity){
        activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public static void exibeTeclado(Activity activity){
        activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * The OK button has no listener, so pressing it only dismisses the dialog.
     */
    public static void exibeDialog(Context context, String titulo, String mensagem){

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titulo);
        builder.setMessage(mensagem);
        builder.setNeutralButton(R.string.lbl_ok, null);
        builder.show();

    }

    /**
     * Asks whether to save the unsaved edits of a form: "yes" runs salvar, "no" closes the form.
     */
    public static void perguntaSeSalva(final Activity activity, final Runnable salvar) {
        // Each button dismisses the dialog and runs its listener. Cancelling the dialog another
        // way, such as with Back, runs neither listener and leaves the form open.
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.lbl_aviso))
                .setMessage(activity.getString(R.string.lbl_alteracoes_nao_salvas))
                .setPositiveButton(activity.getString(R.string.btn_sim), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        salvar.run();
                    }
                })
                .setNegativeButton(activity.getString(R.string.btn_nao), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .show();
    }

    /**
     * Strips only leading space characters, unlike ltrim below which strips any whitespace.
     */
    public static String lTrim(String valor){
        // Compares one-character substrings with " ", so a tab or any other whitespace stops the
        // scan. For example, "  ab" gives "ab".
        int len = valor.length();
        int st = 0;

        while ((st < len) && valor.substring(st,st+1).equals(" ")){
            st++;
        }
        valor = valor.substring(st);

        return valor;

    }

    public static String ltrim(String str){
        int index = 0;
        // Character.isWhitespace also skips tabs and line breaks, and an all-whitespace string
        // returns the empty string.
        while (index < str.length() && Character.isWhitespace(str.charAt(index))) {
            index++;
        }
        return str.substring(index);
    }

    /**
     * Copies in 1024-byte chunks until read reports no more bytes, then closes both streams, so
     * callers must not use them afterwards.
     */
    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } finally {
            // The nested finally closes the input even when closing the output throws.
            try {
                out.close();
            } finally {
                in.close();
            }
        }
    }

    /**
     * Turns dd/MM/yyyy text into the integer of its yyyyMMdd digits, so later dates compare
     * greater as plain ints.
     */
    public static int dataInvertida(String data) {

        SimpleDateFormat primeiroFormato = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat segundoFormato = new SimpleDateFormat("yyyyMMdd");

        int numData = 0;

        // Se o texto não estiver em dd/MM/yyyy, tenta converter o próprio texto
        try {
            // Strict parsing rejects impossible days such as 31/02 instead of rolling them into
            // the next month.
            primeiroFormato.setLenient(false);
            Date dataLida = primeiroFormato.parse(data);
            data = segundoFormato.format(dataLida);
        }
        catch (ParseException e) {

        }

        try {
            // Receives the converted digits, or the raw text when the first parse failed. Text
            // already in yyyyMMdd form therefore passes through, and anything else leaves 0.
            numData = Integer.parseInt(data);
        }
        catch (NumberFormatException n){

        }

        return numData;
    }

    public static String dataHoje(){
        Calendar hoje = Calendar.getInstance();
        int ano = hoje.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, hence the +1. The dd/MM/yyyy result is the format
        // dataInvertida tries first.
        int mes = hoje.get(Calendar.MONTH) + 1;
        int dia = hoje.get(Calendar.DAY_OF_MONTH);
        return String.format("%02d",dia) + "/" + String.format("%02d",mes) + "/" + String.format("%04d",ano);
    }

}
