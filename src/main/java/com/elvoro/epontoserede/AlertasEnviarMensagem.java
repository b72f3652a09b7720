/*
 * Lets the logged-in person write a text message and, after a Yes/No confirmation, post it to the
 * server. An empty field is rejected with an error on the field itself. With no connection, an
 * alert is shown and nothing is sent. SincronizarTask shows a progress indicator, then POSTs a
 * one-element JSON array of MensagemEnviada carrying the URL-encoded text. It counts as sent only
 * if the response is HTTP 200 and its ResultServerMin result is true. On success it opens Alertas,
 * which reloads its list when it resumes.
 */
package com.elvoro.epontoserede;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elvoro.epontoserede.Model.MensagemEnviada;
import com.elvoro.epontoserede.Model.PessoaModel;
import com.elvoro.epontoserede.Model.ResultServerMin;
import com.elvoro.epontoserede.Utils.DateDeserializer;
import com.elvoro.epontoserede.Utils.DetectConnection;
import com.elvoro.epontoserede.Utils.UserLogged;
import com.elvoro.epontoserede.Utils.URLServer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class AlertasEnviarMensagem extends BaseActivity {

    private TextView mTextViewMensagem;
    private Button mButtonEnviar;
    private Button mBackButton;
    /**
     * Set when a send starts, and cleared to null when the task finishes or is cancelled.
     */
    private SincronizarTask mSincronizarTask = null;
    /**
     * Read once in onCreate; its id becomes the sender id of every message sent from this screen.
     */
    private PessoaModel mPessoaModel = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alertas_enviar_mensagem);

        //TextView
        mTextViewMensagem = (TextView) findViewById(R.id.alertas_enviar_mensagem_txtObservacao);

        //Botão Enviar
        mButtonEnviar = (Button) findViewById(R.id.alertas_enviar_mensagem_btnEnviar);
        mButtonEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new AlertDialog.Builder(AlertasEnviarMensagem.this)
                        .setTitle(getString(R.string.titulo_dialog_padrao))
                        .setMessage(getString(R.string.alertas_enviar_mensagem_confirmar))
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                appEnviarMensagem();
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

        //Button Back
        mBackButton = (Button) findViewById(R.id.button_voltar);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NavUtils.navigateUpFromSameTask(AlertasEnviarMensagem.this);
            }
        });

        //Pessoa Model
        UserLogged userLogged = new UserLogged(this.getApplicationContext());
        mPessoaModel = userLogged.getPessoa();

    }

    /**
     * Checks run in order: field validation first, then connectivity, and only then is the
     * background send started.
     */
    private void appEnviarMensagem() {

        //Validar campos
        if (this.appValidarCampos()) {

            //Validar conexao
            if (DetectConnection.checkInternetConnection(this.getApplicationContext())) {

                mSincronizarTask = new SincronizarTask(this, mPessoaModel.getId());
                mSincronizarTask.execute((Void) null);

            } else {
                this.showAlert(this.getString(R.string.padrao_verificar_conexao_internet));
            }

        }
    }

    /**
     * Clears any earlier error first, so a corrected field stops showing it. TextUtils.isEmpty
     * only rejects null or zero length, so text made only of spaces still passes.
     */
    private boolean appValidarCampos() {

        boolean valido = true;

        //Reset error.
        mTextViewMensagem.setError(null);

        //Capturne valor
        String mensagem = mTextViewMensagem.getText().toString();

        //Valida mensagem.
        if (TextUtils.isEmpty(mensagem)) {
            mTextViewMensagem.setError(this.getString(R.string.error_field_required));
            mTextViewMensagem.requestFocus();
            valido = false;
        }

        return valido;
    }


    /**
     * Represents an asynchronous execution to send the message to the server.
     */
    public class SincronizarTask extends AsyncTask<Void, String, Boolean> {

        private final Context mContext;
        private int mPessoaID;

        SincronizarTask(Context context, int pessoaID) {
            super();
            mContext = context;
            mPessoaID = pessoaID;
        }

        @Override
        protected void onPreExecute() {
            // The indicator stays up until dismissProgress runs in onPostExecute or onCancelled.
            showProgress(getString(R.string.alertas_enviar_mensagem_progress));
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            return SincronizarEnviarMensagem();
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mSincronizarTask = null;
            dismissProgress();

            if (success) {
                showMinToast(getString(R.string.alertas_enviar_mensagem_sucesso));

                //Atualiza Alertas
                Intent intent = new Intent(getApplicationContext(), Alertas.class);
                // Opens Alertas, whose onResume reloads the alert list and unread count from local
                // storage.
                startActivity(intent);
            } else {
                showMinToast(getString(R.string.alertas_enviar_mensagem_erro));
            }
        }

        @Override
        protected void onCancelled() {
            mSincronizarTask = null;
            dismissProgress();
        }

        /**
         * Builds the JSON body, POSTs it with JSON headers, and maps the reply to true only for
         * status 200 with a true result. Any other outcome, including a parse or I/O error,
         * returns false.
         */
        private boolean SincronizarEnviarMensagem() {

            boolean resultado;

            try {

                //Texto
                String mensagem = mTextViewMensagem.getText().toString();

                //Mensagem Enviada
                List<MensagemEnviada> listMensagemEnviada = new ArrayList<MensagemEnviada>();
                // The text is URL-encoded before being wrapped in JSON, so "a b" is sent as "a+b"
                // and the body holds only ASCII.
                MensagemEnviada mensagemEnviada = new MensagemEnviada(mPessoaID, URLEncoder.encode(mensagem, "UTF-8"), 0);
                listMensagemEnviada.add(mensagemEnviada);

                //Gson
                Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateDeserializer()).create();
                // Serializing the list makes the body a JSON array holding a single object.
                String stringJson = gson.toJson(listMensagemEnviada);

                String url = URLServer.urlServerEnviarMensagemSupervisorGerente;

                HttpClient httpclient = new DefaultHttpClient();

                HttpPost httppost = new HttpPost(url);

                // Because the text is already URL-encoded, the body's character set does not
                // change how it is sent.
                StringEntity se = new StringEntity(stringJson);
                httppost.setEntity(se);

                httppost.setHeader("Accept", "application/json");
                httppost.setHeader("Content-type", "application/json");

                // make a local execution context
                HttpContext httpContext = new BasicHttpContext();
                HttpResponse response = httpclient.execute(httppost, httpContext);
                int statusCode = response.getStatusLine().getStatusCode();
                // make sure the response code is 200 (OK)
                if (statusCode != HttpStatus.SC_OK) {
                    resultado = false;
                } else {
                    InputStream inputStream = response.getEntity().getContent();

                    Reader reader = new InputStreamReader(inputStream);

                    Gson gsonResultado = new Gson();
                    ResultServerMin resultServerMin = new ResultServerMin();
                    resultServerMin = gsonResultado.fromJson(reader, ResultServerMin.class);
                    inputStream.close();

                    // A null result means the response body was empty; that is treated as failure.
                    if (resultServerMin == null) {
                        resultado = false;
                    } else {
                        if (resultServerMin.getResult()) {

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
