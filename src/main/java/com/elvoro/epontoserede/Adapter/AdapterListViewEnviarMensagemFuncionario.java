/*
 * Lists employees by name with a checkbox each, so several can be picked. Checkbox changes are
 * written straight into the matching PessoaListaModel by one shared listener, which finds the row
 * from the position stored in the checkbox tag. getSelecionados later collects every item whose
 * flag is set, in list order.
 */
package com.elvoro.epontoserede.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elvoro.epontoserede.Model.PessoaListaModel;
import com.elvoro.epontoserede.R;

import java.util.ArrayList;
import java.util.List;

public class AdapterListViewEnviarMensagemFuncionario extends BaseAdapter{

    private List<PessoaListaModel> itens = new ArrayList<>();
    private LayoutInflater mInflater;
    private Context mContext;

    public AdapterListViewEnviarMensagemFuncionario(Context context, List<PessoaListaModel> listaModels) {
        mInflater = LayoutInflater.from(context);
        itens = listaModels;
        mContext = context;
    }

    @Override
    public int getCount() {
        return itens.size();
    }

    @Override
    public PessoaListaModel getItem(int position) {
        return itens.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PessoaListaModel item = itens.get(position);
        convertView = mInflater.inflate(R.layout.listview_enviar_mensagem_funcionario, null);

        TextView textView = (TextView) convertView.findViewById(R.id.enviar_mensagem_funcionario_textView);
        textView.setText(item.getNome());

        final CheckBox cbSelecionado = (CheckBox) convertView.findViewById(R.id.enviar_mensagem_funcionario_checkBox);
        cbSelecionado.setOnCheckedChangeListener(selecionadoChangeListener);
        // The tag must be set before setChecked, because setChecked can fire the listener, which
        // reads the tag to find the item. The value the listener writes back is the item's own
        // flag, so restoring the state changes nothing.
        cbSelecionado.setTag(position);
        cbSelecionado.setChecked(item.isSelecionado());

        return convertView;
    }

    /**
     * One listener instance serves every row; it keeps no row state and relies only on the tag of
     * the checkbox that changed.
     */
    CompoundButton.OnCheckedChangeListener selecionadoChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            getPessoa((Integer)buttonView.getTag()).setSelecionado(isChecked);
        }
    };


    PessoaListaModel getPessoa(int posicao) {
        return getItem(posicao);
    }

    /**
     * Scans the whole list on each call and returns a new list, which is empty when nothing is
     * checked.
     */
    List<PessoaListaModel> getSelecionados() {
        List<PessoaListaModel> listaSelecionados = new ArrayList<PessoaListaModel>();
        for (PessoaListaModel p : itens) {
            if (p.isSelecionado()) {
                listaSelecionados.add(p);
            }
        }
        return listaSelecionados;
    }
}
