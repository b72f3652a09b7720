/*
 * Confirms a clocking for the logged-in person with a photo already saved in the app's files
 * directory. onCreate reads the type and file name from the intent, and the person and last
 * check-in from UserLogged. The confirm button checks GPS, gets a fix through LocationHelper and
 * LocationControl, and starts RegistrarPontoFotoTask. When a connection is detected the task sends
 * the photo and then the clocking. Otherwise it queues the clocking as a FotoOffLineModel, updates
 * the stored last check-in and the task status locally, and marks offline sync as pending.
 * LerArquivoFoto and LerResultServer are package-level helpers that PontoEquipeFoto also calls.
 */
package com.elvoro.epontoserede;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvoro.epontoserede.DAO.FotoOffLineDAO;
import com.elvoro.epontoserede.DAO.TarefaDAO;
import com.elvoro.epontoserede.DAO.UltimoCheckInDAO;
import com.elvoro.epontoserede.GPSLocation.LocationControl;
import com.elvoro.epontoserede.GPSLocation.LocationHelper;
import com.elvoro.epontoserede.Model.FotoOffLineModel;
import com.elvoro.epontoserede.Model.PessoaModel;
import com.elvoro.epontoserede.Model.ResultServer;
import com.elvoro.epontoserede.Model.TarefaModel;
import com.elvoro.epontoserede.Model.UltimoCheckInModel;
import com.elvoro.epontoserede.Utils.Constantes;
import com.elvoro.epontoserede.Utils.DateDeserializer;
import com.elvoro.epontoserede.Utils.DetectConnection;
import com.elvoro.epontoserede.Utils.SincronizacaoDiaria;
import com.elvoro.epontoserede.Utils.URLServer;
import com.elvoro.epontoserede.Utils.UserLogged;
import com.elvoro.epontoserede.Utils.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Registro do ponto do usuário logado com a foto tirada em PontoIndividual.
 */
public class PontoFoto extends BaseActivity {

    private Button mBackButton;
    private Button mButtonConfirmar;

    private LocationControl locationControlTask;
    private LocationHelper locHelper;
    private Location currentLocation;

    private PessoaModel mPessoaModel = null;
    /**
     * Read once in onCreate; its tarefaID and pontoID choose the URL and are stored offline, and
     * both become 0 when it is null.
     */
    private UltimoCheckInModel mUltimoCheckInModel = null;

