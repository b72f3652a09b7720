/*
 * Shows a form where the logged-in person enters a title, a description and one of four expected
 * durations, then, after a confirmation dialog, gets the device location and sends the new task to
 * the server. On confirmation, appIncluirNovaTarefa checks the fields and the connection.
 * exeIncluirNovaTarefa then wires two callbacks to a LocationHelper and a LocationControl that
 * share currentLocation, locHelper and locationControlTask. gotProcessed turns the chosen duration
 * into a code and starts RegistrarPontoTask. That task sends an HTTP GET, reads a JSON
 * ResultServer, and on success reopens Main with extras asking for task synchronization.
 */
package com.elvoro.epontoserede;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elvoro.epontoserede.GPSLocation.LocationControl;
import com.elvoro.epontoserede.GPSLocation.LocationHelper;
import com.elvoro.epontoserede.Model.PessoaModel;
import com.elvoro.epontoserede.Model.ResultServer;
import com.elvoro.epontoserede.Model.UltimoCheckInModel;
import com.elvoro.epontoserede.Utils.Constantes;
import com.elvoro.epontoserede.Utils.DateDeserializer;
import com.elvoro.epontoserede.Utils.DetectConnection;
import com.elvoro.epontoserede.Utils.UserLogged;
import com.elvoro.epontoserede.Utils.Utils;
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
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class TarefaNova extends BaseActivity {

    /**
     * Replaced by a new instance on every submission in exeIncluirNovaTarefa; both location
     * callbacks read this field, so it must be assigned before getLocation is called.
     */
    private LocationHelper locHelper;

    /**
     * Filled either by gotLocation with a copy of the fix or by the last-known fallback in
     * gotProcessed; while it is null, no fix has been obtained.
     */
    private Location currentLocation;

    /**
     * Holds the most recently started send; a new instance is created each time gotProcessed runs.
     */
    private RegistrarPontoTask registrarPontoTask = null;

    private TextView mTextViewTitulo;

    private TextView mTextViewDescricao;

    private RadioGroup mRadioTempo;

    private PessoaModel mPessoaModel = null;

    private UltimoCheckInModel mUltimoCheckInModel = null;

    private Button mBackButton;

    private Button mButtonConfirmar;

    private Button mButtonAbrirMapa;

    /**
     * Built with the processing callback and locHelper; gotLocation sets its hasLocation flag when
     * a fix arrives.
     */
    private LocationControl locationControlTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tarefa_nova);

        mTextViewTitulo = (TextView) findViewById(R.id.tarefa_nova_txtTitulo);
        mTextViewDescricao = (TextView) findViewById(R.id.tarefa_nova_txtDescricao);
        mRadioTempo = (RadioGroup) findViewById(R.id.tarefa_nova_radioTempo);

        // The stored person is read once, when the screen is created; its id is what the server
        // request carries as pessoaID.
        UserLogged userLogged = new UserLogged(getApplicationContext());
        mPessoaModel = userLogged.getPessoa();
        mUltimoCheckInModel = userLogged.getUltimoCheckIn();

        //ativar o botão voltar
        mBackButton = (Button) findViewById(R.id.button_voltar);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NavUtils.navigateUpFromSameTask(TarefaNova.this);
            }
        });

        mButtonAbrirMapa = (Button) findViewById(R.id.tarefa_nova_btnMapa);
        mButtonAbrirMapa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                //Se o aparelho não estiver conectado entre em configurações de conexão
                if(!DetectConnection.checkInternetConnection(TarefaNova.this)){
                    new AlertDialog.Builder(TarefaNova.this)
                            .setTitle(getString(R.string.titulo_dialog_padrao))
                            .setMessage(getString(R.string.padrao_sem_conexao_internet))
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                                }})
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setIcon(R.drawable.ic_eponto).show();
                }else{
                    Utils.launchGoogleMaps(TarefaNova.this);
                }
            }
        });

        mButtonConfirmar = (Button) findViewById(R.id.tarefa_nova_btnConfirmar);
        mButtonConfirmar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only the positive button starts validation and sending; the negative button just
                // closes the dialog.
                new AlertDialog.Builder(TarefaNova.this)
                        .setTitle(getString(R.string.titulo_dialog_padrao))
                        .setMessage(getString(R.string.tarefa_nova_confirmar))
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                appIncluirNovaTarefa();
                            }})
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setIcon(R.drawable.ic_eponto).show();
            }
        });

        // Mata o teclado ao tocar na tela para linear layout
        LinearLayout layout = (LinearLayout) findViewById(R.id.tarefa_nova_linearLayout);
        // Returns false so the touch is not consumed and the layout's children and scrolling still
        // receive the event after the keyboard is hidden.
        layout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                hideKeyboard(view);
                return false;
            }
        });

        // Também mata o teclado ao tocar na tela para scroll view
        ScrollView layoutScroll = (ScrollView) findViewById(R.id.tarefa_nova_scrollView);
        layoutScroll.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                hideKeyboard(view);
                return false;
            }
        });
    }

    /*
  Valida os campos e, havendo conexão, inclui a nova tarefa.
   */
    private void appIncluirNovaTarefa(){

        //Se todos os campos estiverem corretos
        if(appValidarCampos()){
            //Verificar se o aparelho está conectado a rede 3G ou wifi
            if(DetectConnection.checkInternetConnection(getApplicationContext())){
                //obtém a localização e registra a tarefa
                exeIncluirNovaTarefa();
            } else{
                showAlert(getString(R.string.padrao_verificar_conexao_internet));
            }
        }
    }

    //Valida os campos
    private boolean appValidarCampos(){
        // Stays false unless every check passes. Checks run in order (title, description,
        // duration) and stop at the first failure, so only one error is shown per attempt.
        boolean valido = false;

        // Reseta os errors sempre ao enviar o formulario para que assim seja refeito a partir da ultima alteração
        mTextViewTitulo.setError(null);
        mTextViewDescricao.setError(null);

        // capturando dos dados digitados
        String Titulo = mTextViewTitulo.getText().toString();

        if (TextUtils.isEmpty(Titulo)) {
            mTextViewTitulo.setError(getString(R.string.error_field_required));
            mTextViewTitulo.requestFocus();
        }else{

            String Descricao = mTextViewDescricao.getText().toString();

            if (TextUtils.isEmpty(Descricao)) {
                mTextViewDescricao.setError(getString(R.string.error_field_required));
                mTextViewDescricao.requestFocus();
            }else{
                // RadioGroup reports -1 when no button is checked, so the expected duration is
                // required.
                if(mRadioTempo.getCheckedRadioButtonId() == -1){
                    showAlert(getString(R.string.tarefa_nova_tempo_previsto));
                }else{
                    valido = true;
                }
            }
        }

        return valido;
    }

    /* GetCurrentLocation */
    private void exeIncluirNovaTarefa(){

        // Define a ação ao obter a localização
        LocationHelper.LocationResult locationResult = new LocationHelper.LocationResult() {
            @Override
            public void gotLocation(Location location) {
                // Keeps a copy of the delivered fix and stops further updates, so only the first
                // fix is used.
                currentLocation = new Location(location);
                // pare a atualização do finder
                locHelper.stopLocationUpdates();
                //diz que tem localizado
                locationControlTask.hasLocation = true;
            }
        };

        // Defini a ação após o processamento
        LocationControl.ExecPonto execPontoResult = new LocationControl.ExecPonto() {
            @Override
            public void gotProcessed() {

                //Caso ainda não tenha coletado a localização, usa a última conhecida
                if(currentLocation == null){
                    currentLocation = locHelper.getLastLocation();
                    locHelper.stopLocationUpdates();
                }

                //sem localização (nem a última conhecida) a tarefa não é enviada
                if(currentLocation == null){
                    showMinToast(getString(R.string.padrao_ponto_nao_registrado));
                    return;
                }

                // Maps the radio choice to the code the server receives: 30 min to 1, 1 hour to 2,
                // 2 hours to 3, 4 hours to 4. It stays 0 only if the checked id matches none of
                // these four ids.
                int duracao = 0;

                switch(mRadioTempo.getCheckedRadioButtonId()){
                    case R.id.tarefa_nova_rdo30Min:
                        duracao = 1;
                        break;
                    case R.id.tarefa_nova_rdo1Hora:
                        duracao = 2;
                        break;
                    case R.id.tarefa_nova_rdo2Hora:
                        duracao = 3;
                        break;
                    case R.id.tarefa_nova_rdo4Hora:
                        duracao = 4;
                        break;
                }

                //envia a nova tarefa ao servidor
                registrarPontoTask = new RegistrarPontoTask(
                        getApplicationContext(),
                        currentLocation,
                        mPessoaModel.getId(),
                        mTextViewTitulo.getText().toString(),
                        mTextViewDescricao.getText().toString(),
                        duracao);
                // The context passed to execute is ignored by doInBackground; the task uses only
                // the values given to its constructor.
                registrarPontoTask.execute(getApplicationContext());
            }
        };

        /*
        criando um objeto para ler a geolocalização.
         */
        locHelper = new LocationHelper(this);

        /*
        inicializando o location control task
         */
        locationControlTask = new LocationControl(this, this, execPontoResult, locHelper);

        //caso a localicação não seja localizada...
        if (!locHelper.getLocation(locationResult)) {
            showMinToast(getString(R.string.padrao_ponto_nao_registrado));
            locHelper.AlertMessageNoGps();
        } else {
            //caso a localização seja localizada...
            locationControlTask.execute(this);
        }
    }


    /**
     * Esta classe cria uma nova tarefa para um fuxcionário específico.
     * Formato da função:
     * Mobile40/IncluirNovaTarefa?pessoaID=%s&latitude=%s&longitude=%s&titulo=%s&descricao=%s&duracao=%s
     */

    public class RegistrarPontoTask extends AsyncTask<Context, String, Boolean> {

        private final Context mContext;
        /**
         * Not null once gotProcessed has passed its null check; the latitude and longitude are
         * read from it in SincronizarTarefa.
         */
        private Location mlocation = null;
        private int mPessoaID;
        private String mTitulo;
        private String mDescricao;
        private int mDuracao;

        /**
         * Inicializando os componentes
         * @param context
         * @param location
         */
        public RegistrarPontoTask(Context context, Location location, int pessoaID, String titulo, String descricao, int duracao) {
            mContext = context;
            mlocation = location;
            mPessoaID = pessoaID;
            mTitulo = titulo;
            mDescricao = descricao;
            mDuracao = duracao;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the progress indicator is visible
            // during the whole request.
            showProgress(getString(R.string.padrao_processando));
        }

        /**
         * Envia a nova tarefa ao servidor.
         */
        @Override
        protected Boolean doInBackground(Context... params) {
            // publishProgress sends this text to onProgressUpdate, which updates the progress
            // message on the UI thread while the request runs here.
            publishProgress(getString(R.string.padrao_processando_etapa_2));
            return this.SincronizarTarefa();
        }

        protected void onProgressUpdate(String... progress) {
            updateProgress(progress[0]);
        }

        /**
         * Após processar as informçãoes, caso seja sucesso faça
         */
        @Override
        protected void onPostExecute(final Boolean sucess) {

            // The progress is dismissed before either outcome, so it never stays on screen after
            // the request ends.
            dismissProgress();

            if(sucess) {
                //confirmando a recepcão da informação.
                showMinToast(getString(R.string.padrao_tarefa_sucesso));

                //reiniciando o app Main.Class
                Intent mIntentMain = new Intent(getApplicationContext(), Main.class);

                //limpa as activities acima da Main
                mIntentMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                Bundle bundle = new Bundle();
                // Extras tell Main to synchronize data of type Tarefas after the new task is
                // accepted.
                bundle.putString("sincronizar_dados", "S");
                bundle.putString("tipo_sincronizacao", Constantes.TipoSincronizacao.Tarefas.toString());
                mIntentMain.putExtras(bundle);

                //abrindo a main.
                startActivity(mIntentMain);

            }else{
                // The same alert covers every failure: non-200 status, an empty or negative
                // response, a parse error or an I/O error.
                showAlert(getString(R.string.padrao_tarefa_erro_geral));
            }
        }

        @Override
        protected void onCancelled() {
            dismissProgress();
        }

        /**
         * Retorno da resposta do servidor ao interpretar o serviço.
         */
        private Boolean SincronizarTarefa() {
            try {
                // Title and description are URL-encoded as UTF-8, and coordinates go through
                // Double.toString. For example, the title "Reunião cliente" becomes
                // "Reuni%C3%A3o+cliente" and latitude -23.5 becomes "-23.5".
                String url = String.format(URLServer.urlServerIncluirNovaTarefa,
                        mPessoaID,
                        Double.toString(mlocation.getLatitude()),
                        Double.toString(mlocation.getLongitude()),
                        URLEncoder.encode(mTitulo, "UTF-8"),
                        URLEncoder.encode(mDescricao, "UTF-8"),
                        mDuracao);

                HttpClient httpclient = new DefaultHttpClient();
                HttpGet httpget = new HttpGet(url);

                HttpResponse response = null;

                response = httpclient.execute(httpget);

                // Any status other than 200 counts as failure, and the body is not read.
                if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                    return false;
                }

                HttpEntity entity = response.getEntity();
                InputStream stream = entity.getContent();

                Reader r = new InputStreamReader(stream);

                // The Date deserializer is registered so that any Date fields in ResultServer are
                // parsed by DateDeserializer.
                Gson gson = new GsonBuilder()
                        .registerTypeAdapter(Date.class, new DateDeserializer())
                        .create();

                ResultServer resultServer = new ResultServer();

                resultServer = gson.fromJson(r, ResultServer.class);

                stream.close();

                // Gson returns null for an empty body, which is treated as failure. Otherwise the
                // server's success flag alone decides the result.
                if(resultServer == null){
                    return false;
                }else{
                    if(resultServer.getSuccess()){
                        return true;
                    }else{
                        return false;
                    }
                }

            } catch (IllegalStateException | JsonParseException e) {
                return false;
            } catch (IOException e) {
                return false;
            }
        }
    }
}
