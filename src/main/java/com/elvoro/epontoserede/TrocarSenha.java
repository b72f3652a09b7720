/*
 * Lets a user set a new password. The login comes from the launching intent's "login" extra. The
 * confirm button opens a dialog, and trocarSenha checks that both fields are filled and identical
 * and that the device is online before showing progress and starting ChangePasswordTask. The task
 * sends the encoded login and password by HTTP GET and reads a ResultServerMin. On a true result
 * it marks the stored person as no longer needing a password change and saves them through
 * PessoaDAO. onPostExecute then opens Main with a general synchronization request or shows an
 * error.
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
import android.widget.EditText;
import android.widget.ScrollView;

import com.elvoro.epontoserede.DAO.PessoaDAO;
import com.elvoro.epontoserede.Model.PessoaModel;
import com.elvoro.epontoserede.Model.ResultServerMin;
import com.elvoro.epontoserede.Utils.Constantes;
import com.elvoro.epontoserede.Utils.DetectConnection;
import com.elvoro.epontoserede.Utils.UserLogged;
import com.elvoro.epontoserede.Utils.URLServer;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class TrocarSenha extends BaseActivity {

    /**
     * Stays null when the activity is started without extras.
     */
    private String mLogin;

    private Button btnConfirmar;

    private EditText novaSenha;

    private EditText confirmaSenha;

    /**
     * Set when a request starts and cleared in onPostExecute and onCancelled.
     */
    private ChangePasswordTask mChangePasswordTask = null;

    private View mProgressView;

    private View mFormView;

    private Button backButton;

    /**
     * Loaded at the end of onCreate; the background task changes its trocarSenha flag and saves it
     * after a successful change.
     */
    private PessoaModel pessoaModel;

    private Intent mIntentMain;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trocar_senha);

        mFormView = findViewById(R.id.form_trocar_senha);

        btnConfirmar = (Button) findViewById(R.id.btn_confirmar_senha);

        novaSenha = (EditText) findViewById(R.id.txt_nova_senha);

        confirmaSenha = (EditText) findViewById(R.id.txt_confirma_senha);

        // Only the "login" extra is read; the other extras are ignored.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mLogin = extras.getString("login");
        }

        //ativar o botão voltar
        backButton = (Button) findViewById(R.id.button_voltar);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NavUtils.navigateUpFromSameTask(TrocarSenha.this);
            }
        });

        //configurando os componentes
        btnConfirmar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                //caixa de dialogo para o usuario confirmar a troca de senha.
                new AlertDialog.Builder(TrocarSenha.this)
                        .setTitle(getString(R.string.titulo_dialog_padrao))
                        .setMessage(getString(R.string.trocarsenha_confirmar_dialog))
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                trocarSenha();
                            }})
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            // The negative button does nothing beyond the dialog closing itself.
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(R.drawable.ic_eponto).show();
            }
        });

        //pegar as informações do usuario
        UserLogged userLogged = new UserLogged(getApplicationContext());
        pessoaModel = userLogged.getPessoa();
    }

    /*
    habilitar a alterção de senha.
     */
    private void trocarSenha(){

        // reset errors
        novaSenha.setError(null);
        confirmaSenha.setError(null);

        // Pega os dados.
        final String password = novaSenha.getText().toString();
        final String passwordConfirm = confirmaSenha.getText().toString();

        // The checks run in order and only the first failure sets an error and a focus target.
        // Because of that, focusView is never null when cancel is true.
        boolean cancel = false;
        View focusView = null;

        // Confere se os campos estão vazios.
        if (TextUtils.isEmpty(password)) {
            novaSenha.setError(getString(R.string.error_field_required));
            focusView = novaSenha;
            cancel = true;
        } else if (TextUtils.isEmpty(passwordConfirm)) {
            confirmaSenha.setError(getString(R.string.error_field_required));
            focusView = confirmaSenha;
            cancel = true;
        } else if (!passwordConfirm.equals(password)) {
            confirmaSenha.setError(getString(R.string.error_incorrect_password_confirm));
            focusView = confirmaSenha;
            cancel = true;
        }

        // se a senha estiver nula ele dará o erro.
        if (cancel) {
            // não realiza nada a não ser retornar o erro
            focusView.requestFocus();
        } else {

            //Esconda o teclado da activity.
            ScrollView scrollView = (ScrollView) findViewById(R.id.form_trocar_senha);
            hideKeyboard(scrollView);

            // Progress is shown and the task is started only when a connection exists; otherwise
            // only an alert appears.
            final boolean isConnect = DetectConnection.checkInternetConnection(this);

            if(isConnect){
                // Progress is shown here rather than in the task, so the task's onPostExecute and
                // onCancelled are what dismiss it.
                showProgress(getString(R.string.padrao_processando));
                //Executa o solicitar uma nova senha
                mChangePasswordTask = new ChangePasswordTask(getApplicationContext(), mLogin, password);
                // The Void parameter is not used by doInBackground.
                mChangePasswordTask.execute((Void) null);
            }else{
                showAlert(getString(R.string.padrao_verificar_conexao_internet));
            }

        }
    }

    /**
     * Representa uma tarefa assíncrona conecta localmente no banco e no webservice
     */
    public class ChangePasswordTask extends AsyncTask<Void, Void, Boolean> {

        private final Context mContext;

        private final String mLogin;

        private final String mNewPassword;

        ChangePasswordTask(Context context, String login, String newPassword) {
            mContext = context;
            mLogin = login;
            mNewPassword = newPassword;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            HttpResponse response = null;

            try {
                // Endereço do Serviço URI com os campos necessários para a troca de senha, codificados para a URL.
                String url = String.format(URLServer.urlServerTrocarSenha,
                        mLogin == null ? null : URLEncoder.encode(mLogin, "UTF-8"),
                        URLEncoder.encode(mNewPassword, "UTF-8"));

                HttpClient httpclient = new DefaultHttpClient();
                HttpGet httpget = new HttpGet(url);
                HttpPost httppost = new HttpPost();

                //Faz a chamada e já retorna o resultado
                response = httpclient.execute(httpget);
                // A non-200 status is a failure and the body is not read.
                if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                    return false;
                }
                //Entidade que receberá o JSON via serviço
                HttpEntity entity = response.getEntity();
                InputStream stream = entity.getContent();

                Reader r = new InputStreamReader(stream);

                //Converte de JSON para Objeto
                //Sempre enviar um GSON normal para operação simples de leitura de campos
                Gson gson = new Gson();

                ResultServerMin resultServerMin = new ResultServerMin();

                // Gson returns null for an empty body, which is handled as failure below.
                resultServerMin = gson.fromJson(r, ResultServerMin.class);

                stream.close();

                //Verificar se existe algum objeto no retorno
                if (resultServerMin == null) {
                    return false;
                }else{
                    //Caso o resultado seja verdadeiro libere o acesso
                    if(resultServerMin.getResult()){
                        // The local record is changed only after the server confirms, and on this
                        // background thread.
                        PessoaDAO pessoaDAO = new PessoaDAO(getApplicationContext());
                        //marca que a troca de senha não é mais necessária
                        pessoaModel.setTrocarSenha("false");
                        //salvando no BD
                        pessoaDAO.editar(pessoaModel);
                        return true;
                    }else{
                        return false;
                    }
                }

            } catch (IllegalStateException | JsonParseException e) {
                // Parse, state and network errors all become false, so the user sees the same
                // error alert.
                return false;
            } catch (IOException e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mChangePasswordTask = null;

            //abrir a activity main após a troca de senha
            mIntentMain = new Intent(mContext, Main.class);
            // The intent is built for both outcomes but started only on success.
            mIntentMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            dismissProgress();

            if (success) {
                //assim libera o teclado ao terminar.
                ScrollView scrollView = (ScrollView) findViewById(R.id.form_trocar_senha);
                hideKeyboard(scrollView);
                //exibe a mensagem de sucesso   .
                showMinToast(getString(R.string.padrao_configurar_senha_com_sucesso));

                Bundle bundle = new Bundle();
                bundle.putString("sincronizar_dados", "S");
                // Asks Main for a general synchronization instead of a task-only one.
                bundle.putString("tipo_sincronizacao", Constantes.TipoSincronizacao.Geral.toString());
                mIntentMain.putExtras(bundle);

                startActivity(mIntentMain);
            } else {
                //caso não passe o foco vai para campo senha.
                novaSenha.requestFocus();
                //retorna o erro de validação.
                showAlert(getString(R.string.error_trocar_senha));
            }
        }

        @Override
        protected void onCancelled() {
            // Clearing the reference and dismissing progress mirror onPostExecute, so a cancelled
            // request leaves no spinner on screen.
            mChangePasswordTask = null;
            dismissProgress();
        }
    }
}
