/*
 * Stores the short person entries shown in a list (name, role and image URI) in the PESSOALISTA
 * table, converting between PessoaListaModel and ContentValues for DAOBasico. Its key column is
 * pessoaID rather than a separate id.
 */
package com.elvoro.epontoserede.DAO;

import android.content.ContentValues;
import android.content.Context;

import com.elvoro.epontoserede.Model.PessoaListaModel;

public class PessoaListaDAO extends DAOBasico<PessoaListaModel>{

    private static final String NOME_TABELA = "PESSOALISTA";
    private static final String COLUNA_ID = "pessoaID";
    private static final String COLUNA_NOME = "nome";
    private static final String COLUNA_CARGO = "cargo";
    private static final String COLUNA_IMAGEURI = "imageUri";


    /**
     * pessoaID is the INTEGER PRIMARY KEY, so the person's id doubles as the row key and there can
     * be at most one row per person.
     */
    public static final String SCRIPT_CRIACAO_TABELA =  "CREATE TABLE " +
            " " + NOME_TABELA +
            " ( " + COLUNA_ID + " INTEGER PRIMARY KEY, " +
            " " + COLUNA_NOME + " TEXT, " +
            " " + COLUNA_CARGO + " TEXT, " +
            " " + COLUNA_IMAGEURI + " TEXT )";

    public static final String SCRIPT_DELECAO_TABELA =
            "DROP TABLE IF EXISTS " + NOME_TABELA;

    public PessoaListaDAO(Context context) {
        super(context);
    }

    @Override
    public String getNomeColunaPrimaryKey() {return COLUNA_ID;}

    @Override
    public String getNomeTabela() {return NOME_TABELA;}

    @Override
    public ContentValues entidadeParacontentValues(PessoaListaModel pessoaLista) {

        ContentValues values = new ContentValues();
        // A positive id goes into pessoaID; with 0 the column is left out and SQLite assigns one
        // from the rowid.
        if(pessoaLista.getId()>0)
            values.put(COLUNA_ID, pessoaLista.getId());
        values.put(COLUNA_NOME, pessoaLista.getNome());
        values.put(COLUNA_CARGO, pessoaLista.getCargo());
        values.put(COLUNA_IMAGEURI, pessoaLista.getImageUri());

        return values;
    }

    @Override
    public PessoaListaModel contentValuesParaEntidade(ContentValues contentValues) {
        PessoaListaModel pessoaLista = new PessoaListaModel();
        // The single pessoaID column fills both id and pessoaID on the model, so the two always
        // come back equal.
        pessoaLista.setId(contentValues.getAsInteger(COLUNA_ID));
        pessoaLista.setPessoaID(contentValues.getAsInteger(COLUNA_ID));
        pessoaLista.setNome(contentValues.getAsString(COLUNA_NOME));
        pessoaLista.setCargo(contentValues.getAsString(COLUNA_CARGO));
        pessoaLista.setImageUri(contentValues.getAsString(COLUNA_IMAGEURI));

        return pessoaLista;
    }
}
