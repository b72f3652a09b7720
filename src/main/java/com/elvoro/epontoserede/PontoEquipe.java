/*
 * Lists the team members stored on the device and lets the logged-in user choose one to record
 * time for. onCreate loads every record from PessoaListaDAO into a photo list adapter and
 * registers the activity as its click listener. On a tap, the logged person's photo setting
 * decides the path. When it is "S", PontoEquipeOpcoes opens at once. Otherwise the member's
 * password is asked for and checked on the server by UserLoginTask, and only a successful check
 * opens PontoEquipeOpcoes. Both paths pass the chosen member and a photo flag in a Bundle under
 * the same keys.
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
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.elvoro.epontoserede.Adapter.AdapterListViewFuncionarioFoto;
import com.elvoro.epontoserede.DAO.PessoaListaDAO;
import com.elvoro.epontoserede.Model.PessoaListaModel;
import com.elvoro.epontoserede.Model.PessoaModel;
import com.elvoro.epontoserede.Model.ResultServer;
import com.elvoro.epontoserede.Utils.DetectConnection;
import com.elvoro.epontoserede.Utils.UserLogged;
import com.elvoro.epontoserede.Utils.URLServer;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Janela para selecionar a pessoa da equipe que vai registrar o ponto
 */
public class PontoEquipe extends BaseActivity implements AdapterView.OnItemClickListener {

    //  Campos do layout
    private AdapterListViewFuncionarioFoto adapterListView;
    /**
     * Clicks arrive at onItemClick because the activity itself is registered as the listener.
     */
    private ListView listView;
    private Button mBackButton;
    /**
     * Shared by both paths and replaced with a new Intent each time a member is chosen.
     */
    private Intent mIntentPontoEquipeOpcoes;
    /**
     * Read once in onCreate and given to the adapter, so the list shows the stored data as it was
     * when the screen opened.
     */
    private List<PessoaListaModel> mPessoaLista;
    private PessoaListaDAO pessoaListaDAO;
    /**
     * The logged-in user, whose photo setting picks the path taken on each tap.
     */
    private PessoaModel mPessoaModel = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //  Exibindo o layout da tela para o usuário
        setContentView(R.layout.activity_ponto_equipe);

        //  Recuperando os dados necessários do usuário logado
        UserLogged userLogged = new UserLogged(getApplicationContext());
        // Needed before any tap, because onItemClick reads getPontoFotoObrigatorio from it.
        mPessoaModel = userLogged.getPessoa();

        pessoaListaDAO = new PessoaListaDAO(getApplicationContext());
        // recuperarTodos fills the list that the adapter displays.
        mPessoaLista = pessoaListaDAO.recuperarTodos();

        // Preparando a lista de pessoas
        listView = (ListView) findViewById(R.id.ponto_equipe_listView);
        // The position passed to onItemClick is resolved through the adapter's getItem.
        listView.setOnItemClickListener(this);

        // Preparando o ArrayAdapter para trabalhar com os resultados em uma lista presentes em um ListView
        adapterListView = new AdapterListViewFuncionarioFoto(getApplicationContext(), mPessoaLista);

        //  Configurando o adapter
        listView.setAdapter(adapterListView);

