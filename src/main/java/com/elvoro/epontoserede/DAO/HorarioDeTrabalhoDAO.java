/*
 * Maps one work schedule between HorarioDeTrabalhoModel and a SQLite table of 31 columns: an
 * integer key, pessoaid, tipoturno, and 28 TEXT time columns in seven groups (seg, ter, qua, qui,
 * sex, sab, dom), each with MANHA and TARDE ENTRADA/SAIDA. entidadeParacontentValues flattens the
 * model into ContentValues for writing, and contentValuesParaEntidade rebuilds a model from
 * ContentValues, with Utils turning each Date into stored text and back. The table name and key
 * column reach DAOBasico through the two overrides, and getFirst builds on the inherited
 * recuperarTodos. The column constants, the creation script and both converters list the same
 * columns, so a new time field needs all four places changed together.
 */
package com.elvoro.epontoserede.DAO;

import android.content.ContentValues;
import android.content.Context;

import com.elvoro.epontoserede.Model.HorarioDeTrabalhoModel;
import com.elvoro.epontoserede.Utils.Utils;

import java.util.List;

/**
 * Adds no instance fields of its own: the Context goes straight to DAOBasico, and every method
 * here either returns a constant or converts a single record.
 */
public class HorarioDeTrabalhoDAO extends DAOBasico<HorarioDeTrabalhoModel> {
    /**
     * Shared by both scripts and getNomeTabela, so the create, the drop and the name handed to the
     * base class always agree.
     */
    private static final String NOME_TABELA = "HORARIODETRABALHO";

    /**
     * Declared INTEGER PRIMARY KEY in the script, so in SQLite it aliases the rowid and is filled
     * in automatically when an insert leaves it out.
     */
    private static final String COLUNA_ID = "horariodetrabalhoid";
    private static final String COLUNA_PESSOAID = "pessoaid";
    private static final String COLUNA_TIPOTURNO = "tipoturno";

    /**
     * Each day prefix has four columns in the order MANHA ENTRADA, MANHA SAIDA, TARDE ENTRADA,
     * TARDE SAIDA, and the script and both converters keep that same order, which makes a missing
     * or swapped column easy to spot.
     */
    private static final String COLUNA_SEGMANHAENTRADA = "segmanhaentrada";
    private static final String COLUNA_SEGMANHASAIDA = "segmanhasaida";
    private static final String COLUNA_SEGTARDEENTRADA = "segtardeentrada";
    private static final String COLUNA_SEGTARDESAIDA = "segtardesaida";

    private static final String COLUNA_TERMANHAENTRADA = "termanhaentrada";
    private static final String COLUNA_TERMANHASAIDA = "termanhasaida";
    private static final String COLUNA_TERTARDEENTRADA = "tertardeentrada";
    private static final String COLUNA_TERTARDESAIDA = "tertardesaida";

    private static final String COLUNA_QUAMANHAENTRADA = "quamanhaentrada";
    private static final String COLUNA_QUAMANHASAIDA = "quamanhasaida";
    private static final String COLUNA_QUATARDEENTRADA = "quatardeentrada";
    private static final String COLUNA_QUATARDESAIDA = "quatardesaida";

    private static final String COLUNA_QUIMANHAENTRADA = "quimanhaentrada";
    private static final String COLUNA_QUIMANHASAIDA = "quimanhasaida";
    private static final String COLUNA_QUITARDEENTRADA = "quitardeentrada";
    private static final String COLUNA_QUITARDESAIDA = "quitardesaida";

    private static final String COLUNA_SEXMANHAENTRADA = "sexmanhaentrada";
    private static final String COLUNA_SEXMANHASAIDA = "sexmanhasaida";
    private static final String COLUNA_SEXTARDEENTRADA = "sextardeentrada";
    private static final String COLUNA_SEXTARDESAIDA = "sextardesaida";

    private static final String COLUNA_SABMANHAENTRADA = "sabmanhaentrada";
    private static final String COLUNA_SABMANHASAIDA = "sabmanhasaida";
    private static final String COLUNA_SABTARDEENTRADA = "sabtardeentrada";
    private static final String COLUNA_SABTARDESAIDA = "sabtardesaida";

    private static final String COLUNA_DOMMANHAENTRADA = "dommanhaentrada";
    private static final String COLUNA_DOMMANHASAIDA = "dommanhasaida";
    private static final String COLUNA_DOMTARDEENTRADA = "domtardeentrada";
    private static final String COLUNA_DOMTARDESAIDA = "domtardesaida";



