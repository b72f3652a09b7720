/*
 * Maps FotoModel objects to rows of the FOTO table and back. It gives DAOBasico the table name,
 * the key column and the two conversion methods, while DataBaseHelper runs SCRIPT_CRIACAO_TABELA
 * and SCRIPT_DELECAO_TABELA, so the schema and the column constants used here stay in step.
 */
package com.elvoro.epontoserede.DAO;

import android.content.ContentValues;
import android.content.Context;

import com.elvoro.epontoserede.Model.FotoModel;

public class FotoDAO extends DAOBasico<FotoModel> {
    private static final String NOME_TABELA                 = "FOTO";
    private static final String COLUNA_ID                   = "id";
    private static final String COLUNA_IMAGEURI             = "imageUri";
    private static final String COLUNA_SINCRONIZAR          = "sincronizar";

    public static final String SCRIPT_CRIACAO_TABELA = "CREATE TABLE  "+ NOME_TABELA + " ( " +
            COLUNA_ID + " INTEGER PRIMARY KEY autoincrement, " +
            COLUNA_IMAGEURI + " TEXT, " +
            COLUNA_SINCRONIZAR + " INTEGER " +
            ")";

    public static final String SCRIPT_DELECAO_TABELA = "DROP TABLE IF EXISTS " + NOME_TABELA;

    public FotoDAO(Context context) {
        super(context);
    }

    @Override
    public String getNomeColunaPrimaryKey() {
        return COLUNA_ID;
    }

    @Override
    public String getNomeTabela() {
        return NOME_TABELA;
    }

    /**
     * An id of 0 or below is left out so that SQLite's autoincrement assigns one on insert; a
     * positive id is written as it stands, so an id of 7 targets row 7. The sincronizar flag is
     * put as a Boolean into an INTEGER column.
     */
    @Override
    public ContentValues entidadeParacontentValues(FotoModel foto) {

        ContentValues contentValues = new ContentValues();

        //ID
        if (foto.getId() > 0)
            contentValues.put(COLUNA_ID, foto.getId());

        //ImageUri
        contentValues.put(COLUNA_IMAGEURI, foto.getImageUri());

        //Sincronizar
        contentValues.put(COLUNA_SINCRONIZAR, foto.isSincronizar());

        return contentValues;
    }

    /**
     * Rebuilds a FotoModel from the id, imageUri and sincronizar columns, reversing
     * entidadeParacontentValues; the flag is read back with getAsBoolean.
     */
    @Override
    public FotoModel contentValuesParaEntidade(ContentValues contentValues) {
        FotoModel foto = new FotoModel();

        foto.setId(contentValues.getAsInteger(COLUNA_ID));
        foto.setImageUri(contentValues.getAsString(COLUNA_IMAGEURI));
        foto.setSincronizar(contentValues.getAsBoolean(COLUNA_SINCRONIZAR));

        return foto;
    }
}
