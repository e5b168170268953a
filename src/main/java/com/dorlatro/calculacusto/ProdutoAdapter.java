/*
 * Shows a list of Produto entries as RecyclerView rows inflated from linha_produtos, each with a
 * photo, a description and four money values formatted to two decimals. onCreateViewHolder builds
 * each holder, which installs the row's click listener, and also stores the parent's Context that
 * onBindViewHolder later uses for label strings. The mode passed at construction decides what a
 * click does: open the product editor for a result, or hand the chosen product code back to the
 * hosting activity and close it. atualizarDados replaces the list and redraws every row.
 */
package com.dorlatro.calculacusto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlatro.calculacusto.Utils.Util;
import com.dorlatro.calculacusto.dominio.entidades.Produto;

import java.util.ArrayList;
import java.util.List;

public class ProdutoAdapter extends RecyclerView.Adapter<ProdutoAdapter.ViewHolderProduto> {

    /**
     * Rows read from this list by position; atualizarDados replaces the whole list rather than
     * changing it.
     */
    private List<Produto> dados;
    private final Activity activity;
    /**
     * 0 opens the editor on click and 4 returns the selected code to the caller; any other value
     * makes rows ignore clicks.
     */
    private final int modo;
    /**
     * Set in onCreateViewHolder and read by onBindViewHolder, which works because RecyclerView
     * creates a holder before it binds one.
     */
    private Context context;

    public ProdutoAdapter(List<Produto> dados, Activity activity, int modo) {
        this.dados = dados;
        this.activity = activity;
        this.modo = modo;
    }

    public class ViewHolderProduto
            extends RecyclerView.ViewHolder {
        // Campos respectivos aos itens do layout
        public ImageView imgFoto;
        public TextView txtDescricao;
        public TextView txtValCusto;
        public TextView txtValMObra;
        public TextView txtValLucro;
        public TextView txtValVenda;

        public ViewHolderProduto(View itemView, final Context context) {
            super(itemView);
            imgFoto = itemView.findViewById(R.id.imgFoto);
            txtDescricao = itemView.findViewById(R.id.txtDescricao);
            txtValCusto = itemView.findViewById(R.id.txtValCusto);
            txtValMObra = itemView.findViewById(R.id.txtValMaoObra);
            txtValLucro = itemView.findViewById(R.id.txtValLucro);
            txtValVenda = itemView.findViewById(R.id.txtValVenda);

            // Define os Listeners (clique)  para os respectivos itens da View
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition gives the row's current position in the layout, so the
                    // click resolves to the product shown in that row at the moment of the click.
                    if (dados.size() > 0) {
                        Produto produto = dados.get(getLayoutPosition());
                        if (modo == 0) {
                            Intent it = new Intent(context, ActCadProdSemTab.class);
                            it.putExtra("PRODUTO", produto.getCodigo());
                            ((AppCompatActivity) context).startActivityForResult(it, MainActivity.REQUEST_PRODUTO);
                        } else if (modo == 4) {
                            Intent it = new Intent();
                            Bundle b = new Bundle();
                            b.putInt("PRODUTO", produto.getCodigo());
                            it.putExtras(b);
                            // The code travels under the key PRODUTO with RESULT_OK, and finish
                            // closes this screen so the caller receives it.
                            activity.setResult(Activity.RESULT_OK, it);
                            activity.finish();
                        }
                    }
                }
            });


        }
    }

    @Override
    /**
     * Infla o layout do item (linha) e retorna o holder utilizado.
     */
    public ViewHolderProduto onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false gives the row the parent's layout
        // parameters while leaving RecyclerView to attach it.
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.linha_produtos, parent, false);
        ViewHolderProduto holder = new ViewHolderProduto(view, parent.getContext());
        context = parent.getContext();
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderProduto holder, int position) {
        if (dados != null && dados.size() > 0) {
            Produto produto = dados.get(position);

            holder.imgFoto.setImageBitmap(Util.bytesToBitmap(produto.getFoto()));
            holder.txtDescricao.setText(produto.getDescricao());
            // String.format without a Locale uses the device default, so 12.5 shows as 12,50 where
            // the default locale uses a decimal comma.
            holder.txtValCusto.setText(context.getText(R.string.lbl_valor_de_custo) + " " + String.format("%.2f", produto.getValcusto()));
            holder.txtValMObra.setText(context.getText(R.string.lbl_valor_mao_de_obra) + " " + String.format("%.2f", produto.getValmaoobra()));
            holder.txtValLucro.setText(context.getText(R.string.lbl_valor_do_lucro) + " " + String.format("%.2f", produto.getVallucro()));
            holder.txtValVenda.setText(context.getText(R.string.lbl_valor_de_venda) + " " + String.format("%.2f", produto.getValvenda()));
        }
    }

    @Override
    /**
     * Retorna o tamanho da lista.
     */
    public int getItemCount() {
        return dados.size();
    }

    /**
     * Copies produtos into a new list and redraws every row; produtos must not be null.
     */
    public void atualizarDados(List<Produto> produtos) {
        dados = new ArrayList<>();
        dados.addAll(produtos);
        notifyDataSetChanged();
    }


}
