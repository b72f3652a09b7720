/*
 * Shows tasks grouped under day-of-week headers. The constructor walks the given list once.
 * Whenever an item's day differs from the previous item's, it inserts that same TarefaModel a
 * second time as a header row and records its index in sectionHeader. getItemViewType checks that
 * set, and getView inflates either a header showing the day or a full task row. Grouping follows
 * consecutive runs, so each day gets a single header only when the input is already ordered by
 * day.
 */
package com.elvoro.epontoserede.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvoro.epontoserede.Model.TarefaModel;
import com.elvoro.epontoserede.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class AdapterListViewTarefas extends BaseAdapter {
    private List<TarefaModel> itens = new ArrayList<>();
    private LayoutInflater mInflater;
    /**
     * Positions in itens that are header rows; only addSectionHeaderItem fills it.
     */
    private TreeSet<Integer> sectionHeader = new TreeSet<>();
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;
    private boolean isSomenteLista = false;

    public AdapterListViewTarefas(Context context, List<TarefaModel> listaTarefaModels, boolean somenteLista){
        mInflater = LayoutInflater.from(context);
        isSomenteLista = somenteLista;
        String dataAtual = "";
        // Example: days Seg, Seg, Ter give five rows (header Seg, task, task, header Ter, task),
        // with sectionHeader holding 0 and 3.
        for (int i = 0; i < listaTarefaModels.size(); ++i) {
            TarefaModel item = listaTarefaModels.get(i);
            if (!dataAtual.equals(item.getDiaSemana())) {
                addSectionHeaderItem(item);
                dataAtual = item.getDiaSemana();
            }
            addItem(item);
        }
    }

    /*
     * Adicionamos um item a lista e notificamos a lista que os dados foram
     * alterados
     */
    public void addItem(final TarefaModel item) {
        itens.add(item);
        // When called from the constructor no observer is attached yet, so these notifications
        // reach nothing there.
        notifyDataSetChanged();
    }

    public void addSectionHeaderItem(final TarefaModel item) {
        itens.add(item);
        // Records the index the header has just taken, which is the last position in the list. A
        // header still counts in getCount, and getItem returns its task.
        sectionHeader.add(itens.size() - 1);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if (sectionHeader.contains(position)) {
            return TYPE_SEPARATOR;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public int getCount() {
        return itens.size();
    }

    @Override
    public TarefaModel getItem(int position) {
        return itens.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TarefaModel item = itens.get(position);

        int rowType = getItemViewType(position);

        if (rowType == TYPE_SEPARATOR) {
            convertView = mInflater.inflate(R.layout.listview_section_tarefa,null);
            convertView.setOnClickListener(null);
            convertView.setOnLongClickListener(null);
            convertView.setLongClickable(false);

            TextView sectionView = (TextView) convertView.findViewById(R.id.list_item_section_text);
            sectionView.setText(item.getDiaSemana());
        } else {
            convertView = mInflater.inflate(R.layout.listview_item_tarefa, null);

            TextView txtTitulo = (TextView) convertView.findViewById(R.id.txtListaTarefaTitulo);
            txtTitulo.setText(item.getTitulo());

            TextView txtHorario = (TextView) convertView.findViewById(R.id.txtListaTarefaHorario);
            txtHorario.setText(item.getHoraInicial() + " à " +item.getHoraFinal());

            TextView txtCliente = (TextView) convertView.findViewById(R.id.txtListaTarefaCliente);
            txtCliente.setText(item.getCliente());

            TextView txtEndereco = (TextView) convertView.findViewById(R.id.txtListaTarefaEndereco);
            txtEndereco.setText(item.getEndereco());

            TextView txtObservacaoEndereco = (TextView) convertView.findViewById(R.id.txtListaTarefaObservacaoEndereco);
            txtObservacaoEndereco.setText(item.getObservacaoEndereco());

            TextView txtObservacaoCliente = (TextView) convertView.findViewById(R.id.txtListaTarefaObservacaoCliente);
            txtObservacaoCliente.setText(item.getObservacaoCliente());

            TextView txtStatus = (TextView) convertView.findViewById(R.id.txtListaTarefaStatus);
            txtStatus.setText(item.getStatusDescricao());
            // Each of the three status codes gets its own text color. Any other code keeps the
            // layout's color, and since rows are inflated fresh, no color from an earlier row
            // carries over.
            if(item.getStatus().equals("CS")) {
                txtStatus.setTextColor(Color.parseColor("#123349"));
            } else if (item.getStatus().equals("CP")) {
                txtStatus.setTextColor(Color.parseColor("#973030"));
            } else if (item.getStatus().equals("CA")) {
                txtStatus.setTextColor(Color.parseColor("#FFF0D10C"));
            }
            // List-only mode locks task rows the same way headers are locked and hides the tap
            // indicator; header rows are locked in both modes.
            if(isSomenteLista) {
                convertView.setOnClickListener(null);
                convertView.setOnLongClickListener(null);
                convertView.setLongClickable(false);
                ImageView imgClickTarefa = (ImageView) convertView.findViewById(R.id.imgClickTarefa);
                imgClickTarefa.setVisibility(View.GONE);
            }
        }

        return convertView;
    }
}
