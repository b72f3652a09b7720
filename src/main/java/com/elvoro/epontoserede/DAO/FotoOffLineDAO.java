/*
 * Maps FotoOffLineModel objects to rows of the FOTOOFFLINE table and back, giving DAOBasico the
 * table name, key column and both conversions. Each record holds a date-time, the person, task and
 * ponto ids, coordinates, a type and a file name. The date-time is turned into text with
 * Utils.ParseStringFromDate on write and parsed with Utils.ParseDateFromString on read, so those
 * two must agree on one format. DataBaseHelper creates and drops the table through the two script
 * constants declared here.
 */
package com.elvoro.epontoserede.DAO;

import android.content.ContentValues;
import android.content.Context;

import com.elvoro.epontoserede.Model.FotoOffLineModel;
import com.elvoro.epontoserede.Utils.Utils;

public class FotoOffLineDAO extends DAOBasico<FotoOffLineModel> {
    private static final String NOME_TABELA = "FOTOOFFLINE";

    private static final String COLUNA_ID = "id";
    private static final String COLUNA_DATAHORA = "datahora";
    private static final String COLUNA_PESSOAID = "pessoaid";
    private static final String COLUNA_TAREFAID = "tarefaid";
    /**
     * The column is spelled pontoID with capitals; SQLite column names are case-insensitive, so
     * other spellings in queries still match it.
     */
    private static final String COLUNA_PONTOID = "pontoID";
    private static final String COLUNA_LATITUDE = "latitude";
    private static final String COLUNA_LONGITUDE = "longitude";
    private static final String COLUNA_TIPO = "tipo";
    private static final String COLUNA_FILENAME = "filename";

    /**
     * Latitude and longitude are TEXT columns, matching the string values the model's setters
     * receive when a row is read back.
     */
    public static final String SCRIPT_CRIACAO_TABELA = "CREATE TABLE  " + NOME_TABELA + " ( " +
            COLUNA_ID + " INTEGER PRIMARY KEY autoincrement, " +
            COLUNA_DATAHORA+ " TEXT, " +
            COLUNA_PESSOAID+ " INTEGER,  " +
            COLUNA_TAREFAID+ " INTEGER,  " +
            COLUNA_PONTOID+ " INTEGER,  " +
            COLUNA_LATITUDE+ " TEXT, " +
            COLUNA_LONGITUDE+ " TEXT, " +
            COLUNA_TIPO + " TEXT, " +
            COLUNA_FILENAME + " TEXT " +
            ")";

    public static final String SCRIPT_DELECAO_TABELA = "DROP TABLE IF EXISTS " + NOME_TABELA;

    public FotoOffLineDAO(Context context) {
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

    @Override
    public ContentValues entidadeParacontentValues(FotoOffLineModel entidade) {
        ContentValues contentValues = new ContentValues();

        //ID
        if (entidade.getId() > 0)
            contentValues.put(COLUNA_ID, entidade.getId());

        //DataHora
        contentValues.put(COLUNA_DATAHORA, Utils.ParseStringFromDate(entidade.getDatahora()));

        //PessoaID
        contentValues.put(COLUNA_PESSOAID, entidade.getPessoaid());

        //TarefaID
        contentValues.put(COLUNA_TAREFAID, entidade.getTarefaid());

        //PontoID
        contentValues.put(COLUNA_PONTOID, entidade.getPontoid());

        //Latitude
        contentValues.put(COLUNA_LATITUDE, entidade.getLatitude());

        //Longitude
        contentValues.put(COLUNA_LONGITUDE, entidade.getLongitude());

        //Tipo
        contentValues.put(COLUNA_TIPO, entidade.getTipo());

        //Filename
        contentValues.put(COLUNA_FILENAME, entidade.getFilename());

        return contentValues;
    }

    @Override
    public FotoOffLineModel contentValuesParaEntidade(ContentValues contentValues) {
        FotoOffLineModel fotoOffLine = new FotoOffLineModel();

        fotoOffLine.setId(contentValues.getAsInteger(COLUNA_ID));
        fotoOffLine.setDatahora(Utils.ParseDateFromString(contentValues.getAsString(COLUNA_DATAHORA)));
        fotoOffLine.setPessoaid(contentValues.getAsInteger(COLUNA_PESSOAID));
        fotoOffLine.setTarefaid(contentValues.getAsInteger(COLUNA_TAREFAID));
        fotoOffLine.setPontoid(contentValues.getAsInteger(COLUNA_PONTOID));
        fotoOffLine.setLatitude(contentValues.getAsString(COLUNA_LATITUDE));
        fotoOffLine.setLongitude(contentValues.getAsString(COLUNA_LONGITUDE));
        fotoOffLine.setTipo(contentValues.getAsString(COLUNA_TIPO));
        fotoOffLine.setFilename(contentValues.getAsString(COLUNA_FILENAME));

        return fotoOffLine;
    }
}
