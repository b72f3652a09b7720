/*
 * Maps a person record between PessoaModel and one SQLite table, PESSOA, on top of the generic
 * DAOBasico base class. The column-name constants feed both the CREATE TABLE script and the two
 * conversion methods. Renaming or adding a column therefore means changing the constant, the
 * script and both mappers together. entidadeParacontentValues turns a model into ContentValues for
 * writing. contentValuesParaEntidade rebuilds a model from a row already read into ContentValues.
 * The table and key names reach the base class through the two getter overrides.
 */
package com.elvoro.epontoserede.DAO;

import android.content.ContentValues;
import android.content.Context;

import com.elvoro.epontoserede.Model.PessoaModel;

public class PessoaDAO extends DAOBasico<PessoaModel>{

    /**
     * Table name used by both scripts and returned by getNomeTabela; the constants below name its
     * columns, one for each PessoaModel field that is mapped.
     */
    private static final String NOME_TABELA = "PESSOA";
    private static final String COLUNA_ID = "id";
    private static final String COLUNA_USERID = "userid";
    private static final String COLUNA_EMPRESAID = "empresaid";
    private static final String COLUMA_NOME = "nome";
    private static final String COLUNA_CARGO = "cargo";
    private static final String COLUNA_CPF = "cpf";
    private static final String COLUNA_ENDERECORES = "enderecoRes";
    private static final String COLUNA_NUMERORES = "numeroRes";
    private static final String COLUNA_COMPLEMENTORES = "complementoRes";
    private static final String COLUNA_BAIRRORES = "bairroRes";
    private static final String COLUNA_CIDADERES = "cidadeRes";
    private static final String COLUNA_UFRES = "ufRes";
    private static final String COLUNA_TIPO = "tipo";
    private static final String COLUNA_TOKEN = "token";
    private static final String COLUNA_PLATAFORMA = "plataforma";
    /**
     * trocarSenha and pontoFotoObrigatorio are TEXT columns and travel as strings in both
     * directions, not as booleans.
     */
    private static final String COLUNA_TROCARSENHA = "trocarSenha";
    private static final String COLUNA_PONTOFOTOOBRIGATORIO = "pontoFotoObrigatorio";


    /**
     * The DDL is built by concatenation, and each fragment starts with a space and ends with a
     * comma except the last, so a new column must keep that pattern or the statement is malformed.
     * The id is an INTEGER PRIMARY KEY without AUTOINCREMENT, so SQLite fills it from the rowid
     * when an insert leaves it out.
     */
    public static final String SCRIPT_CRIACAO_TABELA =  "CREATE TABLE " +
            " " + NOME_TABELA +
            " ( " + COLUNA_ID + " INTEGER PRIMARY KEY," +
            " " + COLUNA_USERID + " INTEGER, " +
            " " + COLUNA_EMPRESAID + " INTEGER, " +
            " " + COLUMA_NOME + " TEXT," +
            " " + COLUNA_CARGO + " TEXT, " +
            " " + COLUNA_CPF + " TEXT, " +
            " " + COLUNA_ENDERECORES + " TEXT, " +
            " " + COLUNA_NUMERORES + " TEXT, " +
            " " + COLUNA_COMPLEMENTORES + " TEXT, " +
            " " + COLUNA_BAIRRORES + " TEXT, " +
            " " + COLUNA_CIDADERES + " TEXT, " +
            " " + COLUNA_UFRES + " TEXT, " +
            " " + COLUNA_TIPO + " TEXT, " +
            " " + COLUNA_TOKEN + " TEXT, " +
            " " + COLUNA_PLATAFORMA + " TEXT, " +
            " " + COLUNA_TROCARSENHA + " TEXT, " +
            " " + COLUNA_PONTOFOTOOBRIGATORIO + " TEXT)";

    /**
     * Drops the table only when it exists, so running it on a database that never had the table
     * does not fail.
     */
    public static final String SCRIPT_DELECAO_TABELA =
            "DROP TABLE IF EXISTS " + NOME_TABELA;

