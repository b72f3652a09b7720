/*
 * Shows the user's time-clock actions as a five-row list and records shift points (punches) from
 * it. Each onResume may first send the user to Main for a data sync, then rebuilds the rows from
 * the logged-in person and their last check-in. A row click either opens another screen or
 * registers a point. If a photo is required, the camera runs and the saved file is handed to
 * PontoFoto. Otherwise the user confirms, a GPS fix is gathered through LocationHelper and
 * LocationControl, and RegistrarPontoTask either sends the point to the server or queues it
 * offline and updates the local last check-in. mTipoRegistroPonto carries the point type across
 * the camera round trip and is kept in the saved instance state.
 */
package com.elvoro.epontoserede;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.elvoro.epontoserede.Adapter.AdapterListViewPontoInidividual;
import com.elvoro.epontoserede.Camera.CameraFileContentProvider;
import com.elvoro.epontoserede.DAO.TarefaDAO;
import com.elvoro.epontoserede.DAO.TarefaFrequenciaOffLineDAO;
import com.elvoro.epontoserede.DAO.UltimoCheckInDAO;
import com.elvoro.epontoserede.GPSLocation.LocationControl;
import com.elvoro.epontoserede.GPSLocation.LocationHelper;
import com.elvoro.epontoserede.Model.PessoaModel;
import com.elvoro.epontoserede.Model.PontoListView;
import com.elvoro.epontoserede.Model.ResultServer;
import com.elvoro.epontoserede.Model.TarefaFrequenciaOffLineModel;
import com.elvoro.epontoserede.Model.TarefaModel;
import com.elvoro.epontoserede.Model.UltimoCheckInModel;
import com.elvoro.epontoserede.Utils.Constantes;
import com.elvoro.epontoserede.Utils.DateDeserializer;
import com.elvoro.epontoserede.Utils.DetectConnection;
import com.elvoro.epontoserede.Utils.SincronizacaoDiaria;
import com.elvoro.epontoserede.Utils.UserLogged;
import com.elvoro.epontoserede.Utils.Utils;
import com.elvoro.epontoserede.Utils.URLServer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Registers itself as the list's click listener in onCreate, and each row is dispatched by its tag
 * string in onItemClick.
 */
public class PontoIndividual extends BaseActivity implements AdapterView.OnItemClickListener {

	private Button mBackButton;
	private Intent mIntentMain;
	
	private ListView listView;
	
	private Intent mIntentDesbloqueio;
	private Intent mIntentPontoTarefa;
	private Intent mFinalizarTarefa;
	private AdapterListViewPontoInidividual adapterListView;
	/**
	 * Set just before each startSincronizacaoMain call, which reads it through toString(), so it
	 * must be assigned before that call runs.
	 */
	private Constantes.TipoSincronizacao mTipoSincronizacao;

	private ProgressDialog dialog = null;
	
	/**
	 * These three are recreated on every execIniciarTurnoSemFoto, and the location callbacks reach
	 * them through these fields, so they must be assigned before getLocation starts.
	 */
	private RegistrarPontoTask registrarPontoTask;
	private LocationControl locationControlTask;
	private LocationHelper locHelper;
	
	/**
	 * Filled by the gotLocation callback; gotProcessed falls back to the last known location when
	 * no fix arrived.
	 */
	private Location currentLocation;
	
	
	/**
	 * Both are reloaded from UserLogged on every addItensMenu call, that is on every resume, and
	 * are read later by the click handlers and the registration.
	 */
	private PessoaModel mPessoaModel = null;
	private UltimoCheckInModel mUltimoCheckInModel = null;
	
	/**
	 * Request code that onActivityResult matches to recognise the camera result.
	 */
	private final int REQUEST_IMAGE_CAPTURE= 100;
	private int mLastImageId; //última imagem da galeria antes de abrir a câmera
	/**
	 * Point type chosen before the camera opens and read back in onActivityResult to tell
	 * PontoFoto what to register.
	 */
	public String mTipoRegistroPonto;
	
