/*
 * Recomputes and saves product prices after a material or the labour rate changes.
 * atualizarProdutos picks the affected products; for each, calculaPreco reloads its items and runs
 * cost, profit and labour in that order, then stores the sale value as their rounded sum. The
 * steps share state through fields: calculaCusto sets valCusto, which the percentage rules read,
 * and each step leaves a two-decimal string that the final sum adds up. Every intermediate value
 * is rounded by formatting to two decimals and parsing back.
 */
package com.dorlatro.calculacusto.Utils;

import android.database.sqlite.SQLiteDatabase;

import com.dorlatro.calculacusto.dominio.entidades.ItemProduto;
import com.dorlatro.calculacusto.dominio.entidades.MaoObra;
import com.dorlatro.calculacusto.dominio.entidades.Material;
import com.dorlatro.calculacusto.dominio.entidades.Produto;
import com.dorlatro.calculacusto.dominio.repositorio.ItemProdutoRepositorio;
import com.dorlatro.calculacusto.dominio.repositorio.MaoObraRepositorio;
import com.dorlatro.calculacusto.dominio.repositorio.ProdutoRepositorio;

import java.util.List;

import static com.dorlatro.calculacusto.Utils.Util.getFloatFrom;

public class AtualizaProduto {

    /**
     * Type codes stored on a product: 1 fixed, 2 percentage of cost, 3 hourly; profit's percentage
     * code and labour's fixed code reuse 2 and 1.
     */
    private static final int FLAG_FIXO = 1;
    private static final int FLAG_PERCENTUAL = FLAG_FIXO + 1;
    private static final int FLAG_LUCRO = FLAG_PERCENTUAL;
    private static final int FLAG_HORA = FLAG_PERCENTUAL + 1;
    private static final int FLAG_MOBRA = FLAG_FIXO;

    private final SQLiteDatabase conexao;
    private final Material material;
    private List<ItemProduto> dados;
    private ItemProdutoRepositorio itemProdutoRepositorio;
    private String strValCusto;
    private String strValMaoObra;
    private String strValLucro;
    private float valCusto;
    private MaoObra maoObra;

    public AtualizaProduto(SQLiteDatabase conexao, Material material) {
        this.conexao = conexao;
        this.material = material;
    }

    public void atualizarProdutos() {
        ProdutoRepositorio produtoRepositorio = new ProdutoRepositorio(conexao);
        itemProdutoRepositorio = new ItemProdutoRepositorio(conexao);
        List<Produto> listaProdutos;
        // Se veio um material associado, atualiza apenas os produtos
        // associados a esse material
        if (material != null) {
            listaProdutos = itemProdutoRepositorio.buscarProdutosMaterial(material.getCodigo());
        } else {
            // Without a material, the labour record is loaded once into maoObra, and
            // calculaMaodeObra reads it only in this case.
            MaoObraRepositorio maoObraRepositorio = new MaoObraRepositorio(conexao);
            maoObra = maoObraRepositorio.buscarTodos();
            listaProdutos = itemProdutoRepositorio.buscarProdutosMaodeObra();
        }
        for (Produto prod : listaProdutos) {
            calculaPreco(prod);
            produtoRepositorio.alterar(prod);
        }
    }


    private void calculaPreco(Produto produto) {
        // Busca a lista de itens do produto
        dados = itemProdutoRepositorio.buscarTodos(produto.getCodigo());
        // Calcula os valores
        produto.setValcusto(calculaCusto());
        // Cost must come first, because the profit and labour percentages read valCusto and the
        // sale value adds the strings all three steps leave.
        produto.setVallucro(calculaLucro(produto));
        produto.setValmaoobra(calculaMaodeObra(produto));
        produto.setValvenda(getFloatFrom(String.format("%.2f",
                getFloatFrom(strValCusto) + getFloatFrom(strValLucro) + getFloatFrom(strValMaoObra))));
    }

