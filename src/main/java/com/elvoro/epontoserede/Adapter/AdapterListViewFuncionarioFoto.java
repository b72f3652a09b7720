/*
 * Shows employees with a photo, name and job title. The photo is looked up as a file under the
 * app's private files directory, named by the item's image path. It replaces the layout's default
 * image only when that file exists.
 */
package com.elvoro.epontoserede.Adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvoro.epontoserede.Model.PessoaListaModel;
import com.elvoro.epontoserede.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AdapterListViewFuncionarioFoto extends BaseAdapter {

    private List<PessoaListaModel> itens = new ArrayList<>();
    private LayoutInflater mInflater;
    private Context mContext;

    public AdapterListViewFuncionarioFoto(Context context, List<PessoaListaModel> listaModels) {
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
        PessoaListaModel item = itens.get(position);
        convertView = mInflater.inflate(R.layout.listview_funcionario_foto, null);

        try {
            // The image path is taken relative to getFilesDir(). A null path makes the File
            // constructor throw NullPointerException, which the catch below absorbs.
            File photo=new File(mContext.getFilesDir(), item.getImageUri());

            // A missing file is not an error: the image view is left untouched, so the row still
            // shows the default picture.
            if (photo.exists()) {
                Uri img = Uri.fromFile(photo);
                ImageView mImageView = (ImageView) convertView.findViewById(R.id.funcionario_foto_imageView);
                mImageView.setImageURI(img);
            }
        } catch (Exception ex) {
            // sem foto: mantém a imagem padrão do layout
        }

        TextView textView = (TextView) convertView.findViewById(R.id.functionario_foto_txtNome);
        textView.setText(item.getNome());

        TextView txtCargo = (TextView) convertView.findViewById(R.id.funcionario_foto_txtCargo);
        txtCargo.setText(item.getCargo());

        return convertView;
    }
}
