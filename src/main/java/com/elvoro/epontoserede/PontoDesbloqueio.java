/*
 * Lets the logged-in person ask the server to unblock the task linked to their last check-in, with
 * a required message. onCreate wires the back and send buttons, loads the person and last check-in
 * from UserLogged, and closes the screen at once when there is no linked task. Confirming the
 * dialog runs appSolicitarDesbloqueio, which checks the message and the connection and then starts
 * SincronizarTask. That task shows a progress, sends an HTTP GET carrying both ids and the encoded
 * message, and parses the JSON ResultServer. Its outcome becomes either a success toast and a jump
 * to Main, or an error toast.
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

import com.elvoro.epontoserede.Model.PessoaModel;
import com.elvoro.epontoserede.Model.ResultServer;
import com.elvoro.epontoserede.Model.UltimoCheckInModel;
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
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Classe para solicitar o desbloqueio do usuário
 */
public class PontoDesbloqueio extends BaseActivity {
    // region Propriedades
    private Button mBackButton;
    /**
     * Opens a confirmation dialog; nothing is sent until the user answers yes.
     */
    private Button mButtonEnviar;
    /**
     * Holds the user's message: it is checked for emptiness before sending and read again by the
     * background task to build the request.
     */
    private TextView mTextViewMensagem;
    /**
     * Set when a request starts and cleared again in onPostExecute or onCancelled.
     */
    private SincronizarTask mSincronizarTask = null;
    /**
     * Both models come from UserLogged in onCreate; mUltimoCheckInModel may be null, a case that
     * appValidarTarefaEmAndamento handles by closing the screen.
     */
    private PessoaModel mPessoaModel = null;
    private UltimoCheckInModel mUltimoCheckInModel = null;
    // endregion

    // region Eventos
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //  Exibindo o layout da tela para o usuário
        setContentView(R.layout.activity_ponto_desbloqueio);

        // Looked up before the listeners because appValidarCampos and the task both read and mark
        // this field.
        mTextViewMensagem =  (TextView) findViewById(R.id.ponto_desbloqueio_txtObservacao);

