/*
 * Lets the logged-in user write a message and send it to the people chosen on the
 * EnviarMensagemFuncionario screen. That screen hands the people back through the
 * "pessoasselecionadas" extra when it starts this activity again. A send passes a confirmation
 * dialog. Then appEnviarMensagem checks the text, the recipients, connectivity and the stored user
 * before it starts SincronizarTask. The task posts one MensagemEnviada per recipient as a JSON
 * array and reads a ResultServerMin reply whose result decides success.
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
import com.elvoro.epontoserede.Model.PessoaListaModel;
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

public class EnviarMensagem extends BaseActivity{
    private TextView mTextViewMensagem;
    private Button mButtonSelecionarFuncionario;
    private Button mButtonEnviar;
    private Button mBackButton;
    /**
     * Built once and reused. The chooser screen starts a new EnviarMensagem carrying the chosen
     * people; it does not return a result here.
     */
    private Intent mIntentSelecionarFuncionario;

    /**
     * Taken from the intent extras. It stays null when this screen opens without
     * "pessoasselecionadas", and appValidarCampos treats that the same as an empty selection.
     */
    private List<PessoaListaModel> mPessoaLista;
    private SincronizarTask mSincronizarTask = null;
    /**
     * The stored user. Its id becomes the sender id of every message, and a null value blocks
     * sending.
     */
    private PessoaModel mPessoaModel = null;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enviar_mensagem);

        mTextViewMensagem = (TextView) findViewById(R.id.enviar_mensagem_txtObservacao);

        mButtonSelecionarFuncionario = (Button) findViewById(R.id.enviar_mensagem_btnSelecionarFuncionario);
        mIntentSelecionarFuncionario = new Intent(this, EnviarMensagemFuncionario.class);
        mButtonSelecionarFuncionario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(mIntentSelecionarFuncionario);
            }
        });

        mBackButton = (Button) findViewById(R.id.button_voltar);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavUtils.navigateUpFromSameTask(EnviarMensagem.this);
            }
        });

        mButtonEnviar = (Button) findViewById(R.id.enviar_mensagem_btnEnviar);
        mButtonEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setCancelable(false) means back and outside taps do nothing, so the user must
                // pick yes, which runs the whole send path, or no.
                new AlertDialog.Builder(EnviarMensagem.this)
                                .setTitle(getString(R.string.titulo_dialog_padrao))
                                .setMessage(getString(R.string.enviar_mensagem_confirmacao))
                                .setIcon(R.drawable.ic_eponto)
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
                                .show();
            }
        });

        UserLogged userLogged = new UserLogged(getApplicationContext());
        mPessoaModel = userLogged.getPessoa();

        // Must run after mButtonSelecionarFuncionario is assigned, because it rewrites that
        // button's label.
        addListerBundle();
    }

    /**
     * Shows how many recipients arrived. Three chosen people give "(3) pessoas selecionadas", and
     * an empty list gives "(0) pessoas selecionadas". With no extras at all, the layout text
     * stays. With extras but no list, the default label is set. Any exception, such as a failed
     * cast, is printed and changes nothing.
     */
    private void addListerBundle(){
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                mPessoaLista = (List<PessoaListaModel>) extras.getSerializable("pessoasselecionadas");
                if (mPessoaLista != null) {
                    final String titulo = String.format("(%s) pessoas selecionadas", mPessoaLista.size());
                    mButtonSelecionarFuncionario.setText(titulo);
                } else {
                    mButtonSelecionarFuncionario.setText(getString(R.string.enviar_mensagem_texto));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The checks run in a fixed order: validation first (it shows its own error), then
     * connectivity, then the stored user. A task starts only when all three pass.
     */
    private void appEnviarMensagem(){
        if (appValidarCampos()) {
            if (DetectConnection.checkInternetConnection(getApplicationContext())){
                if (mPessoaModel != null) {
                    mSincronizarTask = new SincronizarTask(this, mPessoaModel.getId());
                    mSincronizarTask.execute((Void) null);
                } else {
                    showToast(getString(R.string.padrao_configurar_usuario));
                }
            } else {
                showAlert(getString(R.string.padrao_verificar_conexao_internet));
            }
        }
    }

    /**
     * Returns true only for a non-empty text and at least one recipient. An empty text marks and
     * focuses the field. A null or empty list shows the same alert. When both fail, only the text
     * error appears.
     */
    private boolean appValidarCampos(){
        boolean valido = false;

        // Reset errors.
        mTextViewMensagem.setError(null);
        final String mensagem = mTextViewMensagem.getText().toString();

        if (TextUtils.isEmpty(mensagem)) {
            mTextViewMensagem.setError(getString(R.string.error_field_required));
            mTextViewMensagem.requestFocus();
        } else if(mPessoaLista == null){
            showAlert(getString(R.string.enviar_mensagem_selecionar_funcionarios));
        } else if (mPessoaLista.size() == 0) {
            showAlert(getString(R.string.enviar_mensagem_selecionar_funcionarios));
        } else {
            valido = true;
        }
        return valido;
    }

    public class SincronizarTask extends AsyncTask<Void, String, Boolean> {

        private final Context mContext;
        private int mPessoaID;

        SincronizarTask(Context context, int pessoaID) {
            mContext = context;
            mPessoaID = pessoaID;
        }

        @Override
        protected void onPreExecute() {
            // Shown before doInBackground. It is dismissed in both onPostExecute and onCancelled,
            // so the indicator clears however the task ends.
            showProgress(getString(R.string.enviar_mensagem_progress));
        }

        @Override
        protected Boolean doInBackground(Void... params){
            return SincronizarEnviarMensagem();
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mSincronizarTask = null;
            dismissProgress();

            // success boxes the primitive returned by SincronizarEnviarMensagem, so it is never
            // null here. On success Main is started, and this screen is not finished.
            if (success == true) {
                showMinToast(getString(R.string.alertas_enviar_mensagem_sucesso));

                Intent home = new Intent(getApplicationContext(), Main.class);
                startActivity(home);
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
         * Returns true only when the server answers HTTP 200 with a body that parses to a
         * ResultServerMin whose result is true. A non-200 status, an empty body, or an
         * IllegalStateException, JsonParseException or IOException anywhere leaves it false.
         */
        private boolean SincronizarEnviarMensagem() {
            boolean enviado = false;
            try {
                final String mensagem = mTextViewMensagem.getText().toString();

                List<MensagemEnviada> listMensagemEnviada = new ArrayList<MensagemEnviada>();
                for(PessoaListaModel p : mPessoaLista){
                    // Every recipient gets an entry with the same sender and text, so two people
                    // give a two-element array. The text is URL-encoded as UTF-8 before it goes
                    // into JSON, so "Olá mundo" is sent as "Ol%C3%A1+mundo".
                    listMensagemEnviada.add(new MensagemEnviada(mPessoaID, URLEncoder.encode(mensagem, "UTF-8"), p.getPessoaID()));
                }

                final Gson gson = new GsonBuilder()
                        .registerTypeAdapter(Date.class, new DateDeserializer())
                        .create();

                String stringJson = gson.toJson(listMensagemEnviada);

                String url = URLServer.urlServerEnviarMensagemOperador;
                HttpClient httpclient = new DefaultHttpClient();

                HttpPost httppost = new HttpPost(url);

                StringEntity se = new StringEntity(stringJson);
                httppost.setEntity(se);
                httppost.setHeader("Accept", "application/json");
                httppost.setHeader("Content-type", "application/json");

                HttpContext httpContext = new BasicHttpContext();
                HttpResponse response = httpclient.execute(httppost, httpContext);

                // Checking response
                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode != HttpStatus.SC_OK) {
                    enviado = false;
                } else {

                    // Read the server result from the JSON response
                    InputStream inputStream = response.getEntity().getContent();
                    Reader reader = new InputStreamReader(inputStream);
                    Gson gsonResultado = new Gson();

                    ResultServerMin resultServerMin = new ResultServerMin();
                    // The instance from the previous line only supplies the target class and is
                    // replaced. Gson returns null for an empty body, which is handled below.
                    resultServerMin = gsonResultado.fromJson(reader, resultServerMin.getClass());

                    inputStream.close();

                    if (resultServerMin == null) {
                        enviado = false;
                    } else {
                        enviado = resultServerMin.getResult();
                    }
                }
            } catch (IllegalStateException | JsonParseException | IOException ex) {
            }
            return enviado;
        }
    }
}
