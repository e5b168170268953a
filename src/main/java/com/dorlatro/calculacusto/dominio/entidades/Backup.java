package com.dorlatro.calculacusto.dominio.entidades;

import android.net.Uri;

/**
 * A file kept in the app's Downloads folder: its name, its modification date and its Uri.
 */
public class Backup {

    private String nome;
    private String data;
    private Uri uri;

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

}