    /**
     * Built once, when the class loads, into a single CREATE TABLE statement; the doubled space
     * after TABLE and the uneven comma spacing are harmless to SQLite. The times are TEXT because
     * the converters store each Date as the string from Utils.ParseStringFromDate, and pessoaid
     * has no foreign key, so the schema does not tie it to another table. Being a CREATE
     * statement, editing it shapes only newly created tables, not one already on a device.
     */
    public static final String SCRIPT_CRIACAO_TABELA = new StringBuilder()
            .append("CREATE TABLE ")
            .append(" ").append(NOME_TABELA).append(" ")
            .append("( ").append(COLUNA_ID).append(" INTEGER PRIMARY KEY ")
            .append(",").append(COLUNA_PESSOAID).append(" INTEGER")
            .append(",").append(COLUNA_TIPOTURNO).append(" TEXT")

            .append(", ").append(COLUNA_SEGMANHAENTRADA).append(" TEXT")
            .append(", ").append(COLUNA_SEGMANHASAIDA).append(" TEXT")
            .append(", ").append(COLUNA_SEGTARDEENTRADA).append(" TEXT")
            .append(", ").append(COLUNA_SEGTARDESAIDA).append(" TEXT")

            .append(", ").append(COLUNA_TERMANHAENTRADA).append(" TEXT")
            .append(", ").append(COLUNA_TERMANHASAIDA).append(" TEXT")
            .append(", ").append(COLUNA_TERTARDEENTRADA).append(" TEXT")
            .append(", ").append(COLUNA_TERTARDESAIDA).append(" TEXT")

            .append(", ").append(COLUNA_QUAMANHAENTRADA).append(" TEXT")
            .append(", ").append(COLUNA_QUAMANHASAIDA).append(" TEXT")
            .append(", ").append(COLUNA_QUATARDEENTRADA).append(" TEXT")
            .append(", ").append(COLUNA_QUATARDESAIDA).append(" TEXT")

            .append(", ").append(COLUNA_QUIMANHAENTRADA).append(" TEXT")
            .append(", ").append(COLUNA_QUIMANHASAIDA).append(" TEXT")
            .append(", ").append(COLUNA_QUITARDEENTRADA).append(" TEXT")
            .append(", ").append(COLUNA_QUITARDESAIDA).append(" TEXT")

            .append(", ").append(COLUNA_SEXMANHAENTRADA).append(" TEXT")
            .append(", ").append(COLUNA_SEXMANHASAIDA).append(" TEXT")
            .append(", ").append(COLUNA_SEXTARDEENTRADA).append(" TEXT")
            .append(", ").append(COLUNA_SEXTARDESAIDA).append(" TEXT")

            .append(", ").append(COLUNA_SABMANHAENTRADA).append(" TEXT")
            .append(", ").append(COLUNA_SABMANHASAIDA).append(" TEXT")
            .append(", ").append(COLUNA_SABTARDEENTRADA).append(" TEXT")
            .append(", ").append(COLUNA_SABTARDESAIDA).append(" TEXT")

            .append(", ").append(COLUNA_DOMMANHAENTRADA).append(" TEXT")
            .append(", ").append(COLUNA_DOMMANHASAIDA).append(" TEXT")
            .append(", ").append(COLUNA_DOMTARDEENTRADA).append(" TEXT")
            .append(", ").append(COLUNA_DOMTARDESAIDA).append(" TEXT")

            .append(" )")
            .toString();

    /**
     * IF EXISTS lets the drop succeed even when the table was never created.
     */
    public static final String SCRIPT_DELECAO_TABELA = "DROP TABLE IF EXISTS " + NOME_TABELA;

    /**
     * Passes the Context unchanged to DAOBasico.
     */
    public HorarioDeTrabalhoDAO(Context context) {
        super(context);
    }

    /**
     * Override of DAOBasico; returns the same constant that the create script declares as the
     * primary key.
     */
    @Override
    public String getNomeColunaPrimaryKey() {
        return COLUNA_ID;
    }

    @Override
    public String getNomeTabela() {
        return NOME_TABELA;
    }

