/*
 * Activity for recording one of four time-clock events, coded IT, PD, RD and FT, for the person
 * passed in the intent. On creation it reads that person and a photo-required flag from the
 * extras. UltimoCheckInTask then fetches the person's last check-in, and only its onPostExecute
 * builds the list, marking which events already have a time. Tapping an entry goes one of two
 * ways. With a photo, the camera result is copied to a timestamped file and handed to
 * PontoEquipeFoto. Without one, a confirmation dialog leads to a location fix through
 * LocationHelper and LocationControl, which RegistrarPontoTask sends to the server before
 * returning to Main.
 */
package com.elvoro.epontoserede;

import android.app.AlertDialog;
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
import android.widget.TextView;

import com.elvoro.epontoserede.Adapter.AdapterListViewPontoInidividual;
import com.elvoro.epontoserede.Camera.CameraFileContentProvider;
import com.elvoro.epontoserede.GPSLocation.LocationControl;
import com.elvoro.epontoserede.GPSLocation.LocationHelper;
import com.elvoro.epontoserede.Model.PessoaListaModel;
import com.elvoro.epontoserede.Model.PessoaModel;
import com.elvoro.epontoserede.Model.PontoListView;
import com.elvoro.epontoserede.Model.ResultServer;
import com.elvoro.epontoserede.Model.UltimoCheckInModel;
import com.elvoro.epontoserede.Utils.DateDeserializer;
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

public class PontoEquipeOpcoes extends BaseActivity implements AdapterView.OnItemClickListener
{	
	/**
	 * Written by UltimoCheckInTask on its background thread and read by addItensMenu on the UI
	 * thread. If the request fails it keeps its previous value, which is null at first, so every
	 * entry is shown unchecked.
	 */
	private UltimoCheckInModel mUltimoCheckInModel = null;
	/**
	 * Taken from the Serializable extra; it supplies the title and the person id, and is passed on
	 * unchanged to PontoEquipeFoto.
	 */
	private PessoaListaModel mPessoaListaModel;
	private PessoaModel mPessoaModel = null;
	
	private ListView listView;
	private AdapterListViewPontoInidividual adapterListView;
		
	private Button mBackButton;
	
	/**
	 * Shared by two callbacks: gotLocation sets it, and gotProcessed falls back to the last known
	 * fix when it is still null.
	 */
	private Location currentLocation;
	private LocationHelper locHelper;
	
	private LocationControl locationControlTask;
	
