/*
 * Loads the people of the logged-in user's company into a checkable list and hands the checked
 * ones to EnviarMensagem. onCreate starts SincronizarTask, which fetches the list as JSON in the
 * background into mPessoaLista. onPostExecute then binds that list through
 * AdapterListViewEnviarMensagemFuncionario. Selection is stored on each PessoaListaModel, so the
 * select-all toggle and the OK button both work on mPessoaLista directly. Until loading succeeds
 * that list is null, and both buttons handle that case.
 */
package com.elvoro.epontoserede;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.elvoro.epontoserede.Adapter.AdapterListViewEnviarMensagemFuncionario;
import com.elvoro.epontoserede.Model.PessoaListaModel;
import com.elvoro.epontoserede.Model.PessoaModel;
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
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class EnviarMensagemFuncionario extends BaseActivity{
    private ListView listView;
    private AdapterListViewEnviarMensagemFuncionario adapterListView;

    private Button mButtonSelecionarTodos;
    private Button mButtonEnviar;
    private Button mBackButton;

    private Intent mIntentEnviarMensagem;

    private SincronizarTask mSincronizarTask = null;
    private PessoaModel mPessoaModel = null;
    /**
     * Written by the background task and read on the UI thread only after onPostExecute. It is
     * null before loading finishes or when loading fails.
     */
    private List<PessoaListaModel> mPessoaLista;
    private List<PessoaListaModel> mPessoaSelecionados;
    /**
     * The state last applied by the select-all button. Each press applies its negation, so the
     * first press checks everyone and the second unchecks everyone.
     */
    private boolean selecionarTodos = false;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enviar_mensagem_funcionario);

        mButtonSelecionarTodos = (Button) findViewById(R.id.enviar_mensagem_funcionario_btnSelecionarTodos);
        mButtonSelecionarTodos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appSelecionarTodos(!selecionarTodos);
            }
        });

        mButtonEnviar = (Button) findViewById(R.id.enviar_mensagem_funcionario_btnOK);
        mIntentEnviarMensagem = new Intent(this, EnviarMensagem.class);
        mButtonEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh list on every press, so an earlier selection never carries into a later
                // one. With nothing checked or nothing loaded, the extra is an empty list, which
                // EnviarMensagem rejects in validation.
                mPessoaSelecionados = new ArrayList<PessoaListaModel>();
                // The list is still null while loading or after a failed sync
                if (mPessoaLista != null) {
                    for (PessoaListaModel p: mPessoaLista){
                        if(p.isSelecionado() == true) {
                            mPessoaSelecionados.add(p);
                        }
                    }
                }
                Bundle bundle = new Bundle();
                // The key must match the one EnviarMensagem reads. The cast works because an
                // ArrayList is Serializable.
                bundle.putSerializable("pessoasselecionadas", (Serializable)mPessoaSelecionados);
                mIntentEnviarMensagem.putExtras(bundle);
                // Starts a new EnviarMensagem instead of returning a result, so the message screen
                // is created again with this selection.
                startActivity(mIntentEnviarMensagem);
            }
        });

        mBackButton = (Button) findViewById(R.id.button_voltar);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavUtils.navigateUpFromSameTask(EnviarMensagemFuncionario.this);
            }
        });

        UserLogged userLogged = new UserLogged(getApplicationContext());
        mPessoaModel = userLogged.getPessoa();

        // Needs both a connection and a stored user. Otherwise only a toast appears, and
        // mPessoaLista stays null.
        if (DetectConnection.checkInternetConnection(this)) {
            if (mPessoaModel != null) {
                // The company id, not the user id, decides which people are loaded.
                mSincronizarTask = new SincronizarTask(this, mPessoaModel.getEmpresaid());
                mSincronizarTask.execute((Void) null);
            } else {
                showToast(getString(R.string.padrao_configurar_usuario));
            }
        } else {
            showMinToast(getString(R.string.padrao_verificar_conexao_internet));
        }

        // Assigned after the task starts. onPostExecute also runs on the UI thread and cannot run
        // before onCreate returns, so listView is set before the adapter is bound.
        listView = (ListView) findViewById(R.id.enviar_mensagem_funcionario_listView);
    }

    /**
     * Sets every loaded person's selected flag to opcao and rebuilds the adapter so the rows
     * redraw. Before the list has loaded it returns at once and leaves selecionarTodos unchanged.
     */
    private void appSelecionarTodos(boolean opcao){
        if (mPessoaLista == null) {
            return;
        }
        for(PessoaListaModel p : mPessoaLista){
            p.setSelecionado(opcao);
        }
        selecionarTodos = opcao;
        adapterListView = new AdapterListViewEnviarMensagemFuncionario(getApplicationContext(), mPessoaLista);
        listView.setAdapter(adapterListView);
    }


    public class SincronizarTask extends AsyncTask<Void, String, Boolean> {

        private final Context mContext;
        private final int mEmpresaID;

        SincronizarTask(Context context, int empresaID) {
            mContext = context;
            mEmpresaID = empresaID;
        }

        @Override
        protected void onPreExecute() {
            showProgress(getString(R.string.padrao_lista_funcionario));
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean success = SincronizarListaFuncionarios();
            return success;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mSincronizarTask = null;
            dismissProgress();

            if (success == true) {
                adapterListView = new AdapterListViewEnviarMensagemFuncionario(getApplicationContext(),mPessoaLista);
                listView.setAdapter(adapterListView);
            } else {
                showAlert(getString(R.string.padrao_dados_sincronizados_erro));
            }
        }

        @Override
        protected void onCancelled() {
            mSincronizarTask = null;
            dismissProgress();
        }

        /**
         * Sends a GET to URLServer.urlServerObterPessoasPorEmpresa formatted with the company id,
         * then parses the body as a JSON array of PessoaListaModel, with DateDeserializer
         * registered for Date. Returns true only for HTTP 200 with a non-null result. An empty
         * body parses to null and counts as failure, and the caught exceptions also leave it
         * false.
         */
        private boolean SincronizarListaFuncionarios() {
            boolean sucesso = false;
            try {
                final String url = String.format(URLServer.urlServerObterPessoasPorEmpresa, mEmpresaID);

                HttpClient httpclient = new DefaultHttpClient();
                HttpGet httpget = new HttpGet(url);

                HttpResponse response = httpclient.execute(httpget);

                // Checking response
                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode != HttpStatus.SC_OK) {
                    sucesso = false;
                } else {
                    HttpEntity entity = response.getEntity();
                    InputStream inputStream = entity.getContent();
                    Reader reader = new InputStreamReader(inputStream);

                    final Gson gson = new GsonBuilder()
                            .registerTypeAdapter(Date.class, new DateDeserializer())
                            .create();

                    // The anonymous TypeToken keeps the generic element type, so Gson builds
                    // PessoaListaModel objects and not generic maps. mPessoaLista is assigned only
                    // if parsing returns.
                    mPessoaLista = gson.fromJson(reader,
                            new com.google.gson.reflect.TypeToken<List<PessoaListaModel>>() {
                            }.getType());

                    // Fechar o stream
                    inputStream.close();

                    sucesso = (mPessoaLista != null);

                }
            } catch (IllegalStateException | JsonParseException | IOException ex) {
            }
            return sucesso;
        }
    }
}
