/*
 * Lists the people of the logged-in user's company and opens FrequenciaFuncionario for the one
 * tapped. onCreate starts SincronizarTask, which downloads the list as JSON in the background into
 * mPessoaLista. onPostExecute then binds it through AdapterListViewFuncionario. The activity is
 * the list's own item-click listener and passes the tapped person's id in the "pessoaid" extra.
 */
package com.elvoro.epontoserede;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.elvoro.epontoserede.Adapter.AdapterListViewFuncionario;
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
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Frequencia extends BaseActivity implements AdapterView.OnItemClickListener {
    private PessoaModel mPessoaModel = null;
    private ListView listView;
    /**
     * Null until the first successful load. The list view has no rows before then, so onItemClick
     * runs only once this is set.
     */
    private AdapterListViewFuncionario adapterListView;
    private Button mBackButton;

    private SincronizarTask mSincronizarTask = null;
    private Intent mIntentFrequenciaFuncionario;

    /**
     * Written on the background thread by SincronizarListaFuncionarios and read on the UI thread
     * in onPostExecute after it finishes. It is null when loading fails.
     */
    private List<PessoaListaModel> mPessoaLista;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frequencia);

        UserLogged userLogged = new UserLogged(getApplicationContext());
        mPessoaModel = userLogged.getPessoa();

        mBackButton = (Button) findViewById(R.id.button_voltar);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavUtils.navigateUpFromSameTask(Frequencia.this);
            }
        });

        // Without a connection or a stored user, no request is made and the list view stays empty.
        if (DetectConnection.checkInternetConnection(this)) {
            if (mPessoaModel != null) {
                mSincronizarTask = new SincronizarTask(this, mPessoaModel.getEmpresaid());
                mSincronizarTask.execute((Void) null);
            } else {
                showToast(getString(R.string.padrao_configurar_usuario));
            }
        } else {
            showMinToast(getString(R.string.padrao_verificar_conexao_internet));
        }

        // Set after the task starts. onPostExecute also runs on the UI thread and cannot run
        // before onCreate returns, so listView is assigned before the adapter is bound.
        listView = (ListView) findViewById(R.id.frequencia_listView);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItem resolves the tapped row to its PessoaListaModel. Only that person's id goes into
        // the extras.
        PessoaListaModel item = adapterListView.getItem(position);
        mIntentFrequenciaFuncionario = new Intent(getApplicationContext(), FrequenciaFuncionario.class);
        Bundle bundle = new Bundle();
        bundle.putInt("pessoaid", item.getPessoaID());
        mIntentFrequenciaFuncionario.putExtras(bundle);
        startActivity(mIntentFrequenciaFuncionario);
    }

    public class SincronizarTask extends AsyncTask<Void, String, Boolean> {

        private final Context mContext;
        private final int mEmpresaID;

        /**
         * The company id is fixed when the task is built, from the stored user's getEmpresaid.
         */
        SincronizarTask(Context context, int empresaID) {
            mContext = context;
            mEmpresaID = empresaID;
        }

        @Override
        protected void onPreExecute() {
            showProgress(getString(R.string.padrao_lista_funcionario));
        }

        @Override
        protected Boolean doInBackground(Void... params){
            boolean success = SincronizarListaFuncionarios();
            return success;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // The field is cleared and the progress dismissed before the result is checked, so the
            // indicator closes on success and on failure.
            mSincronizarTask = null;
            dismissProgress();

            if (success == true) {
                adapterListView = new AdapterListViewFuncionario(getApplicationContext(),mPessoaLista);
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
         * Makes the same request as the recipient list in EnviarMensagemFuncionario: a GET to
         * URLServer.urlServerObterPessoasPorEmpresa formatted with the company id, parsed as a
         * JSON array of PessoaListaModel. Returns true only for HTTP 200 with a non-null list. An
         * empty body, or an IllegalStateException, JsonParseException or IOException, gives false.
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

                    // The anonymous TypeToken keeps the element type for Gson. If parsing throws,
                    // this assignment never happens and mPessoaLista keeps its earlier value.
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
