/*
 * Home screen: menu buttons open the other screens, and two counters show pending tasks and unread
 * alerts read from the local tables. On creation, and when an intent brings it back, it may start
 * one SincronizarTask. That task picks its steps by TipoSincronizacao; each step downloads JSON
 * with one shared Gson and replaces a local table wholesale, while the offline step first uploads
 * the queued records and photos. onPostExecute clears the running-task field, refreshes the
 * counters and reports failure or a newer version.
 */
package com.elvoro.epontoserede;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elvoro.epontoserede.DAO.DAOBasico;
import com.elvoro.epontoserede.DAO.EntidadePersistivel;
import com.elvoro.epontoserede.DAO.FotoOffLineDAO;
import com.elvoro.epontoserede.DAO.HorarioDeTrabalhoDAO;
import com.elvoro.epontoserede.DAO.MensagemMobileDAO;
import com.elvoro.epontoserede.DAO.NotificacaoMobileDAO;
import com.elvoro.epontoserede.DAO.PessoaListaDAO;
import com.elvoro.epontoserede.DAO.TarefaDAO;
import com.elvoro.epontoserede.DAO.TarefaFrequenciaOffLineDAO;
import com.elvoro.epontoserede.DAO.UltimoCheckInDAO;
import com.elvoro.epontoserede.Model.FotoOffLineModel;
import com.elvoro.epontoserede.Model.HorarioDeTrabalhoModel;
import com.elvoro.epontoserede.Model.MensagemMobileModel;
import com.elvoro.epontoserede.Model.NotificacaoMobileModel;
import com.elvoro.epontoserede.Model.PessoaListaModel;
import com.elvoro.epontoserede.Model.PessoaModel;
import com.elvoro.epontoserede.Model.ResultServer;
import com.elvoro.epontoserede.Model.TarefaFrequenciaOffLineModel;
import com.elvoro.epontoserede.Model.TarefaModel;
import com.elvoro.epontoserede.Model.UltimoCheckInModel;
import com.elvoro.epontoserede.PushNotifications.GcmRegisterPushNotification;
import com.elvoro.epontoserede.PushNotifications.GcmUtilities;
import com.elvoro.epontoserede.Utils.Constantes;
import com.elvoro.epontoserede.Utils.DateDeserializer;
import com.elvoro.epontoserede.Utils.DetectConnection;
import com.elvoro.epontoserede.Utils.SincronizacaoDiaria;
import com.elvoro.epontoserede.Utils.URLServer;
import com.elvoro.epontoserede.Utils.UserLogged;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class Main extends BaseActivity {

    //Formato das datas no JSON do servidor (o mesmo que DateDeserializer lê)
    private static final String FORMATO_DATA_SERVIDOR = "yyyy-MM-dd'T'HH:mm:ss";

    private TextView mTextViewTarefas;
    private TextView mTextViewAlertas;
    /**
     * Non-null while a sync runs; execSincronizar refuses to start another, and onPostExecute and
     * onCancelled clear it.
     */
    private SincronizarTask mSincronizarTask = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //Menu
        addBotaoMenu(R.id.main_btnPontoIndividual, PontoIndividual.class);
        addBotaoMenu(R.id.main_btnPontoEquipe, PontoEquipe.class);
        addBotaoMenu(R.id.main_btnListaTarefas, ListaTarefas.class);
        addBotaoMenu(R.id.main_btnAlertas, Alertas.class);
        addBotaoMenu(R.id.main_btnEnviarMensagem, EnviarMensagem.class);
        addBotaoMenu(R.id.main_btnFrequencia, Frequencia.class);
        addBotaoMenu(R.id.main_btnConfigurar, Configurar.class);
        addBotaoMenu(R.id.main_btnSobre, Sobre.class);
        addBotaoMenu(R.id.main_btnTutorial, Tutorial.class);

        //Pendentes
        mTextViewTarefas = (TextView) findViewById(R.id.main_lblTarefasPendentes);
        mTextViewAlertas = (TextView) findViewById(R.id.main_lblAlertasPendentes);

        UserLogged userLogged = new UserLogged(getApplicationContext());
        // Without a logged user no sync starts; the user is sent to Configurar first.
        if (userLogged.getPessoa() == null) {
            showToast(getString(R.string.padrao_configurar_usuario));
            startActivity(new Intent(Main.this, Configurar.class));
        } else {
            execSincronizar(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //As telas voltam com FLAG_ACTIVITY_CLEAR_TOP e os extras da sincronização
        setIntent(intent);
        execSincronizar(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The counters are reread on every return, since other screens change these tables.
        atualizarPendentes();
    }

    private void addBotaoMenu(int id, final Class<?> tela) {
        Button button = (Button) findViewById(id);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Main.this, tela));
            }
        });
    }

    private void atualizarPendentes() {
        int totalTarefas = new TarefaDAO(getApplicationContext()).getTotalPendente();
        int totalAlertas = new NotificacaoMobileDAO(getApplicationContext()).getTotalPendente();

        // Three pending tasks give "(3) " followed by the label.
        mTextViewTarefas.setText(String.format("(%s) ", totalTarefas) + getString(R.string.main_tarefas_pendentes));
        mTextViewAlertas.setText(String.format("(%s) ", totalAlertas) + getString(R.string.alertas_msg_nao_lidas));
    }

    private void execSincronizar(Intent intent) {

        //Usuário logado
        PessoaModel pessoaModel = new UserLogged(getApplicationContext()).getPessoa();

        // A running sync makes this call a no-op: the request is dropped, not queued.
        if (pessoaModel == null || mSincronizarTask != null || !DetectConnection.checkInternetConnection(this)) {
            return;
        }

        Constantes.TipoSincronizacao tipoSincronizacao = null;
        Bundle extras = intent.getExtras();

        // An explicit request in the extras wins over the daily version check; valueOf needs
        // TIPO_SINCRONIZACAO to hold the exact name of a constant, such as "Tarefas".
        if (extras != null && Constantes.SIM.equals(extras.getString(Constantes.SINCRONIZAR_DADOS))) {
            tipoSincronizacao = Constantes.TipoSincronizacao.valueOf(extras.getString(Constantes.TIPO_SINCRONIZACAO));
        } else if (new SincronizacaoDiaria(getApplicationContext()).isCheckUpdateVersion()) {
            tipoSincronizacao = Constantes.TipoSincronizacao.Versao;
        }

        if (tipoSincronizacao != null) {
            mSincronizarTask = new SincronizarTask(getApplicationContext(), pessoaModel, tipoSincronizacao);
            mSincronizarTask.execute((Void) null);
        }
    }

    /**
     * Sincroniza com o servidor; uma chamada que falha interrompe a sincronização e mantém os
     * dados locais das etapas seguintes como estavam.
     */
    public class SincronizarTask extends AsyncTask<Void, String, Boolean> {

        private final Context mContext;
        private final PessoaModel mPessoa;
        private final Constantes.TipoSincronizacao mTipoSincronizacao;
        /**
         * One Gson for every request: it reads server replies and writes the offline records, with
         * Date fields going through DateDeserializer and FORMATO_DATA_SERVIDOR.
         */
        private final Gson mGson = new GsonBuilder()
                .registerTypeAdapter(Date.class, new DateDeserializer())
                .setDateFormat(FORMATO_DATA_SERVIDOR)
                .create();
        /**
         * Set only by verificarVersao and read only after a successful run.
         */
        private boolean mNovaVersao = false;

        SincronizarTask(Context context, PessoaModel pessoa, Constantes.TipoSincronizacao tipoSincronizacao) {
            mContext = context;
            mPessoa = pessoa;
            mTipoSincronizacao = tipoSincronizacao;
        }

        @Override
        protected void onPreExecute() {
            showProgress(getString(R.string.padrao_processando));
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                switch (mTipoSincronizacao) {
                    case Geral:
                        // Offline data goes up first, so pending records leave the local queue
                        // before the task and check-in tables are replaced from the server.
                        sincronizarOffLine();
                        sincronizarTarefas();
                        sincronizarUltimoCheckIn();
                        sincronizarHorarioTrabalho();
                        sincronizarMensagemMobile();
                        sincronizarAlertas();
                        // The team list is fetched only for the team profile.
                        if (Constantes.PERFIL_EQUIPE.equals(mPessoa.getTipo())) {
                            sincronizarEquipe();
                        }
                        // The daily mark is reached only when every step above succeeded, because
                        // any failure throws past it.
                        new SincronizacaoDiaria(mContext).setSincronizacaoDiaria();
                        break;
                    case Tarefas:
                        sincronizarOffLine();
                        sincronizarTarefas();
                        sincronizarUltimoCheckIn();
                        break;
                    case Alertas:
                        sincronizarAlertas();
                        break;
                    case Versao:
                        verificarVersao();
                        break;
                }
                return true;
            } catch (IOException | RuntimeException e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mSincronizarTask = null;
            dismissProgress();
            // Refreshed here too, because the sync may have changed the tables while this screen
            // was shown.
            atualizarPendentes();

            if (!success) {
                showAlert(getString(R.string.padrao_dados_sincronizados_erro));
            } else if (mNovaVersao) {
                showAlert(getString(R.string.main_nova_versao));
            }
        }

        @Override
        protected void onCancelled() {
            mSincronizarTask = null;
            dismissProgress();
        }

        private void sincronizarOffLine() throws IOException {
            SincronizacaoDiaria sincronizacao = new SincronizacaoDiaria(mContext);
            //Fica "S" enquanto houver dados offline não recebidos pelo servidor
            sincronizacao.AddSincronizarOffLine();

            //Registros de ponto e tarefa
            TarefaFrequenciaOffLineDAO tarefaFrequenciaOffLineDAO = new TarefaFrequenciaOffLineDAO(mContext);
            // All rows go in one POST as a JSON array.
            List<TarefaFrequenciaOffLineModel> frequencias = tarefaFrequenciaOffLineDAO.recuperarTodos();

            if (!frequencias.isEmpty()) {
                HttpPost httppost = new HttpPost(URLServer.urlServerSincronizarOffLine);
                httppost.setEntity(new StringEntity(mGson.toJson(frequencias), "UTF-8"));
                httppost.setHeader("Accept", "application/json");
                httppost.setHeader("Content-type", "application/json");
                enviar(httppost);

                // Rows are deleted only after enviar returned, so a refused or failed post leaves
                // every row queued for the next sync.
                for (TarefaFrequenciaOffLineModel frequencia : frequencias) {
                    tarefaFrequenciaOffLineDAO.deletar(frequencia);
                }
            }

            //Fotos
            FotoOffLineDAO fotoOffLineDAO = new FotoOffLineDAO(mContext);
            for (FotoOffLineModel foto : fotoOffLineDAO.recuperarTodos()) {
                byte[] bytes = PontoFoto.LerArquivoFoto(mContext, foto.getFilename());

                // Photo details travel in the URL and the JPEG bytes in the body; the date uses
                // FORMATO_DATA_SERVIDOR.
                String url = String.format(URLServer.urlServerUploadFotoPontoOffLine,
                        new SimpleDateFormat(FORMATO_DATA_SERVIDOR).format(foto.getDatahora()), foto.getPessoaid(),
                        foto.getTipo(), foto.getFilename(), foto.getTarefaid(), foto.getPontoid(),
                        foto.getLatitude(), foto.getLongitude());
                HttpPost httppost = new HttpPost(url);
                httppost.setEntity(new ByteArrayEntity(bytes));
                enviar(httppost);

                // Row and file go one photo at a time, right after that upload succeeds, so a
                // failed upload keeps the current and later photos for the next sync.
                fotoOffLineDAO.deletar(foto);
                new File(mContext.getFilesDir(), foto.getFilename()).delete();
            }

            //"S" passa a "N"
            sincronizacao.isSincronizarOffLine();
        }

        private void sincronizarTarefas() throws IOException {
            List<TarefaModel> tarefas = obter(String.format(URLServer.urlServerObterListaTarefa, mPessoa.getId()),
                    new TypeToken<List<TarefaModel>>() {
                    }.getType());
            // A null reply just empties the table.
            substituir(new TarefaDAO(mContext), tarefas);
        }

        private void sincronizarUltimoCheckIn() throws IOException {
            UltimoCheckInModel ultimoCheckIn = obter(String.format(URLServer.urlServerObterUltimoCheckIn, mPessoa.getId()),
                    UltimoCheckInModel.class);
            // One object becomes a one-element list; a null reply empties the table, so no
            // check-in is kept locally.
            substituir(new UltimoCheckInDAO(mContext), ultimoCheckIn == null ? null : Collections.singletonList(ultimoCheckIn));
        }

        private void sincronizarHorarioTrabalho() throws IOException {
            HorarioDeTrabalhoModel horario = obter(String.format(URLServer.urlServerObterHorarioTrabalho, mPessoa.getId()),
                    HorarioDeTrabalhoModel.class);
            substituir(new HorarioDeTrabalhoDAO(mContext), horario == null ? null : Collections.singletonList(horario));
        }

        private void sincronizarMensagemMobile() throws IOException {
            List<MensagemMobileModel> mensagens = obter(String.format(URLServer.urlServerObterMensagemMobile, mPessoa.getEmpresaid()),
                    new TypeToken<List<MensagemMobileModel>>() {
                    }.getType());
            substituir(new MensagemMobileDAO(mContext), mensagens);
        }

        private void sincronizarAlertas() throws IOException {
            List<NotificacaoMobileModel> alertas = obter(String.format(URLServer.urlServerObterMensagens, mPessoa.getId()),
                    new TypeToken<List<NotificacaoMobileModel>>() {
                    }.getType());
            NotificacaoMobileDAO notificacaoMobileDAO = new NotificacaoMobileDAO(mContext);
            substituir(notificacaoMobileDAO, alertas);

            //Contador de mensagens
            GcmUtilities.setBadge(mContext, notificacaoMobileDAO.getTotalPendente());
        }

        private void sincronizarEquipe() throws IOException {
            List<PessoaListaModel> equipe = obter(String.format(URLServer.urlServerObterPessoasPorEquipe, mPessoa.getId()),
                    new TypeToken<List<PessoaListaModel>>() {
                    }.getType());

            //Fotos, no mesmo lugar onde AdapterListViewFuncionarioFoto as lê; sem foto fica a imagem padrão
            if (equipe != null) {
                for (PessoaListaModel pessoa : equipe) {
                    // Person 42 gets PASTA_FOTOS_EQUIPE + "_42.jpg". The path is set before
                    // saving, so the stored row carries it even when no photo downloads.
                    pessoa.setImageUri(Constantes.PASTA_FOTOS_EQUIPE + "_" + pessoa.getPessoaID() + ".jpg");

                    HttpClient httpclient = new DefaultHttpClient();
                    HttpResponse response = httpclient.execute(new HttpGet(String.format(URLServer.urlServerVisualizarFoto, pessoa.getPessoaID())));

                    // Any other status writes nothing, and a file left by an earlier sync stays.
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        FileOutputStream outputStream = new FileOutputStream(new File(mContext.getFilesDir(), pessoa.getImageUri()));
                        response.getEntity().writeTo(outputStream);
                        outputStream.close();
                    }
                }
            }

            // The table is replaced only after the downloads, so a download error keeps the old
            // team list.
            substituir(new PessoaListaDAO(mContext), equipe);
        }

        private void verificarVersao() throws IOException {
            JsonObject versao = obter(URLServer.urlServerCheckVersaoSEREDE, JsonObject.class);
            int versaoApp = new GcmRegisterPushNotification(mContext, Main.this).getAppVersionCode();
            // A server version of 12 against app version 11 sets the flag; equal or lower leaves
            // it false.
            mNovaVersao = versao.get("Versao").getAsInt() > versaoApp;
        }

        //Tabela local substituída pelo que o servidor enviou
        private <T extends EntidadePersistivel> void substituir(DAOBasico<T> dao, List<T> lista) {
            // The whole table is cleared first, so rows the server no longer sends disappear: 5
            // local tasks and 3 from the server leave 3.
            dao.deletarTodos();
            if (lista != null) {
                for (T item : lista) {
                    dao.salvar(item);
                }
            }
        }

        private <T> T obter(String url, Type tipo) throws IOException {
            return executar(new HttpGet(url), tipo);
        }

        private void enviar(HttpPost httppost) throws IOException {
            ResultServer resultServer = executar(httppost, ResultServer.class);
            // A missing reply or a false success becomes an IOException carrying the server's erro
            // text, which stops the sync like a network error.
            if (resultServer == null || !resultServer.getSuccess()) {
                throw new IOException(resultServer == null ? null : resultServer.getErro());
            }
        }

        private <T> T executar(HttpUriRequest request, Type tipo) throws IOException {
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response = httpclient.execute(request);

            // Any status but 200, such as 500, throws with the status line as its message.
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                throw new IOException(response.getStatusLine().toString());
            }

            InputStream inputStream = response.getEntity().getContent();
            Reader reader = new InputStreamReader(inputStream, "UTF-8");
            // The body is read as UTF-8 JSON into the requested type.
            T resultado = mGson.fromJson(reader, tipo);
            inputStream.close();

            return resultado;
        }
    }
}
