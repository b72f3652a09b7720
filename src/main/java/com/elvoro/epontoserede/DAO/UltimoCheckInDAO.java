/*
 * Maps UltimoCheckInModel objects to and from rows of the ULTIMOCHECKIN table on top of the
 * generic DAOBasico base class. It supplies the table's create and drop scripts and names the
 * table and its key column for the base class. It converts between the model and ContentValues in
 * both directions, storing dates as TEXT and the boolean flag as INTEGER. getFirst reads every row
 * through the base class and returns only the first one, or null.
 */
package com.elvoro.epontoserede.DAO;

import android.content.ContentValues;
import android.content.Context;

import com.elvoro.epontoserede.Model.UltimoCheckInModel;
import com.elvoro.epontoserede.Utils.Utils;

import java.util.List;

public class UltimoCheckInDAO extends DAOBasico<UltimoCheckInModel>
{
	private static final String NOME_TABELA = "ULTIMOCHECKIN";
	private static final String COLUNA_ID = "tarefafrequenciaid";
	private static final String COLUNA_TAREFAID = "tarefaid";
	private static final String COLUNA_STATUS = "status";
	private static final String COLUNA_DATAHORAREGISTRO = "datahoraregistro";
    private static final String COLUNA_EMHORARIOALMOCO = "emhorarioalmoco";
	private static final String COLUNA_HORARIOALMOCOREALIZADO = "horarioalmocorealizado";
    private static final String COLUNA_DATAHORAREGISTROALMOCOOUT = "datahoraregistroalmocoout";
	private static final String COLUNA_LATITUDE = "latitude";
	private static final String COLUNA_LONGITUDE = "longitude";
	private static final String COLUNA_EXISTEPONTOREGISTRADO = "existepontoregistrado";
	private static final String COLUNA_PONTOID = "pontoid";
	private static final String COLUNA_DATAHORAINICIOTURNO = "datahorainicioturno";
	private static final String COLUNA_DATAHORAPAUSADESCANSO = "datahorapausadescanso";
	private static final String COLUNA_DATAHORARETORNODESCANSO = "datahoraretornodescanso";
	private static final String COLUNA_DATAHORAFIMEXPEDIENTE = "datahorafimexpediente";

	/**
	 * Every column name comes from the constants above, so the schema and the two ContentValues
	 * conversions below share one spelling; renaming a constant changes both.
	 */
	public static final String SCRIPT_CRIACAO_TABELA =
		"CREATE TABLE  "
		+ NOME_TABELA + " ( "
		+ COLUNA_ID + " INTEGER PRIMARY KEY , "
		+ COLUNA_TAREFAID + " INTEGER, "
		+ COLUNA_STATUS + " TEXT, "
		+ COLUNA_DATAHORAREGISTRO + " TEXT, "
        + COLUNA_EMHORARIOALMOCO + " INTEGER, "
		+ COLUNA_HORARIOALMOCOREALIZADO + " INTEGER, "
        + COLUNA_DATAHORAREGISTROALMOCOOUT + " TEXT, "
		+ COLUNA_LATITUDE + " TEXT, "
		+ COLUNA_LONGITUDE + " TEXT, "
		+ COLUNA_EXISTEPONTOREGISTRADO + " INTEGER, "
		+ COLUNA_PONTOID + " INTEGER, "
		+ COLUNA_DATAHORAINICIOTURNO + " TEXT, "
		+ COLUNA_DATAHORAPAUSADESCANSO + " TEXT, "
		+ COLUNA_DATAHORARETORNODESCANSO + " TEXT, "
		+ COLUNA_DATAHORAFIMEXPEDIENTE + " TEXT )";

	/**
	 * IF EXISTS lets the script run without error when the table was never created.
	 */
	public static final String SCRIPT_DELECAO_TABELA =
		"DROP TABLE IF EXISTS " + NOME_TABELA;

	public UltimoCheckInDAO(Context context)
	{
		super(context);
	}

	/**
	 * Gives the generic base class the key column, tarefafrequenciaid, for this table.
	 */
	@Override
	public String getNomeColunaPrimaryKey()
	{
		return COLUNA_ID;
	}

	/**
	 * Gives the generic base class the table name, ULTIMOCHECKIN.
	 */
	@Override
	public String getNomeTabela()
	{
		return NOME_TABELA;
	}

