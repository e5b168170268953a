/*
 * Displays the material items of a product in a RecyclerView, one row per ItemProduto with
 * description, quantity and computed cost, and lets the user edit or delete each row.
 * onBindViewHolder formats the quantity by the material's unit code and takes the cost from
 * calculaCusto. The row holder wires a tap to a quantity dialog and a long press to a confirmed
 * deletion. The list passed to the constructor is the one the adapter reads and removes from, and
 * each deletion is also written through ItemProdutoRepositorio before the row leaves the screen.
 */
package com.dorlatro.calculacusto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlatro.calculacusto.Utils.DialogMaterial;
import com.dorlatro.calculacusto.dominio.entidades.ItemProduto;
import com.dorlatro.calculacusto.dominio.repositorio.ItemProdutoRepositorio;

import java.util.List;

public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ViewHolderItemProduto> {

    /**
     * Captured from the parent in onCreateViewHolder, so it is set only once a holder has been
     * created; onBindViewHolder relies on it, which RecyclerView's create-then-bind order
     * provides.
     */
    private Context context;
    private final List<ItemProduto> dados;
    private final ItemProdutoRepositorio itemProdutoRepositorio;
    private final Activity activity;
    /**
     * Currency symbol placed between the cost label and the amount on each row.
     */
    private final String moeda;

    public ItemAdapter(List<ItemProduto> dados, ItemProdutoRepositorio itemProdutoRepositorio,
                       Activity activity, String moeda) {
        this.dados = dados;
        this.itemProdutoRepositorio = itemProdutoRepositorio;
        this.activity = activity;
        this.moeda = moeda;
    }

    @NonNull
    @Override
    public ViewHolderItemProduto onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // infla o layout
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.linha_itens, parent, false);

        ViewHolderItemProduto viewHolderItemProduto = new ViewHolderItemProduto(view, parent.getContext());

        context = parent.getContext();

        return viewHolderItemProduto;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderItemProduto holder, int position) {
        // recupera os dados da posicao a ser exibida
        if(dados!=null && dados.size()>0){
            ItemProduto itemProduto = dados.get(position);

            // The cost is computed before any view is touched and is shown with two decimals
            // whatever the unit's quantity precision.
            float custo = calculaCusto(itemProduto);

            // When an item has no material, getMaterial() yields null; the catch leaves the
            // description empty instead of failing the whole row.
            String descricao = "";
            try{
                descricao = itemProduto.getMaterial().getDescricao();
            }catch (NullPointerException ex){
                // n faz nada
            }

            holder.txtDescricao.setText(descricao);

            // Default unit code 2 is used when the material is absent, so such rows fall into the
            // whole-number branch below.
            int unidade = 2;
            try{
                unidade = itemProduto.getMaterial().getUnidade();
            }catch (NullPointerException ex){
                // n faz nada
            }

            // The int cast truncates rather than rounds, so a stored quantity of 2.9 shows as 2;
            // String.format uses the default locale, so the decimal separator in the other
            // branches follows the device settings.
            if(unidade==2 || unidade==5){ // quantidade inteira
                holder.txtQuantidade.setText(context.getString(R.string.lbl_quantidade)+" "+String.format("%d",(int)itemProduto.getQuantidade()));
            }else if(unidade==4){
                // mostrar a altura e largura separadamente
                holder.txtQuantidade.setText(context.getString(R.string.lbl_altura)+" "+String.format("%.2f",itemProduto.getQuantidade()) + " Largura: "+ String.format("%.2f",itemProduto.getLargura()));
            }
            else if(unidade==3||unidade==7){ // tres casas decimais
                // Codes 3 and 7 show three decimals, so 1.25 becomes 1.250; any code not matched
                // above falls to the two-decimal branch.
                holder.txtQuantidade.setText(context.getString(R.string.lbl_quantidade)+" "+String.format("%.3f",itemProduto.getQuantidade()));
            }else{
                // demais unidades
                holder.txtQuantidade.setText(context.getString(R.string.lbl_quantidade)+" "+String.format("%.2f",itemProduto.getQuantidade()));
            }

            holder.txtCusto.setText(context.getString(R.string.lbl_custo)+" "+moeda+" "+String.format("%.2f", custo));
        }
    }

    /**
     * Returns the cost of one item from its material's cost price and unit code. With no material,
     * unidade stays 2 and valorCusto stays 0, so the result is 0 rather than an exception.
     */
    private float calculaCusto(final ItemProduto itemProduto) {
        int unidade = 2;
        try{
            unidade = itemProduto.getMaterial().getUnidade();
        }catch (NullPointerException ex){
            // n faz nada
        }

        float custoMaterial = 0;

        // Unit 4 turns the material price into a price per unit of width and multiplies it by both
        // item dimensions: price 100 over material width 2 gives 50, then quantity 1.5 and item
        // width 0.6 give 1.5 × 0.6 × 50 = 45.
        if(unidade==4){
            float precoMdfMetroLinear = itemProduto.getMaterial().getPrecocusto() / itemProduto.getMaterial().getLargura();
            // considera a altura e a largura usadas
            custoMaterial += itemProduto.getQuantidade() * itemProduto.getLargura() * precoMdfMetroLinear;
        }else{
            float valorCusto = 0;
            try{
                valorCusto = itemProduto.getMaterial().getPrecocusto();
            }catch (NullPointerException ex){
                // n faz nada
            }
            // Codes below 4 are priced directly, so quantity 3 at cost 2.5 gives 7.5.
            if(unidade<4){
                custoMaterial += itemProduto.getQuantidade() * valorCusto;
            }else{
                // o custo cadastrado vale para a largura total; calcula o valor proporcional a quantidade
                float custoMdfMetroLinear = itemProduto.getMaterial().getPrecocusto() / itemProduto.getMaterial().getLargura();
                // Price 80 over a material width of 4 gives 20 per unit, so a quantity of 1.5
                // costs 30.
                custoMaterial += (itemProduto.getQuantidade() * custoMdfMetroLinear);
            }
        }

        return custoMaterial;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows.
        if(dados!=null){
            return dados.size();
        }
        return 0;
    }

    public class ViewHolderItemProduto extends RecyclerView.ViewHolder {

        public TextView txtDescricao;
        public TextView txtQuantidade;
        public TextView txtCusto;

        public ViewHolderItemProduto(View itemView, final Context context) {
            super(itemView);

            txtDescricao = itemView.findViewById(R.id.txtDescricao);
            txtQuantidade = itemView.findViewById(R.id.txtQuantidade);
            txtCusto = itemView.findViewById(R.id.txtCusto);

            // A tap opens the quantity dialog, passing the row's layout position, the item and its
            // material.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps on an empty list are ignored.
                    if(dados.size()>0){
                        ItemProduto itemProduto = dados.get(getLayoutPosition());
                        new DialogMaterial(getLayoutPosition(), itemProduto, itemProduto.getMaterial(), activity).dialogQuantidade(context);
                    }
                }
            });

            // A long press asks for confirmation first; returning true consumes the press so the
            // tap listener does not also fire.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(dados.size()>0){
                        // alert dialog
                        new AlertDialog.Builder(context)
                                .setTitle(context.getString(R.string.dlg_exclusao))
                                .setMessage(context.getString(R.string.dlg_excluir_material))
                                .setPositiveButton(context.getString(R.string.btn_sim), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // codigo para excluir
                                        // recupera a linha
                                        ItemProduto itemProduto = dados.get(getLayoutPosition());
                                        // The position is read again at confirmation time. The
                                        // repository row is deleted by product and item code
                                        // before the in-memory list changes, then the list entry
                                        // is removed and the row is animated out.
                                        itemProdutoRepositorio.excluir(itemProduto.getProduto(), itemProduto.getCodigo());
                                        // exclui a linha e atualiza a lista
                                        dados.remove(getLayoutPosition());
                                        notifyItemRemoved(getLayoutPosition());
                                    }
                                })
                                .setNegativeButton(context.getString(R.string.btn_nao), null)
                                .show();
                    }
                    return true;
                }
            });
        }
    }
}
