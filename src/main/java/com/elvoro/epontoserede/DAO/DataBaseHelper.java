/*
 * Defines and manages the app's local SQLite database: a single helper opens the file named by
 * NOME_BANCO_DADOS and, when that file has no schema yet, onCreate builds ten tables. Two of those
 * tables, FOTO and FOTOOFFLINE, come from the CREATE scripts published by FotoDAO and
 * FotoOffLineDAO, and the other eight are written inline. When the stored schema version is lower
 * than VERSAO_BANCO_DADOS, onUpgrade drops each table and calls onCreate again. Because of that,
 * both methods must name the same set of tables.
 */
package com.elvoro.epontoserede.DAO;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper {

    /**
     * Shared helper handed out by getInstance, built on the first call and reused on every later
     * call.
     */
    private static DataBaseHelper instance;

    private static final String NOME_BANCO_DADOS = "epontoserede_db";
    /**
     * Schema version stored in the database file; raising it makes SQLiteOpenHelper call onUpgrade
     * on existing installs, which here discards every local row.
     */
    private static final int VERSAO_BANCO_DADOS = 2;




    /**
     * Lazily creates the shared helper; only the Context passed on the first call is kept, and
     * later arguments are ignored once instance is set.
     */
    public static DataBaseHelper getInstance(Context context) {

        if (instance == null) {
            instance = new DataBaseHelper(context);
        }

        return instance;
    }

    /**
     * Public, so callers can also build separate helpers beside the shared one; each opens the
     * same database name and version.
     */
    public DataBaseHelper(Context context) {
        super(context, NOME_BANCO_DADOS, null, VERSAO_BANCO_DADOS);
    }

    /**
     * Called by SQLiteOpenHelper when the database has no schema yet, and again from onUpgrade
     * after the drops. No CREATE statement uses IF NOT EXISTS, so any table still present would
     * make execSQL throw here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //cria tabela de pessoa
        String sqlCreateTablePessoa = "CREATE TABLE  PESSOA ( id INTEGER PRIMARY KEY, userid INTEGER,  empresaid INTEGER,  nome TEXT, cargo TEXT,  cpf TEXT,  enderecoRes TEXT,  numeroRes TEXT,  complementoRes TEXT,  bairroRes TEXT,  cidadeRes TEXT,  ufRes TEXT,  tipo TEXT,  token TEXT,  plataforma TEXT,  trocarSenha TEXT,  pontoFotoObrigatorio TEXT)";
        db.execSQL(sqlCreateTablePessoa);

        //cria tabela de tarefas
        String sqlCreateTableTarefa = "CREATE TABLE  TAREFA ( id INTEGER PRIMARY KEY autoincrement, tarefaID INTEGER, pessoaID INTEGER,  diaSemana TEXT,  diaSemanaNumero INTEGER, horaInicial TEXT,  horaFinal TEXT,  titulo TEXT,  descricao TEXT,  nrProtocolo TEXT,  cliente TEXT,  endereco TEXT,  bairro TEXT,  cidade TEXT,  uf TEXT,  status TEXT,  statusDescricao TEXT,  longitude TEXT,  latitude TEXT,  observacaoCliente TEXT,  observacaoEndereco TEXT,  data TEXT,  precisaoLocalizacao TEXT)";
        db.execSQL(sqlCreateTableTarefa);

        //cria tabela de foto
        String sqlCreateTableFoto = FotoDAO.SCRIPT_CRIACAO_TABELA;
        // Taking the script from FotoDAO keeps the FOTO table definition and the column names that
        // FotoDAO reads and writes in one place.
        db.execSQL(sqlCreateTableFoto);

        //cria tabela de Ultimo checkin
        String sqlCreateTableUltimoCheckIn = "CREATE TABLE  ULTIMOCHECKIN ( tarefafrequenciaid INTEGER PRIMARY KEY , tarefaid INTEGER, status TEXT, datahoraregistro TEXT, emhorarioalmoco INTEGER, horarioalmocorealizado INTEGER, datahoraregistroalmocoout TEXT, latitude TEXT, longitude TEXT, existepontoregistrado INTEGER, pontoid INTEGER, datahorainicioturno TEXT, datahorapausadescanso TEXT, datahoraretornodescanso TEXT, datahorafimexpediente TEXT )";
        db.execSQL(sqlCreateTableUltimoCheckIn);

        //cria tabela de mensagens mobile
        String sqlCreateTableMensagemMobile = "CREATE TABLE  MENSAGEMMOBILE ( mensagemmobileid INTEGER PRIMARY KEY, empresaid INTEGER, descricao TEXT, tipo TEXT, ativo INTEGER ) ";
        db.execSQL(sqlCreateTableMensagemMobile);

        //cria tabela de tarefaFrequencia OffLine
        String sqlCreateTableTarefaFrequenciaOffLine = "CREATE TABLE  TAREFAFREQUENCIAOFFLINE ( id INTEGER PRIMARY KEY autoincrement,datahora TEXT, status TEXT, tipo TEXT, empresaid INTEGER, pessoaid INTEGER, tarefaid INTEGER, datahoracheckin TEXT, datahoracheckout TEXT, latitude TEXT, longitude TEXT, tipocheckout TEXT, obscheckout TEXT )";
        // Declared with autoincrement, so SQLite does not reuse the id of a deleted row in this
        // table.
        db.execSQL(sqlCreateTableTarefaFrequenciaOffLine);

        //cria tabela de foto OffLine
        String sqlCreateTableFotoOffLine = FotoOffLineDAO.SCRIPT_CRIACAO_TABELA;
        db.execSQL(sqlCreateTableFotoOffLine);

        //cria tabela de NotificacaoMobile
        String sqlCreateTableNotificacaoMobile = "CREATE TABLE  NOTIFICACAOMOBILE ( notificacaomobileid INTEGER PRIMARY KEY,  notificacaoid INTEGER,  pessoaid INTEGER,  mensagem TEXT,  tipo TEXT,  lida INTEGER,  datacadastro TEXT ) ";
        db.execSQL(sqlCreateTableNotificacaoMobile);

        //cria tabela de PessoaLista
        String sqlCreateTablePessoaLista = "CREATE TABLE  PESSOALISTA ( pessoaID INTEGER PRIMARY KEY,  nome TEXT,  cargo TEXT,  imageUri TEXT )";
        db.execSQL(sqlCreateTablePessoaLista);

        //cria tabela de horario de trabalho
        String scriptCriacaoTabelaHorarioDeTrabalho = "CREATE TABLE  HORARIODETRABALHO ( horariodetrabalhoid INTEGER PRIMARY KEY ,pessoaid INTEGER,tipoturno TEXT, segmanhaentrada TEXT, segmanhasaida TEXT, segtardeentrada TEXT, segtardesaida TEXT, termanhaentrada TEXT, termanhasaida TEXT, tertardeentrada TEXT, tertardesaida TEXT, quamanhaentrada TEXT, quamanhasaida TEXT, quatardeentrada TEXT, quatardesaida TEXT, quimanhaentrada TEXT, quimanhasaida TEXT, quitardeentrada TEXT, quitardesaida TEXT, sexmanhaentrada TEXT, sexmanhasaida TEXT, sextardeentrada TEXT, sextardesaida TEXT, sabmanhaentrada TEXT, sabmanhasaida TEXT, sabtardeentrada TEXT, sabtardesaida TEXT, dommanhaentrada TEXT, dommanhasaida TEXT, domtardeentrada TEXT, domtardesaida TEXT )";
        db.execSQL(scriptCriacaoTabelaHorarioDeTrabalho);

    }

    /**
     * Upgrades by rebuilding rather than migrating: oldVersion and newVersion are ignored, every
     * table onCreate builds is dropped, and then onCreate runs again, so all locally stored rows
     * are lost. A table added to onCreate also needs a DROP here, or the recreate fails because
     * that table already exists.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        //deleta tabela de pessoa
        db.execSQL("DROP TABLE IF EXISTS PESSOA");

        //deleta tabela de tarefas
        db.execSQL("DROP TABLE IF EXISTS TAREFA");

        //deleta tabela de foto
        db.execSQL(FotoDAO.SCRIPT_DELECAO_TABELA);

        //deleta tabela de ultimo checkin
        db.execSQL("DROP TABLE IF EXISTS ULTIMOCHECKIN");

        //deleta tabela de mensagens mobile
        db.execSQL("DROP TABLE IF EXISTS MENSAGEMMOBILE");

        //deleta tabela de tarefaFrequencia OffLine
        db.execSQL("DROP TABLE IF EXISTS TAREFAFREQUENCIAOFFLINE");

        //deleta tabela de foto OffLine
        db.execSQL(FotoOffLineDAO.SCRIPT_DELECAO_TABELA);

        //deleta tabela de NotificacaoMobile
        db.execSQL("DROP TABLE IF EXISTS NOTIFICACAOMOBILE");

        //deleta tabela de PessoaLista
        db.execSQL("DROP TABLE IF EXISTS PESSOALISTA");

        //deleta tabela de HorarioDeTrabalho
        db.execSQL("DROP TABLE IF EXISTS HORARIODETRABALHO");

        //recriar o banco de dados
        onCreate(db);
    }
}