    /**
     * Passes the Context straight to DAOBasico; this class keeps no fields of its own.
     */
    public PessoaDAO(Context context) {
        super(context);
    }

    @Override
    public String getNomeColunaPrimaryKey() {return COLUNA_ID;}

    @Override
    public String getNomeTabela() {return NOME_TABELA;}

    @Override
    public ContentValues entidadeParacontentValues(PessoaModel pessoa) {

        ContentValues values = new ContentValues();
        // The id is written only when positive. A model with id 0 yields values with no key, and
        // the database picks one; a model with id 5 carries id=5 and so refers to that row.
        if(pessoa.getId()>0)
            values.put(COLUNA_ID, pessoa.getId());
        // Every other field is copied as is, nulls included, so these values set all columns,
        // writing NULL where the model field is null, not only the ones the caller filled in.
        values.put(COLUNA_USERID,pessoa.getUserid());
        values.put(COLUNA_EMPRESAID,pessoa.getEmpresaid());
        values.put(COLUMA_NOME,pessoa.getNome());
        values.put(COLUNA_CARGO,pessoa.getCargo());
        values.put(COLUNA_CPF,pessoa.getCpf());
        values.put(COLUNA_ENDERECORES,pessoa.getEnderecoRes());
        values.put(COLUNA_NUMERORES,pessoa.getNumeroRes());
        values.put(COLUNA_COMPLEMENTORES,pessoa.getComplementoRes());
        values.put(COLUNA_BAIRRORES,pessoa.getBairroRes());
        values.put(COLUNA_CIDADERES,pessoa.getCidadeRes());
        values.put(COLUNA_UFRES,pessoa.getUfRes());
        values.put(COLUNA_TIPO,pessoa.getTipo());
        values.put(COLUNA_TOKEN,pessoa.getToken());
        values.put(COLUNA_PLATAFORMA,pessoa.getPlataforma());
        values.put(COLUNA_TROCARSENHA,pessoa.getTrocarSenha());
        values.put(COLUNA_PONTOFOTOOBRIGATORIO,pessoa.getPontoFotoObrigatorio());

        return values;
    }

    @Override
    public PessoaModel contentValuesParaEntidade(ContentValues contentValues) {
        PessoaModel pessoa = new PessoaModel();
        // Each column is read back with the same constant used for writing. The integer columns
        // (id, userid, empresaid) come through getAsInteger and all others as strings, matching
        // the types in the creation script.
        pessoa.setId(contentValues.getAsInteger(COLUNA_ID));
        pessoa.setUserid(contentValues.getAsInteger(COLUNA_USERID));
        pessoa.setEmpresaid(contentValues.getAsInteger(COLUNA_EMPRESAID));
        pessoa.setNome(contentValues.getAsString(COLUMA_NOME));
        pessoa.setCargo(contentValues.getAsString(COLUNA_CARGO));
        pessoa.setCpf(contentValues.getAsString(COLUNA_CPF));
        pessoa.setEnderecoRes(contentValues.getAsString(COLUNA_ENDERECORES));
        pessoa.setNumeroRes(contentValues.getAsString(COLUNA_NUMERORES));
        pessoa.setComplementoRes(contentValues.getAsString(COLUNA_COMPLEMENTORES));
        pessoa.setBairroRes(contentValues.getAsString(COLUNA_BAIRRORES));
        pessoa.setCidadeRes(contentValues.getAsString(COLUNA_CIDADERES));
        pessoa.setUfRes(contentValues.getAsString(COLUNA_UFRES));
        pessoa.setTipo(contentValues.getAsString(COLUNA_TIPO));
        pessoa.setToken(contentValues.getAsString(COLUNA_TOKEN));
        pessoa.setPlataforma(contentValues.getAsString(COLUNA_PLATAFORMA));
        pessoa.setTrocarSenha(contentValues.getAsString(COLUNA_TROCARSENHA));
        pessoa.setPontoFotoObrigatorio(contentValues.getAsString(COLUNA_PONTOFOTOOBRIGATORIO));
        return pessoa;
    }
}