    private float calculaCusto() {
        valCusto = 0;
        if (dados != null) {
            for (int i = 0; i < dados.size(); i++) {
                ItemProduto item = dados.get(i);
                int cod_medida;
                try {
                    // A missing material is caught here and treated as unit 1, and its price also
                    // falls back to 0, so the item adds nothing.
                    cod_medida = item.getMaterial().getUnidade();
                } catch (NullPointerException erro) {
                    cod_medida = 1;
                }
                if (cod_medida == 4) {
                    // Custo do m² do material
                    float custoMetroLinear =
                            item.getMaterial().getPrecocusto() / item.getMaterial().getLargura();
                    // Unit 4 prices the material by its width: price 30 over width 1.5 gives 20,
                    // and an item with quantity 2 and width 0.5 adds 1.0 x 20 = 20.
                    float metros = item.getQuantidade() * item.getLargura();
                    valCusto += metros * custoMetroLinear;
                } else {
                    float valor;
                    try {
                        valor = item.getMaterial().getPrecocusto();
                        // Special units (above 4) cost the price for the whole width, as in the form.
                        if (cod_medida > 4) valor = valor / item.getMaterial().getLargura();
                    } catch (NullPointerException erro) {
                        valor = 0;
                    }
                    // Other units multiply quantity by price, e.g. 3 x 10 = 30; for units above 4,
                    // price 10 over width 2 makes it 3 x 5 = 15.
                    valCusto += item.getQuantidade() * valor;
                }
            }
            // The total is rounded to two decimals and kept as text for the sale sum; if dados is
            // null the cost stays 0.
            strValCusto = String.format("%.2f", valCusto);
            valCusto = getFloatFrom(strValCusto);
        }
        return valCusto;
    }

    private float calculaMaodeObra(Produto produto) {
        float result;
        int tipo_mao_obra = produto.getMaodeobra();
        // Recupera o valor da mão de obra
        // Se não vier um material com o recalculo do query, calcula o valor da
        // mão de obra
        if (material == null) {
            // The hourly rate is charged per minute: 90 minutes at 20 gives 90/60 x 20 = 30.00,
            // while zero minutes charge one full hourly value.
            if (maoObra != null) {
                float valor;
                int minutos = produto.getQtdmaoobra();
                if (minutos > 0) {
                    valor = (float) (minutos / 60.0) * maoObra.getValor();
                } else {
                    valor = maoObra.getValor();
                }
                strValMaoObra = String.format("%.2f", valor);
            } else {
                strValMaoObra = String.format("%.2f", produto.getValmaoobra());
            }
        } else {
            // When a material triggered the update, labour keeps the value already stored on the
            // product.
            strValMaoObra = String.format("%.2f", produto.getValmaoobra());
        }

        // Se a mão de obra for percentual ($quantidade da tabela é o percentual)
        if (tipo_mao_obra == FLAG_PERCENTUAL) {
            // Percentage labour overrides the value above: the quantity is a percent of cost, e.g.
            // 15 percent of 200.00 gives 30.00.
            int qtd = produto.getQtdmaoobra();
            strValMaoObra = String.format("%.2f", (valCusto / 100) * qtd);
            result = getFloatFrom(strValMaoObra);
        } else {
            result = getFloatFrom(strValMaoObra);
        }
        return result;
    }

    private float calculaLucro(Produto produto) {
        float result;
        int tipoLucro = produto.getLucro();
        // Percentage profit works the same way, e.g. 10 percent of 250.00 is 25.00; any other type
        // keeps the stored profit.
        if (tipoLucro == FLAG_LUCRO) {
            int qtd = produto.getQtdlucro();
            strValLucro = String.format("%.2f", (valCusto / 100) * qtd);
        } else {
            strValLucro = String.format("%.2f", produto.getVallucro());
        }
        result = getFloatFrom(strValLucro);
        return result;
    }

}
