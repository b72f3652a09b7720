/*
 * Persists tasks in the TAREFA table and adds task-specific queries to the generic DAOBasico
 * operations. The two mapping methods convert TarefaModel to and from ContentValues, keeping the
 * date as text through Utils. recuperarTarefaPorID and getTotalPendente build SQL strings and hand
 * them to the inherited recuperarPorQuery. recuperarTodos overrides the base listing so tasks come
 * back ordered by weekday number. The local id and tarefaID are separate columns: id is the row
 * key, while lookups by task id search tarefaID.
 */
package com.elvoro.epontoserede.DAO;

import android.content.ContentValues;
import android.content.Context;

import com.elvoro.epontoserede.Model.TarefaModel;
import com.elvoro.epontoserede.Utils.Utils;

import java.util.Calendar;
import java.util.List;

public class TarefaDAO extends DAOBasico<TarefaModel> {

    private int totalPendente;


    /**
     * Column names shared by the script, both mappers and the hand-written queries; the queries
     * spell the weekday column as DiaSemanaNumero, which SQLite matches regardless of case.
     */
    private static final String NOME_TABELA = "TAREFA";
    private static final String COLUNA_ID = "id";
    private static final String COLUNA_TAREFAID = "tarefaID";
    private static final String COLUNA_PESSOAID = "pessoaID";
    private static final String COLUNA_DIASEMANA = "diaSemana";
    private static final String COLUMA_DIASEMANANUMERO = "diaSemanaNumero";
    private static final String COLUNA_HORAINICIAL = "horaInicial";
    private static final String COLUNA_HORAFINAL = "horaFinal";
    private static final String COLUNA_TITULO = "titulo";
    private static final String COLUNA_DESCRICAO = "descricao";
    private static final String COLUNA_NRPROTOCOLO = "nrProtocolo";
    private static final String COLUNA_CLIENTE = "cliente";
    private static final String COLUNA_ENDERECO = "endereco";
    private static final String COLUNA_BAIRRO = "bairro";
    private static final String COLUNA_CIDADE = "cidade";
    private static final String COLUNA_UF = "uf";
    private static final String COLUNA_STATUS = "status";
    private static final String COLUNA_STATUSDESCRICAO = "statusDescricao";
    private static final String COLUNA_LONGITUDE = "longitude";
    private static final String COLUNA_LATITUDE = "latitude";
    private static final String COLUNA_OBSERVACAOCLIENTE = "observacaoCliente";
    private static final String COLUNA_OBSERVACAOENDERECO = "observacaoEndereco";
    private static final String COLUNA_DATA = "data";
    private static final String COLUNA_PRECISAOLOCALIZACAO = "precisaoLocalizacao";

    /**
     * id is AUTOINCREMENT, so SQLite does not hand out the key of a deleted row again. tarefaID is
     * a plain integer with no uniqueness constraint, so several rows may share one value.
     */
    public static final String SCRIPT_CRIACAO_TABELA =  "CREATE TABLE " +
            " " + NOME_TABELA +
            " ( " + COLUNA_ID + " INTEGER PRIMARY KEY autoincrement," +
            " " + COLUNA_TAREFAID + " INTEGER," +
            " " + COLUNA_PESSOAID + " INTEGER, " +
            " " + COLUNA_DIASEMANA + " TEXT, " +
            " " + COLUMA_DIASEMANANUMERO + " INTEGER," +
            " " + COLUNA_HORAINICIAL + " TEXT, " +
            " " + COLUNA_HORAFINAL + " TEXT, " +
            " " + COLUNA_TITULO + " TEXT, " +
            " " + COLUNA_DESCRICAO + " TEXT, " +
            " " + COLUNA_NRPROTOCOLO + " TEXT, " +
            " " + COLUNA_CLIENTE + " TEXT, " +
            " " + COLUNA_ENDERECO + " TEXT, " +
            " " + COLUNA_BAIRRO + " TEXT, " +
            " " + COLUNA_CIDADE + " TEXT, " +
            " " + COLUNA_UF + " TEXT, " +
            " " + COLUNA_STATUS + " TEXT, " +
            " " + COLUNA_STATUSDESCRICAO + " TEXT, " +
            " " + COLUNA_LONGITUDE + " TEXT, " +
            " " + COLUNA_LATITUDE + " TEXT, " +
            " " + COLUNA_OBSERVACAOCLIENTE + " TEXT, " +
            " " + COLUNA_OBSERVACAOENDERECO + " TEXT, " +
            " " + COLUNA_DATA + " TEXT, " +
            " " + COLUNA_PRECISAOLOCALIZACAO + " TEXT)";

