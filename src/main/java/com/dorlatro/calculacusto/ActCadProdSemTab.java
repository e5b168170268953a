/*
 * Drives a product registration screen that loads a saved product and its items from SQLite when
 * the intent carries a PRODUTO code, and otherwise starts an empty Produto. Items come back from
 * ActMaterial and are kept in dados. calculaPreco turns them into a cost, then derives labor and
 * profit as fixed values, a percentage of cost or a time entry, and shows the sale price as their
 * sum. A photo comes from the gallery, with an optional crop, or from the camera. confirmar copies
 * the form into produto, writes the product before its items and closes the screen. The flags
 * bAlterado and bAtualizar, plus the remembered spinner codes tpMaodeObra and tpLucro, decide what
 * changes, what is saved and when.
 */
package com.dorlatro.calculacusto;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlatro.calculacusto.Utils.AjustaFoto;
import com.dorlatro.calculacusto.Utils.AtualizaValorCadProduto;
import com.dorlatro.calculacusto.Utils.DialogCrop;
import com.dorlatro.calculacusto.Utils.ManipularArquivo;
import com.dorlatro.calculacusto.Utils.Util;
import com.dorlatro.calculacusto.dominio.entidades.ItemProduto;
import com.dorlatro.calculacusto.dominio.entidades.MaoObra;
import com.dorlatro.calculacusto.dominio.entidades.Material;
import com.dorlatro.calculacusto.dominio.entidades.Produto;
import com.dorlatro.calculacusto.dominio.repositorio.CriaConexao;
import com.dorlatro.calculacusto.dominio.repositorio.ItemProdutoRepositorio;
import com.dorlatro.calculacusto.dominio.repositorio.MaoObraRepositorio;
import com.dorlatro.calculacusto.dominio.repositorio.ProdutoRepositorio;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

import static com.dorlatro.calculacusto.Utils.AjustaFoto.ajustaFoto;
import static com.dorlatro.calculacusto.Utils.AjustaFoto.diminuiFoto;
import static com.dorlatro.calculacusto.Utils.Constantes.LATERAL;
import static com.dorlatro.calculacusto.Utils.Util.getFloatFrom;
import static com.dorlatro.calculacusto.Utils.Util.getIntFrom;
import static com.dorlatro.calculacusto.Utils.Util.imageViewToByte;

public class ActCadProdSemTab extends AppCompatActivity {
    /**
     * Holds the last material returned by ActMaterial; inserirItem copies its code and the object
     * itself into each new item.
     */
    public Material material;
    private ImageView imgFoto, imgHelpMaoObra, imgHelpLucro;
    private TextView txtItens, txtTabItem, txtTabFoto;
    private RecyclerView lstDados;
    private FloatingActionButton fab;
    private FloatingActionButton fabFoto;
    private FloatingActionButton fabCrop;
    private TextView txtQtdMaoObra, txtValCusto2, txtValVenda2;
    private TextView txtQtdLucro;
    private Spinner cmbMaoDeObra, cmbLucro;
    private EditText edtDescricao, edtQtdMaoObra, edtValMaoObra, edtQtdLucro, edtValLucro;
    private TextView lblDica;
    private NumberPicker numberPickerHora;
    private NumberPicker numberPickerMinuto;
    private ItemProduto itemProduto;
    /**
     * Stays null until a product is loaded or the first item is added; atualizarDados,
     * calculaCusto and possuiItens all branch on that null.
     */
    private List<ItemProduto> dados;
    private ItemProdutoRepositorio itemProdutoRepositorio;
    private ItemAdapter itemAdapter;
    /**
     * Set only from the DICA extra; when false, exibirDica never makes the tip visible.
     */
    private boolean exibeDica = false;
    private SQLiteDatabase conexao;
    private ProdutoRepositorio produtoRepositorio;
    private Produto produto;
    private ConstraintLayout layoutContentProduto;
    /**
     * Quantity and width from the last ActMaterial result, consumed by inserirItem; they keep
     * their old values when a result omits them.
     */
    private float quantidade;
    private float largura;
    /**
     * Gallery Uri of the last picked image; recortarImagem does nothing while this is null.
     */
    private Uri uriCrop;
    /**
     * Longer and shorter pixel side of the last gallery bitmap, handed to DialogCrop together with
     * uriCrop.
     */
    private int ladoMaior, ladoMenor;
    private boolean exibeCrop;
    /**
     * Passed as the last argument of each AtualizaValorCadProduto watcher to say which of the four
     * fields it is attached to.
     */
    private final int QTDMAOOBRA = 1;
    private final int QTDLUCRO = 2;
    private final int VALMAOOBRA = 3;
    private final int VALLUCRO = 4;
    /**
     * 1-based codes of the current spinner choices; starting at 0 makes the first
     * selectionaMaoObra/selecionaLucro call always count as a change and set up the layout.
     */
    private int tpMaodeObra = 0, tpLucro = 0;
    private MaoObra maoObra;
    /**
     * Cost after rounding to two decimals; the base for the labor and profit percentages.
     */
    private float valCusto = 0;
    /**
     * Spinner codes are position + 1, so FLAG_MOBRA and FLAG_FIXO share code 1 and FLAG_PERCENTUAL
     * and FLAG_LUCRO share code 2, each pair on its own spinner.
     */
    private static final int FLAG_MOBRA = 1, FLAG_PERCENTUAL = 2, FLAG_LUCRO = 2, FLAG_FIXO = 1;
    private static final int FLAG_HORA = 3;
    private static final int TYPE_NUMBER = InputType.TYPE_CLASS_NUMBER;
    /**
     * Input type used for the labor field in hour mode, so it accepts a time such as "02:30".
     */
    private static final int TYPE_TIME = InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME;
    private String moeda;
    /**
     * bAlterado marks unsaved changes and is cleared only after a save; bAtualizar turns on at the
     * end of onCreate and is cleared by confirmar before writing (and set again if the write
     * fails), so the save path runs once.
     */
    private boolean bAlterado, bAtualizar;
    /**
     * primeira is true until the profit value field first gains focus; that handler then sets
     * segunda so the next tip shows the generic product text.
     */
    private boolean primeira = true, segunda = false;