    /**
     * Builds the column/value map for one schedule: id, pessoaid and tipoturno as they are, then
     * the 28 time fields each turned from Date into text. Every key is a column constant, so each
     * key matches a column in SCRIPT_CRIACAO_TABELA.
     */
    @Override
    public ContentValues entidadeParacontentValues(HorarioDeTrabalhoModel entidade) {
        ContentValues contentValues = new ContentValues();
        // An id of 0 or below is left out of the map, so on insert SQLite assigns the key; for
        // example getId() 0 yields a map without horariodetrabalhoid, while getId() 7 writes 7
        // into it.
        if (entidade.getId() > 0) {
            contentValues.put(COLUNA_ID, entidade.getId());
        }
        contentValues.put(COLUNA_PESSOAID, entidade.getPessoaID());
        contentValues.put(COLUNA_TIPOTURNO, entidade.getTipoTurno());

        // Each time goes through Utils.ParseStringFromDate, so the stored text is whatever that
        // method produces, and contentValuesParaEntidade must read it back with the matching
        // Utils.ParseDateFromString.
        contentValues.put(COLUNA_SEGMANHAENTRADA, Utils.ParseStringFromDate(entidade.getSegManhaEntrada()));
        contentValues.put(COLUNA_SEGMANHASAIDA, Utils.ParseStringFromDate(entidade.getSegManhaSaida()));
        contentValues.put(COLUNA_SEGTARDEENTRADA, Utils.ParseStringFromDate(entidade.getSegTardeEntrada()));
        contentValues.put(COLUNA_SEGTARDESAIDA, Utils.ParseStringFromDate(entidade.getSegTardeSaida()));

        contentValues.put(COLUNA_TERMANHAENTRADA, Utils.ParseStringFromDate(entidade.getTerManhaEntrada()));
        contentValues.put(COLUNA_TERMANHASAIDA, Utils.ParseStringFromDate(entidade.getTerManhaSaida()));
        contentValues.put(COLUNA_TERTARDEENTRADA, Utils.ParseStringFromDate(entidade.getTerTardeEntrada()));
        contentValues.put(COLUNA_TERTARDESAIDA, Utils.ParseStringFromDate(entidade.getTerTardeSaida()));

        contentValues.put(COLUNA_QUAMANHAENTRADA, Utils.ParseStringFromDate(entidade.getQuaManhaEntrada()));
        contentValues.put(COLUNA_QUAMANHASAIDA, Utils.ParseStringFromDate(entidade.getQuaManhaSaida()));
        contentValues.put(COLUNA_QUATARDEENTRADA, Utils.ParseStringFromDate(entidade.getQuaTardeEntrada()));
        contentValues.put(COLUNA_QUATARDESAIDA, Utils.ParseStringFromDate(entidade.getQuaTardeSaida()));

        contentValues.put(COLUNA_QUIMANHAENTRADA, Utils.ParseStringFromDate(entidade.getQuiManhaEntrada()));
        contentValues.put(COLUNA_QUIMANHASAIDA, Utils.ParseStringFromDate(entidade.getQuiManhaSaida()));
        contentValues.put(COLUNA_QUITARDEENTRADA, Utils.ParseStringFromDate(entidade.getQuiTardeEntrada()));
        contentValues.put(COLUNA_QUITARDESAIDA, Utils.ParseStringFromDate(entidade.getQuiTardeSaida()));

        contentValues.put(COLUNA_SEXMANHAENTRADA, Utils.ParseStringFromDate(entidade.getSexManhaEntrada()));
        contentValues.put(COLUNA_SEXMANHASAIDA, Utils.ParseStringFromDate(entidade.getSexManhaSaida()));
        contentValues.put(COLUNA_SEXTARDEENTRADA, Utils.ParseStringFromDate(entidade.getSexTardeEntrada()));
        contentValues.put(COLUNA_SEXTARDESAIDA, Utils.ParseStringFromDate(entidade.getSexTardeSaida()));

        contentValues.put(COLUNA_SABMANHAENTRADA, Utils.ParseStringFromDate(entidade.getSabManhaEntrada()));
        contentValues.put(COLUNA_SABMANHASAIDA, Utils.ParseStringFromDate(entidade.getSabManhaSaida()));
        contentValues.put(COLUNA_SABTARDEENTRADA, Utils.ParseStringFromDate(entidade.getSabTardeEntrada()));
        contentValues.put(COLUNA_SABTARDESAIDA, Utils.ParseStringFromDate(entidade.getSabTardeSaida()));

        contentValues.put(COLUNA_DOMMANHAENTRADA, Utils.ParseStringFromDate(entidade.getDomManhaEntrada()));
        contentValues.put(COLUNA_DOMMANHASAIDA, Utils.ParseStringFromDate(entidade.getDomManhaSaida()));
        contentValues.put(COLUNA_DOMTARDEENTRADA, Utils.ParseStringFromDate(entidade.getDomTardeEntrada()));
        contentValues.put(COLUNA_DOMTARDESAIDA, Utils.ParseStringFromDate(entidade.getDomTardeSaida()));

        return contentValues;
    }