    public static final String SCRIPT_DELECAO_TABELA =
            "DROP TABLE IF EXISTS " + NOME_TABELA;

    public TarefaDAO(Context context) {
        super(context);
    }


    //Metodo que recupera nome do id
    @Override
    public String getNomeColunaPrimaryKey() {return COLUNA_ID;}


    @Override
    public String getNomeTabela() {return NOME_TABELA;}


    @Override
    public ContentValues entidadeParacontentValues(TarefaModel tarefa) {

        ContentValues values = new ContentValues();
        // Only a positive local id is written, so a new task with id 0 gets its key from
        // autoincrement.
        if(tarefa.getId()>0)
            values.put(COLUNA_ID, tarefa.getId());
        values.put(COLUNA_PESSOAID, tarefa.getPessoaID());
        values.put(COLUNA_TAREFAID, tarefa.getTarefaID());
        values.put(COLUNA_DIASEMANA,tarefa.getDiaSemana());
        values.put(COLUMA_DIASEMANANUMERO, tarefa.getDiaSemanaNumero());
        values.put(COLUNA_HORAINICIAL, tarefa.getHoraInicial());
        values.put(COLUNA_HORAFINAL, tarefa.getHoraFinal());
        values.put(COLUNA_TITULO,tarefa.getTitulo());
        values.put(COLUNA_DESCRICAO, tarefa.getDescricao());
        values.put(COLUNA_NRPROTOCOLO, tarefa.getNrProtocolo());
        values.put(COLUNA_CLIENTE, tarefa.getCliente());
        values.put(COLUNA_ENDERECO,tarefa.getEndereco());
        values.put(COLUNA_BAIRRO, tarefa.getBairro());
        values.put(COLUNA_CIDADE, tarefa.getCidade());
        values.put(COLUNA_UF,tarefa.getUf());
        values.put(COLUNA_STATUS, tarefa.getStatus());
        values.put(COLUNA_STATUSDESCRICAO, tarefa.getStatusDescricao());
        values.put(COLUNA_LONGITUDE, tarefa.getLongitude());
        values.put(COLUNA_LATITUDE,tarefa.getLatitude());
        values.put(COLUNA_OBSERVACAOCLIENTE, tarefa.getObservacaoCliente());
        values.put(COLUNA_OBSERVACAOENDERECO, tarefa.getObservacaoEndereco());
        // The date is stored as text from Utils.ParseStringFromDate and read back with
        // Utils.ParseDateFromString, so both must use the same format for a task's date to
        // round-trip.
        values.put(COLUNA_DATA,  Utils.ParseStringFromDate(tarefa.getData()));
        values.put(COLUNA_PRECISAOLOCALIZACAO,  tarefa.getPrecisaoLocalizacao());
        return values;
    }

