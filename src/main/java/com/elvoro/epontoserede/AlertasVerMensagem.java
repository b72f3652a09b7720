/*
 * Shows one notification passed in through the launching Intent and keeps it in step with the
 * server in the background. onCreate binds the views and buttons, then addListerBundle reads the
 * serialized NotificacaoMobileModel. carregarMensagem displays its text and, only when the message
 * is unread, starts a SincronizarTask in Atualizar mode. The delete button asks for confirmation
 * and then starts the same task in Apagar mode. The activity and the inner task share
 * mNotificacaoMobileModel, progressBar and mSincronizarTask; the task clears mSincronizarTask when
 * it ends and writes or deletes the local copy through NotificacaoMobileDAO.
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
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvoro.epontoserede.DAO.NotificacaoMobileDAO;
import com.elvoro.epontoserede.Model.NotificacaoMobileModel;
import com.elvoro.epontoserede.Model.ResultServerMin;
import com.elvoro.epontoserede.Utils.DateDeserializer;
import com.elvoro.epontoserede.Utils.URLServer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AlertasVerMensagem extends BaseActivity
{
    /**
     * Holds the sync task while it runs; onPostExecute and onCancelled set it back to null.
     */
    private SincronizarTask mSincronizarTask = null;
    /**
     * Chooses which server call SincronizarTask makes: Atualizar fetches the notification and
     * stores it locally, while Apagar asks the server to delete it and then removes the local row.
     */
    private enum TipoSincronizacao { Atualizar, Apagar };
    /**
     * Filled from the Intent extras before any task starts; a successful Atualizar may replace it
     * with the copy returned by the server.
     */
    private NotificacaoMobileModel mNotificacaoMobileModel = null;
    private Button mButtonApagar;
    private Button mButtonResponder;
    private Button mBackButton;
    private ProgressBar progressBar = null;
    private TextView mTextViewMensagem;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_alertas_ver_mensagem);

        mTextViewMensagem = (TextView) findViewById(R.id.alertas_ver_mensagem_textView);

        progressBar = (ProgressBar) findViewById(R.id.alertas_ver_mensagem_progressBar);
        // Stays hidden until a task's onPreExecute shows it.
        progressBar.setVisibility(View.GONE);

        mButtonApagar = (Button) findViewById(R.id.alertas_ver_mensagem_btnApagar);
        mButtonApagar.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                new AlertDialog.Builder(AlertasVerMensagem.this)
                        .setTitle(getString(R.string.titulo_dialog_padrao))
                        .setMessage(getString(R.string.alertas_ver_mensagem_apagar))
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                // Uses the id of the model loaded by addListerBundle; when that
                                // model was missing, onCreate has already called finish().
                                mSincronizarTask = new SincronizarTask(AlertasVerMensagem.this, mNotificacaoMobileModel.getId(), progressBar, AlertasVerMensagem.TipoSincronizacao.Apagar);
                                mSincronizarTask.execute((Void) null);
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                            }
                        })
                        .setIcon(R.drawable.ic_eponto).show();
            }
        });

        mButtonResponder = (Button) findViewById(R.id.alertas_ver_mensagem_btnResponder);
        mButtonResponder.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                startActivity(new Intent(getApplicationContext(), AlertasEnviarMensagem.class));
            }
        });

        mBackButton = (Button) findViewById(R.id.button_voltar);
        mBackButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                NavUtils.navigateUpFromSameTask(AlertasVerMensagem.this);
            }
        });

        // Runs last so that the text view and the progress bar are already bound before
        // carregarMensagem or a task uses them.
        addListerBundle();
    }

    private void addListerBundle()
    {
        try
        {
            // Missing extras, or extras without the "notificacaomobilemodel" entry, close the
            // activity because there is nothing to show; an exception such as a failed cast is
            // only printed and leaves the screen empty.
            Bundle extras = getIntent().getExtras();

            if (extras != null)
            {
                mNotificacaoMobileModel = (NotificacaoMobileModel) extras.getSerializable("notificacaomobilemodel");
                if (mNotificacaoMobileModel != null) carregarMensagem();
                else finish();
            }
            else
                finish();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void carregarMensagem()
    {
        mTextViewMensagem.setText(mNotificacaoMobileModel.getMensagem());

        // An already read message needs no server call; an unread one is fetched again and saved
        // locally in the background.
        if (!mNotificacaoMobileModel.isLida())
        {
            mSincronizarTask = new SincronizarTask(this, mNotificacaoMobileModel.getId(), progressBar, TipoSincronizacao.Atualizar);
            mSincronizarTask.execute((Void) null);
        }
    }

    /**
     * Performs one sync for one notification id off the UI thread; the Boolean result decides
     * between navigation and an error toast in onPostExecute.
     */
    public class SincronizarTask extends AsyncTask<Void, String, Boolean>
    {
        private final Context mContext;
        private final int mNotificacaoMobileID;
        private final TipoSincronizacao mTipoSincronizacao;
        private ProgressBar mProgressBar;

        SincronizarTask(Context context, int notificacaoMobileID, ProgressBar progressBar, TipoSincronizacao tipoSincronizacao)
        {
            mContext = context;
            mProgressBar = progressBar;
            mNotificacaoMobileID = notificacaoMobileID;
            mTipoSincronizacao = tipoSincronizacao;
        }

        @Override
        protected void onPreExecute()
        {
            // Indeterminate, because the task never publishes progress.
            mProgressBar.setIndeterminate(true);
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            boolean sucess = false;

            switch (mTipoSincronizacao)
            {
                case Atualizar:
                    sucess = SincronizarAtualizarMensagem();
                    break;
                case Apagar:
                    sucess = SincronizarApagarMensagem();
                    break;
            }

            return sucess;
        }

        @Override
        protected void onPostExecute(final Boolean success)
        {
            mSincronizarTask = null;
            mProgressBar.setVisibility(View.GONE);

            // Every false result ends in the same error toast, whether it came from a status other
            // than 200, a parse or I/O failure, or a refused delete.
            if (success)
            {
                // A successful Atualizar changes nothing on screen, and the text loaded from the
                // extras stays. A successful Apagar opens the Alertas list.
                switch (mTipoSincronizacao)
                {
                    case Atualizar:
                        break;
                    case Apagar:
                        startActivity(new Intent(getApplicationContext(), Alertas.class));
                        break;
                }
            }
            else
                showMinToast(getString(R.string.padrao_dados_sincronizados_erro));
        }

        @Override
        protected void onCancelled()
        {
            mSincronizarTask = null;
            mProgressBar.setVisibility(View.GONE);
        }

        private boolean SincronizarAtualizarMensagem()
        {
            boolean sucesso = false;

            try
            {
                // Monta URL
                String url = String.format(URLServer.urlServerVerMensagem, mNotificacaoMobileID);

                // A new client for each call; String.format puts the notification id into the
                // server URL template.
                HttpClient httpclient = new DefaultHttpClient();
                HttpGet httpget = new HttpGet(url);
                HttpResponse response;

                response = httpclient.execute(httpget);

                // Any status other than 200 counts as failure, and the body is not read.
                if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
                    sucesso = false;
                else
                {
                    HttpEntity entity = response.getEntity();
                    InputStream inputStream = entity.getContent();
                    Reader reader = new InputStreamReader(inputStream);

                    // Registers DateDeserializer so Date fields in the JSON are read by it instead
                    // of by Gson's default handling.
                    Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateDeserializer()).create();

                    NotificacaoMobileModel notificacaoMobileModel = gson.fromJson(reader, NotificacaoMobileModel.class);
                    inputStream.close();

                    // When Gson yields null, for example for an empty body, the call still counts
                    // as success and the local copy is just left unchanged.
                    if (notificacaoMobileModel != null)
                    {
                        // Replaces the shared model, so a later Apagar deletes the server's
                        // version; editar then saves it locally.
                        mNotificacaoMobileModel = notificacaoMobileModel;
                        NotificacaoMobileDAO notificacaoMobileDAO = new NotificacaoMobileDAO(getApplicationContext());
                        notificacaoMobileDAO.editar(mNotificacaoMobileModel);
                    }

                    sucesso = true;
                }
            }
            catch (IllegalStateException | JsonParseException | IOException e)
            {
            }

            // Exceptions from the request, the stream or the parsing skip the rest of the try
            // block, so sucesso stays false.
            return sucesso;
        }

        private boolean SincronizarApagarMensagem()
        {
            boolean sucesso = false;

            try
            {
                // Monta URL
                String url = String.format(URLServer.urlServerApagarMensagem, mNotificacaoMobileID);

                HttpClient httpclient = new DefaultHttpClient();
                HttpGet httpget = new HttpGet(url);
                HttpResponse response;

                response = httpclient.execute(httpget);

                if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
                    sucesso = false;
                else
                {
                    HttpEntity entity = response.getEntity();
                    InputStream inputStream = entity.getContent();
                    Reader reader = new InputStreamReader(inputStream);
                    // A plain Gson without the date adapter used for the notification.
                    Gson gson = new Gson();

                    ResultServerMin result = gson.fromJson(reader, ResultServerMin.class);
                    inputStream.close();

                    // Only a parsed result whose getResult() is true deletes the local row. A null
                    // result or false keeps the row and reports failure.
                    if (result != null && result.getResult())
                    {
                        NotificacaoMobileDAO notificacaoMobileDAO = new NotificacaoMobileDAO(getApplicationContext());
                        notificacaoMobileDAO.deletar(mNotificacaoMobileModel);

                        sucesso = true;
                    }
                    else
                        sucesso = false;
                }
            }
            catch (IllegalStateException | JsonParseException | IOException e)
            {
            }

            return sucesso;
        }
    }
}
