/*
 * Lists MensagemMobileModel entries by their description, one row each, in the task-finishing
 * message layout. Rows are inflated anew on every getView call, and the list given to the
 * constructor is used as is, without copying.
 */
package com.elvoro.epontoserede.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvoro.epontoserede.Model.MensagemMobileModel;
import com.elvoro.epontoserede.R;

import java.util.ArrayList;
import java.util.List;

public class AdapterListViewMensagemMobile extends BaseAdapter {

    private List<MensagemMobileModel> itens = new ArrayList<>();
    private LayoutInflater mInflater;
    private Context mContext;

    public AdapterListViewMensagemMobile(Context context, List<MensagemMobileModel> listaModels) {
        mInflater = LayoutInflater.from(context);
        itens = listaModels;
        mContext = context;
    }

    @Override
    public int getCount() {
        return itens.size();
    }

    @Override
    public MensagemMobileModel getItem(int position) {
        return itens.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MensagemMobileModel item = itens.get(position);
        convertView = mInflater.inflate(R.layout.listview_mensagem_finalizar_tarefa, null);

        TextView textView = (TextView) convertView.findViewById(R.id.finalizar_tarefa_lblMensagem);
        // Only the description is shown; no other field of the model reaches the row.
        textView.setText(item.getDescricao());

        return convertView;
    }

}
