/*
 * Shows the logged-in person's locally stored alerts in a list, with a label and the app badge
 * both set to the count of unread ones read from NotificacaoMobileDAO. The Atualizar and Limpar
 * buttons each ask for confirmation and then start SincronizarTask, which calls the server on a
 * background thread. Atualizar replaces the whole local store with the server's list. Limpar asks
 * the server to clear the messages and wipes the local store only if the server agrees. When the
 * task ends, the list is rebuilt from the DAO, and after a Limpar the user is sent to Main.
 * Tapping a row opens AlertasVerMensagem with that model, and the send button opens
 * AlertasEnviarMensagem.
 */
package com.elvoro.epontoserede;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvoro.epontoserede.Adapter.AdapterListViewAlertas;
import com.elvoro.epontoserede.DAO.NotificacaoMobileDAO;
import com.elvoro.epontoserede.Model.NotificacaoMobileModel;
import com.elvoro.epontoserede.Model.PessoaModel;
import com.elvoro.epontoserede.Model.ResultServerMin;
import com.elvoro.epontoserede.PushNotifications.GcmUtilities;
import com.elvoro.epontoserede.Utils.DateDeserializer;
import com.elvoro.epontoserede.Utils.DetectConnection;
import com.elvoro.epontoserede.Utils.UserLogged;
import com.elvoro.epontoserede.Utils.URLServer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Alertas extends BaseActivity implements AdapterView.OnItemClickListener {

    private ProgressBar progressBar = null;
    private Intent mIntentConfigurar;
    private ListView listView;
    private AdapterListViewAlertas adapterListView;
    private PessoaModel mPessoaModel = null;
    /**
     * Set when a sync starts, and cleared to null when the task finishes or is cancelled.
     */
    private SincronizarTask mSincronizarTask = null;
    private TextView mTextViewMensagem;
    /**
     * Filled by the Atualizar sync from the server response; the list on screen is always re-read
     * from the DAO, not from this field.
     */
    private List<NotificacaoMobileModel> mListNotificacaoMobileModel = null;
    private Intent mIntentVerMensagem;
    private Button mBackButton;
    private Button mButtonAtualizar;
    private Button mButtonLimpar;
    private Button mButtonEnviar;


    /**
     * Selects which server call SincronizarTask makes, and whether a successful run ends by
     * opening Main.
     */
    private enum TipoSincronizacao {
        Atualizar,
        Limpar
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alertas);

        //ListView
        this.listView = (ListView) findViewById(R.id.alertas_listView);
        // The activity itself handles row taps in onItemClick.
        this.listView.setOnItemClickListener(this);

        //LBL
        this.mTextViewMensagem = (TextView) findViewById(R.id.alertas_lblMensagem);

        //Botão voltar
        mBackButton = (Button) findViewById(R.id.button_voltar);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes back to the parent activity declared for this screen instead of only
                // finishing it.
                NavUtils.navigateUpFromSameTask(Alertas.this);
            }
        });

        //Intent
        mIntentConfigurar = new Intent(this, Configurar.class);

        //Botão Atualizar
        mButtonAtualizar = (Button) findViewById(R.id.alertas_btnAtualizar);
        mButtonAtualizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is not cancelable, so only Yes or No can close it, and only Yes
                // starts a sync.
                new AlertDialog.Builder(Alertas.this)
                        .setTitle(getString(R.string.titulo_dialog_padrao))
                        .setMessage(getString(R.string.alertas_atualizar))
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                execSincronizarMensagens(TipoSincronizacao.Atualizar);
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setIcon(R.drawable.ic_eponto)
                        .show();

            }
        });

        //Botão limpar
        mButtonLimpar = (Button) findViewById(R.id.alertas_btnLimpar);
        mButtonLimpar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(Alertas.this)
                        .setTitle(getString(R.string.titulo_dialog_padrao))
                        .setMessage(getString(R.string.alertas_limpar))
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                execSincronizarMensagens(TipoSincronizacao.Limpar);
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setIcon(R.drawable.ic_eponto)
                        .show();
            }
        });

        //Botão Enviar
        mButtonEnviar = (Button) findViewById(R.id.alertas_btnEnviarAlerta);
        mButtonEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntentEnviarMensagem = new Intent(getApplicationContext(), AlertasEnviarMensagem.class);
                startActivity(mIntentEnviarMensagem);
            }
        });

        //ProgressBar
        this.progressBar = (ProgressBar) findViewById(R.id.alertas_progressBar);
        // Kept hidden until a sync starts; onPreExecute shows it and onPostExecute or onCancelled
        // hides it again.
        this.progressBar.setVisibility(View.GONE);

    }

    @Override
    protected void onResume() {

        // Reloads from the local store every time the screen comes back to the front, so changes
        // made by other screens or by a finished sync show up.
        this.atualizarListaAlertas();
        this.updateMensagemAlerta();
        super.onResume();
    }

    /**
     * Re-reads the logged-in person and gets all stored messages through updateMensagemAlerta,
     * which also refreshes the label and badge. It then builds a new adapter on each call instead
     * of updating the old one.
     */
    private void atualizarListaAlertas() {

        //Usuário logado
        UserLogged userLogged = new UserLogged(this.getApplicationContext());
        mPessoaModel = userLogged.getPessoa();

        //Mensagens
        List<NotificacaoMobileModel> notificacaoMobileModelList = this.updateMensagemAlerta();

        //Adaptador
        this.adapterListView = new AdapterListViewAlertas(this.getApplicationContext(), notificacaoMobileModelList);
        this.listView.setAdapter(this.adapterListView);

    }

    /**
     * Reads every stored notification plus the pending count, and writes that count into the
     * label. For example, 3 pending gives "(3) " followed by the unread-messages string.
     */
    private List<NotificacaoMobileModel> updateMensagemAlerta() {

        //Mensagens
        NotificacaoMobileDAO notificacaoMobileDAO = new NotificacaoMobileDAO(this.getApplicationContext());
        List<NotificacaoMobileModel> notificacaoMobileModelList = notificacaoMobileDAO.recuperarTodos();
        int totalPendentes = notificacaoMobileDAO.getTotalPendente();

        //LBL
        String mensagem = String.format("(%s) ", totalPendentes) + this.getString(R.string.alertas_msg_nao_lidas);
        this.mTextViewMensagem.setText(mensagem);

        //Contador de mensagens
        GcmUtilities.setBadge(this.getApplicationContext(), totalPendentes);

        return notificacaoMobileModelList;

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        //Notificacao
        NotificacaoMobileModel item = adapterListView.getItem(position);

        //Ver Mensagem
        mIntentVerMensagem = new Intent(getApplicationContext(), AlertasVerMensagem.class);
        Bundle bundle = new Bundle();
        // The whole model is passed as a Serializable extra under this key, not just an id.
        bundle.putSerializable("notificacaomobilemodel", item);
        mIntentVerMensagem.putExtras(bundle);
        startActivity(mIntentVerMensagem);

    }

    /**
     * Re-reads the logged-in person before each sync. With no connection, it only updates the
     * label and shows a toast. With no person stored, it sends the user to Configurar instead of
     * calling the server.
     */
    private void execSincronizarMensagens(Alertas.TipoSincronizacao tipoSincronizacao) {

        //Usuário logado
        UserLogged userLogged = new UserLogged(this.getApplicationContext());
        mPessoaModel = userLogged.getPessoa();

        //Valida conexão Internet
        if (DetectConnection.checkInternetConnection(this)) {

            //Sincronizar
            if (mPessoaModel != null) {
                mSincronizarTask = new SincronizarTask(this, mPessoaModel.getId(), this.progressBar, tipoSincronizacao);
                // The single null argument is ignored, because doInBackground does not read its
                // params.
                mSincronizarTask.execute((Void) null);
            } else {
                this.showToast(this.getString(R.string.padrao_configurar_usuario));
                startActivity(mIntentConfigurar);
            }

        } else {
            this.mTextViewMensagem.setText(this.getString(R.string.alertas_sem_internet));
            this.showMinToast(this.getString(R.string.padrao_verificar_conexao_internet));
        }

    }

    /**
     * Represents an asynchronous execution to sincronizar message
     */
    public class SincronizarTask extends AsyncTask<Void, String, Boolean> {

        /**
         * Used only to build NotificacaoMobileDAO in the background methods.
         */
        private final Context mContext;
        /**
         * The activity's progress bar, shown in onPreExecute and hidden in onPostExecute and
         * onCancelled.
         */
        private ProgressBar mProgressBar;
        /**
         * Person id placed into the server URL templates by String.format.
         */
        private final int mPessoaID;
        private final Alertas.TipoSincronizacao mTipoSincronizacao;

        SincronizarTask(Context context, int pessoaID, ProgressBar progressBar, Alertas.TipoSincronizacao tipoSincronizacao) {
            super();
            mContext = context;
            mProgressBar = progressBar;
            mPessoaID = pessoaID;
            mTipoSincronizacao = tipoSincronizacao;
        }

        @Override
        protected void onPreExecute() {
            //Obtendo servidor
            mTextViewMensagem.setText(getString(R.string.alertas_msg_obtendo_servidor));

            //ProgressBar
            this.mProgressBar.setIndeterminate(true);
            this.mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            boolean sucess = false;

            // Each branch returns false on any failure, so doInBackground reports a single success
            // flag.
            switch (mTipoSincronizacao) {
                case Atualizar:
                    sucess = SincronizarAtualizarMensagens();
                    break;
                case Limpar:
                    sucess = SincronizarLimparMensagens();
                    break;
            }

            return sucess;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Clears the reference so the finished task is no longer held by the activity.
            mSincronizarTask = null;
            this.mProgressBar.setVisibility(View.GONE);

            if (success) {
                // Rebuilds the list from the DAO so the screen shows exactly what the sync stored
                // or deleted.
                atualizarListaAlertas();
                showMinToast(getString(R.string.alertas_atualizar_sucesso));

                // Only Limpar navigates after success; Atualizar stays on this screen with the
                // refreshed list.
                switch (mTipoSincronizacao) {
                    case Limpar:
                        Intent intent = new Intent(getApplicationContext(), Main.class);
                        startActivity(intent);
                        break;
                }

            } else {
                // A non-200 status, a parse or I/O error, or a false result from the server all
                // end here with the same message.
                showAlert(Alertas.this.getString(R.string.padrao_dados_sincronizados_erro));
            }
        }

        @Override
        protected void onCancelled() {
            mSincronizarTask = null;
            this.mProgressBar.setVisibility(View.GONE);
        }

        /**
         * GETs the messages URL for the person, parses the body as a JSON array of
         * NotificacaoMobileModel with dates read by DateDeserializer, then replaces the local
         * store. The old rows are deleted and each received row is saved, so the result is a full
         * replacement, not a merge.
         */
        private boolean SincronizarAtualizarMensagens() {
            boolean resultado;

            try {
                String url = String.format(URLServer.urlServerObterMensagens, mPessoaID);
                HttpClient httpclient = new DefaultHttpClient();
                HttpGet httpget = new HttpGet(url);
                HttpResponse response = httpclient.execute(httpget);
                // Any status other than 200 returns false without touching the local store.
                if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                    resultado = false;
                } else {
                    HttpEntity entity = response.getEntity();
                    InputStream inputStream = entity.getContent();

                    Reader reader = new InputStreamReader(inputStream);

                    Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateDeserializer()).create();

                    // The anonymous TypeToken subclass keeps the generic
                    // List<NotificacaoMobileModel> type, which a plain class literal would lose to
                    // erasure.
                    Type listType = new TypeToken<List<NotificacaoMobileModel>>() {

                    }.getType();
                    // Gson returns null here when the body is empty.
                    mListNotificacaoMobileModel = gson.fromJson(reader, listType);
                    inputStream.close();

                    NotificacaoMobileDAO notificacaoMobileDAO = new NotificacaoMobileDAO(mContext);
                    // The delete happens only after parsing has succeeded, so a parse error keeps
                    // the old messages. A null result still clears the store and returns true with
                    // nothing saved.
                    notificacaoMobileDAO.deletarTodos();

                    if (mListNotificacaoMobileModel != null) {
                        for (int index = 0; index < mListNotificacaoMobileModel.size(); index++) {
                            //Salvar mensagem
                            notificacaoMobileDAO.salvar(mListNotificacaoMobileModel.get(index));
                        }
                    }

                    resultado = true;
                }
            } catch (IllegalStateException | JsonParseException | IOException e) {
                resultado = false;
            }

            return resultado;
        }

        /**
         * GETs the clear URL for the person and reads a ResultServerMin. The local store is wiped
         * only when that result is present and true, so a refusal or an empty body leaves the
         * local messages as they were.
         */
        private boolean SincronizarLimparMensagens() {
            boolean resultado;

            try {

                String url = String.format(URLServer.urlServerLimparMensagens, mPessoaID);

                HttpClient httpclient = new DefaultHttpClient();
                HttpGet httpget = new HttpGet(url);
                HttpResponse response = httpclient.execute(httpget);

                if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                    resultado = false;
                } else {
                    HttpEntity entity = response.getEntity();
                    InputStream inputStream = entity.getContent();

                    Reader reader = new InputStreamReader(inputStream);
                    Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateDeserializer()).create();
                    ResultServerMin resultServerMin = gson.fromJson(reader, ResultServerMin.class);
                    inputStream.close();

                    // A null result means the body was empty.
                    if (resultServerMin == null) {
                        resultado = false;
                    } else {
                        if (resultServerMin.getResult()) {

                            //Limpar
                            NotificacaoMobileDAO notificacaoMobileDAO = new NotificacaoMobileDAO(mContext);
                            notificacaoMobileDAO.deletarTodos();

                            resultado = true;
                        } else {
                            resultado = false;
                        }
                    }
                }
            } catch (IllegalStateException | JsonParseException | IOException e) {
                resultado = false;
            }
            return resultado;
        }

    }


}