    /**
     * setaMoeda runs before atualizarDados because the adapter receives the currency symbol.
     * verificaParametro fills dados before atualizarDados builds the list and prices it.
     * bAtualizar is enabled last, so saving is only possible once setup is done.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_cad_prod_sem_tab);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // This single connection is shared by all three repositories and is closed in onDestroy.
        conexao = new CriaConexao().criarConexao(this);
        produtoRepositorio = new ProdutoRepositorio(conexao);
        MaoObraRepositorio maoObraRepositorio = new MaoObraRepositorio(conexao);
        itemProdutoRepositorio = new ItemProdutoRepositorio(conexao);
        // possuiMaoObra guards against the repository result being null.
        maoObra = maoObraRepositorio.buscarTodos();
        material = new Material();
        fab = findViewById(R.id.fab);
        fabFoto = findViewById(R.id.fabFoto);
        // The photo buttons stay hidden until the photo tab is chosen, and fabCrop until a gallery
        // image qualifies for cropping.
        fabFoto.setVisibility(View.INVISIBLE);
        fabCrop = findViewById(R.id.fabCrop);
        fabCrop.setVisibility(View.INVISIBLE);
        lstDados = findViewById(R.id.lstDados);
        lstDados.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        lstDados.setLayoutManager(layoutManager);
        layoutContentProduto = findViewById(R.id.layoutContentProduto);
        txtTabItem = findViewById(R.id.txtTabItem);
        txtTabFoto = findViewById(R.id.txtTabFoto);
        edtDescricao = findViewById(R.id.edtDescricao);
        cmbMaoDeObra = findViewById(R.id.cmbMaoDeObra);
        cmbLucro = findViewById(R.id.cmbLucro);
        txtQtdMaoObra = findViewById(R.id.txtQtdMaoObra);
        edtQtdMaoObra = findViewById(R.id.edtQtdMaoObra);
        edtValMaoObra = findViewById(R.id.edtValMaoObra);
        imgHelpMaoObra = findViewById(R.id.imgHelpMaoObra);
        txtQtdLucro = findViewById(R.id.txtQtdLucro);
        edtQtdLucro = findViewById(R.id.edtQtdLucro);
        edtValLucro = findViewById(R.id.edtValLucro);
        imgHelpLucro = findViewById(R.id.imgHelpLucro);
        txtValCusto2 = findViewById(R.id.txtValCusto2);
        txtValVenda2 = findViewById(R.id.txtValVenda2);
        txtItens = findViewById(R.id.txtItens);
        imgFoto = findViewById(R.id.imgFoto);
        lblDica = findViewById(R.id.lblDica);
        // The tip starts hidden and is shown only through exibirDica.
        lblDica.setVisibility(View.INVISIBLE);
        setaMoeda();
        setaListeners();
        verificaParametro();
        permiteCrop();
        atualizarDados();
        bAtualizar = true;
    }

    /**
     * The "crop" file read through ManipularArquivo decides whether cropping is offered. Its
     * content "0" or a missing file enables the crop button, and any other content disables it.
     */
    private void permiteCrop() {
        ManipularArquivo arquivo = new ManipularArquivo(this);
        String crop = arquivo.lerArquivo(MainActivity.ARQUIVO_CROP);
        if (crop != null)
            exibeCrop = crop.equals("0");
        else
            exibeCrop = true;
    }

    /**
     * The PRODUTO extra carries the product code as an Integer. With it, the stored product and
     * its items are loaded, and the spinners and fields are filled from the product. The DICA
     * extra is used only when PRODUTO is absent.
     */
    private void verificaParametro() {
        Bundle parametros = getIntent().getExtras();
        produto = new Produto();
        if (parametros != null) {
            if (parametros.containsKey("PRODUTO")) {
                int codigoProduto = (Integer) parametros.getSerializable("PRODUTO");
                produto = produtoRepositorio.consultar(codigoProduto);
                dados = itemProdutoRepositorio.buscarTodos(codigoProduto);
                // An empty list replaces null, so adding items and pricing work for a product that
                // has none.
                if (dados == null) dados = new ArrayList<>();
                if (produto != null) {
                    edtDescricao.setText(produto.getDescricao());
                    // Stored codes are 1-based and spinner positions 0-based, hence the minus one.
                    cmbMaoDeObra.setSelection(produto.getMaodeobra() - 1);
                    // selecionaMaoObra sees tpMaodeObra still at 0, treats the selection as a
                    // change and clears edtQtdMaoObra, so the quantity is written after this call;
                    // afterwards a spinner callback for the same position does nothing.
                    selecionaMaoObra();
                    if (produto.getValmaoobra() > 0)
                        edtValMaoObra.setText(String.format("%.2f", produto.getValmaoobra()));
                    switch (produto.getMaodeobra()) {
                        case FLAG_MOBRA:
                            if (produto.getQtdmaoobra() > 0)
                                edtQtdMaoObra.setText(String.format("%d", produto.getQtdmaoobra()));
                            break;
                        case FLAG_PERCENTUAL:
                            if (produto.getQtdmaoobra() > 0)
                                edtQtdMaoObra.setText(String.format("%d", produto.getQtdmaoobra()));
                            break;
                        case FLAG_HORA:
                            if (produto.getQtdmaoobra() > 0)
                                edtQtdMaoObra.setText(Util.minutosParaHora(produto.getQtdmaoobra()));
                            break;
                    }
                    if (produto.getQtdlucro() > 0) {
                        edtQtdLucro.setText(String.format("%d", produto.getQtdlucro()));
                    }
                    if (produto.getVallucro() > 0)
                        edtValLucro.setText(String.format("%.2f", produto.getVallucro()));
                    if (produto.getValcusto() > 0)
                        txtValCusto2.setText(String.format("%.2f", produto.getValcusto()));
                    if (produto.getValvenda() > 0)
                        txtValVenda2.setText(String.format("%.2f", produto.getValvenda()));
                    // The profit spinner is set and selecionaLucro applied after all value fields
                    // are filled, so its layout changes run on the loaded values.
                    cmbLucro.setSelection(produto.getLucro() - 1);
                    selecionaLucro();
                    // The stored photo bytes are decoded back into a Bitmap for display.
                    if (produto.getFoto() != null)
                        imgFoto.setImageBitmap(Util.bytesToBitmap(produto.getFoto()));
                    edtDescricao.requestFocus();
                    escondeTeclado();
                }
            } else if (parametros.containsKey("DICA")) {
                // With DICA true the opening tip is requested, although exibirDica still keeps it
                // hidden while primeira is true.
                exibeDica = (Boolean) parametros.getSerializable("DICA");
                if (exibeDica)
                    exibirDica(getString(R.string.dica_produto));
            }
        }
    }

