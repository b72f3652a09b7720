/*
 * Shows time-clock entries as rows with an icon, a title, and text followed by the hour. The
 * adapter starts empty and is filled only through addItem, which also tells the list to redraw.
 * Rows whose entry is checked are locked against taps. In list-only mode every row is locked and
 * also loses its tap indicator.
 */
package com.elvoro.epontoserede.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvoro.epontoserede.Model.PontoListView;
import com.elvoro.epontoserede.R;

import java.util.ArrayList;
import java.util.List;

public class AdapterListViewPontoInidividual extends BaseAdapter {
    private List<PontoListView> mItens = new ArrayList<PontoListView>();
    private LayoutInflater mInflater;
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;
    private boolean isSomenteLista = false;

    public AdapterListViewPontoInidividual(Context context, boolean somenteLista){
        mInflater = LayoutInflater.from(context);
        isSomenteLista = somenteLista;
    }
    /*
     * Adicionamos um item a lista e notificamos a lista que os dados foram
     * alterados
     */
    public void addItem(final PontoListView item) {
        mItens.add(item);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItens.size();
    }

    @Override
    public PontoListView getItem(int position) {
        return mItens.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PontoListView item = mItens.get(position);
        convertView = mInflater.inflate(R.layout.listview_menu_ponto, null);
        if (item.isChecked())        {

            // setOnClickListener marks the row clickable even with a null listener, so the row
            // takes the tap itself and the ListView's item-click handler does not run for it.
            // setOnLongClickListener likewise turns long-click on, which is why
            // setLongClickable(false) must come after it.
            convertView.setOnClickListener(null);
            convertView.setOnLongClickListener(null);
            convertView.setLongClickable(false);
        }

        ImageView imageView = (ImageView) convertView.findViewById(R.id.ponto_individual_imageView);
        imageView.setImageResource(item.getIconeId());

        TextView tituloPonto = (TextView) convertView.findViewById(R.id.ponto_lbl_titulo);
        tituloPonto.setText(item.getTitulo());

        TextView textoPonto = (TextView) convertView.findViewById(R.id.ponto_lbl_texto);
        // Text and hour are joined with one space; string concatenation prints a null on either
        // side as "null".
        textoPonto.setText(item.getTexto() + " " + item.getHora());

        if(isSomenteLista) {
            convertView.setOnClickListener(null);
            convertView.setOnLongClickListener(null);
            convertView.setLongClickable(false);
            // The indicator is hidden with GONE, so it also gives up its layout space.
            ImageView imgClickPonto = (ImageView) convertView.findViewById(R.id.list_view_menu_ponot_imageView);
            imgClickPonto.setVisibility(View.GONE);
        }
        return convertView;
    }
}
