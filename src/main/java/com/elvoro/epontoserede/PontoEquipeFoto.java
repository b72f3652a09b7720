/*
 * Confirms a clocking for the person carried in the PessoaListaModel extra. The screen shows that
 * person's name and the photo file from the app's files directory, and on confirm it gets a
 * location and sends both the photo and the clocking to the server. Location is handled in two
 * steps: LocationHelper delivers a fix to gotLocation, which stores it and sets the flag on
 * LocationControl, and LocationControl then calls gotProcessed, which falls back to the last known
 * fix and starts RegistrarPontoFotoTask. The task makes two requests in order and registers the
 * clocking only after the photo upload succeeds. There is no offline queue here, so without a
 * network the requests throw and an alert is shown.
 */
package com.elvoro.epontoserede;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvoro.epontoserede.GPSLocation.LocationControl;
import com.elvoro.epontoserede.GPSLocation.LocationHelper;
import com.elvoro.epontoserede.Model.PessoaListaModel;
import com.elvoro.epontoserede.Model.ResultServer;
import com.elvoro.epontoserede.Utils.Constantes;
import com.elvoro.epontoserede.Utils.URLServer;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.IOException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Registro do ponto de um funcionário da equipe com a foto tirada em PontoEquipeOpcoes.
 */
public class PontoEquipeFoto extends BaseActivity {

    /**
     * Arrives as a Serializable extra; its getPessoaID, not the logged-in user's id, goes into
     * both requests.
     */
    private PessoaListaModel mPessoaListaModel;

    private Button mBackButton;
    private Button mButtonConfirmar;

    private Location currentLocation;
    private LocationHelper locHelper;

    private LocationControl locationControlTask;