    private String mTipoRegistroPonto;
    private String mArquivoFoto;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ponto_foto);

        Bundle extras = getIntent().getExtras();
        mTipoRegistroPonto = extras.getString(Constantes.REGISTAR_PONTO_FOTO_TIPO);
        mArquivoFoto = extras.getString(Constantes.ARQUIVO_PONTO_FOTO);

        UserLogged userLogged = new UserLogged(getApplicationContext());
        mPessoaModel = userLogged.getPessoa();
        // A snapshot taken when the screen opens; a check-in stored after that moment is not seen
        // by this screen.
        mUltimoCheckInModel = userLogged.getUltimoCheckIn();

        mBackButton = (Button) findViewById(R.id.button_voltar);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavUtils.navigateUpFromSameTask(PontoFoto.this);
            }
        });

        ImageView imageViewFoto = (ImageView) findViewById(R.id.ponto_foto_imageView);
        // decodeFile returns null for a file it cannot read, and that leaves the view empty.
        imageViewFoto.setImageBitmap(BitmapFactory.decodeFile(new File(getFilesDir(), mArquivoFoto).getAbsolutePath()));

        TextView textViewTipo = (TextView) findViewById(R.id.ponto_foto_txtTipo);
        textViewTipo.setText(getTipoRegistroDescricao(mTipoRegistroPonto));

        mButtonConfirmar = (Button) findViewById(R.id.ponto_foto_btnConfirmar);
        mButtonConfirmar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                execRegistrarPontoFoto(mTipoRegistroPonto);
            }
        });
    }

    /**
     * Any type not matched, INICIAR_TURNO included, falls through to the start-of-turn text; tipo
     * must be non-null because equals is called on it.
     */
    private String getTipoRegistroDescricao(String tipo) {
        if (tipo.equals(Constantes.PAUSA_DESCANSO))
            return getString(R.string.ponto_repor_energias);
        else if (tipo.equals(Constantes.RETORNO_DESCANSO))
            return getString(R.string.ponto_retorno_trabalho);
        else if (tipo.equals(Constantes.FIM_EXPEDIENTE))
            return getString(R.string.ponto_fim_expediente);
        else
            return getString(R.string.ponto_inciar_turno);
    }

    //tipo_ponto "PD" = Inciar Pausa Descanso e
    //"RD" = Retorno Descanso
    //"IT" = Iniciar Turno
    //"FT" = Finalizar Turno
    private void execRegistrarPontoFoto(final String tipo_ponto) {
        // Both callbacks read locHelper, locationControlTask and currentLocation from the fields
        // at the moment they fire, so the fields assigned below must be set before getLocation can
        // deliver a fix.
        LocationHelper.LocationResult locationResult = new LocationHelper.LocationResult() {
            @Override
            public void gotLocation(Location location) {
                currentLocation = new Location(location);
                locHelper.stopLocationUpdates();

                locationControlTask.hasLocation = true;
            }
        };

        LocationControl.ExecPonto execPontoResult = new LocationControl.ExecPonto() {
            @Override
            public void gotProcessed() {

                // currentLocation is never cleared between taps, so once an earlier tap has stored
                // a fix this fallback is skipped and that fix is reused.
                if (currentLocation == null) {
                    currentLocation = locHelper.getLastLocation();
                    locHelper.stopLocationUpdates();
                }

                // sem localização (nem a última conhecida) o ponto não é registrado
                if (currentLocation == null) {
                    showMinToast(getString(R.string.padrao_ponto_nao_registrado));
                    return;
                }

                int tarefaID = 0;
                int pontoID = 0;

                // With no stored last check-in both ids stay 0, so the upload sends point id 0 and
                // urlServerRegistrarCheckTurnoPhoto is always the URL used.
                if (mUltimoCheckInModel != null) {
                    tarefaID = mUltimoCheckInModel.getTarefaID();
                    pontoID = mUltimoCheckInModel.getPontoID();
                }

                RegistrarPontoFotoTask registrarPontoFotoTask = new RegistrarPontoFotoTask(getApplicationContext(), currentLocation,
                        mPessoaModel.getId(), tarefaID, pontoID, tipo_ponto, mArquivoFoto);

                registrarPontoFotoTask.execute(getApplicationContext());
            }
        };

        // Unlike PontoEquipeFoto, GPS is checked first; when it is off only the alert is shown,
        // and no helper or control task is created.
        if (isGPSEnabled()) {
            locHelper = new LocationHelper(this);
            locationControlTask = new LocationControl(this, PontoFoto.this, execPontoResult, locHelper);

            // A false result means no location request started, so the clocking is dropped;
            // otherwise LocationControl runs and later calls gotProcessed.
            if (!locHelper.getLocation(locationResult)) {

                showMinToast(getString(R.string.padrao_ponto_nao_registrado));
                locHelper.AlertMessageNoGps();
            } else {
                locationControlTask.execute(this);
            }
        } else {
            AlertMessageNoGps();
        }
    }

    //bytes de uma foto guardada em getFilesDir()
    static byte[] LerArquivoFoto(Context context, String arquivo) throws IOException {
        // Copies the file in 1024-byte chunks until read returns -1; a 2500-byte file takes reads
        // of 1024, 1024 and 452 bytes. A missing file throws FileNotFoundException, which is an
        // IOException that both callers catch.
        InputStream in = new FileInputStream(new File(context.getFilesDir(), arquivo));
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();

        return out.toByteArray();
    }

    //resposta do servidor; uma resposta que não é 200, ou vazia, é uma recusa sem motivo
    static ResultServer LerResultServer(HttpResponse response) throws IOException {

        // The status is checked before the body is touched, so the body of a non-200 answer is
        // never parsed as JSON.
        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
            return new ResultServer();

        InputStream inputStream = response.getEntity().getContent();
        Reader reader = new InputStreamReader(inputStream);

        // A new Gson is built on each call with DateDeserializer registered for Date, so that
        // adapter parses any Date field of ResultServer.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Date.class, new DateDeserializer())
                .create();

        ResultServer resultServer = gson.fromJson(reader, ResultServer.class);

        inputStream.close();

        // Never returns null, so callers call getSuccess and getErro without a null check.
        return resultServer == null ? new ResultServer() : resultServer;
    }

    public class RegistrarPontoFotoTask extends AsyncTask<Context, String, Boolean> {

        private Location mlocation = null;
        private String mErroMensagem = null;
        private final Context mContext;
        private int mPessoaID;
        private int mTarefaID;
        private int mPontoID;
        private final String mTipoPonto;
        private final String mArquivo;

        public RegistrarPontoFotoTask(Context context, Location location, int pessoaID, int tarefaID, int pontoID, String tipoPonto, String arquivo) {
            mContext = context;
            mlocation = location;
            mPessoaID = pessoaID;
            mTarefaID = tarefaID;
            mPontoID = pontoID;
            mTipoPonto = tipoPonto;
            mArquivo = arquivo;
        }

        @Override
        protected void onPreExecute() {
            showProgress(getString(R.string.padrao_processando));
        }

        @Override
        protected Boolean doInBackground(Context... params) {

            publishProgress(getString(R.string.padrao_processando_ponto_etapa_1));

            Boolean sucess;

            // Checked in the background at send time, not when the screen opened; with no
            // connection the clocking is queued and the task reports success.
            if (DetectConnection.checkInternetConnection(mContext)) {
                sucess = SincronizarPontoFoto(); //enviar foto e ponto para a web
            } else {
                sucess = SincronizarPontoFotoOffLine(); //salvar ponto com foto no offline
            }

            return sucess;
        }

        @Override
        protected void onProgressUpdate(String... msg) {
            updateProgress(msg[0]);
        }

        @Override
        protected void onPostExecute(final Boolean sucess) {

            dismissProgress();

            if (sucess) {

                showMinToast(getString(R.string.padrao_ponto_sucesso));

                Intent mIntentMain = new Intent(getApplicationContext(), Main.class);
                mIntentMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                Bundle bundle = new Bundle();
                // Passes "S" and the Tarefas sync type to Main, where PontoEquipeFoto passes "N".
                bundle.putString("sincronizar_dados", "S");
                bundle.putString("tipo_sincronizacao", Constantes.TipoSincronizacao.Tarefas.toString());
                mIntentMain.putExtras(bundle);

                startActivity(mIntentMain);

            } else {

                // Only the online path can set mErroMensagem; the offline path always returns true
                // and never reaches this branch.
                if (mErroMensagem != null) {
                    showAlert(mErroMensagem);
                } else {
                    showAlert(getString(R.string.padrao_ponto_erro_geral));
                }
            }
        }

        @Override
        protected void onCancelled() {
            dismissProgress();
        }

        private Boolean SincronizarPontoFoto() {

            Boolean result;

            try {

                //-1- enviar a foto
                String urlFoto = String.format(URLServer.urlServerUploadFotoPonto, mPessoaID, mTipoPonto, mArquivo, mPontoID);

                // Here the upload's last format argument is mPontoID, and the same client then
                // sends the clocking request.
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(urlFoto);
                httppost.setEntity(new ByteArrayEntity(LerArquivoFoto(mContext, mArquivo)));

                ResultServer resultServer = LerResultServer(httpclient.execute(httppost));

                //-2- registrar o ponto
                if (resultServer.getSuccess()) {

                    // urlServerRegistrarCheckTurnoPhoto is the default, and it is replaced below
                    // only for rest types tied to a task.
                    String url = String.format(URLServer.urlServerRegistrarCheckTurnoPhoto, mPessoaID, Double.toString(mlocation.getLatitude()),
                            Double.toString(mlocation.getLongitude()), mTipoPonto, mPontoID, mArquivo);

                    // Worked case: tarefaID 15 with PAUSA_DESCANSO builds
                    // urlServerRegistrarCheckDescansoPhoto with 15 and TIPODESCANSO_CHECKIN;
                    // tarefaID 0, or INICIAR_TURNO or FIM_EXPEDIENTE with any task, keeps the turn
                    // URL.
                    if (mTarefaID > 0) {
                        String tipoDescanso = null;

                        if (mTipoPonto.equals(Constantes.PAUSA_DESCANSO)) {
                            tipoDescanso = Constantes.TIPODESCANSO_CHECKIN;
                        } else if (mTipoPonto.equals(Constantes.RETORNO_DESCANSO)) {
                            tipoDescanso = Constantes.TIPODESCANSO_CHECKOUT;
                        }

                        if (tipoDescanso != null) {
                            url = String.format(URLServer.urlServerRegistrarCheckDescansoPhoto, mPessoaID, mTarefaID, Double.toString(mlocation.getLatitude()),
                                    Double.toString(mlocation.getLongitude()), tipoDescanso, mPontoID, mArquivo);
                        }
                    }

                    resultServer = LerResultServer(httpclient.execute(new HttpGet(url)));
                }

                // After a failed upload these values come from the upload's answer, because the
                // clocking request was never sent.
                mErroMensagem = resultServer.getErro();
                result = resultServer.getSuccess();

            } catch (IllegalStateException | JsonParseException e) {
                result = false;
            } catch (IOException e) {
                result = false;
            }

            return result;
        }

        private boolean SincronizarPontoFotoOffLine() {

            FotoOffLineDAO fotoOffLineDAO = new FotoOffLineDAO(mContext);

            FotoOffLineModel dados = new FotoOffLineModel();
            dados.setDatahora(new Date());
            dados.setPessoaid(mPessoaID);
            dados.setTarefaid(mTarefaID);
            dados.setPontoid(mPontoID);
            dados.setLatitude(Double.toString(mlocation.getLatitude()));
            dados.setLongitude(Double.toString(mlocation.getLongitude()));
            dados.setTipo(Constantes.TIPO_OFFLINE_FOTO_PONTO);
            dados.setFilename(mArquivo);

            // Only the file name is stored, not the photo, so the file must stay in getFilesDir()
            // until the queued row is uploaded.
            fotoOffLineDAO.salvar(dados);

            // Runs after the row is saved, so the stored last check-in reflects this clocking even
            // without a network.
            AtualizarUltimoCheckInOffLine();

            SincronizacaoDiaria sincronizacaoOFfLine = new SincronizacaoDiaria(mContext);
            // The method then always returns true, so the offline path never shows an error.
            sincronizacaoOFfLine.AddSincronizarOffLine();

            return true;
        }

        //mesma atualização de PontoIndividual.RegistrarPontoTask.AtualizarUltimoCheckInOffLine
        private void AtualizarUltimoCheckInOffLine() {

            // Only the first stored row is used; when none exists a new one is built here and
            // inserted at the end instead of edited.
            UltimoCheckInDAO ultimoCheckInDAO = new UltimoCheckInDAO(mContext);
            UltimoCheckInModel ultimoCheckInModel = ultimoCheckInDAO.getFirst();

            final boolean isNull = (ultimoCheckInModel == null);

            if (isNull)
                ultimoCheckInModel = new UltimoCheckInModel();

            Date dataHora = new Date();
            String statusTarefa = null;

            ultimoCheckInModel.setExistePontoRegistrado(true);

            // Each type stamps its own time field with the same current time; only the rest pause
            // and the return also pick a task status.
            if (mTipoPonto.equals(Constantes.INICIAR_TURNO)) {
                ultimoCheckInModel.setDataHoraInicioTurno(dataHora);
            } else if (mTipoPonto.equals(Constantes.PAUSA_DESCANSO)) {
                ultimoCheckInModel.setDataHoraPausaDescanso(dataHora);
                statusTarefa = Constantes.STATUS_TAREFA_PAUSAPARAALMOCO;
            } else if (mTipoPonto.equals(Constantes.RETORNO_DESCANSO)) {
                ultimoCheckInModel.setDataHoraRetornoDescanso(dataHora);
                statusTarefa = Constantes.STATUS_TAREFA_EMEXECUCAO;
            } else if (mTipoPonto.equals(Constantes.FIM_EXPEDIENTE)) {
                ultimoCheckInModel.setDataHoraFimExpediente(dataHora);
            }

            // The task status changes only for a rest pause or return, and only when the stored
            // check-in has a task; the lookup uses that stored tarefaID, not mTarefaID.
            if (statusTarefa != null && ultimoCheckInModel.getTarefaID() > 0) {
                TarefaDAO tarefaDAO = new TarefaDAO(mContext);
                TarefaModel tarefaModel = tarefaDAO.recuperarTarefaPorID(ultimoCheckInModel.getTarefaID());

                // Status and its description are written together, so the local row keeps the two
                // consistent.
                tarefaModel.setStatus(statusTarefa);
                tarefaModel.setStatusDescricao(Utils.ParseStatusDescricaoTarefaFromStatus(statusTarefa));

                tarefaDAO.editar(tarefaModel);
            }

            // isNull was fixed before any field changed, so it still tells whether a row existed
            // when the method began.
            if (isNull)
                ultimoCheckInDAO.salvar(ultimoCheckInModel);
            else
                ultimoCheckInDAO.editar(ultimoCheckInModel);
        }
    }
}
