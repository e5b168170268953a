// Stand-in for the host's MediaStore Downloads provider (authority "media"), which Robolectric
// lacks: it keeps the entries in memory and their files in a temporary folder. The tests and the
// start command register it; the manifest never names it.
package com.dorlatro.calculacusto.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ProvedorDownloads extends ContentProvider {

    private static class Entrada {
        long id;
        String nome;
        String caminho;
        boolean pendente;
        long modificado;
        File arquivo;
    }

    private final Map<Long, Entrada> entradas = new LinkedHashMap<>();
    private File pasta;
    private long ultimoId;

    @Override
    public boolean onCreate() {
        try {
            pasta = Files.createTempDirectory("downloads").toFile();
            pasta.deleteOnExit();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Entrada entrada = new Entrada();
        entrada.id = ++ultimoId;
        entrada.nome = values.getAsString(MediaStore.Downloads.DISPLAY_NAME);
        entrada.caminho = values.getAsString(MediaStore.Downloads.RELATIVE_PATH);
        entrada.pendente = Boolean.TRUE.equals(values.getAsBoolean(MediaStore.Downloads.IS_PENDING));
        entrada.modificado = System.currentTimeMillis() / 1000;
        entrada.arquivo = new File(pasta, entrada.id + "_" + entrada.nome);
        try {
            if (!entrada.arquivo.createNewFile()) return null;
        } catch (IOException e) {
            return null;
        }
        entrada.arquivo.deleteOnExit();
        entradas.put(entrada.id, entrada);
        return ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, entrada.id);
    }

    private Entrada entrada(Uri uri) throws FileNotFoundException {
        Entrada entrada = entradas.get(ContentUris.parseId(uri));
        if (entrada == null) throw new FileNotFoundException(uri.toString());
        return entrada;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Entrada entrada = entrada(uri);
        if (!mode.equals("r")) entrada.modificado = System.currentTimeMillis() / 1000;
        return ParcelFileDescriptor.open(entrada.arquivo, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        try {
            Entrada entrada = entrada(uri);
            if (values.containsKey(MediaStore.Downloads.IS_PENDING)) {
                entrada.pendente = Boolean.TRUE.equals(values.getAsBoolean(MediaStore.Downloads.IS_PENDING));
            }
            entrada.modificado = System.currentTimeMillis() / 1000;
            return 1;
        } catch (FileNotFoundException e) {
            return 0;
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Entrada entrada = entradas.remove(ContentUris.parseId(uri));
        if (entrada == null) return 0;
        entrada.arquivo.delete();
        return 1;
    }

    /**
     * Answers the one query the app makes: the finished entries of a RELATIVE_PATH (the first
     * selection argument, when the selection names it), newest first when the order asks for
     * DATE_MODIFIED DESC.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only a RELATIVE_PATH condition is honoured, using the first selection argument; other
        // selection terms are ignored, unlike MediaStore, which applies the whole selection.
        String caminho = selection != null && selection.contains(MediaStore.Downloads.RELATIVE_PATH)
                ? selectionArgs[0] : null;
        List<Entrada> lista = new ArrayList<>();
        for (Entrada entrada : entradas.values()) {
            if (!entrada.pendente && (caminho == null || caminho.equals(entrada.caminho))) lista.add(entrada);
        }
        // Any order containing DESC sorts by modification time then id, whatever columns it names;
        // other orders keep insertion order, unlike MediaStore, which follows the given ORDER BY.
        if (sortOrder != null && sortOrder.toUpperCase().contains("DESC")) {
            lista.sort((a, b) -> a.modificado != b.modificado
                    ? Long.compare(b.modificado, a.modificado) : Long.compare(b.id, a.id));
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Entrada entrada : lista) {
            Object[] linha = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case MediaStore.Downloads._ID: linha[i] = entrada.id; break;
                    case MediaStore.Downloads.DISPLAY_NAME: linha[i] = entrada.nome; break;
                    case MediaStore.Downloads.DATE_MODIFIED: linha[i] = entrada.modificado; break;
                    // Other requested columns come back null here, while MediaStore fills them,
                    // such as RELATIVE_PATH or SIZE.
                    default: linha[i] = null;
                }
            }
            cursor.addRow(linha);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Gives no MIME type, unlike MediaStore, which reports the entry's type.
        return null;
    }
}
