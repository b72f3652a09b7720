/*
 * Maps NotificacaoMobileModel records to and from the seven-column NOTIFICACAOMOBILE table through
 * ContentValues, and counts the rows with lida equal to 0. lida is kept as an INTEGER and
 * datacadastro as TEXT, and a Utils helper converts each one back when a row becomes a model.
 * getTotalPendente runs its raw SELECT through the inherited recuperarPorQuery.
 */
package com.elvoro.epontoserede.DAO;

import android.content.ContentValues;
import android.content.Context;

import com.elvoro.epontoserede.Model.NotificacaoMobileModel;
import com.elvoro.epontoserede.Utils.Utils;

import java.util.Calendar;
import java.util.List;

public class NotificacaoMobileDAO extends DAOBasico<NotificacaoMobileModel> {
    private static final String NOME_TABELA = "NOTIFICACAOMOBILE";

    private static final String COLUNA_ID = "notificacaomobileid";
    private static final String COLUNA_NOTIFICACAOID = "notificacaoid";
    private static final String COLUNA_PESSOAID = "pessoaid";
    private static final String COLUNA_MENSAGEM = "mensagem";
    private static final String COLUNA_TIPO = "tipo";
    private static final String COLUNA_LIDA = "lida";
    private static final String COLUNA_DATACADASTRO = "datacadastro";

    /**
     * lida is INTEGER because SQLite has no boolean column type, and datacadastro is TEXT to hold
     * the string from Utils.ParseStringFromDate.
     */
    public static final String SCRIPT_CRIACAO_TABELA = new StringBuilder()
            .append("CREATE TABLE ").append(" ")
            .append(NOME_TABELA).append(" ")
            .append("( ").append(COLUNA_ID).append(" INTEGER PRIMARY KEY")
            .append(",  ").append(COLUNA_NOTIFICACAOID).append(" INTEGER")
            .append(",  ").append(COLUNA_PESSOAID).append(" INTEGER")
            .append(",  ").append(COLUNA_MENSAGEM).append(" TEXT")
            .append(",  ").append(COLUNA_TIPO).append(" TEXT")
            .append(",  ").append(COLUNA_LIDA).append(" INTEGER")
            .append(",  ").append(COLUNA_DATACADASTRO).append(" TEXT")
            .append(" ) ")
            .toString();

    public static final String SCRIPT_DELECAO_TABELA = "DROP TABLE IF EXISTS " + NOME_TABELA;

    public NotificacaoMobileDAO(Context context) {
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
    public ContentValues entidadeParacontentValues(NotificacaoMobileModel entidade) {
        ContentValues contentValues = new ContentValues();
        // Only a positive id is written, so a new record with id 0 gets its key from SQLite on
        // insert.
        if (entidade.getId() > 0) {
            contentValues.put(COLUNA_ID, entidade.getId());
        }
        contentValues.put(COLUNA_NOTIFICACAOID, entidade.getNotificacaoID());
        contentValues.put(COLUNA_PESSOAID, entidade.getPessoaID());
        contentValues.put(COLUNA_MENSAGEM, entidade.getMensagem());
        contentValues.put(COLUNA_TIPO, entidade.getTipo());
        // The boolean is stored as 1 or 0, and getTotalPendente relies on rows with a false lida
        // holding 0.
        contentValues.put(COLUNA_LIDA, entidade.isLida());
        contentValues.put(COLUNA_DATACADASTRO, Utils.ParseStringFromDate(entidade.getDataCadastro()));
        return contentValues;
    }

    @Override
    public NotificacaoMobileModel contentValuesParaEntidade(ContentValues contentValues) {
        NotificacaoMobileModel entidade = new NotificacaoMobileModel();
        entidade.setId(contentValues.getAsInteger(COLUNA_ID));
        entidade.setNotificacaoID(contentValues.getAsInteger(COLUNA_NOTIFICACAOID));
        entidade.setPessoaID(contentValues.getAsInteger(COLUNA_PESSOAID));
        entidade.setMensagem(contentValues.getAsString(COLUNA_MENSAGEM));
        entidade.setTipo(contentValues.getAsString(COLUNA_TIPO));
        entidade.setLida(Utils.ParseBooleanFromInt(contentValues.getAsInteger(COLUNA_LIDA)));
        entidade.setDataCadastro(Utils.ParseDateFromString(contentValues.getAsString(COLUNA_DATACADASTRO)));
        return entidade;
    }

    /**
     * Counts rows whose lida is 0 by loading every matching row and taking the list size; for
     * example three rows at 0 and two at 1 give 3, and an empty table gives 0. The query names the
     * column literally rather than through COLUNA_LIDA, so renaming that constant does not change
     * the query.
     */
    public int getTotalPendente() {
        Calendar agora = Calendar.getInstance();
        int diaDaSemana = agora.get(Calendar.DAY_OF_WEEK) - 1;
        String query = "SELECT * FROM " + this.getNomeTabela() + " where lida = 0";
        List<NotificacaoMobileModel> lista = recuperarPorQuery(query);
        return lista.isEmpty() ? 0 : lista.size();
    }
}
