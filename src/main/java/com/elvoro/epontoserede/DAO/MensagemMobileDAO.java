/*
 * Maps MensagemMobileModel records to and from the five-column MENSAGEMMOBILE table through
 * ContentValues, and gives DAOBasico the table and key names; ativo is the only field that needs
 * converting, stored as INTEGER and read back through Utils.ParseBooleanFromInt.
 */
package com.elvoro.epontoserede.DAO;

import android.content.ContentValues;
import android.content.Context;

import com.elvoro.epontoserede.Model.MensagemMobileModel;
import com.elvoro.epontoserede.Utils.Utils;

public class MensagemMobileDAO extends DAOBasico<MensagemMobileModel> {
    private static final String NOME_TABELA = "MENSAGEMMOBILE";

    private static final String COLUNA_ID = "mensagemmobileid";
    private static final String COLUNA_EMPRESAID = "empresaid";
    private static final String COLUNA_DESCRICAO = "descricao";
    private static final String COLUNA_TIPO = "tipo";
    private static final String COLUNA_ATIVO = "ativo";

    /**
     * ativo is INTEGER because SQLite has no boolean column type, and the key is INTEGER PRIMARY
     * KEY, so SQLite assigns it when an insert leaves it out.
     */
    public static final String SCRIPT_CRIACAO_TABELA = new StringBuilder()
            .append("CREATE TABLE ").append(" ")
            .append(NOME_TABELA).append(" ")
            .append("( ").append(COLUNA_ID).append(" INTEGER PRIMARY KEY")
            .append(", ").append(COLUNA_EMPRESAID).append(" INTEGER")
            .append(", ").append(COLUNA_DESCRICAO).append(" TEXT")
            .append(", ").append(COLUNA_TIPO).append(" TEXT")
            .append(", ").append(COLUNA_ATIVO).append(" INTEGER")
            .append(" ) ")
            .toString();

    public static final String SCRIPT_DELECAO_TABELA = "DROP TABLE IF EXISTS " + NOME_TABELA;

    public MensagemMobileDAO(Context context) {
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
    public ContentValues entidadeParacontentValues(MensagemMobileModel entidade) {
        ContentValues contentValues = new ContentValues();
        // Only a positive id is written, so a record with id 0 gets its key from SQLite on insert.
        if (entidade.getId() > 0) {
            contentValues.put(COLUNA_ID, entidade.getId());
        }
        contentValues.put(COLUNA_EMPRESAID, entidade.getEmpresaID());
        contentValues.put(COLUNA_DESCRICAO, entidade.getDescricao());
        contentValues.put(COLUNA_TIPO, entidade.getTipo());
        // The boolean from isAtivo goes into the map as is and lands in the INTEGER column as 1 or
        // 0; contentValuesParaEntidade turns that number back into a boolean with
        // Utils.ParseBooleanFromInt.
        contentValues.put(COLUNA_ATIVO, entidade.isAtivo());
        return contentValues;
    }

    @Override
    public MensagemMobileModel contentValuesParaEntidade(ContentValues contentValues) {
        MensagemMobileModel entidade = new MensagemMobileModel();
        entidade.setId(contentValues.getAsInteger(COLUNA_ID));
        entidade.setEmpresaID(contentValues.getAsInteger(COLUNA_EMPRESAID));
        entidade.setDescricao(contentValues.getAsString(COLUNA_DESCRICAO));
        entidade.setTipo(contentValues.getAsString(COLUNA_TIPO));
        entidade.setAtivo(Utils.ParseBooleanFromInt(contentValues.getAsInteger(COLUNA_ATIVO)));
        return entidade;
    }
}
