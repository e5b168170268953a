/*
 * Stores small app parameters as one text file each in the app's private data folder. lerArquivo
 * builds the path with montaArquivo, and verificaArquivo first creates a missing file with its
 * creation default, so a first read returns that default. If reading throws, lerArquivo returns
 * the read-failure default from verificaParametroPadrao. gravarArquivo overwrites a whole file,
 * and autorizaCrop and bloqueiaCrop write the fixed values 0 and 1 to the crop file.
 */
package com.dorlatro.calculacusto.Utils;

import android.app.Activity;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import static com.dorlatro.calculacusto.MainActivity.ARQUIVO_CROP;
import static com.dorlatro.calculacusto.MainActivity.ARQUIVO_DICAS;
import static com.dorlatro.calculacusto.MainActivity.ARQUIVO_EXIBIR;
import static com.dorlatro.calculacusto.MainActivity.ARQUIVO_NOVIDADES;
import static com.dorlatro.calculacusto.MainActivity.NOVIDADES_ATUAL;

public class ManipularArquivo {

    private Activity context;
    /**
     * Fixed path under the data directory with the app's package name; each parameter name becomes
     * a file name in it.
     */
    private final String caminhoParametros = Environment.getDataDirectory().getAbsolutePath()+"/data/com.dorlatro.calculacusto/";

    public ManipularArquivo(Activity ctx){
        context = ctx;
    }

    /**
     * Returns the file's whole content as a String. The return value of verificaArquivo is
     * ignored, so a file created just now is read back at once.
     */
    public String lerArquivo(String nomeArquivo){

        InputStream fin;
        File arquivo;
        String info = "";
        byte[] conteudo;

        arquivo = montaArquivo(nomeArquivo);

        try {

            verificaArquivo(arquivo);

            fin = new FileInputStream(arquivo);

            // The buffer is sized by available() and filled with a single read.
            conteudo = new byte[fin.available()];

            fin.read(conteudo);
            info = new String(conteudo);

            fin.close();

        }catch (FileNotFoundException e){
            e.printStackTrace();
            info = verificaParametroPadrao(arquivo, false);
        }catch (IOException e){
            e.printStackTrace();
            info = verificaParametroPadrao(arquivo, false);
        }

        return info;
    }

    private File montaArquivo(String nomeArquivo){

        File arquivo;
        arquivo = new File(caminhoParametros+nomeArquivo);

        return arquivo;
    }

    /**
     * Returns false and creates the file with its creation default when it is missing; returns
     * true when it exists, without reading it.
     */
    public boolean verificaArquivo(File arquivo){

        if(!arquivo.exists()){
            gravarArquivo(arquivo.getName(), verificaParametroPadrao(arquivo, true));
            return false;
        }

        return true;
    }

    /**
     * Defaults per file name: "novidades" gives NOVIDADES_ATUAL; "dicas" gives 1 on read failure
     * but 0 when the file is created; everything else gives 0.
     */
    public String verificaParametroPadrao(File arquivo, Boolean criaArquivo){

        String parametro = "0";

        if(criaArquivo) {
            if (arquivo.getName().equalsIgnoreCase(ARQUIVO_EXIBIR)) {
            }else if (arquivo.getName().equalsIgnoreCase(ARQUIVO_NOVIDADES)) {
                parametro = String.valueOf(NOVIDADES_ATUAL);
            }else if (arquivo.getName().equalsIgnoreCase(ARQUIVO_CROP)) {
            }else if (arquivo.getName().equalsIgnoreCase(ARQUIVO_DICAS)) {
            }
        }else{
            if (arquivo.getName().equalsIgnoreCase(ARQUIVO_EXIBIR)) {
            }else if (arquivo.getName().equalsIgnoreCase(ARQUIVO_NOVIDADES)) {
                parametro = String.valueOf(NOVIDADES_ATUAL);
            }else if (arquivo.getName().equalsIgnoreCase(ARQUIVO_CROP)) {
            }else if (arquivo.getName().equalsIgnoreCase(ARQUIVO_DICAS)) {
                // Only on this read-failure path does the tips file get 1; a missing tips file is
                // created with 0.
                parametro = "1";
            }
        }

        return parametro;
    }

    /**
     * Replaces the file's whole content with parametro, one byte per char. Errors are only
     * printed, so the caller cannot tell whether the write succeeded.
     */
    public void gravarArquivo(String nomeArquivo, String parametro){

        OutputStream os;
        char[] texto;
        File arquivo;

        arquivo = montaArquivo(nomeArquivo);

        try {
            os = new FileOutputStream(arquivo);

            texto = parametro.toCharArray();

            for (int i = 0; i < parametro.length(); i++) {
                os.write(texto[i]);
            }

            os.close();

        }catch (FileNotFoundException e){
            e.printStackTrace();
        }catch (IOException e){
            e.printStackTrace();
        }

    }

    public void autorizaCrop(){
        // Writes 0, the same value a newly created crop file gets.
        gravarArquivo(ARQUIVO_CROP, "0");
    }

    public void bloqueiaCrop(){
        gravarArquivo(ARQUIVO_CROP, "1");
    }
}
