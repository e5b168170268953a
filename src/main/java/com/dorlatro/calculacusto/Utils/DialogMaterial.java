/*
 * Builds one quantity dialog whose input format depends on the material's unit. When an item is
 * given, the fields are prefilled from it. On OK, both fields are read as floats and the values go
 * either back to the calling screen as its result or into the product form. Whenever an item is
 * given, the activity must be an ActCadProdSemTab, because the OK handler casts it to that class.
 */
package com.dorlatro.calculacusto.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.dorlatro.calculacusto.ActCadProdSemTab;
import com.dorlatro.calculacusto.R;
import com.dorlatro.calculacusto.dominio.entidades.ItemProduto;
import com.dorlatro.calculacusto.dominio.entidades.Material;

import java.math.BigDecimal;

/**
 * Asks how much of a material a product takes: the quantity, or for unit 4 the height and the
 * width. Without an item (picking in ActMaterial) the answer becomes that activity's result; with
 * one (a tap on a listed item) it goes to ActCadProdSemTab.atualizaItem.
 */
public class DialogMaterial {

    /**
     * Position of the tapped item in the form's list; it is only used when itemProduto is set.
     */
    private final int posicao;
    private final ItemProduto itemProduto;
    private final Material material;
    private final Activity activity;

    public DialogMaterial(int posicao, ItemProduto itemProduto, Material material, Activity activity) {
        this.posicao = posicao;
        this.itemProduto = itemProduto;
        this.material = material;
        this.activity = activity;
    }

    /**
     * The input follows ItemAdapter's display: whole numbers for units 2 and 5, three decimals for
     * 3 and 7, two decimals otherwise.
     */
    public void dialogQuantidade(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_material, null);
        final EditText edtQuantidade = view.findViewById(R.id.edtQuantidade);
        final EditText edtLargura = view.findViewById(R.id.edtLargura);
        // A null material is handled as unit 2, with whole numbers only, and it gives the dialog
        // an empty title.
        int unidade = material != null ? material.getUnidade() : 2;

        String quantidade = "";
        if (unidade == 2 || unidade == 5) {
            edtQuantidade.setInputType(InputType.TYPE_CLASS_NUMBER);
            // The cast truncates the value, so a stored 4,9 would be prefilled as 4.
            if (itemProduto != null) quantidade = String.valueOf((int) itemProduto.getQuantidade());
        } else if (unidade == 3 || unidade == 7) {
            edtQuantidade.addTextChangedListener(new KiloTextWatcher(edtQuantidade));
            if (itemProduto != null) quantidade = Util.formatarKilo(BigDecimal.valueOf(itemProduto.getQuantidade()));
        } else {
            edtQuantidade.addTextChangedListener(new MoneyTextWatcher(edtQuantidade));
            if (itemProduto != null) quantidade = Util.formatarFloat(itemProduto.getQuantidade());
        }
        // This runs after the watcher has been attached, so the prefilled text goes through that
        // watcher as well.
        edtQuantidade.setText(quantidade);

        // For unit 4, the quantity field holds the height and the second field holds the width.
        // The tests read this back as "Altura: 0,50 Largura: 0,70".
        if (unidade == 4) {
            edtQuantidade.setHint(R.string.lbl_altura);
            edtLargura.addTextChangedListener(new MoneyTextWatcher(edtLargura));
            if (itemProduto != null) edtLargura.setText(Util.formatarFloat(itemProduto.getLargura()));
        } else {
            // The field is hidden but is still read on OK, so the width is whatever getFloatFrom
            // makes of an untouched field.
            edtLargura.setVisibility(View.GONE);
        }

        new AlertDialog.Builder(context)
                .setTitle(material != null ? material.getDescricao() : "")
                .setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        float quantidade = Util.getFloatFrom(edtQuantidade);
                        float largura = Util.getFloatFrom(edtLargura);
                        if (itemProduto == null) {
                            Intent resultado = new Intent();
                            // Material is Serializable, so it can travel in the Intent together
                            // with the two floats. The caller has to read the same three keys.
                            resultado.putExtra("MATERIAL", material);
                            resultado.putExtra("QUANTIDADE", quantidade);
                            resultado.putExtra("LARGURA", largura);
                            activity.setResult(Activity.RESULT_OK, resultado);
                            // Finishing closes the picking screen right away, so the caller
                            // receives the answer as soon as OK is pressed.
                            activity.finish();
                        } else {
                            // This new object carries only the quantity and the width. Its codigo
                            // stays 0 and its material stays null, so atualizaItem gets nothing
                            // else from it.
                            ItemProduto item = new ItemProduto();
                            item.setQuantidade(quantidade);
                            item.setLargura(largura);
                            ((ActCadProdSemTab) activity).atualizaItem(item, posicao);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
