/*
 * Keeps check-in and check-out records in the TAREFAFREQUENCIAOFFLINE table, converting
 * TarefaFrequenciaOffLineModel to and from ContentValues for DAOBasico. The record time, check-in
 * time and check-out time are stored as text through Utils and parsed back into dates on reading,
 * so the two Utils calls must agree on format. Company, person and task ids are integer columns,
 * while status, type, checkout type and checkout note are text.
 */
package com.elvoro.epontoserede.DAO;

import android.content.ContentValues;
import android.content.Context;

import com.elvoro.epontoserede.Model.TarefaFrequenciaOffLineModel;
import com.elvoro.epontoserede.Utils.Utils;

public class TarefaFrequenciaOffLineDAO extends DAOBasico<TarefaFrequenciaOffLineModel> {

    private static final String NOME_TABELA = "TAREFAFREQUENCIAOFFLINE";
    private static final String COLUNA_ID = "id";
    private static final String COLUNA_DATAHORA = "datahora";
    private static final String COLUNA_STATUS = "status";
    private static final String COLUNA_TIPO = "tipo";
    private static final String COLUNA_EMPRESAID = "empresaid";
    private static final String COLUNA_PESSOAID = "pessoaid";
    private static final String COLUNA_TAREFAID = "tarefaid";
    private static final String COLUNA_DATAHORACHECKIN = "datahoracheckin";
    private static final String COLUNA_DATAHORACHECKOUT = "datahoracheckout";
    private static final String COLUNA_LATITUDE = "latitude";
    private static final String COLUNA_LONGITUDE = "longitude";
    private static final String COLUNA_TIPOCHECKOUT = "tipocheckout";
    private static final String COLUNA_OBSCHECKOUT = "obscheckout";

    /**
     * id is AUTOINCREMENT, so each new record gets a fresh key. No column has a foreign-key or
     * uniqueness constraint, so tarefaid and pessoaid are not checked against the other tables,
     * and repeated records for one task are accepted.
     */
    public static final String SCRIPT_CRIACAO_TABELA =  "CREATE TABLE " +
            " " + NOME_TABELA +
            " ( " + COLUNA_ID + " INTEGER PRIMARY KEY autoincrement," +
            COLUNA_DATAHORA + " TEXT," +
            " " + COLUNA_STATUS + " TEXT," +
            " " + COLUNA_TIPO + " TEXT," +
            " " + COLUNA_EMPRESAID + " INTEGER," +
            " " + COLUNA_PESSOAID + " INTEGER," +
            " " + COLUNA_TAREFAID + " INTEGER," +
            " " + COLUNA_DATAHORACHECKIN + " TEXT," +
            " " + COLUNA_DATAHORACHECKOUT + " TEXT," +
            " " + COLUNA_LATITUDE + " TEXT," +
            " " + COLUNA_LONGITUDE + " TEXT," +
            " " + COLUNA_TIPOCHECKOUT + " TEXT," +
            " " + COLUNA_OBSCHECKOUT + " TEXT )";

    /**
     * Drops the table only when it exists, so running it before the table was created does not
     * fail.
     */
    public static final String SCRIPT_DELECAO_TABELA = "DROP TABLE IF EXISTS " + NOME_TABELA;

    public TarefaFrequenciaOffLineDAO(Context context) {
        super(context);
    }

    @Override
    public String getNomeColunaPrimaryKey() {
        return COLUNA_ID;
    }

    @Override
    public String getNomeTabela(){return NOME_TABELA;}