        // Campo com botão para voltar ao layout anterior
        mBackButton =  (Button) findViewById(R.id.button_voltar);
        // navigateUpFromSameTask goes to the parent activity declared for this screen rather than
        // simply popping the back stack.
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                NavUtils.navigateUpFromSameTask(PontoDesbloqueio.this);
            }
        });

        // Botão para solicitar o desbloqueio
        mButtonEnviar = (Button) findViewById(R.id.ponto_desbloqueio_btnEnviar);
        // The dialog is not cancelable, so the user must pick yes or no to close it.
        mButtonEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Perguntando para o usuário se realmente deseja solicitar o desbloqueio
                new AlertDialog.Builder(PontoDesbloqueio.this)
                        .setTitle(PontoDesbloqueio.this.getString(R.string.titulo_dialog_padrao))
                        .setMessage(PontoDesbloqueio.this.getString(R.string.ponto_desbloqueio_mensagem_confirmar))
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Yes still goes through field and connection checks before any
                                // request is made.
                                appSolicitarDesbloqueio();
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        })
                        .setIcon(R.drawable.ic_eponto)
                        .show();
            }
        });

        //  Recuperando os dados necessários do usuário logado
        UserLogged userLogged = new UserLogged(getApplicationContext());

        // Loaded before the task check, which reads mUltimoCheckInModel; reading it earlier would
        // risk a null dereference.
        mPessoaModel = userLogged.getPessoa();
        mUltimoCheckInModel = userLogged.getUltimoCheckIn();

        //  Verificando se a pessoa não possui uma tarefa
        appValidarTarefaEmAndamento();
    }
    // endregion

    // region Metodos

    /**
     * Método implementado para validar se a pessoa está em uma tarefa
     */
    private void appValidarTarefaEmAndamento() {
        // sair becomes true when there is no last check-in or its task id is 0; for example a
        // check-in with task id 0 shows the toast and closes the screen.
        boolean sair = false;

        //  Verificando se não possui um último check in e se este não possui uma tarefa vinculada
        if (mUltimoCheckInModel == null)
            sair = true;
        else if (mUltimoCheckInModel.getTarefaID() == 0)
            sair = true;

        //  Verificando se não possui uma tarefa em andamento para finalizar a tela
        if (sair) {
            showMinToast(getString(R.string.ponto_desbloqueio_sem_tarefa));
            // finish() only schedules the close; onCreate still returns normally with the
            // listeners already wired.
            finish();
        }
    }

    /**
     * Método implementado para iniciar o processo de solicitar o desbloqueio via thread
     */
    private void appSolicitarDesbloqueio() {
        //  Verificando se os campos foram preenchidos corretamente
        if (appValidarCampos()) {
            //  Se estiver conectado a internet, então inicia o processo
            if (DetectConnection.checkInternetConnection(getApplicationContext())) {
                // The ids are copied as ints when the task is built, so the request uses the
                // values current at click time.
                mSincronizarTask = new SincronizarTask(this, mPessoaModel.getId(), mUltimoCheckInModel.getTarefaID());
                // execute runs onPreExecute on the UI thread, then doInBackground on a worker
                // thread, then onPostExecute back on the UI thread.
                mSincronizarTask.execute((Void) null);
            } else {
                //  Exibindo mensagem de alerta para o usuário verificar a conexão internet
                showAlert(getString(R.string.padrao_verificar_conexao_internet));
            }
        }
    }

    /**
     * Método implementado para validar os campos do formulário para o evento
     */
    private boolean appValidarCampos() {
        // Starts valid and turns false only when the message is empty.
        boolean valido = true;

        // Resetando os erros no formulário
        mTextViewMensagem.setError(null);

        //  get text from controls
        String mensagem = mTextViewMensagem.getText().toString();

        // An empty message marks the field with an error and moves focus to it, so no request is
        // started.
        if (TextUtils.isEmpty(mensagem)) {
            mTextViewMensagem.setError(getString(R.string.error_field_required));
            mTextViewMensagem.requestFocus();

            valido = false;
        }

        return valido;
    }
    // endregion

    /**
     * Tarefa assíncrona que envia ao servidor a solicitação de desbloqueio da tarefa
     */
    public class SincronizarTask extends AsyncTask<Void, String, Boolean> {

        /**
         * Filled only when the server answers with success false; onPostExecute shows it in place
         * of the generic error.
         */
        private String mErroMensagem = null;
        private final Context mContext;
        private int mPessoaID;
        private int mTarefaID;

        SincronizarTask(Context context, int pessoaID, int tarefaID) {
            mContext = context;
            mPessoaID = pessoaID;
            mTarefaID = tarefaID;
        }

        @Override
        protected void onPreExecute() {
            // Shown before the network work begins; it is dismissed in onPostExecute or
            // onCancelled.
            PontoDesbloqueio.this.showProgress(PontoDesbloqueio.this.getString(R.string.ponto_desbloqueio_mensagem_progress));
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Every failure inside the call is reduced to false.
            return SincronizarSolicitarDesbloqueio();
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mSincronizarTask = null;
            PontoDesbloqueio.this.dismissProgress();

            // On success the Main screen is started with the application context.
            if (success) {
                // Informando que a solicitação foi enviada
                PontoDesbloqueio.this.showMinToast(PontoDesbloqueio.this.getString(R.string.ponto_desbloqueio_mensagem_sucesso));

                // Voltando para o layout principal
                PontoDesbloqueio.this.startActivity(new Intent(PontoDesbloqueio.this.getApplicationContext(), Main.class));
            } else {
                // Se não conseguiu enviar a solicitação, então mostra uma mensagem de erro
                if (mErroMensagem != null)
                    PontoDesbloqueio.this.showMinToast(mErroMensagem);
                else
                    PontoDesbloqueio.this.showMinToast(PontoDesbloqueio.this.getString(R.string.ponto_desbloqueio_mensagem_erro));
            }
        }

        @Override
        protected void onCancelled() {
            // Cancellation only hides the progress and shows no message.
            mSincronizarTask = null;
            PontoDesbloqueio.this.dismissProgress();
        }

        // region Metodos de Webservice
        /**
         * Implementação para solicitar o desbloqueio da tarefa para o usuário
         */
        private boolean SincronizarSolicitarDesbloqueio() {
            // Starts false, so every path that does not reach a successful result returns false.
            boolean retorno = false;

            try {
                //  Recuperando a mensagem
                String mensagem = mTextViewMensagem.getText().toString();
                //  Definindo o endereço no servidor para comunicar
                String url = String.format(URLServer.urlServerSolicitarDesbloqueio, mPessoaID, mTarefaID, URLEncoder.encode(mensagem, "UTF-8"));

                HttpClient httpclient = new DefaultHttpClient();
                HttpGet httpget = new HttpGet(url);
                // A blocking network call, allowed here because it runs in doInBackground.
                HttpResponse response = httpclient.execute(httpget);
                StatusLine statusLine = response.getStatusLine();

                //  Verifica se o status retornado pelo servidor foi um HTTP 200 basicamente se ocorreu tudo Ok
                if (statusLine.getStatusCode() != HttpStatus.SC_OK) {
                    retorno = false;
                } else {
                    //  Recuperando o resultado
                    HttpEntity entity = response.getEntity();
                    InputStream inputStream = entity.getContent();

                    //  Convertendo o retorno que está em JSON para um objeto em Java
                    Reader reader = new InputStreamReader(inputStream);
                    // DateDeserializer is registered so that Date fields in the response are read
                    // through it.
                    Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateDeserializer()).create();
                    ResultServer resultServer = new ResultServer();
                    // Gson returns null when the stream is empty and throws JsonParseException on
                    // malformed JSON; both cases end as false.
                    resultServer = gson.fromJson(reader, resultServer.getClass());
                    inputStream.close();

                    if (resultServer == null) {
                        retorno = false;
                    } else {
                        if (resultServer.getSuccess())
                            retorno = true;
                        else {
                            // The server's own error text is kept for onPostExecute to display.
                            mErroMensagem = resultServer.getErro();
                            retorno = false;
                        }
                    }
                }
            } catch (IllegalStateException | JsonParseException e) {
                retorno = false;
            } catch (IOException e) {
                retorno = false;
            }

            return retorno;
        }
        // endregion
    }
}
