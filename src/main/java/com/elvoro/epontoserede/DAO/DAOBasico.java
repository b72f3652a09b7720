/*
 * Generic data access over one SQLite table per subclass. Writes turn an entity into ContentValues
 * and address rows by the primary key column the subclass names. Reads run SQL, copy each row into
 * ContentValues and let the subclass rebuild the entity. All instances get their connection from
 * the shared DataBaseHelper, so they work on the same database.
 */
package com.elvoro.epontoserede.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every DAO: each subclass names its table and primary key column and converts between
 * its entity and ContentValues. All of them share the one DataBaseHelper from getInstance.
 */
public abstract class DAOBasico<T extends EntidadePersistivel> {

    private final DataBaseHelper dataBaseHelper;

    public DAOBasico(Context context) {
        // getInstance hands every DAO the same helper, so a DAO can be created per call, as Main
        // and FinalizarTarefa do.
        dataBaseHelper = DataBaseHelper.getInstance(context);
    }

    public abstract String getNomeTabela();

    public abstract String getNomeColunaPrimaryKey();

    public abstract ContentValues entidadeParacontentValues(T entidade);

    public abstract T contentValuesParaEntidade(ContentValues contentValues);

    public void salvar(T entidade) {
        SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
        db.insert(getNomeTabela(), null, entidadeParacontentValues(entidade));
    }

    /**
     * Updates the row whose primary key equals entidade.getId().
     */
    public void editar(T entidade) {
        SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
        // The id is bound as a string argument: id 7 gives "<key> = ?" with "7". A row that
        // doesn't exist changes nothing.
        db.update(getNomeTabela(), entidadeParacontentValues(entidade),
                getNomeColunaPrimaryKey() + " = ?", new String[]{String.valueOf(entidade.getId())});
    }

    public void deletar(T entidade) {
        SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
        db.delete(getNomeTabela(), getNomeColunaPrimaryKey() + " = ?",
                new String[]{String.valueOf(entidade.getId())});
    }

    public void deletarTodos() {
        SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
        // A null where clause removes every row, which is how Main empties a table before
        // refilling it.
        db.delete(getNomeTabela(), null, null);
    }

    public List<T> recuperarTodos() {
        // SELECT * passes every column to contentValuesParaEntidade, so the subclass must accept
        // all of the table's columns.
        return recuperarPorQuery("SELECT * FROM " + getNomeTabela());
    }

    /**
     * Runs the query and turns each row into an entity: the columns go into ContentValues under
     * their own names, by their stored type, and contentValuesParaEntidade builds the entity.
     */
    public List<T> recuperarPorQuery(String query) {
        SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
        List<T> lista = new ArrayList<T>();
        // The SQL runs as given with no bound arguments, so any values must already be inside the
        // string.
        Cursor cursor = db.rawQuery(query, null);
        try {
            while (cursor.moveToNext()) {
                ContentValues contentValues = new ContentValues();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // If two result columns share a name, the later one overwrites the earlier in
                    // the ContentValues.
                    String coluna = cursor.getColumnName(i);
                    switch (cursor.getType(i)) {
                        // Integers arrive as Long and reals as Double, whatever width the entity
                        // field has.
                        case Cursor.FIELD_TYPE_INTEGER:
                            contentValues.put(coluna, cursor.getLong(i));
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            contentValues.put(coluna, cursor.getDouble(i));
                            break;
                        case Cursor.FIELD_TYPE_STRING:
                            contentValues.put(coluna, cursor.getString(i));
                            break;
                        case Cursor.FIELD_TYPE_BLOB:
                            contentValues.put(coluna, cursor.getBlob(i));
                            break;
                        default:
                            // Only NULL columns reach this branch; they still get a key with a
                            // null value, so the subclass can tell null from absent.
                            contentValues.putNull(coluna);
                            break;
                    }
                }
                lista.add(contentValuesParaEntidade(contentValues));
            }
        } finally {
            // Closed in finally, so the cursor is released even when contentValuesParaEntidade
            // throws.
            cursor.close();
        }
        // An empty result gives an empty list, never null.
        return lista;
    }
}
