/*
 * Exports every product to an XML spreadsheet named ListaProdutos.xls and can later share it.
 * listaProdutos loads the products into dados, then gravarArquivo opens an output stream and
 * writes the header, rows and footer through alimentaArquivo. Before Android Q the stream is a
 * plain file under caminhoParametros; from Q on it is a pending MediaStore Downloads entry from
 * uriAndroidQ, which fechaUri publishes once writing ends. compartilhar finds the exported file
 * again, through a FileProvider before Q or through arquivo from Q on, and sends it with an
 * ACTION_SEND intent. The write methods read dados, so listaProdutos must run first.
 */
package com.dorlatro.calculacusto.Utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.dorlatro.calculacusto.R;
import com.dorlatro.calculacusto.dominio.entidades.Backup;
import com.dorlatro.calculacusto.dominio.entidades.Produto;
import com.dorlatro.calculacusto.dominio.repositorio.CriaConexao;
import com.dorlatro.calculacusto.dominio.repositorio.ProdutoRepositorio;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class GeraExcel {

    /**
     * Pre-Q location of the spreadsheet, where gravarArquivo writes it and compartilhar finds it.
     */
    private final String caminhoParametros = Environment.getExternalStorageDirectory().getAbsolutePath()+"/calculacusto/";
    /**
     * Null until listaProdutos fills it; cabecalhoProdutos reads its size and produtos writes one
     * row per element.
     */
    private List<Produto> dados;
    private final Activity context;

    public GeraExcel(Activity ctx){
        context = ctx;
    }

    /**
     * Opens a repository connection, loads all products, writes the file and returns the
     * user-facing message that gravarArquivo produced.
     */
    public String listaProdutos(){

        String msg;
        CriaConexao conexao = new CriaConexao();
        ProdutoRepositorio repositorio = new ProdutoRepositorio(conexao.criarConexao(context));
        dados = repositorio.buscarTodos();

        msg = gravarArquivo("ListaProdutos.xls");

        return msg;
    }

    /**
     * Writes the XML prolog, document properties, styles, the worksheet and table opening tags and
     * the header row. The Table element is left open so that produtos can append rows and
     * rodapeProdutos can close it.
     */
    private void cabecalhoProdutos(OutputStream outputStream) throws IOException {

        String texto = "";

        texto = texto + "<?xml version=\"1.0\"?> ";
        texto = texto + " <?mso-application progid=\"Excel.Sheet\"?> ";
        texto = texto + " <Workbook xmlns=\"urn:schemas-microsoft-com:office:spreadsheet\" ";
        texto = texto + "  xmlns:o=\"urn:schemas-microsoft-com:office:office\" ";
        texto = texto + "  xmlns:x=\"urn:schemas-microsoft-com:office:excel\" ";
        texto = texto + "  xmlns:ss=\"urn:schemas-microsoft-com:office:spreadsheet\" ";
        texto = texto + "  xmlns:html=\"http://www.w3.org/TR/REC-html40\"> ";
        texto = texto + "  <DocumentProperties xmlns=\"urn:schemas-microsoft-com:office:office\"> ";
        texto = texto + "   <Author>Estudio Exemplo</Author> ";
        texto = texto + "   <LastAuthor>Estudio Exemplo</LastAuthor> ";
        texto = texto + "   <Created>2021-01-07T17:04:25Z</Created> ";
        texto = texto + "   <Version>12.00</Version> ";
        texto = texto + "  </DocumentProperties> ";
        texto = texto + "  <ExcelWorkbook xmlns=\"urn:schemas-microsoft-com:office:excel\"> ";
        texto = texto + "   <WindowHeight>7995</WindowHeight> ";
        texto = texto + "   <WindowWidth>20115</WindowWidth> ";
        texto = texto + "   <WindowTopX>240</WindowTopX> ";
        texto = texto + "   <WindowTopY>45</WindowTopY> ";
        texto = texto + "   <ProtectStructure>False</ProtectStructure> ";
        texto = texto + "   <ProtectWindows>False</ProtectWindows> ";
        texto = texto + "  </ExcelWorkbook> ";
        texto = texto + "  <Styles> ";
        texto = texto + "   <Style ss:ID=\"Default\" ss:Name=\"Normal\"> ";
        texto = texto + "    <Alignment ss:Vertical=\"Bottom\"/> ";
        texto = texto + "    <Borders/> ";
        texto = texto + "    <Font ss:FontName=\"Calibri\" x:Family=\"Swiss\" ss:Size=\"11\" ss:Color=\"#000000\"/> ";
        texto = texto + "    <Interior/> ";
        texto = texto + "    <NumberFormat/> ";
        texto = texto + "    <Protection/> ";
        texto = texto + "   </Style> ";
        // s63 inherits this thousands-separator number format and is applied to the four numeric
        // columns; s64 and s65 give the header cells their solid fill, and s65 also centres the
        // text.
        texto = texto + "   <Style ss:ID=\"s16\" ss:Name=\"Separador de milhares\"> ";
        texto = texto + "    <NumberFormat ss:Format=\"_-* #,##0.00_-;\\-* #,##0.00_-;_-* &quot;-&quot;??_-;_-@_-\"/> ";
        texto = texto + "   </Style> ";
        texto = texto + "   <Style ss:ID=\"s63\" ss:Parent=\"s16\"> ";
        texto = texto + "    <Font ss:FontName=\"Calibri\" x:Family=\"Swiss\" ss:Size=\"11\" ss:Color=\"#000000\"/> ";
        texto = texto + "   </Style> ";
        texto = texto + "   <Style ss:ID=\"s64\"> ";
        texto = texto + "    <Interior ss:Color=\"#00B0F0\" ss:Pattern=\"Solid\"/> ";
        texto = texto + "   </Style> ";
        texto = texto + "   <Style ss:ID=\"s65\"> ";
        texto = texto + "    <Alignment ss:Horizontal=\"Center\" ss:Vertical=\"Bottom\"/> ";
        texto = texto + "    <Interior ss:Color=\"#00B0F0\" ss:Pattern=\"Solid\"/> ";
        texto = texto + "   </Style> ";
        texto = texto + "  </Styles> ";
        texto = texto + "  <Worksheet ss:Name=\"Lista de Produtos\"> ";
        // The row count includes the header, so 3 products give 4; it must equal the rows actually
        // written. The column count of 5 matches the five cells in each row.
        texto = texto + "   <Table ss:ExpandedColumnCount=\"5\" ss:ExpandedRowCount=\""+(dados.size() + 1)+"\" x:FullColumns=\"1\" x:FullRows=\"1\" ss:DefaultRowHeight=\"15\"> ";
        texto = texto + "    <Column ss:Width=\"225\"/> ";
        texto = texto + "    <Column ss:StyleID=\"s63\" ss:Width=\"60\"/> ";
        texto = texto + "    <Column ss:StyleID=\"s63\" ss:Width=\"72\"/> ";
        texto = texto + "    <Column ss:StyleID=\"s63\" ss:Width=\"60\"/> ";
        texto = texto + "    <Column ss:StyleID=\"s63\" ss:Width=\"60\"/> ";
        texto = texto + "    <Row ss:AutoFitHeight=\"0\"> ";
        texto = texto + "     <Cell ss:StyleID=\"s64\"><Data ss:Type=\"String\">Produto</Data></Cell> ";
        texto = texto + "     <Cell ss:StyleID=\"s65\"><Data ss:Type=\"String\">Custo</Data></Cell> ";
        texto = texto + "     <Cell ss:StyleID=\"s65\"><Data ss:Type=\"String\">Mao de Obra</Data></Cell> ";
        texto = texto + "     <Cell ss:StyleID=\"s65\"><Data ss:Type=\"String\">Lucro</Data></Cell> ";
        texto = texto + "     <Cell ss:StyleID=\"s65\"><Data ss:Type=\"String\">Venda</Data></Cell> ";
        texto = texto + "    </Row> ";

        alimentaArquivo(outputStream, texto);

    }

    /**
     * Closes Table, adds page setup and options, then closes Worksheet and Workbook, so it must be
     * the last write.
     */
    private void rodapeProdutos(OutputStream outputStream) throws IOException {

        String texto = "";

        texto = texto + "   </Table> ";
        texto = texto + "   <WorksheetOptions xmlns=\"urn:schemas-microsoft-com:office:excel\"> ";
        texto = texto + "    <PageSetup> ";
        texto = texto + "     <Header x:Margin=\"0.31496062000000002\"/> ";
        texto = texto + "     <Footer x:Margin=\"0.31496062000000002\"/> ";
        texto = texto + "     <PageMargins x:Bottom=\"0.78740157499999996\" x:Left=\"0.511811024\" x:Right=\"0.511811024\" x:Top=\"0.78740157499999996\"/> ";
        texto = texto + "    </PageSetup> ";
        texto = texto + "    <Unsynced/> ";
        texto = texto + "    <Selected/> ";
        texto = texto + "    <ProtectObjects>False</ProtectObjects> ";
        texto = texto + "    <ProtectScenarios>False</ProtectScenarios> ";
        texto = texto + "   </WorksheetOptions> ";
        texto = texto + "  </Worksheet> ";
        texto = texto + " </Workbook> ";

        alimentaArquivo(outputStream, texto);

    }

    /**
     * Writes one Row per product, with cells in the same order as the header: description, cost,
     * labour, profit, sale. Numeric values go in as Java's string form of each getter's result.
     */
    private void produtos(OutputStream outputStream) throws IOException {

        for (Produto produto : dados){

            String texto = "";

            texto = texto + "\t   <Row ss:AutoFitHeight=\"0\">\t";
            // Only the description is free text, so only it is escaped; if it is null, escapaXml
            // returns null and string concatenation writes the text null into the cell.
            texto = texto + "\t    <Cell><Data ss:Type=\"String\">" + escapaXml(TiraAcento.deAccent(produto.getDescricao())) + "</Data></Cell>\t";
            texto = texto + "\t    <Cell><Data ss:Type=\"Number\">" + produto.getValcusto() + "</Data></Cell>\t";
            texto = texto + "\t    <Cell><Data ss:Type=\"Number\">" + produto.getValmaoobra() + "</Data></Cell>\t";
            texto = texto + "\t    <Cell><Data ss:Type=\"Number\">" + produto.getVallucro() + "</Data></Cell>\t";
            texto = texto + "\t    <Cell><Data ss:Type=\"Number\">" + produto.getValvenda() + "</Data></Cell>\t";
            texto = texto + "\t   </Row>\t";

            alimentaArquivo(outputStream, texto);

        }

    }

    // Escapa os caracteres especiais do XML no texto livre da planilha
    private String escapaXml(String texto) {
        if (texto == null) {
            return null;
        }
        // & is replaced first so that the & inside &lt; and &gt; is not escaped again; "A&B<C"
        // becomes "A&amp;B&lt;C". Quotes are left as they are because the text lands in element
        // content, not in attributes.
        return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Chooses the output by API level, writes header, rows and footer, publishes the MediaStore
     * entry and maps the outcome to a message: success, FileNotFoundException or any other
     * IOException.
     */
    private String gravarArquivo(String nomeArquivo){
        File arquivo;
        OutputStream os;
        String msg;

        ContentResolver contentResolver;
        android.net.Uri uriSdCard = null;

        try {

            contentResolver = context.getContentResolver();
            os = null;

            // Before Q the file is written directly; if the calculacusto folder does not exist,
            // FileOutputStream throws FileNotFoundException and the "not found" message is
            // returned.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
                arquivo = new File(caminhoParametros+nomeArquivo);
                os = new FileOutputStream(arquivo);
            }else{
                // From Q on the stream comes from the new Downloads entry that uriAndroidQ
                // inserts.
                uriSdCard = uriAndroidQ(contentResolver);
                if(uriSdCard != null) {
                    os = contentResolver.openOutputStream(uriSdCard, "rw");
                } else {
                    // The MediaStore insert failed, so there is nothing to write to.
                    throw new FileNotFoundException();
                }
            }

            if(os != null) {

                // The stream is closed even when writing fails.
                try {
                    // The order is fixed because the three parts together form one XML document:
                    // opening tags, rows, closing tags.
                    cabecalhoProdutos(os);
                    produtos(os);
                    rodapeProdutos(os);
                } finally {
                    os.close();
                }
            }

            // Runs after the stream is closed, so the entry is only made visible once its content
            // is complete; before Q or with a null uri it does nothing.
            fechaUri(uriSdCard, contentResolver);

            msg = "Geração do arquivo concluída!";
        }catch (FileNotFoundException e){
            e.printStackTrace();
            msg = "Arquivo não encontrado!";
        }catch (IOException e){
            e.printStackTrace();
            // A half-written entry is removed rather than left pending.
            if (uriSdCard != null) context.getContentResolver().delete(uriSdCard, null, null);
            msg = "Erro de leitura!";
        }

        return msg;
    }

    /**
     * Writes each char as one byte through OutputStream.write(int), which keeps only the low eight
     * bits of the value.
     */
    private void alimentaArquivo(OutputStream os, String texto) throws IOException {

        char[] charArray;

        charArray = texto.toCharArray();

        for(int i = 0; i < texto.length(); i++){
            os.write(charArray[i]);
        }

    }

    /**
     * Returns null before Q. Otherwise it deletes earlier exports in the same folder and inserts a
     * new Downloads entry, so that compartilhar finds only the new copy.
     */
    private android.net.Uri uriAndroidQ(ContentResolver contentResolver) {

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
            return null;
        }
        android.net.Uri uri = null;
        // Remove as listas geradas anteriormente antes de criar a nova
        arquivo("ListaProdutos.xls", true);

        try {

            ContentValues valores;
            valores = new ContentValues();
            valores.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/calculacusto/");
            // A pending entry stays hidden from other apps until fechaUri clears the flag.
            valores.put(MediaStore.Downloads.IS_PENDING, true);
            valores.put(MediaStore.Downloads.DISPLAY_NAME, "ListaProdutos.xls");
            // insert may return null, and any Throwable also yields null; gravarArquivo turns
            // either case into a FileNotFoundException.
            uri = contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, valores);

            return uri;
        }catch (Throwable e){
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Clears IS_PENDING so the finished file becomes visible; if the update throws, the entry is
     * deleted instead of being left pending.
     */
    public void fechaUri(android.net.Uri uriSdCard, ContentResolver contentResolver){
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || uriSdCard == null){
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Downloads.IS_PENDING, false);
            contentResolver.update(uriSdCard, values, null, null);
        }catch (Throwable e){
            contentResolver.delete(uriSdCard, null, null);
            e.printStackTrace();
        }
    }

    /**
     * Scans this app's Downloads folder, newest first; with deleta true it removes every entry
     * whose name holds nomeArquivo and returns an empty list, otherwise it returns them. Returns
     * null before Q.
     */
    public List<Backup> arquivo(String nomeArquivo, boolean deleta){

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
            return null;
        }

        List<Backup> backups = new ArrayList<>();

        String[] projection = { MediaStore.Downloads._ID, MediaStore.Downloads.DISPLAY_NAME, MediaStore.Downloads.DATE_MODIFIED };
        // Exact match on the relative path, trailing slash included, so it must be the same string
        // that uriAndroidQ stores.
        String selection = MediaStore.Downloads.RELATIVE_PATH + " = ? ";
        String[] selectionArgs = { Environment.DIRECTORY_DOWNLOADS + "/calculacusto/" };
        // Newest first, so compartilhar can take element 0 as the latest export.
        String sortOrder = MediaStore.Downloads.DATE_MODIFIED + " DESC";

        try (Cursor cursor = context.getContentResolver().query(MediaStore.Downloads.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, sortOrder)) {

            int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Downloads._ID);
            int nameColumn =
                    cursor.getColumnIndexOrThrow(MediaStore.Downloads.DISPLAY_NAME);
            int dateColumn = cursor.getColumnIndexOrThrow(MediaStore.Downloads.DATE_MODIFIED);

            ContentResolver contentResolver = context.getContentResolver();

            while (cursor.moveToNext()) {

                long id = cursor.getLong(idColumn);
                String name = cursor.getString(nameColumn);
                String date = cursor.getString(dateColumn);
                Log.i("Arquivo: ", name);
                Log.i("Data: ", date);

                // Substring match, so any display name that contains nomeArquivo is deleted or
                // listed.
                if(name.contains(nomeArquivo)) {

                    final android.net.Uri uri = ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, id);

                    //Delete Arquivo
                    if(deleta) {
                        contentResolver.delete(uri, null, null);
                    }else {
                        Backup backup = new Backup();
                        backup.setNome(name);
                        backup.setData(date);
                        backup.setUri(uri);

                        backups.add(backup);
                    }

                }

            }
        }

        return backups;

    }

    /**
     * acao is the request code passed to startActivityForResult; msgErro is shown in a dialog when
     * no exported file can be found.
     */
    public void compartilhar(String msgErro, int acao){

        android.net.Uri arquivo = null;

        final Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // The wildcard MIME type lets any share target that accepts streams receive the
        // attachment.
        emailIntent.setType("*/*");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.lbl_lista_produtos));
        emailIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.lbl_lista_produtos));

        ContentResolver contentResolver = context.getContentResolver();

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {

            File planilha = new File(caminhoParametros + "ListaProdutos.xls");
            // The authority string must match the FileProvider declared in the manifest, or
            // getUriForFile throws. With no exported list, arquivo stays null and msgErro is shown.
            if (planilha.exists())
                arquivo = FileProvider.getUriForFile(context, "com.dorlatro.calculacusto.fileprovider", planilha);

        }else{
            // arquivo returns entries newest first, so index 0 is the most recent export.
            List<Backup> backups = arquivo("ListaProdutos.xls", false);
            if(backups != null && backups.size() > 0) {
                arquivo = backups.get(0).getUri();
            }

        }

        if(arquivo != null) {

            emailIntent.putExtra(Intent.EXTRA_STREAM, arquivo);
            context.startActivityForResult(emailIntent, acao);

        }else{
            Util.exibeDialog(context, context.getString(R.string.title_alerta), msgErro);
        }

    }

}
