/*
 * Signs the device user in against the server and replaces all locally stored data with that
 * user's data. onCreate binds the form, warns when there is no connection, creates the push
 * registration helper and shows any user already stored through UserLogged. signIn checks the
 * fields and starts UserLoginTask, which sends the credentials, push registration id and app
 * version code, then parses a PessoaModel. The task checks the person's company and, if it
 * matches, clears every local table and cached photo before saving the new person. onPostExecute
 * shows the person's data and opens either TrocarSenha or Main; pessoaModel is written by the
 * background thread and read there afterwards.
 */
package com.elvoro.epontoserede;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elvoro.epontoserede.DAO.FotoDAO;
import com.elvoro.epontoserede.DAO.FotoOffLineDAO;
import com.elvoro.epontoserede.DAO.MensagemMobileDAO;
import com.elvoro.epontoserede.DAO.NotificacaoMobileDAO;
import com.elvoro.epontoserede.DAO.PessoaDAO;
import com.elvoro.epontoserede.DAO.PessoaListaDAO;
import com.elvoro.epontoserede.DAO.TarefaDAO;
import com.elvoro.epontoserede.DAO.TarefaFrequenciaOffLineDAO;
import com.elvoro.epontoserede.DAO.UltimoCheckInDAO;
import com.elvoro.epontoserede.Model.PessoaListaModel;
import com.elvoro.epontoserede.Model.PessoaModel;
import com.elvoro.epontoserede.PushNotifications.GcmRegisterPushNotification;
import com.elvoro.epontoserede.Utils.Constantes;
import com.elvoro.epontoserede.Utils.DetectConnection;
import com.elvoro.epontoserede.Utils.UserLogged;
import com.elvoro.epontoserede.Utils.URLServer;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Configurar extends BaseActivity
{
    /**
     * Reference to the running login task; cleared when the task finishes or is cancelled.
     */
    private UserLoginTask mAuthTask = null;
    /**
     * Created in onCreate and read by the task for the registration id and the version code, so it
     * has to exist before signIn can start a task.
     */
    private GcmRegisterPushNotification registerPushNotification = null;
    /**
     * Both intents are rebuilt with their flags in onPostExecute, so the TrocarSenha intent built
     * in onCreate is replaced before it is ever started.
     */
    private Intent mIntentMain;
    private Intent mIntentTrocarSenha;
    /**
     * Set by doInBackground; onPostExecute reads it only when the result is "OK", and that result
     * is only reached with a non-null model.
     */
    private PessoaModel pessoaModel;
    private Button mButtonEnviar;
    private Button mBackButton;
    private EditText mLoginUsuario;
    private EditText mSenhaUsuario;
    private View mFormDadosUsuarioView;
    private View mFormLoginView;
    private TextView mNome;
    private TextView mCargo;
    private TextView mCpf;
    private TextView mEndereco;
    private TextView mCidade;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configurar);

        mIntentTrocarSenha = new Intent(this, TrocarSenha.class);

        mFormLoginView = findViewById(R.id.form_login);
        mFormDadosUsuarioView = findViewById(R.id.form_dados_usuario);

        mButtonEnviar = (Button) findViewById(R.id.btn_enviar);
        mLoginUsuario = (EditText) findViewById(R.id.txt_login);
        mSenhaUsuario = (EditText) findViewById(R.id.txt_senha);

        // The data panel stays hidden until a stored user or a newly signed-in user is shown.
        mFormDadosUsuarioView.setVisibility(View.GONE);

        mNome = (TextView) findViewById(R.id.lbl_nome);
        mCargo = (TextView) findViewById(R.id.lbl_cargo);
        mCpf = (TextView) findViewById(R.id.lbl_cpf);
        mEndereco = (TextView) findViewById(R.id.lbl_endereco);
        mCidade = (TextView) findViewById(R.id.lbl_cidade);

        mButtonEnviar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                signIn();
            }
        });

        // With no connection the user either opens the wireless settings or closes the screen; the
        // dialog does not block, so the rest of onCreate runs anyway.
        if (!DetectConnection.checkInternetConnection(this))
        {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.titulo_dialog_padrao))
                    .setCancelable(false)
                    .setMessage(getString(R.string.padrao_sem_conexao_internet))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            finish();
                        }
                    })
                    .setIcon(R.drawable.ic_eponto).show();
        }

        mBackButton = (Button) findViewById(R.id.button_voltar);
        mBackButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                NavUtils.navigateUpFromSameTask(Configurar.this);
            }
        });

        registerPushNotification = new GcmRegisterPushNotification(this.getApplicationContext(), this);

        verificarUsuarioLogado();
    }

    /**
     * Fills the data panel from the person stored locally, if there is one. The login form is
     * never hidden, so another user can still sign in over this one.
     */
    private void verificarUsuarioLogado()
    {
        UserLogged userLogged = new UserLogged(getApplicationContext());
        PessoaModel pessoaModelRecuperada = userLogged.getPessoa();

        if (pessoaModelRecuperada != null)
        {
            mNome.setText(pessoaModelRecuperada.getNome());
            mCargo.setText(pessoaModelRecuperada.getCargo());
            mCpf.setText(pessoaModelRecuperada.getCpf());
            mEndereco.setText(pessoaModelRecuperada.getEnderecoRes());
            mCidade.setText(pessoaModelRecuperada.getCidadeRes());

            mFormDadosUsuarioView.setVisibility(View.VISIBLE);
            // form_login is cast to ScrollView and passed to hideKeyboard.
            ScrollView loginForm = (ScrollView) findViewById(R.id.form_login);
            hideKeyboard(loginForm);
        }
    }

    private void signIn()
    {
        // Reset errors.
        mLoginUsuario.setError(null);
        mSenhaUsuario.setError(null);

        // Store values at the time of the login attempt.
        String login = mLoginUsuario.getText().toString();
        String password = mSenhaUsuario.getText().toString();

        // Only the first empty field is flagged, because an empty login skips the password check;
        // focusView therefore always points at the field that shows the error.
        boolean cancel = false;
        View focusView = null;

        // Check for required login and password.
        if (TextUtils.isEmpty(login))
        {
            mLoginUsuario.setError(getString(R.string.error_field_required));
            focusView = mLoginUsuario;
            cancel = true;
        }
        else if (TextUtils.isEmpty(password))
        {
            mSenhaUsuario.setError(getString(R.string.error_field_required));
            focusView = mSenhaUsuario;
            cancel = true;
        }

        if (cancel)
        {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        }
        else
        {
            ScrollView loginForm = (ScrollView) findViewById(R.id.form_login);
            hideKeyboard(loginForm);

            // The connection is checked again on submit, because the check in onCreate may no
            // longer hold.
            if (DetectConnection.checkInternetConnection(this))
            {
                // Show a progress spinner, and kick off a background task to
                // perform the user login attempt.
                mAuthTask = new UserLoginTask(getApplicationContext(), login, password);
                mAuthTask.execute((Void) null);
            }
            else
                showAlert(getString(R.string.padrao_verificar_conexao_internet));
        }
    }

    /**
     * Returns a result string that onPostExecute routes on. "OK" means success and "error" covers
     * a status other than 200 or an empty person. Any other value is a localized message, either a
     * wrong-company error or a connection error.
     */
    public class UserLoginTask extends AsyncTask<Void, Void, String>
    {
        private final Context mContext;
        private final String mLogin;
        private final String mPassword;

        UserLoginTask(Context context, String login, String password)
        {
            mContext = context;
            mLogin = login;
            mPassword = password;
        }

        @Override
        protected void onPreExecute()
        {
            showProgress(getString(R.string.padrao_processando));
        }

        @Override
        protected String doInBackground(Void... params)
        {
            // The registration id and the app version code go into the request alongside the
            // credentials.
            String regid = registerPushNotification.getRegid();
            int versao = registerPushNotification.getAppVersionCode();

            // Monta URL
            String url = String.format(URLServer.urlServerConfigurarMobile, Uri.encode(mLogin), Uri.encode(mPassword), regid, versao);

            // Login and password were Uri-encoded before being put into the URL template, while
            // regid and versao were inserted unchanged.
            HttpClient httpclient = new DefaultHttpClient();
            HttpGet httpget = new HttpGet(url);

            HttpResponse response;

            // Stays "error" unless a branch below sets another value.
            String resultado = "error";

            try
            {
                response = httpclient.execute(httpget);
                int statusCode = response.getStatusLine().getStatusCode();

                if (statusCode != HttpStatus.SC_OK)
                    resultado = "error";
                else
                {
                    // Recupera objeto
                    HttpEntity entity = response.getEntity();
                    InputStream inputStream = entity.getContent();
                    Reader reader = new InputStreamReader(inputStream);
                    Gson gson = new Gson();

                    // Stored in the outer field so that onPostExecute can display it after the
                    // background work.
                    pessoaModel = gson.fromJson(reader, PessoaModel.class);
                    inputStream.close();

                    // A person from another company is turned away with a message, and nothing
                    // local is changed; only a person matching Constantes.EPONTO_EMPRESA_SEREDE
                    // goes on.
                    if (pessoaModel != null)
                    {
                        // Verificar se o usuário pertence a empresa
                        if (pessoaModel.getEmpresaid() != Constantes.EPONTO_EMPRESA_SEREDE)
                            resultado = getString(R.string.error_login_Corporate_app_invalido);
                        else
                        {
                            PessoaDAO pessoaDAO = new PessoaDAO(getApplicationContext());
                            // deletarTodos runs before salvar so that the new person replaces
                            // whatever person was stored before.
                            pessoaDAO.deletarTodos();
                            pessoaDAO.salvar(pessoaModel);

                            // Apagar as fotos em cache
                            PessoaListaDAO pessoaListaDAO = new PessoaListaDAO(getApplicationContext());
                            // Each photo file is found by its getImageUri name under the app's
                            // files directory and deleted before the list rows are removed,
                            // because those rows hold the only record of the file names.
                            final List<PessoaListaModel> pessoaListaModelList = pessoaListaDAO.recuperarTodos();
                            // An empty list skips both the photo loop and deletarTodos.
                            if (!pessoaListaModelList.isEmpty())
                            {
                                for (PessoaListaModel p : pessoaListaModelList)
                                {
                                    File dir = mContext.getFilesDir();
                                    File photo = new File(dir, p.getImageUri());
                                    if (photo.exists())
                                    {
                                        photo.delete();
                                    }
                                }

                                pessoaListaDAO.deletarTodos();
                            }

                            // Limpar todos os dados já cadastrados
                            TarefaDAO tarefaDAO = new TarefaDAO(getApplicationContext());
                            // Every local table is cleared in turn so that no tasks, photos,
                            // check-ins, messages, offline records or notifications of the
                            // previous user remain; "OK" is set only after all of them have run.
                            tarefaDAO.deletarTodos();

                            FotoDAO fotoDAO = new FotoDAO(getApplicationContext());
                            fotoDAO.deletarTodos();

                            UltimoCheckInDAO ultimoCheckInDAO = new UltimoCheckInDAO(getApplicationContext());
                            ultimoCheckInDAO.deletarTodos();

                            MensagemMobileDAO mensagemMobileDAO = new MensagemMobileDAO(getApplicationContext());
                            mensagemMobileDAO.deletarTodos();

                            TarefaFrequenciaOffLineDAO tarefaFrequenciaOffLineDAO = new TarefaFrequenciaOffLineDAO(getApplicationContext());
                            tarefaFrequenciaOffLineDAO.deletarTodos();

                            FotoOffLineDAO fotoOffLineDAO = new FotoOffLineDAO(getApplicationContext());
                            fotoOffLineDAO.deletarTodos();

                            NotificacaoMobileDAO notificacaoMobileDAO = new NotificacaoMobileDAO(getApplicationContext());
                            notificacaoMobileDAO.deletarTodos();

                            resultado = "OK";
                        }
                    }
                    else
                        resultado = "error";
                }
            }
            catch (IllegalStateException | IOException | JsonParseException e)
            {
                // Any network or parse failure becomes the connection message, which onPostExecute
                // shows as it is.
                resultado = getString(R.string.padrao_verificar_conexao_internet);
            }

            return resultado;
        }

        @Override
        protected void onPostExecute(final String result)
        {
            mAuthTask = null;

            // Built from mContext, the application context given to the task; Main is started with
            // FLAG_ACTIVITY_CLEAR_TOP.
            mIntentTrocarSenha = new Intent(mContext, TrocarSenha.class);
            mIntentTrocarSenha.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mIntentMain = new Intent(mContext, Main.class);
            mIntentMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            dismissProgress();

            // "OK" fills the panel from the new person; the other results become alerts.
            if (result.equals("OK"))
            {
                mNome.setText(pessoaModel.getNome());
                mCargo.setText(pessoaModel.getCargo());
                mCpf.setText(pessoaModel.getCpf());
                mEndereco.setText(pessoaModel.getEnderecoRes());
                mCidade.setText(pessoaModel.getCidadeRes());

                mFormDadosUsuarioView.setVisibility(View.VISIBLE);
                ScrollView loginForm = (ScrollView) findViewById(R.id.form_login);
                hideKeyboard(loginForm);

                showMinToast(getString(R.string.padrao_configurar_com_sucesso));

                // The password screen opens only when getTrocarSenha returns exactly "true"; a
                // null value or "false" fails this equals and goes to Main. TrocarSenha receives
                // the login under "login", and Main receives "sincronizar_dados" set to "S" and
                // the Geral sync type.
                if ("true".equals(pessoaModel.getTrocarSenha()))
                {
                    Bundle bundle = new Bundle();
                    bundle.putString("login", mLogin);
                    mIntentTrocarSenha.putExtras(bundle);

                    startActivity(mIntentTrocarSenha);
                }
                else
                {
                    Bundle bundle = new Bundle();
                    bundle.putString("sincronizar_dados", "S");
                    bundle.putString("tipo_sincronizacao", Constantes.TipoSincronizacao.Geral.toString());
                    mIntentMain.putExtras(bundle);

                    startActivity(mIntentMain);
                }
            }
            else if (result.equals("error"))
                showAlert(getString(R.string.error_login));
            else
                showAlert(result);
        }

        @Override
        protected void onCancelled()
        {
            // Also hides the progress dialog, because onPostExecute does not run after a cancel.
            mAuthTask = null;
            dismissProgress();
        }
    }
}