    /**
     * Until primeira is cleared the tip stays hidden whatever the message. After that it shows
     * msgDica only when exibeDica is set. A pending segunda flag overrides the text once with the
     * generic product tip and is then reset, so later calls show their own message.
     */
    public void exibirDica(String msgDica) {
        if (primeira) {
            lblDica.setVisibility(View.INVISIBLE);
        } else if (exibeDica) {
            lblDica.setVisibility(View.VISIBLE);
            lblDica.setText(msgDica);
        }
        if (segunda) {
            lblDica.setText(getString(R.string.dica_produto));
            segunda = false;
        }
    }


    /**
     * Takes the currency symbol of the default locale; the adapter receives it to label item
     * values.
     */
    private void setaMoeda() {
        Currency currency = NumberFormat.getCurrencyInstance(Locale.getDefault()).getCurrency();
        moeda = currency.getSymbol();
    }

    /**
     * Receives an edited item and its index in dados and copies only quantity and width into the
     * listed item. atualizarDados then rebuilds the adapter and reprices the product.
     */
    public void atualizaItem(ItemProduto item, int posicao) {
        dados.get(posicao).setQuantidade(item.getQuantidade());
        dados.get(posicao).setLargura(item.getLargura());
        itemAdapter.notifyDataSetChanged();
        atualizarDados();
        escondeTeclado();
    }

    /**
     * A fresh adapter is built on every call instead of notifying the existing one. While dados is
     * null nothing happens, and the price is not recalculated either.
     */
    public void atualizarDados() {
        if (dados != null) {
            itemAdapter = new ItemAdapter(dados, itemProdutoRepositorio, ActCadProdSemTab.this, moeda);
            lstDados.setAdapter(itemAdapter);
            calculaPreco();
        }
    }

    /**
     * Cost must come first because both percentage calculations read valCusto. The sale price then
     * adds the three values as displayed; for example cost 100.00, profit 20% giving 20.00 and
     * fixed labor 30.00 yield 150.00.
     */
    private void calculaPreco() {
        calculaCusto();
        calculaLucro();
        calculaMaodeObra();
        txtValVenda2.setText(String.format("%.2f", getFloatFrom(txtValCusto2) + getFloatFrom(edtValLucro) + getFloatFrom(edtValMaoObra)));
    }

    /**
     * Sums each item's cost into valCusto. An item without material throws NullPointerException,
     * which is caught, and it falls into the unit-2 branch with price 0, so it adds nothing. Unit
     * 4 multiplies quantity by item width by the material price per width. Units below 4 multiply
     * quantity by price. Units above 4 use quantity times price per width.
     */
    private void calculaCusto() {
        valCusto = 0;
        if (dados != null) {
            int unidade;
            for (int i = 0; i < dados.size(); i++) {
                itemProduto = dados.get(i);
                try {
                    unidade = itemProduto.getMaterial().getUnidade();
                } catch (NullPointerException e) {
                    unidade = 2;
                }
                if (unidade == 4) {
                    // Example: material price 50 and material width 2 give 25 per width unit;
                    // quantity 3 and item width 0.5 give 1.5, so the item costs 37.5.
                    float precoLargura = (itemProduto.getMaterial().getPrecocusto() / itemProduto.getMaterial().getLargura());
                    float m2 = (itemProduto.getQuantidade() * itemProduto.getLargura());
                    valCusto += (m2 * precoLargura);
                } else {
                    float precoUnidade = 0;
                    try {
                        precoUnidade = itemProduto.getMaterial().getPrecocusto();
                    } catch (NullPointerException e) {

                    }
                    if (unidade < 4) {
                        valCusto += (itemProduto.getQuantidade() * precoUnidade);
                    } else {
                        float precoLargura = (itemProduto.getMaterial().getPrecocusto() / itemProduto.getMaterial().getLargura());
                        valCusto += (itemProduto.getQuantidade() * precoLargura);
                    }
                }
            }
            // Writing the total with two decimals and reading it back rounds valCusto to the value
            // on screen, so the percentages below use exactly what the user sees.
            txtValCusto2.setText(String.format("%.2f", valCusto));
            valCusto = getFloatFrom(txtValCusto2);
        }
    }

    /**
     * In percentage mode labor is computed from the rounded cost, for example cost 80.00 at 15
     * gives 80 / 100 * 15 = 12.00, and written into the disabled value field. In other modes the
     * value field is left as it is.
     */
    private void calculaMaodeObra() {
        if (tpMaodeObra == FLAG_PERCENTUAL) {
            int porcentagem = getIntFrom(edtQtdMaoObra);
            float result = (valCusto / 100 * porcentagem);
            edtValMaoObra.setText(String.format("%.2f", result));
        }
    }

    /**
     * Percentage mode works like labor: cost 200.00 at 10 gives 20.00. In fixed mode the typed
     * value is only reformatted to two decimals, so "7" becomes "7.00".
     */
    private void calculaLucro() {
        float valorFinal;
        if (tpLucro == FLAG_PERCENTUAL) {
            int porcentagem = getIntFrom(edtQtdLucro);
            float result = (valCusto / 100 * porcentagem);
            edtValLucro.setText(String.format("%.2f", result));
        } else {
            valorFinal = getFloatFrom(edtValLucro);
            edtValLucro.setText(String.format("%.2f", valorFinal));
        }
    }

