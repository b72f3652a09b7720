/*
 * Shows the details of one task passed in the launching intent and can open a map at the task's
 * coordinates. onCreate first reads the TarefaModel from the extras and fills the labels, then
 * wires the back and map buttons. The map button uses the stored task, so it relies on the extras
 * having been read.
 */
package com.elvoro.epontoserede;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elvoro.epontoserede.Model.TarefaModel;
import com.elvoro.epontoserede.Utils.DetectConnection;
import com.elvoro.epontoserede.Utils.Utils;

public class Tarefa extends BaseActivity {

	private Button mBackButton;

	private View mFormTarefa;
	private TarefaModel mTarefa;
	private Button mButtonAbrirMapa;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tarefa);

		// region -1- Obter dados tarefa
		addListerBundle();
		// endregion

		mBackButton = (Button) findViewById(R.id.button_voltar);

		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NavUtils.navigateUpFromSameTask(Tarefa.this);
			}
		});

		mFormTarefa = findViewById(R.id.form_dados_tarefa);
		
		mButtonAbrirMapa = (Button) findViewById(R.id.btn_tarefa_abrir_mapa);
		mButtonAbrirMapa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				
				// Offline, the map is not opened; accepting opens wireless settings and declining
				// only closes the dialog.
				if (!DetectConnection
						.checkInternetConnection(Tarefa.this)) {

					new AlertDialog.Builder(Tarefa.this)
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

				}else {
					// Uses the task's latitude, longitude and client name kept from the extras.
					Utils.launchGoogleMaps(Tarefa.this,
							mTarefa.getLatitude(),mTarefa.getLongitude(),mTarefa.getCliente());
				}
				
			}
		});

	}

	/**
	 * Reads the serializable extra dados_tarefa: a missing bundle or missing task closes the
	 * screen, and a valid task fills the labels. Exceptions, such as a value of another type under
	 * that key, are printed and the screen stays open with mTarefa unset.
	 */
	private void addListerBundle() {

		try {

			Bundle bundle = getIntent().getExtras();

			if (bundle != null) {

				mTarefa = (TarefaModel) bundle
						.getSerializable("dados_tarefa");

				if (mTarefa != null) {
					carregarDadosTarefa();
				} else {
					finish();
				}

			} else {
				finish();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies task fields into the labels of form_dados_tarefa. It looks up the form itself, so it
	 * works even though onCreate assigns mFormTarefa only after this runs.
	 */
	private void carregarDadosTarefa() {

		// Joins the start and end hours: with start 08:00 and end 12:00 the label reads 08:00 à
		// 12:00.
		final String HR = " à ";

		mFormTarefa = findViewById(R.id.form_dados_tarefa);

		TextView lblTitulo = (TextView) mFormTarefa
				.findViewById(R.id.tarefa_lbl_titulo);
		lblTitulo.setText(mTarefa.getTitulo());

		TextView lblHora = (TextView) mFormTarefa
				.findViewById(R.id.tarefa_lbl_hora);
		lblHora.setText(mTarefa.getHoraInicial() + HR
				+ mTarefa.getHoraFinal());

		TextView lblCliente = (TextView) mFormTarefa
				.findViewById(R.id.tarefa_lbl_cliente);
		lblCliente.setText(mTarefa.getCliente());

		TextView lblEndereco = (TextView) mFormTarefa
				.findViewById(R.id.tarefa_lbl_endereco);
		lblEndereco.setText(mTarefa.getEndereco());

		TextView lblBairro = (TextView) mFormTarefa
				.findViewById(R.id.tarefa_lbl_bairro);
		lblBairro.setText(mTarefa.getBairro());

		TextView lblCidade = (TextView) mFormTarefa
				.findViewById(R.id.tarefa_lbl_cidade);
		lblCidade.setText(mTarefa.getCidade());

		TextView lblObservacaoEndereco = (TextView) mFormTarefa
				.findViewById(R.id.tarefa_lbl_observacao_endereco);
		lblObservacaoEndereco.setText(mTarefa
				.getObservacaoEndereco());

		TextView lblObservacaoCliente = (TextView) mFormTarefa
				.findViewById(R.id.tarefa_lbl_observacao_cliente);
		lblObservacaoCliente.setText(mTarefa.getObservacaoCliente());

		TextView lblDescricao = (TextView) mFormTarefa
				.findViewById(R.id.tarefa_lbl_descricao);
		lblDescricao.setText(mTarefa.getDescricao());

	}
}
