/*
 * Shows employees as a plain list of names, with one freshly inflated row per PessoaListaModel in
 * the list given to the constructor. The list is held by reference, so changes the caller makes
 * appear once the view is told to refresh.
 */
package com.elvoro.epontoserede.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvoro.epontoserede.Model.PessoaListaModel;
import com.elvoro.epontoserede.R;

import java.util.ArrayList;
import java.util.List;

public class AdapterListViewFuncionario extends BaseAdapter {

    private List<PessoaListaModel> itens = new ArrayList<>();
    private LayoutInflater mInflater;
    private Context mContext;

    public AdapterListViewFuncionario(Context context, List<PessoaListaModel> listaModels) {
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
        // The row id is the position, so ids shift when items before it are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PessoaListaModel item = itens.get(position);
        convertView = mInflater.inflate(R.layout.listview_funcionario, null);

        TextView textView = (TextView) convertView.findViewById(R.id.listview_funcionario_textView);
        textView.setText(item.getNome());

        return convertView;
    }
}