    /**
     * Compares the form with the loaded produto and marks bAlterado when values or description
     * differ. It only ever sets the flag to true, never false, so an earlier photo change still
     * counts. It also refreshes tpMaodeObra and tpLucro from the spinners.
     */
    public void verificaAlteracao() {
        if (produto == null) {
            bAlterado = true;
            return;
        }
        String descricao = edtDescricao.getText().toString();
        float valMaoObra = getFloatFrom(edtValMaoObra);
        float valCusto = getFloatFrom(txtValCusto2);
        int qtdLucro = getIntFrom(edtQtdLucro);
        float valLucro = getFloatFrom(edtValLucro);
        float precoVenda = getFloatFrom(txtValVenda2);
        int qtdMaoObra;
        tpMaodeObra = cmbMaoDeObra.getSelectedItemPosition() + 1;
        if (tpMaodeObra == FLAG_HORA) {
            String hora = edtQtdMaoObra.getText().toString();
            // Hour mode keeps the text as "HH:MM", so it is converted to minutes to match the
            // stored quantity.
            qtdMaoObra = Util.horaParaMinutos(hora);
        } else
            qtdMaoObra = getIntFrom(edtQtdMaoObra);
        tpLucro = cmbLucro.getSelectedItemPosition() + 1;
        /*verifica quais alterações foram feitas e atribui resposta a bAlterado */
        boolean bValores = true;
        // Values are compared exactly as floats, so the form counts as unchanged only when every
        // two-decimal field read back matches what is stored.
        if (produto.getValvenda() == precoVenda && produto.getQtdmaoobra() == qtdMaoObra && produto.getValmaoobra() == valMaoObra && produto.getValcusto() == valCusto && produto.getQtdlucro() == qtdLucro && produto.getVallucro() == valLucro) {
            bValores = false;
        }
        /*verifica alterações na descrição do produto*/
        boolean bDesc = true;
        // A null stored description counts as unchanged when the field is empty, so a new product
        // with nothing typed does not count as altered.
        if (descricao.equals(produto.getDescricao())) {
            bDesc = false;
        } else if (produto.getDescricao() == null) {
            if (descricao.equals(""))
                bDesc = false;
        }

        if (!bValores && !bDesc) {
            bValores = false;
        } else
            bValores = true;

        if (bValores)
            bAlterado = bValores;
    }