        // Campo com botão para voltar ao layout anterior
        mBackButton =  (Button) findViewById(R.id.button_voltar);
        // Returns to the parent activity declared for this screen.
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                NavUtils.navigateUpFromSameTask(PontoEquipe.this);
            }
        });
    }

    // region Eventos
    /**
     * Implementando o evento da listView para recuperar qual pessoa foi selecionada
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        //  Recuperando o item da lista
        PessoaListaModel pessoaLista = adapterListView.getItem(i);

        // Verificando se a foto é obrigatória
        if (mPessoaModel.getPontoFotoObrigatorio().equals("S")) {
            // Only the exact string "S" takes the photo path; any other value, such as "N" or "s",
            // asks for a password.
            execPontoComFoto(pessoaLista);
        } else {
            // The password path opens the options screen only after the server accepts the
            // password.
            exePontoSemFoto(pessoaLista);
        }
    }
    // endregion

    /**
     * Método para criar uma caixa de digitação da senha
     */
    private void exePontoSemFoto(final PessoaListaModel pessoaLista) {
        //  create a user input program
        final EditText input = new EditText(this);
        // A single-line field with password masking, used as the dialog's body.
        input.setLines(1);
        input.setTransformationMethod(PasswordTransformationMethod.getInstance());

        // Not cancelable, so the dialog closes only through yes or no.
        new AlertDialog.Builder(this).setTitle(getString(R.string.app_name)).setCancelable(false)
                .setMessage(PontoEquipe.this.getString(R.string.ponto_equipe_senha))
                .setView(input)
                .setIcon(R.drawable.ic_eponto)
                .setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // The raw text is passed on; an empty entry is rejected in
                                // appValidarSenha.
                                appValidarSenha(pessoaLista, input.getText().toString());
                            }
                        })
                .setNegativeButton(android.R.string.no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                dialog.dismiss();
                            }
                        }).show();
    }

    /**
     * Implementação para abrir a janela de opções com a utilização da foto
     */
    private void execPontoComFoto(final PessoaListaModel pessoaLista) {
        //  Chamando a janela de opções
        mIntentPontoEquipeOpcoes = new Intent(getApplicationContext(), PontoEquipeOpcoes.class);

        //  Definindo valores a serem utilizados na próxima janela
        Bundle bundle = new Bundle();
        // Flag "S" and the member object are stored under the keys that the options screen reads;
        // putSerializable requires PessoaListaModel to be Serializable.
        bundle.putString("ponto_equipe_foto", "S");
        bundle.putSerializable("ponto_equipe_pessoaid", pessoaLista);

        //  Adicionando o parâmetro para próxima janela
        mIntentPontoEquipeOpcoes.putExtras(bundle);
        // Opens the options screen at once, with no password check on this path.
        startActivity(mIntentPontoEquipeOpcoes);
    }

    // region Métodos da Thread
    /**
     * Implementação do método para validar a senha do usuário
     */
    private void appValidarSenha(PessoaListaModel pessoaListaModel, String password) {
        // Verificando se a senha está vazia
        if (TextUtils.isEmpty(password)) {
            // An empty password shows the prompt text again as an alert, and no request is made.
            showAlert(getString(R.string.ponto_equipe_senha));
        } else {
            // Primeiro verificando se está conectado a internet
            if (DetectConnection.checkInternetConnection(getApplicationContext())) {
                // Criando a Thread para validar a senha do usuário e pessoa
                UserLoginTask mAuthTask = new UserLoginTask(getApplicationContext(), pessoaListaModel, password);
                // Runs the password check off the UI thread; the activity keeps no reference to
                // the task.
                mAuthTask.execute((Void) null);
            } else {
                //  Exibindo mensagem de alerta para o usuário verificar a conexão internet
                showAlert(getString(R.string.padrao_verificar_conexao_internet));
            }
        }
    }
    // endregion

    /**
     * Tarefa assíncrona que valida no servidor a senha da pessoa selecionada
     */
    public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {

        private final Context mContext;
        /**
         * The chosen member, sent on to the options screen when the check succeeds.
         */
        private final PessoaListaModel mPessoaListaModel;
        private final String mPassword;

        UserLoginTask(Context context, PessoaListaModel pessoaListaModel, String password) {
            mContext = context;
            mPessoaListaModel = pessoaListaModel;
            mPassword = password;
        }

        @Override
        protected void onPreExecute() {
            // Progress stays visible until onPostExecute or onCancelled dismisses it.
            PontoEquipe.this.showProgress(PontoEquipe.this.getString(R.string.ponto_equipe_validar_senha));
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Starts false, so any path that does not reach a successful result returns false.
            boolean retorno = false;

            // Definindo o endereço do webservice
            String url = String.format(URLServer.urlServerValidarSenhaPessoa, mPessoaListaModel.getPessoaID(), Uri.encode(mPassword));
            HttpClient httpclient = new DefaultHttpClient();
            HttpGet httpget = new HttpGet(url);
            HttpPost httppost = new HttpPost();

            try {
                // Recuperando os resultados do servidor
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
                    // A plain Gson with no custom type adapters registered.
                    Gson gson = new Gson();
                    ResultServer resultServer = new ResultServer();
                    resultServer = gson.fromJson(reader, resultServer.getClass());
                    inputStream.close();

                    // True only when parsing produced a result and its success flag is true; the
                    // server's error text is not read here.
                    retorno = resultServer != null && resultServer.getSuccess() ? true : false;
                }
            } catch (IllegalStateException | JsonParseException e) {
                retorno = false;
            } catch (IOException e) {
                retorno = false;
            }

            return retorno;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // The progress is hidden first, so it never stays on screen after the check.
            PontoEquipe.this.dismissProgress();

            if (success) {
                //  Chamando a janela de opções
                PontoEquipe.this.mIntentPontoEquipeOpcoes = new Intent(PontoEquipe.this.getApplicationContext(), PontoEquipeOpcoes.class);

                //  Definindo valores a serem utilizados na próxima janela
                Bundle bundle = new Bundle();
                // Flag "N" and the same keys as execPontoComFoto tell the options screen that the
                // password path was taken.
                bundle.putString("ponto_equipe_foto", "N");
                bundle.putSerializable("ponto_equipe_pessoaid", mPessoaListaModel);

                //  Adicionando o parâmetro para próxima janela
                PontoEquipe.this.mIntentPontoEquipeOpcoes.putExtras(bundle);
                PontoEquipe.this.startActivity(PontoEquipe.this.mIntentPontoEquipeOpcoes);
            } else {
                // Every false result shows the invalid password message, including a bad status, a
                // network error or a parse failure.
                PontoEquipe.this.showToast(PontoEquipe.this.getString(R.string.error_invalid_password));
            }
        }

        @Override
        protected void onCancelled() {
            // Cancellation only hides the progress and shows no message.
            PontoEquipe.this.dismissProgress();
        }
    }
}
