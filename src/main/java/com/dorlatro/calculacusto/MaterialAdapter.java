/*
 * Lists materials in a RecyclerView with photo, description, cost price and, for unit codes above
 * 4, a quantity line. What a tap does depends on modo: 0 opens the material editor for a result, 1
 * opens the quantity dialog with no existing item, and any other value ignores taps.
 * atualizarDados replaces the backing list with a copy and redraws every row.
 */
package com.dorlatro.calculacusto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlatro.calculacusto.Utils.DialogMaterial;
import com.dorlatro.calculacusto.Utils.Util;
import com.dorlatro.calculacusto.dominio.entidades.Material;

import java.util.ArrayList;
import java.util.List;

public class MaterialAdapter extends RecyclerView.Adapter<MaterialAdapter.ViewHolderMaterial> {

    private List<Material> dados;
    private final Activity activity;
    /**
     * Tap mode chosen by the host screen: 0 to edit the material, 1 for the quantity dialog.
     */
    private final int modo;

    // construtor
    public MaterialAdapter(List<Material> dados, Activity activity, int modo){
        this.dados = dados;
        this.activity = activity;
        this.modo = modo;
    }

    @NonNull
    @Override
    public ViewHolderMaterial onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // infla o layout
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.linha_materiais, parent, false);

        ViewHolderMaterial viewHolderMaterial = new ViewHolderMaterial(view, parent.getContext());

        return viewHolderMaterial;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderMaterial holder, int position) {
        // recupera os dados da posicao a ser exibida
        if(dados!=null && dados.size()>0){
            Material material = dados.get(position);

            // The stored photo bytes are decoded to a bitmap on every bind.
            holder.imgFoto.setImageBitmap(Util.bytesToBitmap(material.getFoto()));

            holder.txtDescricao.setText(material.getDescricao());

            holder.txtValCusto.setText(activity.getText(R.string.lbl_valor_de_custo) + " " + Util.formatarFloat(material.getPrecocusto()));

            // The quantity line is cleared for other units because holders are recycled; without
            // the else, a reused row would keep the previous material's text.
            if(material.getUnidade()>4){
                holder.txtLargura.setText(activity.getText(R.string.lbl_quantidade) + " " + Util.formatarFloat(material.getLargura()));
            }else{
                holder.txtLargura.setText("");
            }
        }
    }

    @Override
    public int getItemCount() {
        return dados.size();
    }

    /**
     * Copies the given list into a new one, so later changes to the caller's list do not reach
     * this adapter until the next call.
     */
    public void atualizarDados(List<Material> materiais){
        dados = new ArrayList<>();
        dados.addAll(materiais);
        notifyDataSetChanged(); // atualiza o recyclerview
    }

    public class ViewHolderMaterial extends RecyclerView.ViewHolder {

        public ImageView imgFoto;
        public TextView txtDescricao;
        public TextView txtValCusto;
        public TextView txtLargura;

        public ViewHolderMaterial(final View itemView, final Context context) {
            super(itemView);

            imgFoto = itemView.findViewById(R.id.imgFoto);
            txtDescricao = itemView.findViewById(R.id.txtDescricao);
            txtValCusto = itemView.findViewById(R.id.txtValCusto);
            txtLargura = itemView.findViewById(R.id.txtLargura);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(dados.size()>0){
                        Material material = dados.get(getLayoutPosition());

                        // The cast requires the row's context to be an AppCompatActivity, and the
                        // result comes back to it under REQUEST_MATERIAL; ESPECIAL is true for
                        // unit codes above 4.
                        if(modo==0){
                            // abrir para editar o objeto
                            Intent intent = new Intent(context, ActCadMaterial.class);
                            intent.putExtra("MATERIAL", material.getCodigo());
                            intent.putExtra("ESPECIAL", material.getUnidade()>4);
                            // chama p/ atualizar o objeto
                            ((AppCompatActivity) context).startActivityForResult(intent, MainActivity.REQUEST_MATERIAL);
                        }else if(modo==1){
                            // Position 0 and a null item are passed, unlike ItemAdapter, which
                            // passes the row's existing item and position.
                            new DialogMaterial(0, null, material, activity).dialogQuantidade(context);
                        }
                    }
                }
            });
        }
    }
}
