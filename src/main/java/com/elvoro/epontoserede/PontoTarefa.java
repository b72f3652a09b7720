/*
 * Lists the locally stored tasks and lets the logged-in person check in to one of them. A tap on a
 * row passes a status check, a weekday check and a confirmation dialog. Then
 * appRealizarCheckInTarefa starts a LocationHelper listener and a LocationControl task, and the
 * ExecPonto callback reads the location kept in currentLocation, checks the distance to the task
 * when the task asks for it, and runs RegistrarCheckInTask. That task sends the check-in to the
 * server when online, or stores it locally and marks the task as started when offline; on success
 * it reopens Main and asks for a task sync. The sync button reopens Main and asks for a general
 * sync.
 */
package com.elvoro.epontoserede;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.elvoro.epontoserede.Adapter.AdapterListViewTarefas;
import com.elvoro.epontoserede.DAO.TarefaDAO;
import com.elvoro.epontoserede.DAO.TarefaFrequenciaOffLineDAO;
import com.elvoro.epontoserede.DAO.UltimoCheckInDAO;
import com.elvoro.epontoserede.GPSLocation.LocationControl;
import com.elvoro.epontoserede.GPSLocation.LocationHelper;
import com.elvoro.epontoserede.Model.PessoaModel;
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

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class PontoTarefa extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView listView;

	private LocationHelper locHelper;

	private TarefaDAO tarefaDAO;

	/**
	 * Rows currently shown, loaded from TarefaDAO by CarregarListaTarefas; the adapter is built
	 * over this same list.
	 */
	private List<TarefaModel> listaTarefaModels;
	private AdapterListViewTarefas adapterListView;
	private Button mBackButton;

	/**
	 * Intent back to Main with FLAG_ACTIVITY_CLEAR_TOP, so activities above an existing Main are
	 * cleared instead of a new copy being stacked; the sync button reuses it and onPostExecute
	 * replaces it.
	 */
	private Intent mIntentMain;
	private Button mButtonSincronizar;
	private PessoaModel mPessoaModel = null;
	/**
	 * Set by the location callback or, failing that, by the last known fix; read by the ExecPonto
	 * callback and handed to RegistrarCheckInTask.
	 */
	private Location currentLocation;
	private RegistrarCheckInTask registrarCheckInTask;

	private Button mButtonAbrirMapa;

	/**
	 * Created for each check-in attempt together with locHelper; the location callback sets its
	 * hasLocation flag.
	 */
	private LocationControl locationControlTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ponto_tarefa);

		// Usuário logado
		UserLogged userLogged = new UserLogged(getApplicationContext());
		// Person whose ID is sent with every check-in.
		mPessoaModel = userLogged.getPessoa();

		tarefaDAO = new TarefaDAO(getApplicationContext());

		listView = (ListView) findViewById(R.id.ponto_tarefa_listView);
		listView.setOnItemClickListener(this);

		mIntentMain = new Intent(getApplicationContext(), Main.class);
		mIntentMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		mBackButton = (Button) findViewById(R.id.button_voltar);

		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NavUtils.navigateUpFromSameTask(PontoTarefa.this);
			}
		});

		mButtonSincronizar = (Button) findViewById(R.id.ponto_tarefa_btn_sincronizar_tarefa);
		mButtonSincronizar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				new AlertDialog.Builder(PontoTarefa.this)
						.setTitle(getString(R.string.titulo_dialog_padrao))
						.setMessage(getString(R.string.main_sincronizar_dados))
						.setCancelable(false)
						.setPositiveButton(android.R.string.yes,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										// Main starts only when a connection exists; otherwise
										// isSincronizarDados has already shown the no-connection
										// dialog.
										if (isSincronizarDados()) {
											Bundle bundle = new Bundle();
											// These extras ask Main for a full (Geral) sync,
											// unlike the Tarefas-only sync requested after a
											// check-in.
											bundle.putString("sincronizar_dados",
													"S");
											bundle.putString(
													"tipo_sincronizacao",
													Constantes.TipoSincronizacao.Geral
															.toString());
											mIntentMain.putExtras(bundle);
											startActivity(mIntentMain);
										}
									}
								})
						.setNegativeButton(android.R.string.no,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).setIcon(R.drawable.ic_eponto).show();

			}
		});
		
		mButtonAbrirMapa = (Button) findViewById(R.id.ponto_tarefa_btn_onde_estou);
		mButtonAbrirMapa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				
				// Without a connection the map is not opened; accepting opens wireless settings
				// and declining closes this screen.
				if (!DetectConnection
						.checkInternetConnection(PontoTarefa.this)) {

					new AlertDialog.Builder(PontoTarefa.this)
							.setTitle(getString(R.string.titulo_dialog_padrao))
							.setMessage(
									getString(R.string.padrao_sem_conexao_internet))
							.setCancelable(false)
							.setPositiveButton(android.R.string.yes,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											startActivity(new Intent(
													Settings.ACTION_WIRELESS_SETTINGS));
										}
									})
							.setNegativeButton(android.R.string.no,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											finish();
										}
									}).setIcon(R.drawable.ic_eponto).show();

				}else {
					Utils.launchGoogleMaps(PontoTarefa.this);
				}
				
			}
		});

		// Fills the list once at creation; a successful check-in moves to Main instead of
		// reloading the rows here.
		CarregarListaTarefas();
	}

	/**
	 * Returns true only when a connection exists. Without one it shows a non-blocking dialog that
	 * offers wireless settings and returns false at once, so the result never depends on what the
	 * user picks.
	 */
	private boolean isSincronizarDados() {

		boolean retorno = true;

		if (!DetectConnection
				.checkInternetConnection(PontoTarefa.this)) {

			retorno = false;

			new AlertDialog.Builder(PontoTarefa.this)
					.setTitle(getString(R.string.titulo_dialog_padrao))
					.setMessage(
							getString(R.string.padrao_sem_conexao_internet))
					.setCancelable(false)
					.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									startActivity(new Intent(
											Settings.ACTION_WIRELESS_SETTINGS));
								}
							})
					.setNegativeButton(android.R.string.no,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).setIcon(R.drawable.ic_eponto).show();
		}

		return retorno;
	}

	private void CarregarListaTarefas() {
		// Every stored task is listed, whatever its day or status; the filtering happens at tap
		// time in onItemClick.
		listaTarefaModels = tarefaDAO.recuperarTodos();
		
		adapterListView = new AdapterListViewTarefas(
				getApplicationContext(), listaTarefaModels, false);
		listView.setAdapter(adapterListView);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {

		final TarefaModel item = adapterListView.getItem(position);
		// Only tasks with status P or EA can start; any other status, such as the EE that an
		// offline check-in sets, ignores the tap without a message.
		boolean canCheckIn = item.getStatus().equals("P")
				|| item.getStatus().equals("EA");

		// DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so subtracting 1 gives 0-6. On a Wednesday
		// this is 4-1=3, which must equal the task's getDiaSemanaNumero.
		int dia = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
		// A wrong day shows its warning even when the status alone already blocked the check-in.
		if (dia != item.getDiaSemanaNumero()) {
			canCheckIn = false;
			showAlert(getString(R.string.padrao_ponto_tarefa_dia_incorreto));
		}

		if (canCheckIn) {

			new AlertDialog.Builder(PontoTarefa.this)
					.setTitle(getString(R.string.titulo_dialog_padrao))
					.setMessage(getString(R.string.padrao_tarefa_confirma_inicio))
					.setCancelable(false)
					.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									appRealizarCheckInTarefa(item);
								}
							})
					.setNegativeButton(android.R.string.no,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).setIcon(R.drawable.ic_eponto).show();

		}

	}

	private void appRealizarCheckInTarefa(final TarefaModel item) {

		// -1- Location
		LocationHelper.LocationResult locationResult = new LocationHelper.LocationResult() {
			@Override
			public void gotLocation(Location location) {

				currentLocation = new Location(location);
				locHelper.stopLocationUpdates();
				
				locationControlTask.hasLocation = true;
				
			}
		};

		// -2- Process Result
		LocationControl.ExecPonto execPontoResult = new LocationControl.ExecPonto() {
			@Override
			public void gotProcessed() {

				boolean exec = true;

				// No fix came through the listener, so the last known location is used instead.
				if (currentLocation == null) {
					currentLocation = locHelper.getLastLocation();
					locHelper.stopLocationUpdates();
				}

				// Sem localização (nem a última conhecida) a tarefa não é registrada
				if (currentLocation == null) {
					showMinToast(getString(R.string.padrao_tarefa_nao_registrada));
					return;
				}

				// The distance is checked only when the task's precision flag is S; otherwise any
				// location is accepted.
				if (item
						.getPrecisaoLocalizacao()
						// -1- Validar Local da Tarefa
						.equals("S")
						&& !appValidarDistanciaLocalTarefa(item,
								currentLocation)) {

					showAlert(getString(R.string.padrao_tarefa_fora_do_local_de_trabalho));

					exec = false;
				}

				if (exec) {

					// -2- Registrar
					registrarCheckInTask = new RegistrarCheckInTask(
							getApplicationContext(), PontoTarefa.this,
							currentLocation, mPessoaModel.getId(), item);

					registrarCheckInTask
							.execute(getApplicationContext());
				}

			}
		};

		// With GPS off nothing is started, and the user is asked to turn it on.
		if (isGPSEnabled()) {

			// -3- Inicializar processo de localização
			locHelper = new LocationHelper(this);
			locationControlTask = new LocationControl(this, this, execPontoResult, locHelper);

			// registra listener para obter a localização atual.
			if (!locHelper.getLocation(locationResult)) {
				showMinToast(getString(R.string.padrao_tarefa_nao_registrada));
				// abre tela de configuração de GPS.
				locHelper.AlertMessageNoGps();
			} else {
				locationControlTask.execute(this);
			}
		}else{
			// requires user activate gps device.
			AlertMessageNoGps();
		}
	}

	/**
	 * Returns true when the distance from the current position to the task's stored coordinates is
	 * at most Constantes.DISTANCIA_MAXIMA; a distance exactly at the limit counts as inside. The
	 * task's latitude and longitude are strings and must parse as doubles.
	 */
	private boolean appValidarDistanciaLocalTarefa(TarefaModel item,
			Location currentLocation) {

		double distancia = Utils.getDistancia(currentLocation.getLatitude(),
				currentLocation.getLongitude(),
				Double.parseDouble(item.getLatitude()),
				Double.parseDouble(item.getLongitude()));

		return (distancia > Constantes.DISTANCIA_MAXIMA) ? false : true;
	}

	/**
	 * Registers a check-in off the UI thread: online it calls the server, offline it stores a
	 * pending record locally. The Boolean result drives onPostExecute: true restarts Main for a
	 * task sync, false shows a generic error.
	 */
	public class RegistrarCheckInTask extends AsyncTask<Context, String, Boolean> {

		private final Context mContext;
		private Activity mActivity;
		private Location mlocation = null;
		private int mPessoaID;
		private TarefaModel mTarefa;

		public RegistrarCheckInTask(Context context, Activity activity,
				Location location, int pessoaID, TarefaModel tarefa) {

			this.mContext = context;
			this.mActivity = activity;
			this.mlocation = location;
			this.mPessoaID = pessoaID;
			this.mTarefa = tarefa;
		}

		@Override
		protected void onPreExecute() {
			showProgress(getString(R.string.padrao_processando));
		}

		@Override
		protected Boolean doInBackground(Context... params) {

			publishProgress(getString(R.string.padrao_processando_tarefa_etapa_1));

			boolean sucess;

			// Connectivity is checked here, when the task runs, so a connection lost after the tap
			// takes the offline path.
			if (DetectConnection.checkInternetConnection(mContext)) {
				sucess = SincronizarTarefa();
			} else {
				sucess = SincronizarTarefaOffLine();

			}

			return sucess;
		}

		@Override
		protected void onProgressUpdate(String... msg) {
			// Only the first message is shown; doInBackground publishes one message per call.
			updateProgress(msg[0]);
		}

		@Override
		protected void onPostExecute(final Boolean sucess) {

			PontoTarefa.this.dismissProgress();

			if (sucess) {

				showMinToast(getString(R.string.padrao_tarefa_sucesso));

				mIntentMain = new Intent(getApplicationContext(),
						Main.class);
				mIntentMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				// These extras ask Main to sync only tasks after the check-in.
				Bundle bundle = new Bundle();
				bundle.putString(
						"sincronizar_dados", "S");
				// Flag para saber se ira sincronizar todos os dados
				// ou apenas tarefas
				bundle.putString(
						"tipo_sincronizacao",
						Constantes.TipoSincronizacao.Tarefas
								.toString());
				mIntentMain.putExtras(bundle);
				startActivity(mIntentMain);

			} else {

				showAlert(getString(R.string.padrao_tarefa_erro_geral));

			}
		}

		@Override
		protected void onCancelled() {
			dismissProgress();
		}

		/*
		 * Sincronizar tarefa
		 */
		private Boolean SincronizarTarefa() {

			Boolean result;

			try {

				// The URL template takes the task ID, person ID, latitude, longitude and the fixed
				// type CI, in that order.
				String mURL = String.format(URLServer.urlServerRegistrarCheckIn,
						mTarefa.getTarefaID(),
						mPessoaID,
						Double.toString(mlocation
								.getLatitude()),
						Double.toString(mlocation
								.getLongitude()),
						"CI");

				HttpClient httpclient = new DefaultHttpClient();
				HttpGet httpget = new HttpGet(mURL);
				HttpResponse response = httpclient.execute(httpget);

				// Any status other than 200 counts as failure, and the body is not read.
				if (response.getStatusLine()
						.getStatusCode() != HttpStatus.SC_OK) {

					result = false;

				} else {

					HttpEntity entity = response.getEntity();
					InputStream inputStream = entity.getContent();
					Reader reader = new InputStreamReader(inputStream);

					// bind json property with java's object name
					Gson gson = new GsonBuilder()
							.registerTypeAdapter(Date.class,
									new DateDeserializer()).create();

					ResultServer resultServer = new ResultServer();
					resultServer = gson.fromJson(reader, ResultServer.class);

					inputStream.close();

					// Gson returns null for an empty body, which counts as failure; otherwise the
					// server's success flag decides the result.
					if (resultServer == null) {
						result = false;
					} else {

						if (resultServer.getSuccess()) {
							result = true;
						} else {
							result = false;
						}

					}

				}

			} catch (IllegalStateException | JsonParseException e) {
				// Parse, stream and network errors all end as false, so onPostExecute shows the
				// generic error.
				Log.e("eponto", e.getMessage());
				result = false;
			} catch (IOException e) {
				Log.e("eponto", e.getMessage());
				result = false;
			}

			return result;
		}

		/*
		 * Sincronizar tarefa off-line
		 */
		private boolean SincronizarTarefaOffLine() {

			// Salva a tarefa de frequencia off-line
			final TarefaFrequenciaOffLineDAO tarefaFrequenciaOffLineDAO = new TarefaFrequenciaOffLineDAO(
					mContext);
			// One timestamp fills all three date fields of the offline record, so they are
			// identical.
			final Date dataHora = new Date();
			final TarefaFrequenciaOffLineModel dados = new TarefaFrequenciaOffLineModel(
					dataHora, "P",
					"CKINT", 0,
					mPessoaID, mTarefa.getTarefaID(),
					dataHora, dataHora,
					Double.toString(mlocation.getLatitude()),
					Double.toString(mlocation.getLongitude()), null, null);

			// The record is saved first, then the last check-in and the task status are updated,
			// then an offline sync is queued.
			tarefaFrequenciaOffLineDAO.salvar(dados);

			// Atualiza o ultimo check-in de tarefa off-line
			AtualizarUltimoCheckInOffLine();

			SincronizacaoDiaria sincronizacaoOFfLine = new SincronizacaoDiaria(
					mContext);
			// Marks that offline data is waiting to be sent. The method then always returns true,
			// so an offline check-in is reported as a success.
			sincronizacaoOFfLine.AddSincronizarOffLine();

			return true;
		}

		/**
		 * Keeps a single last-check-in row: getFirst loads it, a missing row is created with
		 * salvar and an existing one is overwritten with editar. It also marks the task EE (Em
		 * Execução) through the activity's tarefaDAO, which takes it out of the P/EA set that
		 * onItemClick accepts.
		 */
		private void AtualizarUltimoCheckInOffLine() {

			final UltimoCheckInDAO ultimoCheckInDAO = new UltimoCheckInDAO(
					mContext);
			UltimoCheckInModel ultimoCheckInModel = ultimoCheckInDAO
					.getFirst();

			// Recorded before the model is replaced, because it decides between salvar and editar
			// at the end.
			final boolean isNull = (ultimoCheckInModel == null);

			if (isNull) {
				ultimoCheckInModel = new UltimoCheckInModel();
			}

			Date dataHora = new Date();

			ultimoCheckInModel.setTarefaID(mTarefa.getTarefaID());
			ultimoCheckInModel.setDataHoraRegistro(dataHora);

			// Atualiza o status da tarefa
			mTarefa.setStatus("EE");
			mTarefa.setStatusDescricao("Em Execução");
			tarefaDAO.editar(mTarefa);

			if (isNull) {
				ultimoCheckInDAO.salvar(ultimoCheckInModel);
			} else {
				ultimoCheckInDAO.editar(ultimoCheckInModel);
			}
		}
	}

}