	/**
	 * Bundle key used to keep mTipoRegistroPonto across activity recreation.
	 */
	private String REQUEST_TIPO_PONTO = "request_tipo_ponto";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ponto_individual);
		
		listView = (ListView) findViewById(R.id.ponto_individual_listView);
		// The rows themselves are filled in onResume through addItensMenu, not here.
		listView.setOnItemClickListener(this);

		
		// These Intents are built once and reused on every click, since they carry no extras.
		mIntentPontoTarefa = new Intent(getApplicationContext(), PontoTarefa.class);
		mFinalizarTarefa = new Intent(getApplicationContext(), FinalizarTarefa.class);
		mIntentDesbloqueio = new Intent(getApplicationContext(), PontoDesbloqueio.class);
		
		mBackButton = (Button) findViewById(R.id.button_voltar);

		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns to the parent activity declared for this one instead of just finishing.
				NavUtils.navigateUpFromSameTask(PontoIndividual.this);	
			}
		});

	}
	
	/**
	 * Decides whether to leave for Main to sync. If the daily sync is due and the device is
	 * online, a Geral sync starts. If it is due but offline, the stored last check-ins are
	 * deleted. If it is not due, a Geral sync still starts when online and offline points are
	 * pending. Otherwise the method does nothing.
	 */
	private void addSincronizacaoDiaria()
	{
		SincronizacaoDiaria sincronizacao = new SincronizacaoDiaria(getApplicationContext());

		if(sincronizacao.getSincronizacaoDiaria() == true)
		{
			if(DetectConnection.checkInternetConnection(getApplicationContext()) == true)
			{
				mTipoSincronizacao = Constantes.TipoSincronizacao.Geral;
				startSincronizacaoMain();
			}
			else
			{
				UltimoCheckInDAO ultimoCheckInDAO = new UltimoCheckInDAO(getApplicationContext());
				ultimoCheckInDAO.deletarTodos();
			}
			
		}
		//a sincronização diária (Geral) já envia o que ficou offline
		else if(DetectConnection.checkInternetConnection(getApplicationContext()) == true && sincronizacao.isSincronizarOffLine()){
			mTipoSincronizacao = Constantes.TipoSincronizacao.Geral;
			startSincronizacaoMain();
		}
	}
	
	/**
	 * FLAG_ACTIVITY_CLEAR_TOP brings an existing Main to the front and finishes the activities
	 * above it. The extras ask Main to sync and say which kind of sync.
	 */
	private void startSincronizacaoMain()
	{
		Intent mIntentMain = new Intent(getApplicationContext(), Main.class);
    	mIntentMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	
		Bundle bundle = new Bundle();
		bundle.putString("sincronizar_dados", "S");
		bundle.putString("tipo_sincronizacao", mTipoSincronizacao.toString());
		mIntentMain.putExtras(bundle);
		
		startActivity(mIntentMain);
	}

	/**
	 * The sync check runs before the list is rebuilt, and both run every time the screen returns,
	 * for example after PontoFoto or PontoTarefa, so the rows show the newest check-in.
	 */
	@Override
	protected void onResume()
	{
		addSincronizacaoDiaria();
		
		addItensMenu();
		
		super.onResume();
	}
	
	/**
	 * Builds each row from a tag, label, checked flag, status text, time and icon. The finish-task
	 * row starts checked. A check-in with a task id above 0 checks the start-task row instead,
	 * with the check-in time. For example, task 7 registered at 08:15 gives a checked "CI" row
	 * showing "08:15" and an unchecked "CO" row. The shift rows are checked only when
	 * isExistePontoRegistrado is true and their timestamp is set. The unlock row is never checked.
	 */
	private void addItensMenu()
	{
		final String INICIAR_TURNO_TAG = "IT";
		String INICIAR_TURNO_TEXTO = "";
		String INICIAR_TURNO_HORA = "";
		boolean INICIAR_TURNO_ISCHECKED = false;
		final int INICIAR_TURNO_IMAGEM = R.drawable.ic_iniciar_turno;
		
		final String INICIAR_TAREFA_TAG = "CI";
		String INICIAR_TAREFA_TEXTO = "";
		String INICIAR_TAREFA_HORA = "";
		boolean INICIAR_TAREFA_ISCHECKED = false;
		final int INICIAR_TAREFA_IMAGEM = R.drawable.ic_play;
		
		final String TERMINAR_TAREFA_TAG = "CO";
		String TERMINAR_TAREFA_TEXTO = "";
		String TERMINAR_TAREFA_HORA = "";
		boolean TERMINAR_TAREFA_ISCHECKED = true;
		final int TERMINAR_TAREFA_IMAGEM = R.drawable.ic_check;
		
		
		final String FIM_EXPEDIENTE_TAG = "FT";
		String FIM_EXPEDIENTE_TEXTO = "";
		String FIM_EXPEDIENTE_HORA = "";
		boolean FIM_EXPEDIENTE_ISCHECKED = false;
		final int FIM_EXPEDIENTE_IMAGEM = R.drawable.ic_fim_expediente;
		
		final String SOLICITAR_DESBLOQUEIO_TAG = "SD";
		String SOLICITAR_DESBLOQUEIO_TEXTO = "";
		String SOLICITAR_DESBLOQUEIO_HORA = "";
		boolean SOLICITAR_DESBLOQUEIO_ISCHECKED = false;
		final int SOLICITAR_DESBLOQUEIO_IMAGEM = R.drawable.ic_cadeado;
		
		//pegar dados do usuario logado
		UserLogged userLogged = new UserLogged(getApplicationContext());
		mPessoaModel = userLogged.getPessoa();
		mUltimoCheckInModel = userLogged.getUltimoCheckIn();
			
		// A fresh adapter on each call keeps repeated resumes from adding the rows twice.
		adapterListView = new AdapterListViewPontoInidividual(getApplicationContext(), false);
		
		if(mUltimoCheckInModel != null)
		{
			
			//verificar se existe alguma tarefa iniciada
			if(mUltimoCheckInModel.getTarefaID() > 0)
			{
				INICIAR_TAREFA_ISCHECKED = true;
				// HH:mm is a 24-hour clock, so a task started at 2:05 PM shows "14:05".
				INICIAR_TAREFA_HORA = new SimpleDateFormat("HH:mm").format(mUltimoCheckInModel.getDataHoraRegistro());
		        INICIAR_TAREFA_TEXTO = getString(R.string.ponto_tarefa_iniciado);
		        TERMINAR_TAREFA_ISCHECKED = false;
			}
	
			//verificar se tem algum registro de ponto
			if(mUltimoCheckInModel.isExistePontoRegistrado() == true)
			{
				//verificar os registros de ponto
				if(mUltimoCheckInModel.getDataHoraInicioTurno() != null){
				
					INICIAR_TURNO_ISCHECKED = true;
					INICIAR_TURNO_HORA = new SimpleDateFormat("HH:mm").format(mUltimoCheckInModel.getDataHoraInicioTurno());
			        INICIAR_TURNO_TEXTO = getString(R.string.ponto_turno_iniciado);
				}
				if(mUltimoCheckInModel.getDataHoraFimExpediente() != null){
					
					FIM_EXPEDIENTE_ISCHECKED = true;
					FIM_EXPEDIENTE_HORA = new SimpleDateFormat("HH:mm").format(mUltimoCheckInModel.getDataHoraFimExpediente());
					FIM_EXPEDIENTE_TEXTO = getString(R.string.ponto_turno_finalizado);
				}
			}
		}
		
        // Rows are added in the order IT, FT, CI, CO, SD, and this order is what the click
        // position in onItemClick refers to.
        adapterListView.addItem(new PontoListView(INICIAR_TURNO_TAG, getString(R.string.ponto_inciar_turno), INICIAR_TURNO_ISCHECKED, INICIAR_TURNO_TEXTO, INICIAR_TURNO_HORA, 
        			INICIAR_TURNO_IMAGEM));
        adapterListView.addItem(new PontoListView(FIM_EXPEDIENTE_TAG, getString(R.string.ponto_fim_expediente),  FIM_EXPEDIENTE_ISCHECKED, FIM_EXPEDIENTE_TEXTO, FIM_EXPEDIENTE_HORA, 
        			FIM_EXPEDIENTE_IMAGEM));
        adapterListView.addItem(new PontoListView(INICIAR_TAREFA_TAG, getString(R.string.ponto_inciar_tarefa),  INICIAR_TAREFA_ISCHECKED, INICIAR_TAREFA_TEXTO, INICIAR_TAREFA_HORA,
        			INICIAR_TAREFA_IMAGEM));
        adapterListView.addItem(new PontoListView(TERMINAR_TAREFA_TAG, getString(R.string.ponto_terminar_tarefa), TERMINAR_TAREFA_ISCHECKED, TERMINAR_TAREFA_TEXTO,
        			TERMINAR_TAREFA_HORA, TERMINAR_TAREFA_IMAGEM));
        adapterListView.addItem(new PontoListView(SOLICITAR_DESBLOQUEIO_TAG, getString(R.string.ponto_solicitar_desbloqueio), SOLICITAR_DESBLOQUEIO_ISCHECKED,
        			SOLICITAR_DESBLOQUEIO_TEXTO, SOLICITAR_DESBLOQUEIO_HORA, SOLICITAR_DESBLOQUEIO_IMAGEM));      
        
        listView.setAdapter(adapterListView);
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		PontoListView item = adapterListView.getItem(position);
		String idTipo = item.getIdTipo();
		
		// "CI" always opens the task screen. "CO" opens FinalizarTarefa only when isTrabalhando
		// approves, and that method shows its own alert otherwise.
		if(idTipo.equals("CI"))
		{
			startActivity(mIntentPontoTarefa);
		}
		else if(idTipo.equals("CO") && isTrabalhando())
		{
			startActivity(mFinalizarTarefa);
		}
		else if(idTipo.equals("SD"))
		{
			startActivity(mIntentDesbloqueio);
		}
		else if(idTipo.equals("IT") || idTipo.equals("PD") || idTipo.equals("RD") || idTipo.equals("FT"))
		{
			// Shift-type tags are registered here rather than on another screen.
			appRegistrarTurno(idTipo);
		}
	
	}
	
	/**
	 * Dereferences mUltimoCheckInModel directly, so a last check-in must exist. Returns true only
	 * when the check-in's task is stored locally with status "EE". Otherwise it alerts: a check-in
	 * status of "PA" gets the lunch message, any other status the not-running message, and a task
	 * id of 0 or less the no-task message.
	 */
	private boolean isTrabalhando()
	{
		boolean result = false;
		
		if(mUltimoCheckInModel.getTarefaID() > 0)
		{
			TarefaDAO tarefaDAO = new TarefaDAO(getApplicationContext());
			TarefaModel mTarefaModel = tarefaDAO.recuperarTarefaPorID(mUltimoCheckInModel.getTarefaID());
			
			if(mTarefaModel.getStatus().equals("EE")){
				result = true;
			}
			else
			{
				if(mUltimoCheckInModel.getStatus().equals("PA")){
					showAlert(getString(R.string.padrao_finalizar_tarefa_em_almoco));
				}
				else
				{
					showAlert(getString(R.string.padrao_finalizar_tarefa_sem_execucao));	
				}
				
			}
		}
		else
		{
			showAlert(getString(R.string.padrao_tarefa_nao_existente));
		}
		
		return result;
	}
	
	private void appRegistrarTurno(final String tipo_turno )
	{
		// With a mandatory photo ("S"), the camera opens straight away, without the confirmation
		// dialog.
		if(mPessoaModel.getPontoFotoObrigatorio().equals("S"))
		{
			execIniciarTurnoComFoto(tipo_turno);
		}
		else
		{
		
			// The dialog is not cancelable, so only yes, which starts the GPS registration, or no,
			// which just closes it, can dismiss it.
			new AlertDialog.Builder(this)
		    .setTitle(getString(R.string.titulo_dialog_padrao))
		    .setMessage(getString(R.string.ponto_msg_inciar_turno))
		    .setCancelable(false)
		    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		        	
		        	execIniciarTurnoSemFoto(tipo_turno);	        	
		        	
		    }})
		    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) { 

			            dialog.cancel();
		
		    }})
		    .setIcon(R.drawable.ic_eponto).show();
		}
	}
	
	private void takePicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes its output to the app's content provider URI instead of choosing its
        // own location.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, CameraFileContentProvider.CONTENT_URI);
        // The newest gallery id is recorded before the camera opens, so onActivityResult can spot
        // an extra copy the camera app added to the gallery.
        mLastImageId = getLastImageId();
        startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
    }
	
	/**
	 * Copies in 1 KB chunks until read returns no more bytes. FileOutputStream truncates dst if it
	 * already exists.
	 */
	private void copy(File src, File dst) throws IOException {
	    InputStream in = new FileInputStream(src);
	    OutputStream out = new FileOutputStream(dst);

	    // Transfer bytes from in to out
	    byte[] buf = new byte[1024];
	    int len;
	    while ((len = in.read(buf)) > 0) {
	        out.write(buf, 0, len);
	    }
	    in.close();
	    out.close();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        // Only a successful camera result is handled; a cancelled capture or any other request is
        // ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_IMAGE_CAPTURE) {
                
                //apaga só a cópia que a câmera tenha deixado na galeria (mais nova que a de antes)
                int imageId = getLastImageId();
                if (imageId > mLastImageId)
                    removeImage(imageId);
            	
                // Goes on only if arquivo_foto.jpg exists in the app's files directory; otherwise
                // the result is dropped without a message.
                File out = new File(getFilesDir(), "arquivo_foto.jpg");
                
                if(out.exists())
                {
                	// The pattern yyyyMMdd_HHmmss makes a name such as JPEG_<date>_140509.jpg for
                	// a photo taken at 14:05:09. The copy gets its own file, so a later capture
                	// into arquivo_foto.jpg does not replace the one handed to PontoFoto.
                	String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                	String imageFileName = "JPEG_" + timeStamp + ".jpg";
                	
                	File image = new File(getFilesDir(), imageFileName);
                	
                	if(out.exists()){
        	    		try {
        	    			copy(out, image);
        	    		} catch (IOException e) {
        	    			e.printStackTrace();
        	    			// If the copy fails, the user gets the generic error and PontoFoto is
        	    			// not opened.
        	    			showAlert(getString(R.string.padrao_ponto_erro_geral));
        	    			return;
        	    		}
        	    		
                    	Intent pontoFotoIntent = new Intent(PontoIndividual.this, PontoFoto.class);
                    	
                		Bundle bundle = new Bundle();
                		// PontoFoto gets the point type and a file name relative to getFilesDir().
                		bundle.putString("registar_ponto_foto_tipo", mTipoRegistroPonto);
                		bundle.putString("arquivo_ponto_foto", imageFileName);
                		pontoFotoIntent.putExtras(bundle);
                		startActivity(pontoFotoIntent);
                	}
                }
           
            }                
        }
    }
	
	/**
	 * Queries external images sorted by _ID in descending order and takes the first row, which is
	 * the highest id. Returns 0 when the gallery is empty, so any new image afterwards counts as
	 * newer.
	 */
	private int getLastImageId(){
		int id = 0;
		
	    final String[] imageColumns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
	    final String imageOrderBy = MediaStore.Images.Media._ID + " DESC";
	    
	    
	    Cursor imageCursor= getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,  
	           imageColumns, null, null, imageOrderBy);

	        if (imageCursor.moveToFirst()) {
	            id = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.Images.Media._ID));
	            String fullPath = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.DATA));
	        }
	        imageCursor.close();
	        
	    return id;
	}

	/**
	 * Deletes the MediaStore row whose _ID matches, passing the id as a selection argument.
	 */
	private void removeImage(final int imageId){    
	    ContentResolver cr = getContentResolver();
	    cr.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + "=?", new String[]{Long.toString(imageId)});
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		        
	    // Save UI state changes to the savedInstanceState.
	    super.onSaveInstanceState(savedInstanceState);
	    
	    // The activity may be destroyed while the camera is in front. Without this,
	    // onActivityResult would send a null type to PontoFoto.
	    savedInstanceState.putString(REQUEST_TIPO_PONTO, mTipoRegistroPonto);
	    
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);
	    
		mTipoRegistroPonto = savedInstanceState.getString(REQUEST_TIPO_PONTO);
	    
	}
	
	private void execIniciarTurnoComFoto(String tipo)
	{
		mTipoRegistroPonto = tipo;
		
		//tirar a foto; onActivityResult transfere para a tela de foto
		takePicture();
	}
	
	//tipo_ponto "PD" = Inciar Pausa Descanso e 
	//"RD" = Retorno Descanso
	//"IT" = Iniciar Turno
	//"FT" = Finalizar Turno
	private void execIniciarTurnoSemFoto(final String tipo_ponto)
	{
		LocationHelper.LocationResult locationResult = new LocationHelper.LocationResult() {
	        @Override
	        public void gotLocation(Location location) {
	        	// Keeps a copy of the fix, stops further updates and tells locationControlTask
	        	// through its hasLocation field that a location arrived.
	        	currentLocation = new Location(location);
	        	locHelper.stopLocationUpdates();
	        	
	        	locationControlTask.hasLocation = true;
	        }
	    };
	    
	    LocationControl.ExecPonto execPontoResult = new LocationControl.ExecPonto() {
	        @Override
	        public void gotProcessed() {
	        	
	        	if(currentLocation == null){
	        		currentLocation = locHelper.getLastLocation();
	        		locHelper.stopLocationUpdates();
	        	}
	        	
	        	//sem localização (nem a última conhecida) o ponto não é registrado
	        	if(currentLocation == null){
	        		showMinToast(getString(R.string.padrao_ponto_nao_registrado));
	        		return;
	        	}
	        	
	        	// With no last check-in, the task and point ids go out as 0.
	        	int tarefaID = 0;
	        	int pontoID = 0;
	        	
	        	if(mUltimoCheckInModel != null)
	        	{
	        		tarefaID = mUltimoCheckInModel.getTarefaID();
	        		pontoID = mUltimoCheckInModel.getPontoID();
	        	}
	        	
	        	// The activity is passed as well as the application context, and the task shows
	        	// its progress and results through this activity's helpers.
	        	registrarPontoTask = new RegistrarPontoTask(getApplicationContext(), PontoIndividual.this, currentLocation, 
	        			mPessoaModel.getId(), tarefaID, pontoID, tipo_ponto);

            	registrarPontoTask.execute(getApplicationContext());
	        }
	    };
		
		// When GPS is off, only the prompt is shown and nothing is registered.
		if(isGPSEnabled())
		{
			locHelper = new LocationHelper(this);
			locationControlTask = new LocationControl(this, PontoIndividual.this, execPontoResult, locHelper);
			
			// If location gathering cannot start, the user gets a toast and locHelper's own GPS
			// alert, and LocationControl is never run.
			if(!locHelper.getLocation(locationResult)){
				
				showMinToast(getString(R.string.padrao_ponto_nao_registrado));
				locHelper.AlertMessageNoGps();
			}
			else
			{
				locationControlTask.execute(this);
			}
		}
		else
		{
			AlertMessageNoGps();
		}
	}
	
	/**
	 * Inner class, so its callbacks use the activity's progress, toast and alert helpers. The work
	 * runs in the background, and onPostExecute reports the result on the UI thread.
	 */
	public class RegistrarPontoTask extends  AsyncTask<Context, String, Boolean> {

		private Location mlocation = null;
		private String  mErroMensagem = null;
		private final Context mContext;
		private Activity mActivity;
		private int mPessoaID;
		private int mTarefaID;
		private final String mTipoPonto;
		private int mPontoID;
		
		public RegistrarPontoTask(Context context, Activity activity, Location location, int pessoaID, int tarefaID, int pontoID, String tipoPonto){
			mContext = context;
			mActivity = activity;
			mlocation = location;
			mPessoaID = pessoaID;
			mTarefaID = tarefaID;
			mTipoPonto = tipoPonto;
			mPontoID = pontoID;
			
		}
		
		@Override
	    protected void onPreExecute() {
	    	showProgress(getString(R.string.padrao_processando));
		}

		@Override
		protected Boolean doInBackground(Context... params) {
			
			// Sends a stage message from the background thread, which onProgressUpdate shows in
			// the progress dialog.
			publishProgress(getString(R.string.padrao_processando_ponto_etapa_1));
			
			Boolean sucess = true;
			
			// Connectivity is checked when the task runs and picks the path. The offline path
			// always reports success.
			if(DetectConnection.checkInternetConnection(mContext))
			{
				sucess = SincronizarPonto(); //enviar ponto para a web
			}
			else
			{
				sucess = SincronizarPontoOffLine(); //salvar ponto no offline
			}
			
			return sucess;
		}
		
        @Override
        protected void onProgressUpdate(String... msg) {
            updateProgress(msg[0]);
        }
		
		@Override
		protected void onPostExecute(final Boolean sucess) {
			
			dismissProgress();
			
			// On success, returns to Main and asks for a Tarefas sync. On failure, shows the
			// server's message when one was kept, otherwise the generic error.
			if (sucess) {
				
				showMinToast(getString(R.string.padrao_ponto_sucesso));
				
				mIntentMain = new Intent(getApplicationContext(), Main.class);
		    	mIntentMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    	
		    	Bundle bundle = new Bundle();
				bundle.putString("sincronizar_dados", "S");
				bundle.putString("tipo_sincronizacao", Constantes.TipoSincronizacao.Tarefas.toString());
		    	mIntentMain.putExtras(bundle);
				
		    	startActivity(mIntentMain);
		    	
			} else {
				
				if(mErroMensagem != null)
				{
					showAlert(mErroMensagem);
				}
				else
				{
					showAlert(getString(R.string.padrao_ponto_erro_geral));
				}
			}
			
		}
		
		@Override
		protected void onCancelled() {
			dismissProgress();
		}
		
		/**
		 * Fills the URLServer shift template with the person, latitude, longitude, point type and
		 * point id. With a task running (id above 0), "PD" and "RD" use the break template
		 * instead, with "CI" and "CO": a "PD" on task 12 sends "CI" for task 12. "IT" and "FT"
		 * always use the shift template.
		 */
		private Boolean SincronizarPonto() {
			
			Boolean result = false;
			
			try {
				
				String url = String.format(URLServer.urlServerRegistrarCheckTurno, mPessoaID, Double.toString(mlocation.getLatitude()),
						Double.toString(mlocation.getLongitude()), mTipoPonto, mPontoID);
				
				if(mTarefaID > 0)
				{
					String tipoDescanso = null;
					
					if(mTipoPonto.equals("PD"))
					{
						tipoDescanso = "CI";
					}
					else if(mTipoPonto.equals("RD"))
					{
						tipoDescanso = "CO";
					}
					
					if(tipoDescanso != null){
						url = String.format(URLServer.urlServerRegistrarCheckDescanso, mPessoaID, mTarefaID, Double.toString(mlocation.getLatitude()),
								Double.toString(mlocation.getLongitude()), tipoDescanso, mPontoID);
					}
					
				}
				
				HttpClient httpclient = new DefaultHttpClient();
	        	HttpGet httpget = new HttpGet(url);
	
	        	// Execute HTTP Get Request
	        	HttpResponse response = httpclient.execute(httpget);
	        	
	        	// A status other than HTTP 200 fails without a server message, so the generic
	        	// error is shown.
	        	if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
	        		return false;
	
	        	HttpEntity entity = response.getEntity();
	            InputStream inputStream = entity.getContent();
	
	            Reader reader = new InputStreamReader(inputStream);
	            
	            // DateDeserializer handles any Date fields in the JSON reply.
	            Gson gson = new GsonBuilder()
	    									.registerTypeAdapter(Date.class, new DateDeserializer())
	    									.create();
	            
	            ResultServer resultServer = new ResultServer();
	            resultServer = gson.fromJson(reader, ResultServer.class);
	            
	            inputStream.close();
	            
	            // fromJson returns null for an empty body, which counts as a failure.
	            if(resultServer == null)
	            {
	            	result = false;
	            }
	            else
	            {
	            	if(resultServer.getSuccess() == true)
	            	{
	            		result = true;
	            	}
	            	else {
	            		// Keeps the server's own error text for onPostExecute to show.
	            		mErroMensagem = resultServer.getErro();
	            		result = false;
					}
	            	
	            }
	
				
			} catch (IllegalStateException | JsonParseException e) {
				result = false;
			} catch (IOException e) {
				result = false;
			}
			
			return result;
		}
		
		/**
		 * Queues the point in the offline frequency table with the current time, type "P", a
		 * status mapped from mTipoPonto and the GPS coordinates. It then updates the local last
		 * check-in and calls AddSincronizarOffLine on SincronizacaoDiaria, the same helper whose
		 * isSincronizarOffLine check in addSincronizacaoDiaria starts a Geral sync once the device
		 * is online.
		 */
		private boolean SincronizarPontoOffLine(){
			
			TarefaFrequenciaOffLineDAO tarefaFrequenciaOffLineDAO = new TarefaFrequenciaOffLineDAO(mContext);
			
			Date dataHora = new Date();
			
			TarefaFrequenciaOffLineModel dados = new TarefaFrequenciaOffLineModel(dataHora, "P", 
					Utils.ParseStatusOFFLineFromStatus(mTipoPonto), 0, mPessoaID, mTarefaID, 
					dataHora, dataHora, Double.toString(mlocation.getLatitude()), Double.toString(mlocation.getLongitude()), null, null);
			
			tarefaFrequenciaOffLineDAO.salvar(dados);
			
			AtualizarUltimoCheckInOffLine();
			
			SincronizacaoDiaria sincronizacaoOFfLine = new SincronizacaoDiaria(mContext);
			sincronizacaoOFfLine.AddSincronizarOffLine();
			
			return true;
			
		}
		
		/**
		 * Mirrors the point in the local last check-in, creating one when none is stored. "IT" and
		 * "FT" set the shift start and end times. "PD" and "RD" set the break times and switch the
		 * task in the stored check-in to "PA" or "EE". For example, "RD" with stored task 5 marks
		 * task 5 "EE", so isTrabalhando later allows it to be finished. The task id comes from the
		 * stored check-in, not from mTarefaID.
		 */
		private void AtualizarUltimoCheckInOffLine()
		{
			
			UltimoCheckInDAO ultimoCheckInDAO = new UltimoCheckInDAO(mContext);
			UltimoCheckInModel ultimoCheckInModel = ultimoCheckInDAO.getFirst();
			
			TarefaDAO tarefaDAO = new TarefaDAO(mContext);
			
			final boolean isNull = (ultimoCheckInModel == null) ? true : false;
			
			if(isNull)
				ultimoCheckInModel = new UltimoCheckInModel();
	
			Date dataHora = new Date();
			
			// addItensMenu shows shift times only when this flag is true.
			ultimoCheckInModel.setExistePontoRegistrado(true);
			
			if(mTipoPonto.equals("IT")){
				
				ultimoCheckInModel.setDataHoraInicioTurno(dataHora);
			}
			else if(mTipoPonto.equals("PD")){
				
				ultimoCheckInModel.setDataHoraPausaDescanso(dataHora);
				
				if(ultimoCheckInModel.getTarefaID() > 0)
				{
					TarefaModel tarefaModel = tarefaDAO.recuperarTarefaPorID(ultimoCheckInModel.getTarefaID());
					
					tarefaModel.setStatus("PA");
					tarefaModel.setStatusDescricao(Utils.ParseStatusDescricaoTarefaFromStatus("PA"));
					
					tarefaDAO.editar(tarefaModel);
				}
				
			}
			else if(mTipoPonto.equals("RD")){
				
				ultimoCheckInModel.setDataHoraRetornoDescanso(dataHora);
				
				if(ultimoCheckInModel.getTarefaID() > 0)
				{
					TarefaModel tarefaModel = tarefaDAO.recuperarTarefaPorID(ultimoCheckInModel.getTarefaID());
					
					tarefaModel.setStatus("EE");
					tarefaModel.setStatusDescricao(Utils.ParseStatusDescricaoTarefaFromStatus("EE"));
					
					tarefaDAO.editar(tarefaModel);
				}
			}
			else if(mTipoPonto.equals("FT")){
				
				ultimoCheckInModel.setDataHoraFimExpediente(dataHora);
			}
			
			// A newly created check-in is inserted; an existing one is updated in place.
			if(isNull)
				ultimoCheckInDAO.salvar(ultimoCheckInModel);
			else
				ultimoCheckInDAO.editar(ultimoCheckInModel);
		    	
		}
		
	}
	
	
}