    @Override
    public ContentValues entidadeParacontentValues(TarefaFrequenciaOffLineModel tarefaFrequenciaOffLine) {

        ContentValues values = new ContentValues();
        // A positive id is kept so the values point at that record's own row; with 0 the key is
        // left out and autoincrement picks the next one.
        if(tarefaFrequenciaOffLine.getId()>0)
            values.put(COLUNA_ID, tarefaFrequenciaOffLine.getId());
        // Each of the three timestamps becomes text through Utils.ParseStringFromDate before it
        // reaches its TEXT column.
        values.put(COLUNA_DATAHORA, Utils.ParseStringFromDate(tarefaFrequenciaOffLine.getDATAHORA()));
        values.put(COLUNA_STATUS, tarefaFrequenciaOffLine.getSTATUS());
        values.put(COLUNA_TIPO, tarefaFrequenciaOffLine.getTIPO());
        values.put(COLUNA_EMPRESAID, tarefaFrequenciaOffLine.getEmpresaID());
        values.put(COLUNA_PESSOAID, tarefaFrequenciaOffLine.getPessoaID());
        values.put(COLUNA_TAREFAID, tarefaFrequenciaOffLine.getTarefaID());
        values.put(COLUNA_DATAHORACHECKIN, Utils.ParseStringFromDate(tarefaFrequenciaOffLine.getDATAHORACHECKIN()));
        values.put(COLUNA_DATAHORACHECKOUT, Utils.ParseStringFromDate(tarefaFrequenciaOffLine.getDATAHORACHECKOUT()));
        // Coordinates are stored exactly as the model holds them, as text with no numeric
        // conversion or rounding.
        values.put(COLUNA_LATITUDE, tarefaFrequenciaOffLine.getLatitude());
        values.put(COLUNA_LONGITUDE, tarefaFrequenciaOffLine.getLongitude());
        values.put(COLUNA_TIPOCHECKOUT, tarefaFrequenciaOffLine.getTIPOCHECKOUT());
        values.put(COLUNA_OBSCHECKOUT, tarefaFrequenciaOffLine.getOBSCHECKOUT());
        return values;
    }

    @Override
    public TarefaFrequenciaOffLineModel contentValuesParaEntidade(ContentValues contentValues) {
        TarefaFrequenciaOffLineModel tarefaFrequenciaOffLine = new TarefaFrequenciaOffLineModel();
        // Every column is read under the same constant used for writing. The three timestamp
        // columns go back through Utils.ParseDateFromString, and the id and the three reference
        // ids come back through getAsInteger.
        tarefaFrequenciaOffLine.setId(contentValues.getAsInteger(COLUNA_ID));
        tarefaFrequenciaOffLine.setDATAHORA(Utils.ParseDateFromString(contentValues.getAsString(COLUNA_DATAHORA)));
        tarefaFrequenciaOffLine.setSTATUS(contentValues.getAsString(COLUNA_STATUS));
        tarefaFrequenciaOffLine.setTIPO(contentValues.getAsString(COLUNA_TIPO));
        tarefaFrequenciaOffLine.setEmpresaID(contentValues.getAsInteger(COLUNA_EMPRESAID));
        tarefaFrequenciaOffLine.setPessoaID(contentValues.getAsInteger(COLUNA_PESSOAID));
        tarefaFrequenciaOffLine.setTarefaID(contentValues.getAsInteger(COLUNA_TAREFAID));
        tarefaFrequenciaOffLine.setDATAHORACHECKIN(Utils.ParseDateFromString(contentValues.getAsString(COLUNA_DATAHORACHECKIN)));
        tarefaFrequenciaOffLine.setDATAHORACHECKOUT(Utils.ParseDateFromString(contentValues.getAsString(COLUNA_DATAHORACHECKOUT)));
        tarefaFrequenciaOffLine.setLatitude(contentValues.getAsString(COLUNA_LATITUDE));
        tarefaFrequenciaOffLine.setLongitude(contentValues.getAsString(COLUNA_LONGITUDE));
        tarefaFrequenciaOffLine.setTIPOCHECKOUT(contentValues.getAsString(COLUNA_TIPOCHECKOUT));
        tarefaFrequenciaOffLine.setOBSCHECKOUT(contentValues.getAsString(COLUNA_OBSCHECKOUT));
        return tarefaFrequenciaOffLine;
    }
}
