/*
 * Check-out screen for the task the last check-in points to. onCreate loads that task from the
 * local table and lists the company's ready-made messages, and a tap on one fills the observation
 * field. Confirm first gets a GPS fix through LocationHelper and LocationControl. gotProcessed
 * then starts RegistrarCheckOutTask, which sends the check-out to the server when online or queues
 * it in the offline table. On success the local task takes the chosen status, the last check-in
 * loses its task, and Main is brought back with extras asking for a Tarefas sync.
 */
package com.elvoro.epontoserede;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elvoro.epontoserede.Adapter.AdapterListViewMensagemMobile;
import com.elvoro.epontoserede.DAO.MensagemMobileDAO;
import com.elvoro.epontoserede.DAO.TarefaDAO;
import com.elvoro.epontoserede.DAO.TarefaFrequenciaOffLineDAO;
import com.elvoro.epontoserede.DAO.UltimoCheckInDAO;
import com.elvoro.epontoserede.GPSLocation.LocationControl;
import com.elvoro.epontoserede.GPSLocation.LocationHelper;
import com.elvoro.epontoserede.Model.PessoaModel;
import com.elvoro.epontoserede.Model.ResultServer;
import com.elvoro.epontoserede.Model.TarefaFrequenciaOffLineModel;
import com.elvoro.epontoserede.Model.TarefaModel;
import com.elvoro.epontoserede.Model.UltimoCheckInModel;
import com.elvoro.epontoserede.Utils.Constantes;
import com.elvoro.epontoserede.Utils.DetectConnection;
import com.elvoro.epontoserede.Utils.SincronizacaoDiaria;
import com.elvoro.epontoserede.Utils.URLServer;
import com.elvoro.epontoserede.Utils.UserLogged;
import com.elvoro.epontoserede.Utils.Utils;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Date;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Finaliza (check-out) a tarefa em execução do usuário logado.
 */