	@Override
	public ContentValues entidadeParacontentValues(UltimoCheckInModel entidade)
	{
		ContentValues contentValues = new ContentValues();

		// An id of zero or less means a record not yet stored, so the key is left out and the
		// database assigns one (see the note on the key column); a positive id is written so the
		// existing row is addressed.
		if (entidade.getId() > 0)
		{
			contentValues.put(COLUNA_ID, entidade.getId());
		}

		contentValues.put(COLUNA_TAREFAID, entidade.getTarefaID());
		contentValues.put(COLUNA_STATUS, entidade.getStatus());
		// Dates are turned into TEXT by Utils.ParseStringFromDate and read back by
		// Utils.ParseDateFromString in contentValuesParaEntidade, so the two must keep the same
		// format or stored dates stop parsing.
		contentValues.put(COLUNA_DATAHORAREGISTRO, Utils.ParseStringFromDate(entidade.getDataHoraRegistro()));
		// The boolean is stored in an INTEGER column and is turned back into a boolean by
		// Utils.ParseBooleanFromInt when the row is read.
		contentValues.put(COLUNA_EXISTEPONTOREGISTRADO, entidade.isExistePontoRegistrado());
		contentValues.put(COLUNA_PONTOID, entidade.getPontoID());
		contentValues.put(COLUNA_DATAHORAINICIOTURNO, Utils.ParseStringFromDate(entidade.getDataHoraInicioTurno()));
		contentValues.put(COLUNA_DATAHORAPAUSADESCANSO, Utils.ParseStringFromDate(entidade.getDataHoraPausaDescanso()));
		contentValues.put(COLUNA_DATAHORARETORNODESCANSO, Utils.ParseStringFromDate(entidade.getDataHoraRetornoDescanso()));
		contentValues.put(COLUNA_DATAHORAFIMEXPEDIENTE, Utils.ParseStringFromDate(entidade.getDataHoraFimExpediente()));

		return contentValues;
	}

	@Override
	public UltimoCheckInModel contentValuesParaEntidade(ContentValues contentValues)
	{
		UltimoCheckInModel ultimoCheckInModel = new UltimoCheckInModel();
		// Each column is read by the same constant used when writing, so a row written by
		// entidadeParacontentValues rebuilds the same field values.
		ultimoCheckInModel.setId(contentValues.getAsInteger(COLUNA_ID));
		ultimoCheckInModel.setTarefaID(contentValues.getAsInteger(COLUNA_TAREFAID));
		ultimoCheckInModel.setStatus(contentValues.getAsString(COLUNA_STATUS));
		ultimoCheckInModel.setDataHoraRegistro(Utils.ParseDateFromString(contentValues.getAsString(COLUNA_DATAHORAREGISTRO)));
		ultimoCheckInModel.setExistePontoRegistrado(Utils.ParseBooleanFromInt(contentValues.getAsInteger(COLUNA_EXISTEPONTOREGISTRADO)));
		ultimoCheckInModel.setPontoID(contentValues.getAsInteger(COLUNA_PONTOID));
		ultimoCheckInModel.setDataHoraInicioTurno(Utils.ParseDateFromString(contentValues.getAsString(COLUNA_DATAHORAINICIOTURNO)));
		ultimoCheckInModel.setDataHoraPausaDescanso(Utils.ParseDateFromString(contentValues.getAsString(COLUNA_DATAHORAPAUSADESCANSO)));
		ultimoCheckInModel.setDataHoraRetornoDescanso(Utils.ParseDateFromString(contentValues.getAsString(COLUNA_DATAHORARETORNODESCANSO)));
		ultimoCheckInModel.setDataHoraFimExpediente(Utils.ParseDateFromString(contentValues.getAsString(COLUNA_DATAHORAFIMEXPEDIENTE)));

		return ultimoCheckInModel;
	}

	/**
	 * Returns whichever row recuperarTodos lists first, in the order the base class returns them;
	 * with an empty table the list has size 0 and null is returned, so callers must check for
	 * null.
	 */
	public UltimoCheckInModel getFirst()
	{
		UltimoCheckInModel dados = null;
		List<UltimoCheckInModel> lista = super.recuperarTodos();

		if (lista.size() > 0)
		{
			dados = lista.get(0);
		}

		return dados;
	}
}
