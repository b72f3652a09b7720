/*
 * Shows one person's task list or their latest time-clock record in a single ListView, fetched
 * from a server for the person ID passed in the starting intent. onCreate wires the buttons and
 * reads the ID; a positive ID starts a SincronizarTask for tasks at once. Each SincronizarTask
 * downloads JSON on a background thread, parses it with Gson into mListTarefaModels or
 * mUltimoCheckInModel, and then, on the UI thread, swaps the ListView's adapter to match the kind
 * fetched. mSincronizarTask holds the last task started and is cleared when that task ends or is
 * cancelled; each button press creates and stores a new task regardless.
 */
package com.elvoro.epontoserede;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.elvoro.epontoserede.Adapter.AdapterListViewPontoInidividual;
import com.elvoro.epontoserede.Adapter.AdapterListViewTarefas;
import com.elvoro.epontoserede.Model.PontoListView;
import com.elvoro.epontoserede.Model.TarefaModel;
import com.elvoro.epontoserede.Model.UltimoCheckInModel;
import com.elvoro.epontoserede.Utils.DateDeserializer;
import com.elvoro.epontoserede.Utils.URLServer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class FrequenciaFuncionario extends BaseActivity {

    /**
     * The one list both views share; its adapter is replaced whole when switching between tasks
     * and time-clock rows.
     */
    private ListView listView;

    /**
     * Both models are written by the background steps and read afterwards in onPostExecute on the
     * UI thread; each stays null until its first successful fetch.
     */
    private List<TarefaModel> mListTarefaModels = null;
    private UltimoCheckInModel mUltimoCheckInModel = null;
    private AdapterListViewTarefas adapterListViewTarefas;
    private AdapterListViewPontoInidividual adapterListViewPonto;

    /**
     * Person ID from the "pessoaid" extra; it is copied into every SincronizarTask when that task
     * is built.
     */
    private int mPessoaID;
    private Button mBackButton;
    private Button mButtonTarefa;
    private Button mButtonPonto;
    /**
     * Last task started; reset to null by onPostExecute or onCancelled.
     */
    private SincronizarTask mSincronizarTask = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frequencia_funcionario);

        listView = (ListView) findViewById(R.id.frequencia_funcionario_listView);
        mButtonTarefa = (Button) findViewById(R.id.frequencia_funcionario_btnTarefa);
        mButtonTarefa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An AsyncTask instance can be executed only once, so every press builds a fresh
                // task.
                mSincronizarTask = new SincronizarTask(FrequenciaFuncionario.this, mPessoaID, TipoSincronizacao.Tarefa);
                mSincronizarTask.execute((Void) null);
            }
        });

        mButtonPonto = (Button) findViewById(R.id.frequencia_funcionario_btnPonto);
        mButtonPonto.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Same flow as the task button, but fetches the
                                                // latest check-in and shows the four time-clock
                                                // rows.
                                                mSincronizarTask = new SincronizarTask(FrequenciaFuncionario.this, mPessoaID, TipoSincronizacao.Ponto);
                                                mSincronizarTask.execute((Void) null);
                                            }
                                        }
        );

        mBackButton = (Button) findViewById(R.id.button_voltar);
        mBackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Returns to the parent activity declared for this one.
                NavUtils.navigateUpFromSameTask(FrequenciaFuncionario.this);
            }
        });

        // Runs last because the fetch it may start binds results to listView, which must already
        // be found.
        addListerBundle();
    }

    /**
     * A missing extras bundle, or an ID of zero or less, finishes the activity without loading
     * anything; any exception is only printed.
     */
    private void addListerBundle() {
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // Bundle.getInt yields 0 when the key is absent, which the next check treats as
                // invalid.
                mPessoaID = extras.getInt("pessoaid");
                if (mPessoaID > 0) {
                    carregarDados();
                } else {
                    finish();
                }
            } else {
                finish();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The first load always shows the task list, never the time-clock rows.
     */
    private void carregarDados() {
        mSincronizarTask = new SincronizarTask(this, mPessoaID, TipoSincronizacao.Tarefa);
        mSincronizarTask.execute((Void) null);
    }

    /**
     * Builds four fixed rows from mUltimoCheckInModel, each with a status text and a time that
     * stay empty unless the server reports a recorded entry and that step's timestamp is non-null.
     * For example, if only the start-of-shift and pause times are set, the first two rows show
     * text and time and the last two stay blank.
     */
    private void addPontoListView() {
        String INICIAR_TURNO_TEXTO = "";
        String INICIAR_TURNO_HORA = "";
        String PAUSA_DESCANSO_TEXTO = "";
        String PAUSA_DESCANSO_HORA = "";
        String RETORNO_DESCANSO_TEXTO = "";
        String RETORNO_DESCANSO_HORA = "";
        String FIM_EXPEDIENTE_TEXTO = "";
        String FIM_EXPEDIENTE_HORA = "";

        // A new adapter on each call, so repeated fetches replace the rows instead of adding to
        // them.
        adapterListViewPonto = new AdapterListViewPontoInidividual(getApplicationContext(), true);
        if (mUltimoCheckInModel != null) {
            if (mUltimoCheckInModel.getTarefaID() > 0) {
                String horaAtual = new SimpleDateFormat("HH:mm").format(mUltimoCheckInModel.getDataHoraRegistro());
                getString(R.string.ponto_tarefa_iniciado);
            }

            // With a null model or no recorded entry, all four rows keep their empty strings.
            if (mUltimoCheckInModel.isExistePontoRegistrado()) {
                if (mUltimoCheckInModel.getDataHoraInicioTurno() != null) {
                    // The pattern gives day/month/year followed by 24-hour time.
                    INICIAR_TURNO_HORA = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(mUltimoCheckInModel.getDataHoraInicioTurno());
                    INICIAR_TURNO_TEXTO = getString(R.string.ponto_turno_iniciado);
                }
                if (mUltimoCheckInModel.getDataHoraPausaDescanso() != null) {
                    PAUSA_DESCANSO_HORA = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(mUltimoCheckInModel.getDataHoraPausaDescanso());
                    PAUSA_DESCANSO_TEXTO = getString(R.string.ponto_pausa_iniciada);
                }
                if (mUltimoCheckInModel.getDataHoraRetornoDescanso() != null) {
                    RETORNO_DESCANSO_HORA = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(mUltimoCheckInModel.getDataHoraRetornoDescanso());
                    RETORNO_DESCANSO_TEXTO = getString(R.string.ponto_retorno_iniciado);
                }
                if (mUltimoCheckInModel.getDataHoraFimExpediente() != null) {
                    FIM_EXPEDIENTE_HORA = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(mUltimoCheckInModel.getDataHoraFimExpediente());
                    FIM_EXPEDIENTE_TEXTO = getString(R.string.ponto_turno_finalizado);
                }
            }
        }
        // Row order is fixed: IT, PD, RD, FT; the RD row reuses the start-of-shift icon.
        adapterListViewPonto.addItem(new PontoListView("IT", getString(R.string.ponto_inciar_turno), true, INICIAR_TURNO_TEXTO, INICIAR_TURNO_HORA, R.drawable.ic_iniciar_turno));
        adapterListViewPonto.addItem(new PontoListView("PD", getString(R.string.ponto_repor_energias), true, PAUSA_DESCANSO_TEXTO, PAUSA_DESCANSO_HORA, R.drawable.ic_repor_energia));
        adapterListViewPonto.addItem(new PontoListView("RD", getString(R.string.ponto_retorno_trabalho), true, RETORNO_DESCANSO_TEXTO, RETORNO_DESCANSO_HORA, R.drawable.ic_iniciar_turno));
        adapterListViewPonto.addItem(new PontoListView("FT", getString(R.string.ponto_fim_expediente), true, FIM_EXPEDIENTE_TEXTO, FIM_EXPEDIENTE_HORA, R.drawable.ic_fim_expediente));
        listView.setAdapter(adapterListViewPonto);
    }

    /**
     * Performs one fetch, whose kind is set at construction; as an inner class it writes the
     * activity's model fields and views directly.
     */
    public class SincronizarTask extends AsyncTask<Void, String, Boolean> {
        private final Context mContext;
        /**
         * Hides the activity's field of the same name; the URL uses the ID captured when the task
         * was built.
         */
        private final int mPessoaID;
        private final TipoSincronizacao mTipoSincronizacao;

        SincronizarTask(Context context, int pessoaID, TipoSincronizacao tipoSincronizacao) {
            mContext = context;
            mPessoaID = pessoaID;
            mTipoSincronizacao = tipoSincronizacao;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground starts.
            showProgress(getString(R.string.padrao_processando));
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean sucess = false;
            // Starts as false, so only a step that returns true counts as success.
            switch (mTipoSincronizacao) {
                case Tarefa:
                    sucess = SincronizarStepTarefas();
                    break;
                case Ponto:
                    sucess = SincronizarStepUltimoPonto();
                    break;
            }
            return sucess;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Cleared before the result is checked, so it is released on failure as well.
            mSincronizarTask = null;
            dismissProgress();

            // On failure the list keeps whatever adapter it had and only a toast appears.
            if (success) {
                switch (mTipoSincronizacao) {
                    case Tarefa:
                        adapterListViewTarefas = new AdapterListViewTarefas(getApplicationContext(), mListTarefaModels, true);
                        listView.setAdapter(adapterListViewTarefas);
                        break;
                    case Ponto:
                        addPontoListView();
                        break;
                }
            } else {
                showMinToast(getString(R.string.padrao_dados_sincronizados_erro));
            }
        }

        @Override
        protected void onCancelled() {
            mSincronizarTask = null;
            dismissProgress();
        }

        /**
         * Formats mPessoaID into URLServer.urlServerObterListaTarefa and does a GET. Any status
         * other than 200, or an IllegalStateException, JsonParseException or IOException, returns
         * false and leaves mListTarefaModels unchanged; a 404, for example, ends with false.
         */
        private boolean SincronizarStepTarefas() {
            boolean result = false;
            try {
                String url = String.format(URLServer.urlServerObterListaTarefa, mPessoaID);
                HttpClient httpclient = new DefaultHttpClient();
                HttpGet httpget = new HttpGet(url);
                HttpResponse response = httpclient.execute(httpget);

                int status = response.getStatusLine().getStatusCode();

                if (status != HttpStatus.SC_OK) {
                    result = false;
                } else {
                    HttpEntity entity = response.getEntity();
                    InputStream inputStream = entity.getContent();
                    Reader reader = new InputStreamReader(inputStream);
                    // Date fields are parsed by DateDeserializer instead of Gson's default date
                    // handling.
                    Gson gson = new GsonBuilder()
                            .registerTypeAdapter(Date.class, new DateDeserializer())
                            .create();
                    // The TypeToken keeps the generic element type; without it Gson would not know
                    // to build TarefaModel elements.
                    mListTarefaModels = gson.fromJson(reader, new TypeToken<List<TarefaModel>>() {
                    }.getType());
                    inputStream.close();
                    result = true;
                }
            } catch (IllegalStateException | JsonParseException | IOException e) {
            }
            return result;
        }

        /**
         * Same flow as SincronizarStepTarefas, but formats URLServer.urlServerObterUltimoPonto and
         * parses one object into mUltimoCheckInModel.
         */
        private boolean SincronizarStepUltimoPonto() {
            boolean result = false;
            try {
                String url = String.format(URLServer.urlServerObterUltimoPonto, mPessoaID);
                HttpClient httpclient = new DefaultHttpClient();
                HttpGet httpget = new HttpGet(url);
                HttpResponse response = httpclient.execute(httpget);

                int status = response.getStatusLine().getStatusCode();

                if (status != HttpStatus.SC_OK) {
                    result = false;
                } else {
                    HttpEntity entity = response.getEntity();
                    InputStream inputStream = entity.getContent();
                    Reader reader = new InputStreamReader(inputStream);
                    Gson gson = new GsonBuilder()
                            .registerTypeAdapter(Date.class, new DateDeserializer())
                            .create();
                    mUltimoCheckInModel = gson.fromJson(reader, UltimoCheckInModel.class);
                    inputStream.close();
                    result = true;
                }
            } catch (IllegalStateException | JsonParseException | IOException e) {
            }
            return result;
        }
    }

    /**
     * Chooses both which endpoint a task calls and which view onPostExecute builds.
     */
    private enum TipoSincronizacao {Tarefa, Ponto}
}