    @Override
    public TarefaModel contentValuesParaEntidade(ContentValues contentValues) {
        TarefaModel tarefa = new TarefaModel();
        // Integer columns (id, pessoaID, tarefaID, diaSemanaNumero) are read with getAsInteger and
        // the rest as strings. Latitude, longitude and location precision stay text, not numbers.
        tarefa.setId(contentValues.getAsInteger(COLUNA_ID));
        tarefa.setPessoaID(contentValues.getAsInteger(COLUNA_PESSOAID));
        tarefa.setTarefaID(contentValues.getAsInteger(COLUNA_TAREFAID));
        tarefa.setDiaSemana(contentValues.getAsString(COLUNA_DIASEMANA));
        tarefa.setDiaSemanaNumero(contentValues.getAsInteger(COLUMA_DIASEMANANUMERO));
        tarefa.setHoraInicial(contentValues.getAsString(COLUNA_HORAINICIAL));
        tarefa.setHoraFinal(contentValues.getAsString(COLUNA_HORAFINAL));
        tarefa.setTitulo(contentValues.getAsString(COLUNA_TITULO));
        tarefa.setDescricao(contentValues.getAsString(COLUNA_DESCRICAO));
        tarefa.setNrProtocolo(contentValues.getAsString(COLUNA_NRPROTOCOLO));
        tarefa.setCliente(contentValues.getAsString(COLUNA_CLIENTE));
        tarefa.setEndereco(contentValues.getAsString(COLUNA_ENDERECO));
        tarefa.setBairro(contentValues.getAsString(COLUNA_BAIRRO));
        tarefa.setCidade(contentValues.getAsString(COLUNA_CIDADE));
        tarefa.setUf(contentValues.getAsString(COLUNA_UF));
        tarefa.setStatus(contentValues.getAsString(COLUNA_STATUS));
        tarefa.setStatusDescricao(contentValues.getAsString(COLUNA_STATUSDESCRICAO));
        tarefa.setLongitude(contentValues.getAsString(COLUNA_LONGITUDE));
        tarefa.setLatitude(contentValues.getAsString(COLUNA_LATITUDE));
        tarefa.setObservacaoCliente(contentValues.getAsString(COLUNA_OBSERVACAOCLIENTE));
        tarefa.setObservacaoEndereco(contentValues.getAsString(COLUNA_OBSERVACAOENDERECO));
        tarefa.setData(Utils.ParseDateFromString(contentValues.getAsString(COLUNA_DATA)));
        tarefa.setPrecisaoLocalizacao(contentValues.getAsString(COLUNA_PRECISAOLOCALIZACAO));
        return tarefa;
    }

    /**
     * Looks up by tarefaID, not by the row key. The int is appended to the SQL, the inherited
     * recuperarPorQuery runs it, and the first row returned is the result, or null when nothing
     * matches, so callers must check for null.
     */
    public TarefaModel recuperarTarefaPorID(int idtarefa) {
        String QUERY_SELECT_STRING =
                "SELECT * FROM " + this.getNomeTabela() + " where "+COLUNA_TAREFAID+" = " + idtarefa;

        List<TarefaModel> lista = this.recuperarPorQuery(QUERY_SELECT_STRING);
        if (lista.isEmpty()) {
            return null;
        } else {
            return lista.get(0);
        }

    }

    public int getTotalPendente() {

        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). Subtracting one maps today to
        // 0–6, e.g. Wednesday 4 becomes 3, so only tasks whose diaSemanaNumero uses that same
        // numbering match.
        Calendar calendar = Calendar.getInstance();
        int diaDaSemana = calendar.get(Calendar.DAY_OF_WEEK);
        diaDaSemana = diaDaSemana - 1;

        // Selects today's tasks whose status is P or EA; any other status, or a task for another
        // weekday, is left out.
        String QUERY_SELECT_STRING =
                "SELECT * FROM " + this.getNomeTabela() + " where "+COLUNA_STATUS+" in ('P', 'EA') and DiaSemanaNumero = " + String.valueOf(diaDaSemana);

        List lista = this.recuperarPorQuery(QUERY_SELECT_STRING);
        // The result is the number of rows fetched, 0 when none match; every matching row is
        // loaded in order to count it.
        if (lista.isEmpty()) {
            return 0;
        } else {
            return lista.size();
        }
    }

    /**
     * Replaces the base listing with an ascending sort on the weekday number, so tasks group by
     * day from the lowest number up. Rows sharing a day have no defined order among themselves.
     */
    @Override
    public List<TarefaModel> recuperarTodos() {

        String QUERY_SELECT_STRING =
                "SELECT * FROM " + this.getNomeTabela() + " ORDER BY DiaSemanaNumero ";
        return this.recuperarPorQuery(QUERY_SELECT_STRING);


    }

}
