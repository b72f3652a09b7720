/*
 * Shows a list of alert notifications, one row per NotificacaoMobileModel, with a date-and-time
 * title above the message text. Unread items get a new-message prefix on the title. The list
 * passed to the constructor is kept as is, so addItem appends to the caller's own list and then
 * tells the attached view to redraw.
 */
package com.elvoro.epontoserede.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvoro.epontoserede.Model.NotificacaoMobileModel;
import com.elvoro.epontoserede.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class AdapterListViewAlertas extends BaseAdapter {

    private List<NotificacaoMobileModel> mItens = new ArrayList<>();
    private LayoutInflater mInflater;
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;

    public AdapterListViewAlertas(Context context,List<NotificacaoMobileModel> lista){
        mInflater = LayoutInflater.from(context);
        // The caller's list is stored by reference, not copied, so changes made through either
        // side show up in the other.
        mItens = lista;
    }

    public void addItem(final NotificacaoMobileModel item) {
        mItens.add(item);

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItens.size();
    }

    @Override
    public NotificacaoMobileModel getItem(int position) {
        return mItens.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NotificacaoMobileModel item = mItens.get(position);
        // A fresh row is inflated on every call and convertView is not reused, so no text from
        // another position can stay in this row.
        convertView = mInflater.inflate(R.layout.listview_alertas, null);
        String novaMensagem = "";
        if(!item.isLida()) {
            novaMensagem = "Nova mensagem - ";
        }
        // The pattern gives day/month/year, a dash and 24-hour time. An unread item's title reads
        // "Nova mensagem - " followed by that stamp, and a read one shows only the stamp.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy - HH:mm");
        String resultData = simpleDateFormat.format(item.getDataCadastro());
        String titulo = novaMensagem + resultData;
        TextView lblTitulo = (TextView) convertView.findViewById(R.id.listview_alertas_lbl_titulo);
        lblTitulo.setText(titulo);

        TextView lblMensagem = (TextView) convertView.findViewById(R.id.lisview_alertas_lbl_texto);
        lblMensagem.setText(item.getMensagem());


        return convertView;
    }
}