public class FinalizarTarefa extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView listView;
    /**
     * Holds the messages that onItemClick copies into the observation field.
     */
    private AdapterListViewMensagemMobile adapterListView;

    private Button mBackButton;
    private Button mButtonConfirmar;
    private RadioGroup mRadioGroupStatus;
    private EditText mEditTextObservacao;

    private LocationHelper locHelper;
    private LocationControl locationControlTask;
    /**
     * Shared by the two callbacks in appRealizarCheckOutTarefa: gotLocation fills it, and
     * gotProcessed reads it, falling back to the last known location while it is still null.
     */
    private Location currentLocation;

    private TarefaDAO tarefaDAO;
    private TarefaModel mTarefaModel = null;
    private PessoaModel mPessoaModel = null;
    private RegistrarCheckOutTask registrarCheckOutTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finalizar_tarefa);

        // Usuário logado e tarefa em execução
        UserLogged userLogged = new UserLogged(getApplicationContext());
        mPessoaModel = userLogged.getPessoa();
        UltimoCheckInModel ultimoCheckInModel = userLogged.getUltimoCheckIn();

        tarefaDAO = new TarefaDAO(getApplicationContext());

        // A task id of 0 or less means no task is running, so the lookup is skipped;
        // AtualizarTarefaFinalizada sets it to 0 after a check-out.
        if (ultimoCheckInModel != null && ultimoCheckInModel.getTarefaID() > 0) {
            mTarefaModel = tarefaDAO.recuperarTarefaPorID(ultimoCheckInModel.getTarefaID());
        }

        if (mTarefaModel == null) {
            showMinToast(getString(R.string.padrao_tarefa_nao_existente));
            finish();
            // finish() does not end onCreate, so the return keeps the code below from reading a
            // null mTarefaModel.
            return;
        }

        mBackButton = (Button) findViewById(R.id.button_voltar);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavUtils.navigateUpFromSameTask(FinalizarTarefa.this);
            }
        });

        TextView txtTitulo = (TextView) findViewById(R.id.finalizar_tarefa_txtTitulo);
        txtTitulo.setText(mTarefaModel.getTitulo());

        TextView txtDescricao = (TextView) findViewById(R.id.finalizar_tarefa_txtDescricao);
        txtDescricao.setText(mTarefaModel.getDescricao());

        mRadioGroupStatus = (RadioGroup) findViewById(R.id.finalizar_tarefa_rgStatus);
        mEditTextObservacao = (EditText) findViewById(R.id.finalizar_tarefa_txtObservacao);

        // Mensagens de check-out da empresa
        listView = (ListView) findViewById(R.id.finalizar_tarefa_listView);
        listView.setOnItemClickListener(this);

        MensagemMobileDAO mensagemMobileDAO = new MensagemMobileDAO(getApplicationContext());
        // The list is read once here; messages synced later appear only when the screen is opened
        // again.
        adapterListView = new AdapterListViewMensagemMobile(getApplicationContext(), mensagemMobileDAO.recuperarTodos());
        listView.setAdapter(adapterListView);

        mButtonConfirmar = (Button) findViewById(R.id.finalizar_tarefa_btnConfirmar);
        mButtonConfirmar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(mEditTextObservacao);
                // Status and text are read at click time and captured as finals, so edits made
                // while the location is being found don't change this check-out.
                appRealizarCheckOutTarefa(getStatusFinalizar(), mEditTextObservacao.getText().toString());
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Replaces, not appends to, whatever the user typed.
        mEditTextObservacao.setText(adapterListView.getItem(position).getDescricao());
    }

    private String getStatusFinalizar() {
        // With no button checked this is -1, which falls to the last branch and records
        // FINALIZAR_COM_SUCESSO, the same as the success button.
        int checkedId = mRadioGroupStatus.getCheckedRadioButtonId();

        if (checkedId == R.id.finalizar_tarefa_rbProblema)
            return Constantes.FINALIZAR_COM_PROBLEMA;
        else if (checkedId == R.id.finalizar_tarefa_rbAlerta)
            return Constantes.FINALIZAR_COM_ALERTA;
        else
            return Constantes.FINALIZAR_COM_SUCESSO;
    }

    private void appRealizarCheckOutTarefa(final String status, final String observacao) {

        // -1- Location
        LocationHelper.LocationResult locationResult = new LocationHelper.LocationResult() {
            @Override
            public void gotLocation(Location location) {

                // Copied, so later changes to the object the helper passes can't alter the
                // position that is sent.
                currentLocation = new Location(location);
                // The first fix is enough, so updates stop here.
                locHelper.stopLocationUpdates();

                locationControlTask.hasLocation = true;
            }
        };

        // -2- Process Result
        LocationControl.ExecPonto execPontoResult = new LocationControl.ExecPonto() {
            @Override
            public void gotProcessed() {

                if (currentLocation == null) {
                    // Without a fresh fix the last known position is used; updates are stopped
                    // here as well because gotLocation never ran to stop them.
                    currentLocation = locHelper.getLastLocation();
                    locHelper.stopLocationUpdates();
                }

                // sem localização (nem a última conhecida) a tarefa não é registrada
                if (currentLocation == null) {
                    showMinToast(getString(R.string.padrao_tarefa_nao_registrada));
                    return;
                }

                // mTarefaModel goes in by reference, so AtualizarTarefaFinalizada changes the same
                // object this screen shows.
                registrarCheckOutTask = new RegistrarCheckOutTask(getApplicationContext(), currentLocation,
                        mPessoaModel.getId(), mTarefaModel, status, observacao);

                registrarCheckOutTask.execute(getApplicationContext());
            }
        };

        // Two failure paths: GPS off shows this screen's own settings dialog, while a failed
        // getLocation shows the toast and LocationHelper's dialog. The control task runs only when
        // getLocation started.
        if (isGPSEnabled()) {

            // -3- Inicializar processo de localização
            locHelper = new LocationHelper(this);
            // A new helper and control task are made on every confirm click.
            locationControlTask = new LocationControl(this, this, execPontoResult, locHelper);

            if (!locHelper.getLocation(locationResult)) {
                showMinToast(getString(R.string.padrao_tarefa_nao_registrada));
                locHelper.AlertMessageNoGps();
            } else {
                locationControlTask.execute(this);
            }
        } else {
            AlertMessageNoGps();
        }
    }

    public class RegistrarCheckOutTask extends AsyncTask<Context, String, Boolean> {

        private final Context mContext;
        private Location mlocation = null;
        private int mPessoaID;
        private TarefaModel mTarefa;
        private final String mStatus;
        private final String mObservacao;
        /**
         * Filled only from the server reply. It stays null on offline saves and on exceptions,
         * which makes onPostExecute show the generic error.
         */
        private String mErroMensagem = null;

        public RegistrarCheckOutTask(Context context, Location location, int pessoaID, TarefaModel tarefa,
                String status, String observacao) {

            this.mContext = context;
            this.mlocation = location;
            this.mPessoaID = pessoaID;
            this.mTarefa = tarefa;
            this.mStatus = status;
            this.mObservacao = observacao;
        }

        @Override
        protected void onPreExecute() {
            showProgress(getString(R.string.padrao_processando));
        }

        @Override
        protected Boolean doInBackground(Context... params) {

            // Reaches onProgressUpdate on the UI thread, which swaps the dialog text through
            // updateProgress.
            publishProgress(getString(R.string.finalizar_tarefa_processando));

            boolean sucess;

            // The connection check picks one path; an online attempt that fails is not retried
            // offline, it just returns false.
            if (DetectConnection.checkInternetConnection(mContext)) {
                sucess = SincronizarTarefa();
            } else {
                sucess = SincronizarTarefaOffLine();
            }

            if (sucess) {
                // Local state changes only after the server accepted or the offline row was saved,
                // and it happens here on the background thread.
                AtualizarTarefaFinalizada();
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

                showMinToast(getString(R.string.padrao_tarefa_sucesso));

                Intent mIntentMain = new Intent(getApplicationContext(), Main.class);
                // CLEAR_TOP closes the screens above Main in the task, this one included, instead
                // of stacking another Main.
                mIntentMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                Bundle bundle = new Bundle();
                // The sync kind travels as the enum constant's name.
                bundle.putString("sincronizar_dados", "S");
                bundle.putString("tipo_sincronizacao", Constantes.TipoSincronizacao.Tarefas.toString());
                mIntentMain.putExtras(bundle);
                startActivity(mIntentMain);

            } else {

                // The server's own refusal text is preferred over the generic message.
                if (mErroMensagem != null) {
                    showAlert(mErroMensagem);
                } else {
                    showAlert(getString(R.string.padrao_tarefa_erro_geral));
                }
            }
        }

        @Override
        protected void onCancelled() {
            // onPostExecute doesn't run after a cancel, so the dialog is closed here.
            dismissProgress();
        }

        /*
         * Registrar o check-out da tarefa
         */
        private Boolean SincronizarTarefa() {

            Boolean result;

            try {

                // Arguments follow the URL pattern: task, person, latitude, longitude,
                // TERMINAR_TAREFA, status, observation. The observation is URL-encoded so it can't
                // break the query: "sem luz & água" becomes "sem+luz+%26+%C3%A1gua".
                String mURL = String.format(URLServer.urlServerRegistrarCheckOut,
                        mTarefa.getTarefaID(),
                        mPessoaID,
                        Double.toString(mlocation.getLatitude()),
                        Double.toString(mlocation.getLongitude()),
                        Constantes.TERMINAR_TAREFA,
                        mStatus,
                        URLEncoder.encode(mObservacao, "UTF-8"));

                HttpClient httpclient = new DefaultHttpClient();
                HttpGet httpget = new HttpGet(mURL);
                ResultServer resultServer = PontoFoto.LerResultServer(httpclient.execute(httpget));

                // Read before the success flag, so a refusal message is ready for onPostExecute.
                mErroMensagem = resultServer.getErro();
                result = resultServer.getSuccess();

            } catch (IllegalStateException | JsonParseException e) {
                Log.e("eponto", String.valueOf(e.getMessage()));
                result = false;
            } catch (IOException e) {
                Log.e("eponto", String.valueOf(e.getMessage()));
                result = false;
            }

            return result;
        }

        /*
         * Check-out da tarefa off-line
         */
        private boolean SincronizarTarefaOffLine() {

            final TarefaFrequenciaOffLineDAO tarefaFrequenciaOffLineDAO = new TarefaFrequenciaOffLineDAO(mContext);
            // One timestamp feeds all three date fields, so they match exactly.
            final Date dataHora = new Date();
            // Queued with the same coordinates, status and observation the online call would send;
            // Main.sincronizarOffLine later posts every row of this table and deletes them once
            // the server accepts.
            final TarefaFrequenciaOffLineModel dados = new TarefaFrequenciaOffLineModel(
                    dataHora, Constantes.STATUS_OFFLINE_PENDENTE,
                    Constantes.STATUS_CHECKOUT_TRABALHANDO, 0,
                    mPessoaID, mTarefa.getTarefaID(),
                    dataHora, dataHora,
                    Double.toString(mlocation.getLatitude()),
                    Double.toString(mlocation.getLongitude()), mStatus, mObservacao);

            tarefaFrequenciaOffLineDAO.salvar(dados);

            SincronizacaoDiaria sincronizacaoOFfLine = new SincronizacaoDiaria(mContext);
            sincronizacaoOFfLine.AddSincronizarOffLine();

            // Always true: the check-out counts as done locally before the server has seen it.
            return true;
        }

        /*
         * A tarefa recebe o status escolhido e o último check-in deixa de ter tarefa em execução
         */
        private void AtualizarTarefaFinalizada() {

            mTarefa.setStatus(mStatus);
            mTarefa.setStatusDescricao(Utils.ParseStatusDescricaoTarefaFromStatus(mStatus));
            // editar matches on getId(), the entity's primary key, which is separate from the
            // getTarefaID sent in the URL.
            tarefaDAO.editar(mTarefa);

            final UltimoCheckInDAO ultimoCheckInDAO = new UltimoCheckInDAO(mContext);
            UltimoCheckInModel ultimoCheckInModel = ultimoCheckInDAO.getFirst();

            if (ultimoCheckInModel != null) {
                // Task id 0 is what onCreate treats as no running task, so this screen closes at
                // once if reopened.
                ultimoCheckInModel.setTarefaID(0);
                ultimoCheckInDAO.editar(ultimoCheckInModel);
            }
        }
    }

}