    /**
     * Registers every view listener once, from onCreate. The text watchers share the same field
     * references, so all four value fields stay linked through AtualizaValorCadProduto.
     */
    private void setaListeners() {
        //esconde o fab enquanto o teclado virtual ocupa mais de 15% da tela
        layoutContentProduto.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                layoutContentProduto.getWindowVisibleDisplayFrame(rect);
                int altura = layoutContentProduto.getRootView().getHeight();
                // Example: root height 2000 and visible bottom 1400 give 600, above the 300 limit,
                // so fab is hidden.
                double diferenca = altura - rect.bottom;
                double limite = altura;
                if (diferenca > limite * 0.15) {
                    fab.setVisibility(View.INVISIBLE);
                } else if (lstDados.getVisibility() == View.VISIBLE) {
                    fab.setVisibility(View.VISIBLE);
                }
            }
        });
        // Switches to the items panel: list and fab visible, photo and photo buttons hidden, tab
        // colors swapped.
        txtTabItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtTabItem.setBackgroundColor(Color.parseColor(getString(R.color.colorPrimaryDark)));
                txtTabFoto.setBackgroundColor(Color.parseColor(getString(R.color.colorPrimary)));
                txtItens.setText(R.string.lbl_itens_produto);
                lstDados.setVisibility(View.VISIBLE);
                imgFoto.setVisibility(View.INVISIBLE);
                fab.setVisibility(View.VISIBLE);
                fabFoto.setVisibility(View.INVISIBLE);
                fabCrop.setVisibility(View.INVISIBLE);
                escondeTeclado();
            }
        });
        // Switches to the photo panel and hides the tip; fabCrop comes back once a gallery image
        // set uriCrop, so a pending crop stays available.
        txtTabFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lblDica.setVisibility(View.INVISIBLE);
                txtTabItem.setBackgroundColor(Color.parseColor(getString(R.color.colorPrimary)));
                txtTabFoto.setBackgroundColor(Color.parseColor(getString(R.color.colorPrimaryDark)));
                txtItens.setText(R.string.lbl_fotoproduto);
                lstDados.setVisibility(View.INVISIBLE);
                imgFoto.setVisibility(View.VISIBLE);
                fab.setVisibility(View.INVISIBLE);
                fabFoto.setVisibility(View.VISIBLE);
                if (uriCrop != null) fabCrop.setVisibility(View.VISIBLE);
                escondeTeclado();
            }
        });
        // Each watcher receives the field it observes, all four value fields, both result labels,
        // both spinners, maoObra and a code naming the field; the first argument differs per
        // field.
        edtValMaoObra.addTextChangedListener(new AtualizaValorCadProduto(edtValMaoObra, edtQtdMaoObra, edtValMaoObra, edtQtdLucro, edtValLucro, txtValCusto2, txtValVenda2, cmbMaoDeObra, cmbLucro, maoObra, VALMAOOBRA));
        // Selecting all text on focus lets a new value replace the old one without deleting first.
        edtValMaoObra.setSelectAllOnFocus(true);
        edtValMaoObra.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    exibeTeclado();
            }
        });

        edtQtdMaoObra.addTextChangedListener(new AtualizaValorCadProduto(edtQtdMaoObra, edtQtdMaoObra, edtValMaoObra, edtQtdLucro, edtValLucro, txtValCusto2, txtValVenda2, cmbMaoDeObra, cmbLucro, maoObra, QTDMAOOBRA));
        edtQtdMaoObra.setSelectAllOnFocus(true);
        // In hour mode focus opens the time picker instead of the keyboard. The click listener
        // below repeats this because clicking a field that already has focus fires no focus
        // change.
        edtQtdMaoObra.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (tpMaodeObra == FLAG_HORA) {
                    if (hasFocus) {
                        escondeTeclado();
                        numberPickerDialog();
                    }
                } else
                    exibeTeclado();
            }
        });
        edtQtdMaoObra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tpMaodeObra == FLAG_HORA) {
                    escondeTeclado();
                    numberPickerDialog();
                } else
                    exibeTeclado();
            }
        });

        cmbMaoDeObra.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selecionaMaoObra();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        edtValLucro.addTextChangedListener(new AtualizaValorCadProduto(edtValLucro, edtQtdMaoObra, edtValMaoObra, edtQtdLucro, edtValLucro, txtValCusto2, txtValVenda2, cmbMaoDeObra, cmbLucro, maoObra, VALLUCRO));
        edtValLucro.setSelectAllOnFocus(true);
        // The first time this field gains focus, focus is moved to the description and primeira is
        // cleared, which unblocks exibirDica and queues the generic tip through segunda.
        edtValLucro.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (primeira) {
                        edtDescricao.requestFocus();
                        primeira = false;
                        segunda = true;
                    } else
                        exibeTeclado();
                }
            }
        });




        edtQtdLucro.addTextChangedListener(new AtualizaValorCadProduto(edtQtdLucro, edtQtdMaoObra, edtValMaoObra, edtQtdLucro, edtValLucro, txtValCusto2, txtValVenda2, cmbMaoDeObra, cmbLucro, maoObra, QTDLUCRO));
        edtQtdLucro.setSelectAllOnFocus(true);
        edtQtdLucro.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    exibeTeclado();
                }
            }
        });


        cmbLucro.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selecionaLucro();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Opens ActMaterial in MODO 1 with REQUEST_MATERIAL; the returned material, quantity and
        // width become a new item in onActivityResult.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent tela = new Intent(ActCadProdSemTab.this, ActMaterial.class);
                tela.putExtra("MODO", 1);
                startActivityForResult(tela, MainActivity.REQUEST_MATERIAL);
            }
        });
        lstDados.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {

            }

            // Whenever a row leaves the window, the price is recomputed from dados.
            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
                calculaPreco();
            }
        });
        lstDados.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // The fab is hidden only while the user drags the list and shown again for any
                // other scroll state.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    fab.setVisibility(View.INVISIBLE);
                } else
                    fab.setVisibility(View.VISIBLE);
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

            }
        });
        imgFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lblDica.setVisibility(View.INVISIBLE);
                carregaImagem(view);
            }
        });
        // A long press asks for confirmation, then shows the placeholder drawable and marks the
        // form changed. It returns true so the long press does not also trigger the click.
        imgFoto.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                new AlertDialog.Builder(ActCadProdSemTab.this)
                        .setTitle(getString(R.string.dlg_exclusao))
                        .setMessage(getString(R.string.dlg_excluir_imagem))
                        .setPositiveButton(getString(R.string.btn_sim), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                imgFoto.setImageResource(R.drawable.toqueparaadicionarmultiliguas);
                                bAlterado = true;
                                escondeTeclado();
                            }
                        })
                        .setNegativeButton(getString(R.string.btn_nao), null)
                        .show();
                return true;
            }
        });
        lblDica.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lblDica.setVisibility(View.INVISIBLE);
            }
        });
        // The camera is opened only after the CAMERA permission check in getPermissions.
        fabFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPermissions();
            }
        });
        fabCrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recortarImagem();
            }
        });
        // The help icons are wired separately; each only opens an information dialog.
        listenerHelp();
    }

    private void listenerHelp() {
        imgHelpMaoObra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mensagem = getString(R.string.help_mao_obra);
                Util.exibeDialog(ActCadProdSemTab.this, getString(R.string.lbl_maodeobra), mensagem);
            }
        });
        imgHelpLucro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mensagem = getString(R.string.help_lucro);
                Util.exibeDialog(ActCadProdSemTab.this, getString(R.string.lbl_lucro), mensagem);
            }
        });
    }

    /**
     * Acts only when the spinner code differs from tpMaodeObra. It clears the labor quantity and
     * sets up the layout per mode. Fixed mode hides the quantity and lets the value be typed.
     * Percentage mode asks for a numeric percentage and locks the value field. Hour mode asks for
     * a time and locks the value field.
     */
    private void selecionaMaoObra() {
        boolean bDica;
        // Example: at start tpMaodeObra is 0 and position 0 gives code 1, so bDica is true and the
        // fixed-mode layout is applied.
        bDica = (tpMaodeObra != cmbMaoDeObra.getSelectedItemPosition() + 1);
        tpMaodeObra = cmbMaoDeObra.getSelectedItemPosition() + 1;
        String dica = "";
        if (bDica) {
            edtQtdMaoObra.setText(null);
            switch (tpMaodeObra) {
                case FLAG_MOBRA:
                    txtQtdMaoObra.setVisibility(View.INVISIBLE);
                    edtQtdMaoObra.setVisibility(View.INVISIBLE);
                    edtValMaoObra.setEnabled(true);
                    edtValMaoObra.requestFocus();
                    dica = getString(R.string.dica_mao_fixo);
                    break;
                case FLAG_PERCENTUAL:
                    // A percentage needs items to have a cost, so the user is warned when there
                    // are none.
                    possuiItens(FLAG_MOBRA);
                    txtQtdMaoObra.setVisibility(View.VISIBLE);
                    edtQtdMaoObra.setVisibility(View.VISIBLE);
                    edtQtdMaoObra.setInputType(TYPE_NUMBER);
                    edtQtdMaoObra.setHint("0");
                    edtQtdMaoObra.setEnabled(true);
                    edtValMaoObra.setEnabled(false);
                    edtQtdMaoObra.requestFocus();
                    dica = getString(R.string.dica_mao_percentual);
                    break;
                case FLAG_HORA:
                    // Hour mode needs a stored labor rate; a zero rate triggers a warning dialog.
                    possuiMaoObra();
                    txtQtdMaoObra.setVisibility(View.VISIBLE);
                    edtQtdMaoObra.setVisibility(View.VISIBLE);
                    edtQtdMaoObra.setInputType(TYPE_TIME);
                    edtQtdMaoObra.setHint("00:00");
                    edtValMaoObra.requestFocus();
                    edtValMaoObra.setEnabled(false);
                    dica = getString(R.string.dica_mao_hora);
                    break;
            }
            exibirDica(dica);
        }
    }


    /**
     * Warns only when a MaoObra record exists and its value is 0; a null record shows nothing.
     */
    private void possuiMaoObra() {
        if (maoObra != null) {
            if (maoObra.getValor() == 0) {
                Util.exibeDialog(this, getString(R.string.lbl_aviso), getString(R.string.dlg_sem_mao_de_obra));
            }
        }
    }

    /**
     * Same scheme as selecionaMaoObra. Fixed profit hides and clears the percentage and enables
     * typing the value. Percentage profit clears and locks the value, since calculaLucro will
     * compute it.
     */
    public void selecionaLucro() {
        boolean bDica;
        bDica = (tpLucro != cmbLucro.getSelectedItemPosition() + 1);
        tpLucro = cmbLucro.getSelectedItemPosition() + 1;
        String dica = "";
        if (bDica) {
            switch (tpLucro) {
                case FLAG_FIXO:
                    txtQtdLucro.setVisibility(View.INVISIBLE);
                    edtQtdLucro.setVisibility(View.INVISIBLE);
                    edtQtdLucro.setText(null);
                    edtValLucro.setEnabled(true);
                    edtValLucro.requestFocus();
                    dica = getString(R.string.dica_lucro_fixo);
                    break;
                case FLAG_LUCRO:
                    possuiItens(FLAG_LUCRO);
                    txtQtdLucro.setVisibility(View.VISIBLE);
                    edtQtdLucro.setVisibility(View.VISIBLE);
                    edtValLucro.setText(null);
                    edtValLucro.setEnabled(false);
                    edtQtdLucro.requestFocus();
                    dica = getString(R.string.dica_lucro_percentual);
                    break;
            }
            exibirDica(dica);
        }
    }

    /**
     * Warns only when dados is null. An empty list, such as a loaded product without items, passes
     * without a message.
     */
    private void possuiItens(int flag) {
        if (dados == null) {
            if (flag == FLAG_MOBRA)
                Toast.makeText(this, getString(R.string.toast_mao_de_obra), Toast.LENGTH_LONG).show();
            else
                Toast.makeText(this, getString(R.string.toast_lucro), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows a dialog with hours 0 to 200 and minutes 0 to 59, pre-filled from the current field
     * text. OK writes zero-padded "HH:MM", for example 5 and 7 give "05:07" and 125 gives
     * "125:00", which fires the field's text watcher. Cancel leaves the text untouched.
     */
    private void numberPickerDialog() {
        NumberPicker.OnValueChangeListener listenerHora;
        NumberPicker.OnValueChangeListener listenerMinuto;
        listenerHora = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {

            }
        };
        listenerMinuto = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {

            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.layout_hora_picker, null);
        builder.setTitle(getString(R.string.lbl_tempo_producao));
        numberPickerHora = dialogView.findViewById(R.id.numberPickerHora);
        numberPickerMinuto = dialogView.findViewById(R.id.numberPickerMinuto);
        numberPickerHora.setMinValue(0);
        numberPickerHora.setMaxValue(200);
        numberPickerHora.setOnValueChangedListener(listenerHora);
        numberPickerMinuto.setMinValue(0);
        numberPickerMinuto.setMaxValue(59);
        numberPickerMinuto.setOnValueChangedListener(listenerMinuto);
        int hora = Util.pegaHora(edtQtdMaoObra.getText().toString());
        int minuto = Util.pegaMinuto(edtQtdMaoObra.getText().toString());
        numberPickerHora.setValue(hora);
        numberPickerMinuto.setValue(minuto);
        builder.setView(dialogView);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String horaSelecionada = String.format("%02d", numberPickerHora.getValue()) + ":" + String.format("%02d", numberPickerMinuto.getValue());
                edtQtdMaoObra.setText(horaSelecionada);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * validaCampos copies the form into produto and reports errors. A product with code 0 is new:
     * after inserting it, buscarUltimo reloads it so incluirItens can link items to the generated
     * code. Items are written only after the product row, and the screen closes on success.
     */
    private void confirmar() {

        boolean bErro;
        if (bAtualizar) {
            bErro = validaCampos();
            if (!bErro) {
                bAtualizar = false;
                try {
                    if (produto.getCodigo() == 0) {
                        produtoRepositorio.inserir(produto);
                        produto = produtoRepositorio.buscarUltimo();
                    } else
                        produtoRepositorio.alterar(produto);
                    incluirItens();
                    bAlterado = false;
                    finish();
                } catch (SQLiteException e) {
                    bAtualizar = true;
                    AlertDialog.Builder dlg = new AlertDialog.Builder(ActCadProdSemTab.this);
                    dlg.setTitle(R.string.title_erro);
                    dlg.setMessage(e.getMessage());
                    dlg.setNeutralButton(R.string.lbl_ok, null);
                    dlg.show();
                }
            }
        }
    }

    /**
     * Items with code 0 are new and get a code one above the last code seen earlier in the list,
     * then are inserted with the product code. Existing items are updated. Example: codes [1, 2,
     * 0, 0] become [1, 2, 3, 4], and a list of two new items becomes [1, 2].
     */
    private void incluirItens() {
        int codigo = 0;
        ItemProduto item;
        if (dados != null) {
            for (int i = 0; i < dados.size(); i++) {
                item = dados.get(i);
                if (item.getCodigo() == 0) {
                    codigo += 1;
                    item.setCodigo(codigo);
                    item.setProduto(produto.getCodigo());
                    itemProdutoRepositorio.inserir(item);
                } else {
                    codigo = item.getCodigo();
                    itemProdutoRepositorio.alterar(item);
                }
            }
        }
    }

    /**
     * Marks edits first, then always copies every field into produto, even when validation then
     * fails, converting hour mode to minutes. The photo is replaced only when the ImageView yields
     * bytes. An empty description or a missing photo is an error; if both apply, the photo message
     * overwrites the description message. Returns true when there is an error.
     */
    private boolean validaCampos() {
        verificaAlteracao();
        boolean bErro = false;
        String msgErro = "";
        String descricao = edtDescricao.getText().toString();
        float valMaoObra = getFloatFrom(edtValMaoObra);
        float valCusto = getFloatFrom(txtValCusto2);
        int qtdLucro = getIntFrom(edtQtdLucro);
        float valLucro = getFloatFrom(edtValLucro);
        float precoVenda = getFloatFrom(txtValVenda2);
        int qtdMaoObra;
        tpMaodeObra = cmbMaoDeObra.getSelectedItemPosition() + 1;
        if (tpMaodeObra == FLAG_HORA) {
            String hora = edtQtdMaoObra.getText().toString();
            qtdMaoObra = Util.horaParaMinutos(hora);
        } else
            qtdMaoObra = getIntFrom(edtQtdMaoObra);
        tpLucro = cmbLucro.getSelectedItemPosition() + 1;
        produto.setDescricao(descricao);
        produto.setMaodeobra(tpMaodeObra);
        produto.setQtdmaoobra(qtdMaoObra);
        produto.setValmaoobra(valMaoObra);
        produto.setValcusto(valCusto);
        produto.setLucro(tpLucro);
        produto.setQtdlucro(qtdLucro);
        produto.setVallucro(valLucro);
        produto.setValvenda(precoVenda);
        if (imageViewToByte(imgFoto) != null) {
            byte[] foto = imageViewToByte(imgFoto);
            produto.setFoto(foto);
        }
        if (produto.getDescricao() == null || produto.getDescricao().isEmpty()) {
            bErro = true;
            msgErro = "Descrição do Produto deve ser preenchida!";
        }
        if (produto.getFoto() == null) {
            bErro = true;
            msgErro = "Foto do Produto deve ser selecionada!";
        }
        if (bErro) {
            androidx.appcompat.app.AlertDialog.Builder dlg = new androidx.appcompat.app.AlertDialog.Builder(ActCadProdSemTab.this);
            dlg.setTitle(R.string.lbl_aviso);
            dlg.setMessage(msgErro);
            dlg.setNeutralButton(R.string.lbl_ok, null);
            dlg.show();
        }
        return bErro;
    }


    /**
     * Cropping is possible only after a gallery image set uriCrop and its side lengths.
     */
    private void recortarImagem() {
        if (uriCrop != null) {
            DialogCrop dlg = new DialogCrop(this, uriCrop, ladoMaior, ladoMenor);
            dlg.exibeDialog();
        }
    }

    /**
     * Request code 123 is used both for the storage permission and for the gallery pick, so
     * onRequestPermissionsResult and onActivityResult both branch on it; a granted permission
     * calls this method again.
     */
    private void carregaImagem(View view) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 123);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.INTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, getString(R.string.lbl_selecione_imagem)), 123);
        }
    }


    /**
     * Delete is offered only for a saved product (code above 0) and removes its items before the
     * product row. The payment screen receives the current sale price. action_sair goes through
     * the unsaved-changes check in sair.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_excluir:
                if (produto.getCodigo() > 0) {
                    AlertDialog.Builder dlg = new AlertDialog.Builder(this);
                    dlg.setTitle(getString(R.string.dlg_exclusao));
                    dlg.setMessage(getString(R.string.dlg_excluir_produto));
                    dlg.setPositiveButton(getString(R.string.btn_sim), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            itemProdutoRepositorio.excluir(produto.getCodigo());
                            produtoRepositorio.excluir(produto.getCodigo());
                            finish();
                        }
                    });
                    dlg.setNegativeButton(getString(R.string.btn_nao), null);
                    dlg.show();
                }
                break;
            case R.id.action_cartoes:
                Intent telaCartoes = new Intent(this, ActFormaPagamento.class);
                telaCartoes.putExtra("MODO", 1);
                telaCartoes.putExtra("VALOR", getFloatFrom(txtValVenda2));
                startActivityForResult(telaCartoes, MainActivity.REQUEST_FORMAPAGAMENTO);
                break;
            case R.id.action_ok:
                confirmar();
                break;
            case R.id.action_sair:
                sair();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks whether to save when verificaAlteracao finds changes; yes runs confirmar, no simply
     * closes. It always returns false, so onBackPressed never calls super and the screen closes
     * only through the finish calls.
     */
    private boolean sair() {
        verificaAlteracao();
        if (bAlterado) {
            AlertDialog.Builder dlg = new AlertDialog.Builder(this);
            dlg.setTitle(getString(R.string.lbl_aviso));
            dlg.setMessage(getString(R.string.lbl_alteracoes_nao_salvas));
            dlg.setPositiveButton(getString(R.string.btn_sim), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    confirmar();
                }
            }).setNegativeButton(getString(R.string.btn_nao), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            }).show();
        } else
            finish();
        return false;
    }

    /**
     * The camera intent returns a thumbnail Bitmap in the "data" extra, handled under request code
     * 111.
     */
    private void tirarFoto() {
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, 111);
    }

    /**
     * Without the CAMERA permission it is requested with code 111, and the camera opens from
     * onRequestPermissionsResult once granted.
     */
    private void getPermissions() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 111);
        } else {
            tirarFoto();
        }
    }

    /**
     * An empty grantResults array, as when the request is interrupted, is treated like a denial
     * and shows the Toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 111: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    tirarFoto();
                } else {
                    Toast.makeText(this, "Permissão para câmera negada!", Toast.LENGTH_LONG).show();
                }
                break;
            }

            case 123:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    carregaImagem(new View(this));
                } else {
                    Toast.makeText(this, "Permissão para Amazenamento Interno negada!", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * REQUEST_CROP places the "data" thumbnail and calls autorizaCrop on both OK and cancel. For OK
     * results, REQUEST_MATERIAL adds an item, 123 loads a gallery image and 111 a camera image.
     * Afterwards, for every OK result, including an added item, the shown image is copied into
     * produto.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == DialogCrop.REQUEST_CROP) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        Bitmap photo = extras.getParcelable("data");
                        imgFoto.setImageBitmap(AjustaFoto.diminuiFoto(photo, LATERAL, 0));
                        new ManipularArquivo(this).autorizaCrop();
                    }
                }
            } else if (resultCode == RESULT_CANCELED) {
                new ManipularArquivo(this).autorizaCrop();
            }
        }
        if (resultCode == RESULT_OK) {
            if (requestCode == MainActivity.REQUEST_MATERIAL) {
                if (data != null) {
                    verificaExtras(data);
                    inserirItem();
                    escondeTeclado();
                    // A tip is shown only when the first item has just been added.
                    if (dados != null)
                        if (dados.size() == 1)
                            exibirDica(getString(R.string.dica_item_cadastrado));
                }
            }

            /*Tratamento para resultado ao capturar imagem via Galeria*/
            if (requestCode == 123) {
                if (data != null) {
                    Uri uriImagem = data.getData();
                    if (uriImagem != null) {
                        ContentResolver cr = getContentResolver();
                        cr.notifyChange(uriImagem, null);
                        Bitmap bitMat = null;
                        // Below API 24 the file path is read from the DATA column and passed to
                        // ajustaFoto; from API 24 the path is passed as null and only the Uri and
                        // resolver are used.
                        if (Build.VERSION.SDK_INT < 24) {
                            String[] filePath = {MediaStore.Images.Media.DATA};
                            Cursor c = getContentResolver().query(uriImagem, filePath, null, null, null);
                            if (c != null) {
                                c.moveToFirst();
                                int coluno = c.getColumnIndex(filePath[0]);
                                String caminhoImg = c.getString(coluno);
                                c.close();
                                try {
                                    bitMat = ajustaFoto(uriImagem, cr, caminhoImg, LATERAL, 0);
                                    imgFoto.setImageBitmap(bitMat);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Util.exibeDialog(this, getString(R.string.lbl_aviso), getString(R.string.lbl_escolha_imagem));
                                }
                            }
                        } else {
                            try {
                                bitMat = ajustaFoto(uriImagem, cr, null, LATERAL, 0);
                                imgFoto.setImageBitmap(bitMat);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Util.exibeDialog(this, getString(R.string.lbl_aviso), getString(R.string.lbl_escolha_imagem));
                            }
                        }
                        // Example: a 1200x800 bitmap gives ladoMaior 1200 and ladoMenor 800; the
                        // Uri is kept and the crop button is shown. A failed load leaves bitMat
                        // null and offers no crop.
                        if (exibeCrop) {
                            if (bitMat != null) {
                                if (bitMat.getWidth() > bitMat.getHeight()) {
                                    ladoMaior = bitMat.getWidth();
                                    ladoMenor = bitMat.getHeight();
                                } else {
                                    ladoMaior = bitMat.getHeight();
                                    ladoMenor = bitMat.getWidth();
                                }
                                uriCrop = uriImagem;
                                fabCrop.setVisibility(View.VISIBLE);
                            }
                        }
                        bAlterado = true;
                        escondeTeclado();
                    }
                }
            }
            /*Tratamento para resultado ao capturar imagem via câmera*/
            if (requestCode == 111) {
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        // The camera thumbnail is reduced with diminuiFoto before display and
                        // marks the form changed; a null result Intent only shows an error Toast.
                        Bitmap takenImage = (Bitmap) extras.get("data");
                        imgFoto.setImageBitmap(diminuiFoto(takenImage, LATERAL, 0));
                        bAlterado = true;
                        escondeTeclado();
                    }
                } else
                    Toast.makeText(ActCadProdSemTab.this, R.string.toast_erro_processar_imagem, Toast.LENGTH_SHORT).show();
            }
            // Keeps produto in step with the ImageView so the photo check in validaCampos sees the
            // new image.
            if (imageViewToByte(imgFoto) != null) {
                byte[] foto = imageViewToByte(imgFoto);
                produto.setFoto(foto);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Esconde teclado virtual.
     */
    public void escondeTeclado() {
        // Changes the window's soft-input mode, which stays until exibeTeclado sets the opposite
        // mode.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }


    /**
     * Exibe teclado ao editar um campo.
     */
    private void exibeTeclado() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }


    /**
     * Each key is read only when present, so a result without QUANTIDADE or LARGURA reuses the
     * values from the previous item.
     */
    private void verificaExtras(Intent data) {
        Bundle bundle = data.getExtras();
        if (bundle != null) {
            if (bundle.containsKey("MATERIAL"))
                material = (Material) bundle.getSerializable("MATERIAL");
            if (bundle.containsKey("QUANTIDADE")) {
                quantidade = bundle.getFloat("QUANTIDADE");
            }
            if (bundle.containsKey("LARGURA")) {
                largura = bundle.getFloat("LARGURA");
            }
        }
    }

    /**
     * The new item has code 0, so incluirItens inserts it and gives it a code at save. Its product
     * code is 0 for a product not yet saved, and incluirItens replaces it with the real one. The
     * list is created on the first item, and the adapter and price are rebuilt.
     */
    private void inserirItem() {
        if (produto != null) {
            itemProduto = new ItemProduto();
            itemProduto.setProduto(produto.getCodigo());
            itemProduto.setCodigo(0);
            itemProduto.setCodMaterial(material.getCodigo());
            itemProduto.setMaterial(material);
            itemProduto.setQuantidade(quantidade);
            itemProduto.setLargura(largura);
            if (dados == null)
                dados = new ArrayList<>();
            dados.add(itemProduto);
            atualizarDados();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu provides the delete, payment, confirm and exit actions handled in
        // onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_act_cad_produto, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // sair always returns false, so the back key always goes through its unsaved-changes
        // dialog instead of the default handling.
        boolean bVolta;
        bVolta = sair();
        if (bVolta) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the connection shared by the repositories when the activity is destroyed.
        if (conexao != null)
            conexao.close();
    }


}
