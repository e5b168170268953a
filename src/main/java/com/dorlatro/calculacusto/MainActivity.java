/*
 * Hosts the home screen: a toolbar with a navigation drawer whose entries start the registration,
 * backup, settings and help screens. On creation it initializes mobile ads and checks from the
 * stored parameters whether a backup reminder is due. It also decides whether the floating news
 * button is shown and displays the installed version. Each onResume recomputes a single tip
 * pointing at the next missing registration, in the order labor, material, product, payment
 * method. Small flags live in app files read through ManipularArquivo, and each database lookup
 * opens its own read connection via retornaConexao.
 */
package com.dorlatro.calculacusto;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.multidex.MultiDex;

import com.dorlatro.calculacusto.Utils.CalculosComData;
import com.dorlatro.calculacusto.Utils.ManipularArquivo;
import com.dorlatro.calculacusto.Utils.Util;
import com.dorlatro.calculacusto.dominio.entidades.FormaPagamento;
import com.dorlatro.calculacusto.dominio.entidades.MaoObra;
import com.dorlatro.calculacusto.dominio.entidades.Material;
import com.dorlatro.calculacusto.dominio.entidades.Parametro;
import com.dorlatro.calculacusto.dominio.entidades.Produto;
import com.dorlatro.calculacusto.dominio.repositorio.CriaConexao;
import com.dorlatro.calculacusto.dominio.repositorio.FormaPagamentoRepositorio;
import com.dorlatro.calculacusto.dominio.repositorio.MaoObraRepositorio;
import com.dorlatro.calculacusto.dominio.repositorio.MaterialRepositorio;
import com.dorlatro.calculacusto.dominio.repositorio.ParametroRepositorio;
import com.dorlatro.calculacusto.dominio.repositorio.ProdutoRepositorio;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Request code MaterialAdapter passes when it opens the material editor for a result.
     */
    public static final int REQUEST_MATERIAL = 2;
    public static final int REQUEST_PRODUTO = 3;
    public static final int REQUEST_FORMAPAGAMENTO = 4;
    public static final int REQUEST_CONHECA = 5;
    private TextView lblVersao;
    private TextView lblDicas;
    private TextView lblDica;
    private FloatingActionButton fab;

    /**
     * Names of the small files read and written through ManipularArquivo to hold per-install
     * flags.
     */
    public static final String ARQUIVO_EXIBIR = "exibir";
    public static final String ARQUIVO_DICAS = "dicas";
    public static final String ARQUIVO_CROP = "crop";
    public static final String ARQUIVO_NOVIDADES = "novidades";
    /**
     * The news button stays visible while the stored value is at most this number; a stored value
     * above it hides the button.
     */
    public static final int NOVIDADES_ATUAL = 5; // Codigo das novidades atual do aplicativo

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The completion callback is empty, so nothing here waits for ads to finish initializing.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });



        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        lblVersao = findViewById(R.id.lblVersao);
        lblDicas = findViewById(R.id.lblDicas);
        // Both tip labels start hidden; verificaDica shows them in onResume only when a tip
        // applies.
        lblDicas.setVisibility(View.INVISIBLE);
        lblDica = findViewById(R.id.lblDica);
        lblDica.setVisibility(View.INVISIBLE);
        // Tapping the tip hides only its text; the heading label stays visible until the next
        // verificaDica.
        lblDica.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lblDica.setVisibility(View.INVISIBLE);
            }
        });

        fab = findViewById(R.id.fab);

        // The floating button's visibility and click action come from verificaNovidades here;
        // verificaMensagem sets up the same button, so whichever of the two runs later decides
        // both.
        verificaBackup();
        verificaNovidades();
        versao();
    }

    /**
     * Shows the installed version as "name (code)" from the package info; if the package lookup
     * fails, the label keeps its layout text and only the stack trace is printed.
     */
    private void versao(){
        PackageInfo pInfo;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versao = pInfo.versionName;
            int compilacao = pInfo.versionCode;
            String versaoCompila = versao+" ("+compilacao+")";
            lblVersao.setText(versaoCompila);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call builds a new read connection, so every repository below gets its own.
     */
    private SQLiteDatabase retornaConexao() {
        CriaConexao criaConexao = new CriaConexao();
        return criaConexao.criarConexaoLeitura(this);
    }

    /**
     * Fills in missing backup defaults on the single parameter record and saves it if anything
     * changed, then offers a backup when enough days have passed.
     */
    private void verificaBackup(){
        // *** le a tabela que contem os parametros
        ParametroRepositorio pr = new ParametroRepositorio(retornaConexao());
        Parametro parametro = pr.buscarTodos();
        if(parametro!=null){
            // inicializa a data do backup e a frequencia quando ainda nao definidas
            boolean precisa_salvar = false;
            // A zero inverted date marks a backup date never set; both forms are set to today, so
            // the reminder interval starts counting from now.
            if(parametro.getDataInv()==0){
                parametro.setDataBackup(Util.dataHoje());
                parametro.setDataInv(Util.dataInvertida(Util.dataHoje()));
                precisa_salvar = true;
            }
            // A zero frequency becomes 1, so with defaults the reminder needs an interval of at
            // least 1 day.
            if(parametro.getFrequencia()==0){
                parametro.setFrequencia(1);
                precisa_salvar = true;
            }

            if(precisa_salvar){
                // Code 0 means the record has not been stored yet, so it is inserted; otherwise
                // the existing row is updated.
                if(parametro.getCodigo()==0){
                    pr.inserir(parametro);
                }else{
                    pr.alterar(parametro);
                }
            }
        }

        // Days from the last backup date to today, compared with the frequency: with frequency 7,
        // an interval of 10 shows the dialog and an interval of 3 does not.
        int dias = CalculosComData.getDaysOfInterval(parametro.getDataBackup(), Util.dataHoje());

        // verifica se deve mostrar o alerta de backup
        if(parametro.getAlertabackup()==0){
            if(dias>=parametro.getFrequencia()){
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle(getString(R.string.dlg_alerta_backup))
                        .setMessage(getString(R.string.dlg_alerta_confirma_backup))
                        .setPositiveButton(getString(R.string.btn_sim), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(MainActivity.this, ActBackup.class);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton(getString(R.string.btn_nao), null)
                        .show();
            }
        }
    }

    /**
     * Shows the floating button only when the ARQUIVO_EXIBIR file reads as 0 or cannot be read as
     * a number, and points the button at ActConhecaCustoVendas.
     */
    private void verificaMensagem() {
        // recupera o valor do arquivo
        ManipularArquivo manipularArquivo = new ManipularArquivo(this);
        int conteudo;
        try{
            // A null result and non-numeric text both fall back to 0, which makes the button
            // visible.
            conteudo = Integer.parseInt(manipularArquivo.lerArquivo(ARQUIVO_EXIBIR));
        }catch (NullPointerException ex){
            ex.printStackTrace();
            conteudo = 0;
        }catch (NumberFormatException ex){
            ex.printStackTrace();
            conteudo = 0;
        }

        boolean visivel = false;
        if(conteudo==0){
            visivel = true;
        }

        if(visivel){
            fab.setVisibility(View.VISIBLE);
        }else{
            fab.setVisibility(View.INVISIBLE);
        }

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, ActConhecaCustoVendas.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Resets both tip labels, then walks the registrations in order and stops at the first missing
     * one, so at most one tip is shown; because it runs from onResume, the tip updates when the
     * user returns from a registration screen.
     */
    private void verificaDica(){
        lblDica.setVisibility(View.INVISIBLE);
        lblDicas.setVisibility(View.INVISIBLE);
        lblDica.setText("");

        // verifica se ha registros de cada cadastro
        MaoObraRepositorio mor = new MaoObraRepositorio(retornaConexao());
        MaoObra mo = mor.buscarTodos();

        // A null record and one with code 0 both count as no labor registered.
        if(mo==null || mo.getCodigo()==0){
            lblDica.setText(getString(R.string.dica_cadastrar_mao_de_obra));
        }else{
            MaterialRepositorio materialRepositorio = new MaterialRepositorio(retornaConexao());
            Material material = materialRepositorio.buscarUltimo();
            if(material==null){
                lblDica.setText(getString(R.string.dica_cadastrar_material));
            }else{
                ProdutoRepositorio produtoRepositorio = new ProdutoRepositorio(retornaConexao());
                Produto produto = produtoRepositorio.buscarUltimo();
                if(produto==null){
                    lblDica.setText(getString(R.string.dica_cadastrar_produto));
                }else{
                    // dica de formapagamento
                    if(mostrarForma()){
                        FormaPagamentoRepositorio formaPagamentoRepositorio = new FormaPagamentoRepositorio(retornaConexao());
                        FormaPagamento formaPagamento = formaPagamentoRepositorio.buscarUltimo();
                        if(formaPagamento==null){
                            lblDica.setText(getString(R.string.dica_cadastrar_taxa_cartao));
                        }
                    }
                }
            }
        }

        // The labels become visible only when one of the branches above set a tip text.
        if(!lblDica.getText().equals("")){
            lblDica.setVisibility(View.VISIBLE);
            lblDicas.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Decides the floating button's visibility from the ARQUIVO_NOVIDADES file and makes it open
     * ActNovidades.
     */
    private void verificaNovidades() {
        // utilizando FAB para fazer o papel das novidades do aplicativo
        // recupera a string do arquivo
        ManipularArquivo manipularArquivo = new ManipularArquivo(this);
        int conteudo = 0;
        try{
            // The file is read twice, once to test for null and once to parse; a null result or
            // unparsable content falls back to NOVIDADES_ATUAL, which keeps the button visible.
            if(manipularArquivo.lerArquivo(ARQUIVO_NOVIDADES)!=null){
                conteudo = Integer.parseInt(manipularArquivo.lerArquivo(ARQUIVO_NOVIDADES));
            }else{
                conteudo = NOVIDADES_ATUAL;
            }
        }catch (NullPointerException | NumberFormatException ex){
            conteudo = NOVIDADES_ATUAL;
        }

        boolean visivel;
        // A stored 3 or 5 shows the button, and a stored 6 hides it.
        if(conteudo<=NOVIDADES_ATUAL){
            visivel = true;
        }else{
            visivel = false;
        }

        if(visivel){
            fab.setVisibility(View.VISIBLE);
        }else{
            fab.setVisibility(View.INVISIBLE);
        }

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, ActNovidades.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Returns true only when the ARQUIVO_DICAS file holds exactly "0", and then writes "1" so
     * later calls return false; any other content returns false without writing.
     */
    private boolean mostrarForma(){
        ManipularArquivo ma = new ManipularArquivo(this);
        boolean mostrar = ma.lerArquivo(ARQUIVO_DICAS).equals("0");
        if(mostrar){
            ma.gravarArquivo(ARQUIVO_DICAS,"1");
        }
        return mostrar;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer and leaves the activity only when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The exit entry in the options menu finishes this activity, and the call still goes on to
        // the superclass.
        if(id == R.id.nav_sair){
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_produto) {
            Intent intent = new Intent(this, ActProduto.class);
            startActivity(intent);
        } else if (id == R.id.nav_maodeobra) {
            Intent intent = new Intent(this, ActCadMaoObra.class);
            startActivity(intent);
        } else if (id == R.id.nav_material) {
            // The material entry and the special material entry open the same screen and differ
            // only in the ESPECIAL extra.
            Intent intent = new Intent(this, ActMaterial.class);
            intent.putExtra("ESPECIAL", false);
            startActivity(intent);
        } else if (id == R.id.nav_material_esp) {
            Intent intent = new Intent(this, ActMaterial.class);
            intent.putExtra("ESPECIAL", true);
            startActivity(intent);
        } else if (id == R.id.nav_forma) {
            Intent intent = new Intent(this, ActFormaPagamento.class);
            startActivity(intent);
        } else if (id == R.id.nav_duplica) {
            Intent intent = new Intent(this, ActDuplicaProduto.class);
            startActivity(intent);
        } else if (id == R.id.nav_backup) {
            Intent intent = new Intent(this, ActBackup.class);
            startActivity(intent);
        } else if (id == R.id.nav_config) {
            Intent intent = new Intent(this, ActCadParametro.class);
            startActivity(intent);
        } else if (id == R.id.nav_manual) {
            // The manual and social entries hand a fixed web address to whatever app handles
            // ACTION_VIEW.
            abrirSite();
        } else if (id == R.id.nav_instagram) {
            abrirInstagram();
        } else if (id == R.id.nav_sair) {
            finish();
        }

        // The drawer closes after any entry, and returning true marks the item as selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private void abrirSite(){
        Intent it = new Intent(Intent.ACTION_VIEW);
        it.setData(Uri.parse("https://app.example/manual-do-usuario/"));
        startActivity(it);
    }

    private void abrirInstagram(){
        Intent it = new Intent(Intent.ACTION_VIEW);
        it.setData(Uri.parse("https://www.instagram.com/exemplo.app/"));
        startActivity(it);
    }

    @Override
    protected void onResume() {
        // Tips are recomputed on every resume, before the superclass call.
        verificaDica();
        super.onResume();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs right after the base context is attached, which is where the
        // library expects it to be called.
        MultiDex.install(this);
    }
}