    /**
     * Both values come from the launching intent and stay fixed for the life of the screen;
     * mArquivoFoto is a bare name inside getFilesDir().
     */
    private String mTipoRegistroPonto;
    private String mArquivoFoto;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ponto_equipe_foto);

        Bundle extras = getIntent().getExtras();
        mTipoRegistroPonto = extras.getString(Constantes.REGISTAR_PONTO_FOTO_TIPO);
        mArquivoFoto = extras.getString(Constantes.ARQUIVO_PONTO_FOTO);
        mPessoaListaModel = (PessoaListaModel) extras.getSerializable(Constantes.PONTO_EQUIPE_PESSOA);

        mBackButton = (Button) findViewById(R.id.button_voltar);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                NavUtils.navigateUpFromSameTask(PontoEquipeFoto.this);
            }
        });

        TextView txtNome = (TextView) findViewById(R.id.ponto_equipe_foto_txtNome);
        txtNome.setText(mPessoaListaModel.getNome());

        ImageView imageViewFoto = (ImageView) findViewById(R.id.ponto_equipe_foto_imageView);
        // decodeFile returns null for a missing or unreadable file, and that leaves the view
        // empty.
        imageViewFoto.setImageBitmap(BitmapFactory.decodeFile(new File(getFilesDir(), mArquivoFoto).getAbsolutePath()));

        mButtonConfirmar = (Button) findViewById(R.id.ponto_equipe_foto_btnConfirmar);
        mButtonConfirmar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new LocationHelper and LocationControl, replacing the ones
                // held in the fields from earlier taps.
                execRegistrarPontoFoto(mTipoRegistroPonto);
            }
        });
    }

    /**
     * Both callbacks read locHelper, locationControlTask and currentLocation from the fields at
     * the moment they fire, so the fields assigned below must be set before getLocation can
     * deliver a fix.
     */
    private void execRegistrarPontoFoto(final String tipo_ponto) {
        LocationHelper.LocationResult locationResult = new LocationHelper.LocationResult() {
            @Override
            public void gotLocation(Location location) {
                // Copies the delivered fix through Location's copy constructor, then stops further
                // updates.
                currentLocation = new Location(location);
                locHelper.stopLocationUpdates();

                // Sets the flag on the shared LocationControl; gotProcessed still checks
                // currentLocation on its own.
                locationControlTask.hasLocation = true;
            }
        };

        LocationControl.ExecPonto execPontoResult = new LocationControl.ExecPonto() {
            @Override
            public void gotProcessed() {
                // currentLocation is a field and is never cleared between taps, so once an earlier
                // tap has stored a fix this fallback is skipped and that fix is reused.
                if (currentLocation == null) {
                    currentLocation = locHelper.getLastLocation();
                    locHelper.stopLocationUpdates();
                }

                // sem localização (nem a última conhecida) o ponto não é registrado
                if (currentLocation == null) {
                    showMinToast(getString(R.string.padrao_ponto_nao_registrado));
                    return;
                }

                // Passes the fix, the member's person id, the clocking type and the photo name;
                // the constructor keeps the application context to read the file, and
                // doInBackground ignores the one given to execute.
                RegistrarPontoFotoTask registrarPontoFotoTask = new RegistrarPontoFotoTask(getApplicationContext(), currentLocation,
                        mPessoaListaModel.getPessoaID(), tipo_ponto, mArquivoFoto);
                registrarPontoFotoTask.execute(getApplicationContext());
            }
        };
        locHelper = new LocationHelper(this);

        locationControlTask = new LocationControl(this, this, execPontoResult, locHelper);

        // A false result from getLocation means no request was started, so the clocking is dropped
        // and AlertMessageNoGps is shown; otherwise LocationControl runs and later calls
        // gotProcessed.
        if (!locHelper.getLocation(locationResult)) {
            showMinToast(getString(R.string.padrao_ponto_nao_registrado));
            locHelper.AlertMessageNoGps();
        } else {
            locationControlTask.execute(this);
        }
    }

    public class RegistrarPontoFotoTask extends AsyncTask<Context, String, Boolean> {
        private final Context mContext;
        private int mPessoaID;
        private final String mTipoPonto;
        private final String mArquivo;
        private Location mlocation = null;
        private String mErroMensagem = null;

        public RegistrarPontoFotoTask(final Context context, final Location location, final int pessoaID, final String tipoPonto, final String arquivo) {
            mContext = context;
            mlocation = location;
            mPessoaID = pessoaID;
            mTipoPonto = tipoPonto;
            mArquivo = arquivo;
        }

        @Override
        protected void onPreExecute() {
            showProgress(getString(R.string.padrao_processando));
        }

        @Override
        protected Boolean doInBackground(final Context... params) {
            // publishProgress reaches onProgressUpdate on the UI thread, which swaps the dialog
            // text.
            publishProgress(getString(R.string.padrao_processando_ponto_etapa_1));

            return SincronizarPontoFoto();
        }

        @Override
        protected void onProgressUpdate(String... msg) {
            updateProgress(msg[0]);
        }

        @Override
        protected void onPostExecute(final Boolean sucess) {

            dismissProgress();

            if (sucess) {
                showMinToast(getString(R.string.padrao_ponto_sucesso));

                // FLAG_ACTIVITY_CLEAR_TOP reuses an existing Main and closes the screens above it;
                // "N" in sincronizar_dados differs from PontoFoto, which passes "S" together with
                // a Tarefas sync type.
                Intent mIntentMain = new Intent(getApplicationContext(), Main.class);
                mIntentMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                Bundle bundle = new Bundle();
                bundle.putString("sincronizar_dados", "N");
                mIntentMain.putExtras(bundle);

                startActivity(mIntentMain);
            } else {
                // Holds the server's error text from the last request that was made; it stays null
                // after an exception or when the server sent no error, and then the generic
                // message is shown.
                if (mErroMensagem != null) {
                    showAlert(mErroMensagem);
                } else {
                    showAlert(getString(R.string.padrao_ponto_erro_geral));
                }
            }
        }

        @Override
        protected void onCancelled() {
            dismissProgress();
        }

        private Boolean SincronizarPontoFoto() {
            Boolean success;
            try {
                //-1- enviar a foto
                String urlFoto = String.format(URLServer.urlServerUploadFotoPonto, mPessoaID, mTipoPonto, mArquivo, 0);

                // One client serves both the upload and the registration request.
                HttpClient httpclient = new DefaultHttpClient();

                HttpPost httppost = new HttpPost(urlFoto);
                // The whole photo is read into memory and sent as the raw POST body.
                httppost.setEntity(new ByteArrayEntity(PontoFoto.LerArquivoFoto(mContext, mArquivo)));

                ResultServer resultServer = PontoFoto.LerResultServer(httpclient.execute(httppost));

                //-2- registrar o ponto do funcionário
                if (resultServer.getSuccess()) {
                    // Reached only after a successful upload, so a failed upload skips this step
                    // and its own result is reported. Coordinates go as Double.toString text, for
                    // example -23.5 becomes "-23.5", and 0 fills the position before the file
                    // name.
                    String urlStr = String.format(URLServer.urlServerRegistrarCheckTurnoPhoto, mPessoaID, Double.toString(mlocation.getLatitude()),
                            Double.toString(mlocation.getLongitude()), mTipoPonto, 0, mArquivo);

                    resultServer = PontoFoto.LerResultServer(httpclient.execute(new HttpGet(urlStr)));
                }

                mErroMensagem = resultServer.getErro();
                success = resultServer.getSuccess();
            } catch (IllegalStateException | IOException | JsonParseException e) {
                success = false;
            }

            return success;
        }
    }
}