	/**
	 * Only an exact, case-sensitive "S" sends registration through the camera; any other value
	 * uses the confirmation dialog and location path.
	 */
	private String mFotoObrigatorio;
	/**
	 * Holds the tapped event type across the camera round trip, because onActivityResult receives
	 * nothing that identifies the entry.
	 */
	private String mTipoRegistroPonto;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_ponto_equipe_opcoes);
		
		listView = (ListView)findViewById(R.id.ponto_equipe_opcoes_listView);
		listView.setOnItemClickListener(this);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			mPessoaListaModel = (PessoaListaModel)extras.getSerializable("ponto_equipe_pessoaid");
			mFotoObrigatorio = extras.getString("ponto_equipe_foto");
		}
		
		mBackButton = (Button)findViewById(R.id.button_voltar);
		mBackButton.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View arg0) {				
				NavUtils.navigateUpFromSameTask(PontoEquipeOpcoes.this);
			}
		});
		
		TextView txtTitulo = (TextView) findViewById(R.id.ponto_equipe_opcoes_textView);
		txtTitulo.setText(mPessoaListaModel.getNome());
		
		// The list is not built here; the task builds it when it finishes, so the list stays empty
		// while the request runs.
		UltimoCheckInTask mUltimoTask = new UltimoCheckInTask(getApplicationContext(), mPessoaListaModel.getPessoaID());
		mUltimoTask.execute((Void) null);
	}
	
	// ***************************************************
	// *** MAIN MENU
	// ***************************************************
	private void addItensMenu()
	{
		// MONTA OS ITENS DO MENU
		
		String INICIAR_TURNO_TEXTO = "";
		String INICIAR_TURNO_HORA = "";
		boolean INICIAR_TURNO_ISCHECKED = false;
		
		String PAUSA_DESCANSO_TEXTO = "";
		String PAUSA_DESCANSO_HORA = "";
		boolean PAUSA_DESCANSO_ISCHECKED = false;
		
		String RETORNO_DESCANSO_TEXTO = "";
		String RETORNO_DESCANSO_HORA = "";
		boolean RETORNO_DESCANSO_ISCHECKED = false;
		
		String FIM_EXPEDIENTE_TEXTO = "";
		String FIM_EXPEDIENTE_HORA = "";
		boolean FIM_EXPEDIENTE_ISCHECKED = false;

		// A new adapter is created on every call, so rebuilding replaces the list instead of
		// appending to it.
		adapterListView = new AdapterListViewPontoInidividual(getApplicationContext(), false); 
		
		if (mUltimoCheckInModel != null)
		{
			// Each event is checked on its own. For example, a start at 08:05 with a null break
			// time gives IT checked with "08:05" and PD unchecked with empty text and hour.
			if (mUltimoCheckInModel.isExistePontoRegistrado())
			{
				if (mUltimoCheckInModel.getDataHoraInicioTurno() != null)
				{
					INICIAR_TURNO_ISCHECKED = true;
					// HH:mm is a 24-hour clock, so 2:30 PM shows as "14:30"; the formatter uses
					// the device's default time zone.
					INICIAR_TURNO_HORA = (new SimpleDateFormat("HH:mm")).format(mUltimoCheckInModel.getDataHoraInicioTurno());
					INICIAR_TURNO_TEXTO = getString(R.string.ponto_turno_iniciado);
				}
				
				if (mUltimoCheckInModel.getDataHoraPausaDescanso() != null)
				{
					PAUSA_DESCANSO_ISCHECKED = true;
					PAUSA_DESCANSO_HORA = (new SimpleDateFormat("HH:mm")).format(mUltimoCheckInModel.getDataHoraPausaDescanso());
					PAUSA_DESCANSO_TEXTO = getString(R.string.ponto_pausa_iniciada);
				}
				
				if (mUltimoCheckInModel.getDataHoraRetornoDescanso() != null)
				{
					RETORNO_DESCANSO_ISCHECKED = true;
					RETORNO_DESCANSO_HORA = (new SimpleDateFormat("HH:mm")).format(mUltimoCheckInModel.getDataHoraRetornoDescanso());
					RETORNO_DESCANSO_TEXTO = getString(R.string.ponto_retorno_iniciado);
				}
				
				if (mUltimoCheckInModel.getDataHoraFimExpediente() != null)
				{
					FIM_EXPEDIENTE_ISCHECKED = true;
					FIM_EXPEDIENTE_HORA = (new SimpleDateFormat("HH:mm")).format(mUltimoCheckInModel.getDataHoraFimExpediente());
					FIM_EXPEDIENTE_TEXTO = getString(R.string.ponto_turno_finalizado);
				}
			}
		}
		
		// These codes are what onItemClick matches and what is later sent as the event type; the
		// insertion order fixes positions 0 to 3 in the list.
		adapterListView.addItem(new PontoListView("IT", getString(R.string.ponto_inciar_turno), INICIAR_TURNO_ISCHECKED, INICIAR_TURNO_TEXTO, INICIAR_TURNO_HORA, R.drawable.ic_iniciar_turno));
		adapterListView.addItem(new PontoListView("PD", getString(R.string.ponto_repor_energias), PAUSA_DESCANSO_ISCHECKED, PAUSA_DESCANSO_TEXTO, PAUSA_DESCANSO_HORA, R.drawable.ic_repor_energia));
		adapterListView.addItem(new PontoListView("RD", getString(R.string.ponto_retorno_trabalho), RETORNO_DESCANSO_ISCHECKED, RETORNO_DESCANSO_TEXTO, RETORNO_DESCANSO_HORA, R.drawable.ic_iniciar_turno));
		adapterListView.addItem(new PontoListView("FT", getString(R.string.ponto_fim_expediente), FIM_EXPEDIENTE_ISCHECKED, FIM_EXPEDIENTE_TEXTO, FIM_EXPEDIENTE_HORA, R.drawable.ic_fim_expediente));
		
		// Set our custom array adapter as the ListView's adapter.
	    listView.setAdapter(adapterListView);
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
	{
		PontoListView item = adapterListView.getItem(i);
		String idTipo = item.getIdTipo();
		
		// Entries that are already checked are not filtered out here; the test only screens for
		// the four known codes.
		if (	(idTipo.equals("IT")) 
			  ||(idTipo.equals("PD"))
			  ||(idTipo.equals("RD"))
			  ||(idTipo.equals("FT"))
		   )
		{
			appRegistrarTurno(idTipo);
		}		
	}
	
	private void appRegistrarTurno(final String tipo_turno)
	{
		if (mFotoObrigatorio.equals("S"))
		{
			execIniciarTurnoComFoto(tipo_turno);
		}
		else
		{
			// Because setCancelable(false) is set, the dialog closes only through the yes or no
			// button.
			new AlertDialog.Builder(this)
			.setTitle(getString(R.string.titulo_dialog_padrao))
			.setMessage(getString(R.string.ponto_msg_inciar_turno))
			.setCancelable(false)			
			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					execIniciarTurnoSemFoto(tipo_turno);
				}
			})
			.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.cancel();
				}
			})
			.setIcon(R.drawable.ic_eponto)
			.show();
		}		
	}
			
	private void execIniciarTurnoSemFoto(final String tipo_ponto)
	{
		// Copies the fix and asks the helper to stop updates. It then sets hasLocation on the
		// running LocationControl, which is why that task must exist before getLocation is called.
		LocationHelper.LocationResult locationResult = new LocationHelper.LocationResult()
		{
			@Override
			public void gotLocation(Location location)
			{
				currentLocation = new Location(location);
				locHelper.stopLocationUpdates();
				
				locationControlTask.hasLocation = true;
			}
		};
		
		// Passed to LocationControl below. When it runs, a fresh fix is preferred, then the
		// helper's last known one; with neither, nothing is sent.
		LocationControl.ExecPonto execPontoResult = new LocationControl.ExecPonto()
		{
			@Override
			public void gotProcessed()
			{
				if (currentLocation == null)
				{
					currentLocation = locHelper.getLastLocation();
					locHelper.stopLocationUpdates();
				}
				
				// sem localização (nem a última conhecida) o ponto não é registrado
				if (currentLocation == null)
				{
					showMinToast(getString(R.string.padrao_ponto_nao_registrado));
					return;
				}
				
				RegistrarPontoTask registrarPontoTask = new RegistrarPontoTask(getApplicationContext(), currentLocation, mPessoaListaModel.getPessoaID(), tipo_ponto);
				registrarPontoTask.execute(getApplicationContext());				
			}			
		};
		// The helper is created before LocationControl, which receives it, and both are created
		// before getLocation. This order means gotLocation never writes to a null
		// locationControlTask.
		locHelper = new LocationHelper(this);
		
		locationControlTask = new LocationControl(this, this, execPontoResult, locHelper);
		
		// When getLocation returns false, the user gets the not-registered toast and the no-GPS
		// alert, and LocationControl is never executed.
		if (!locHelper.getLocation(locationResult))
		{
			showMinToast(getString(R.string.padrao_ponto_nao_registrado));
			locHelper.AlertMessageNoGps();
		}
		else
		{
			locationControlTask.execute(this);
		}		
	}	
	
	// *****************************************************************
	// *** FOTO CAMERA
	private void execIniciarTurnoComFoto(String tipo)
	{
		mTipoRegistroPonto = tipo;
		takePicture();
	}
	
	/**
	 * Request code that lets onActivityResult recognise the camera result.
	 */
	private int REQUEST_IMAGE_CAPTURE = 1112;
	/**
	 * Stays 0 when the gallery has no images, so any image found afterwards counts as new.
	 */
	private int mLastImageId; // última imagem da galeria antes de abrir a câmera
	
	private void takePicture()
	{
	    Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    // EXTRA_OUTPUT directs the capture to the app's content provider URI.
	    i.putExtra(MediaStore.EXTRA_OUTPUT, CameraFileContentProvider.CONTENT_URI);
	    // Read before the camera starts, so images added during the capture can be recognised by a
	    // larger id.
	    mLastImageId = getLastImageId();
	    startActivityForResult(i, REQUEST_IMAGE_CAPTURE);
	}
	
	/**
	 * Copies in 1024-byte chunks until read reports end of stream; FileOutputStream truncates dst
	 * if it already exists.
	 */
	private void copy(File src, File dst) throws IOException
	{
	    InputStream in = new FileInputStream(src);
	    OutputStream out = new FileOutputStream(dst);

	    // Transfer bytes from in to out
	    byte[] buf = new byte[1024];
	    int len;
	    while ((len = in.read(buf)) > 0)
	    {
	        out.write(buf, 0, len);
	    }
	    in.close();
	    out.close();
	}
	
	private int getLastImageId()
	{
		int id = 0;
	    final String[] imageColumns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
	    final String imageOrderBy = MediaStore.Images.Media._ID+" DESC";
	    // Sorting by _ID descending puts the most recently inserted image in the first row, so
	    // that row holds the highest id.
	    Cursor imageCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageColumns, null, null, imageOrderBy);
	    if (imageCursor.moveToFirst())
	    {
	        id = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.Images.Media._ID));
	    }
	    imageCursor.close();
	    return id;
	}
	
	private void removeImage(int id)
	{
	    ContentResolver cr = getContentResolver();
	    // Deletes exactly one row, matched by its _ID passed as a string selection argument.
	    cr.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + "=?", new String[]{Long.toString(id)} );
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{	
		super.onActivityResult(requestCode, resultCode, data);
		
		// A cancelled capture or any other request code does nothing, and mTipoRegistroPonto keeps
		// its old value.
		if (resultCode == RESULT_OK && requestCode == REQUEST_IMAGE_CAPTURE)
		{
			// apaga só a cópia que a câmera tenha deixado na galeria (mais nova que a de antes)
			int imageId = getLastImageId();
			// For example, if the highest id was 57 before the capture and is now 58, image 58 is
			// deleted; if it is still 57, nothing is removed.
			if (imageId > mLastImageId)
			{
				removeImage(imageId);
			}
			
	        // The capture is looked for under this fixed name in the app's files directory; if it
	        // is absent, the method returns without any message.
	        File out = new File(getFilesDir(), "arquivo_foto.jpg");
	        if(!out.exists())
	        {
	            return;
	        }
	        
	        // A capture at 14:30:05 gets a name ending in "_143005.jpg", so each registration has
	        // its own copy apart from the fixed capture file.
	        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	        String imageFileName = "JPEG_" + timeStamp + ".jpg";
	        
	        File image = new File(getFilesDir(), imageFileName);
	        if (out.exists())
	        {
	        	try
	        	{
					copy(out, image);
				}
	        	catch (IOException e)
	        	{
					e.printStackTrace();
					// If the copy fails, the user sees the generic error and PontoEquipeFoto is
					// not opened.
					showAlert(getString(R.string.padrao_ponto_erro_geral));
					return;
				}
	        	
	        	// Only the bare file name is passed; the file lives in getFilesDir().
	        	Intent pontoFotoIntent = new Intent(this, PontoEquipeFoto.class);
	        	
			    Bundle bundle = new Bundle();
			    bundle.putString("registar_ponto_foto_tipo", mTipoRegistroPonto);
			    bundle.putString("arquivo_ponto_foto", imageFileName);
			    bundle.putSerializable("ponto_equipe_pessoaid", mPessoaListaModel);
			    pontoFotoIntent.putExtras(bundle);
			    
			    startActivity(pontoFotoIntent);
	        }
		}
	}
	
	
	
	/**
	 * Shows a progress dialog, sends one GET on a background thread, and on the UI thread either
	 * returns to Main or shows an alert.
	 */
	public class RegistrarPontoTask extends AsyncTask<Context, String, Boolean>
	{
		private final Context mContext;
		private int mPessoaID;
		private final String mTipoPonto;
		private Location mlocation = null;
		/**
		 * Set only when the server answers with success false; otherwise onPostExecute falls back
		 * to the generic error text.
		 */
		private String mErroMensagem = null;

		
		public RegistrarPontoTask(final Context context, final Location location, final int pessoaID, final String tipoPonto)
		{
			mContext = context;
			mlocation = location;
			mPessoaID = pessoaID;
			mTipoPonto = tipoPonto;
		}

		@Override
		protected void onPreExecute()
		{
			showProgress(getString(R.string.padrao_processando));
		}

		@Override
		protected Boolean doInBackground(final Context... params)
		{
			// The message is delivered to onProgressUpdate on the UI thread, which updates the
			// open progress dialog.
			publishProgress(getString(R.string.padrao_processando_ponto_etapa_1));
			
			return SincronizarPonto();			
		}
		
		@Override
		protected void onProgressUpdate(String... msg)
		{
			updateProgress(msg[0]);
		}

		@Override
		protected void onPostExecute(final Boolean sucess) {
			
			dismissProgress();
			
			// SincronizarPonto assigns success on every path, so unboxing here never meets a null.
			if (sucess)
			{
				showMinToast(getString(R.string.padrao_ponto_sucesso));			
				
				Intent mIntentMain = new Intent(getApplicationContext(), Main.class);
				// With CLEAR_TOP, if Main is already in the task, the activities above it, this
				// one included, are finished and Main is brought to the front.
				mIntentMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				Bundle bundle = new Bundle();
				bundle.putString("sincronizar_dados", "N");									
				mIntentMain.putExtras(bundle);
				
				startActivity(mIntentMain);
			}
			else
			{
				if (mErroMensagem != null)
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
		
		private Boolean SincronizarPonto()
		{
			Boolean success;
			try
			{
				// Double.toString always uses a dot as the decimal separator whatever the device
				// locale, so a latitude of -23.55 is sent as "-23.55".
				String urlStr = String.format(URLServer.urlServerRegistrarCheckTurno, mPessoaID, Double.toString(mlocation.getLatitude()), Double.toString(mlocation.getLongitude()), mTipoPonto, 0);
				
				HttpClient httpclient = new DefaultHttpClient();
				
				HttpGet httpget = new HttpGet(urlStr);
				HttpResponse response = httpclient.execute(httpget);
				
				int statusCode = response.getStatusLine().getStatusCode();
				
				// Any status other than 200 fails without reading the body, so no server message
				// reaches the user.
				if (statusCode != HttpStatus.SC_OK)
				{
					success = false;
				}
				else
				{					
					HttpEntity entity = response.getEntity();
					InputStream inputStream = entity.getContent();
					Reader reader = new InputStreamReader(inputStream);
					
					Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateDeserializer()).create();
					
					ResultServer resultServer = new ResultServer();
					// The instance created above is replaced. Gson returns null for an empty body,
					// and that case is handled as a failure below.
					resultServer = gson.fromJson(reader, ResultServer.class);
					inputStream.close();
					
					if (resultServer == null)
					{
						success = false;	
					}
					else
					{
						if (resultServer.getSuccess())					
						{
							success = true;
						}
						else
						{
							mErroMensagem = resultServer.getErro();
							success = false;
						}
					}
				}
			}
			catch (IllegalStateException | IOException | JsonParseException e)
			{
				success = false;
			}
			
			return success;
		}
	}
	
	/**
	 * Fetches the person's last check-in and then builds the menu; it is started once from
	 * onCreate.
	 */
	public class UltimoCheckInTask extends AsyncTask<Void, Void, Boolean>
	{
		private final Context mContext;
		private final int mPessoaID;

		UltimoCheckInTask(final Context context, final int pessoaID)
		{
			mContext = context;
			mPessoaID = pessoaID;
		}
		
		@Override
		protected void onPreExecute()
		{
			showProgress(getString(R.string.padrao_processando));
		}

		@Override
		protected Boolean doInBackground(final Void... params)
		{
			Boolean success;
			
			try
			{
				String urlStr = String.format(URLServer.urlServerObterUltimoCheckIn, mPessoaID);
				
				HttpClient httpclient = new DefaultHttpClient();
				
				HttpGet httpget = new HttpGet(urlStr);
				HttpResponse response = httpclient.execute(httpget);
				
				int statusCode = response.getStatusLine().getStatusCode();
				
				if (statusCode != HttpStatus.SC_OK)
				{
					success = false;
				}
				else
				{					
					HttpEntity entity = response.getEntity();
					InputStream inputStream = entity.getContent();
					Reader reader = new InputStreamReader(inputStream);
					
					Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateDeserializer()).create();
					// Assigned on the background thread and read later by addItensMenu in
					// onPostExecute; AsyncTask runs onPostExecute after doInBackground has
					// finished.
					mUltimoCheckInModel = gson.fromJson(reader, UltimoCheckInModel.class);
					inputStream.close();				
					
					// Reported as success even when an empty body parsed to null.
					success = true;
				}
			}
			catch (IllegalStateException | IOException | JsonParseException e)
			{
				success = false;
			}
			
			return success;
		}
		
		@Override
		protected void onPostExecute(final Boolean success)
		{		
			dismissProgress();
			// The menu is built whether or not the request succeeded. On failure all four entries
			// appear unchecked but can still be tapped.
			addItensMenu();		
		}
	
		@Override
		protected void onCancelled()
		{
			// When the task is cancelled, onPostExecute does not run, so the menu is never built
			// and the list stays empty.
			dismissProgress();
		}
	}
}