    /**
     * Reverse of entidadeParacontentValues: it reads each column by the same constant and rebuilds
     * the model, parsing every time column back into a Date. For a key absent from the map, the
     * ContentValues getters return null, and that null is passed on to the setter or parser as is.
     */
    @Override
    public HorarioDeTrabalhoModel contentValuesParaEntidade(ContentValues contentValues) {
        HorarioDeTrabalhoModel entidade = new HorarioDeTrabalhoModel();
        // Read without the > 0 check used on the write side, so whatever id the map holds goes
        // onto the model.
        entidade.setId(contentValues.getAsInteger(COLUNA_ID));

        entidade.setPessoaID(contentValues.getAsInteger(COLUNA_PESSOAID));
        entidade.setTipoTurno(contentValues.getAsString(COLUNA_TIPOTURNO));

        // Same day and period order as the write side; since all 28 setters take the same type,
        // pairing one with the wrong column constant here would quietly swap two times.
        entidade.setSegManhaEntrada(Utils.ParseDateFromString(contentValues.getAsString(COLUNA_SEGMANHAENTRADA)));
        entidade.setSegManhaSaida(Utils.ParseDateFromString(contentValues.getAsString(COLUNA_SEGMANHASAIDA)));
        entidade.setSegTardeEntrada(Utils.ParseDateFromString(contentValues.getAsString(COLUNA_SEGTARDEENTRADA)));
        entidade.setSegTardeSaida(Utils.ParseDateFromString(contentValues.getAsString(COLUNA_SEGTARDESAIDA)));

        entidade.setTerManhaEntrada(Utils.ParseDateFromString(contentValues.getAsString(COLUNA_TERMANHAENTRADA)));
        entidade.setTerManhaSaida(Utils.ParseDateFromString(contentValues.getAsString(COLUNA_TERMANHASAIDA)));
        entidade.setTerTardeEntrada(Utils.ParseDateFromString(contentValues.getAsString(COLUNA_TERTARDEENTRADA)));
        entidade.setTerTardeSaida(Utils.ParseDateFromString(contentValues.getAsString(COLUNA_TERTARDESAIDA)));

        entidade.setQuaManhaEntrada(Utils.ParseDateFromString(contentValues.getAsString(COLUNA_QUAMANHAENTRADA)));
        entidade.setQuaManhaSaida(Utils.ParseDateFromString(contentValues.getAsString(COLUNA_QUAMANHASAIDA)));
        entidade.setQuaTardeEntrada(Utils.ParseDateFromString(contentValues.getAsString(COLUNA_QUATARDEENTRADA)));
        entidade.setQuaTardeSaida(Utils.ParseDateFromString(contentValues.getAsString(COLUNA_QUATARDESAIDA)));

        entidade.setQuiManhaEntrada(Utils.ParseDateFromString(contentValues.getAsString(COLUNA_QUIMANHAENTRADA)));
        entidade.setQuiManhaSaida(Utils.ParseDateFromString(contentValues.getAsString(COLUNA_QUIMANHASAIDA)));
        entidade.setQuiTardeEntrada(Utils.ParseDateFromString(contentValues.getAsString(COLUNA_QUITARDEENTRADA)));
        entidade.setQuiTardeSaida(Utils.ParseDateFromString(contentValues.getAsString(COLUNA_QUITARDESAIDA)));

        entidade.setSexManhaEntrada(Utils.ParseDateFromString(contentValues.getAsString(COLUNA_SEXMANHAENTRADA)));
        entidade.setSexManhaSaida(Utils.ParseDateFromString(contentValues.getAsString(COLUNA_SEXMANHASAIDA)));
        entidade.setSexTardeEntrada(Utils.ParseDateFromString(contentValues.getAsString(COLUNA_SEXTARDEENTRADA)));
        entidade.setSexTardeSaida(Utils.ParseDateFromString(contentValues.getAsString(COLUNA_SEXTARDESAIDA)));

        entidade.setSabManhaEntrada(Utils.ParseDateFromString(contentValues.getAsString(COLUNA_SABMANHAENTRADA)));
        entidade.setSabManhaSaida(Utils.ParseDateFromString(contentValues.getAsString(COLUNA_SABMANHASAIDA)));
        entidade.setSabTardeEntrada(Utils.ParseDateFromString(contentValues.getAsString(COLUNA_SABTARDEENTRADA)));
        entidade.setSabTardeSaida(Utils.ParseDateFromString(contentValues.getAsString(COLUNA_SABTARDESAIDA)));

        entidade.setDomManhaEntrada(Utils.ParseDateFromString(contentValues.getAsString(COLUNA_DOMMANHAENTRADA)));
        entidade.setDomManhaSaida(Utils.ParseDateFromString(contentValues.getAsString(COLUNA_DOMMANHASAIDA)));
        entidade.setDomTardeEntrada(Utils.ParseDateFromString(contentValues.getAsString(COLUNA_DOMTARDEENTRADA)));
        entidade.setDomTardeSaida(Utils.ParseDateFromString(contentValues.getAsString(COLUNA_DOMTARDESAIDA)));

        return entidade;
    }

    /**
     * Returns the first element of the list from the inherited recuperarTodos, or null when that
     * list is empty, so callers must handle null; when several schedules are stored, only the one
     * in first position is returned.
     */
    public HorarioDeTrabalhoModel getFirst() {
        HorarioDeTrabalhoModel dados = null;
        List<HorarioDeTrabalhoModel> lista = recuperarTodos();
        if(lista.size() > 0)
            dados = lista.get(0);

        return dados;
    }
}
