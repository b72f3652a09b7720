/*
 * Lists tasks stored on the device through TarefaDAO and opens a task's detail screen when one is
 * tapped. onCreate loads the logged-in person through UserLogged; with no person it opens
 * Configurar instead of loading the list. The sync button asks for confirmation, checks
 * connectivity, then starts Main with extras asking it to sync, while new tasks are created in
 * TarefaNova. The intents are built once in onCreate and reused, so each launch adds its extras to
 * the same Intent object.
 */
package com.elvoro.epontoserede;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.elvoro.epontoserede.Adapter.AdapterListViewTarefas;
import com.elvoro.epontoserede.DAO.TarefaDAO;
import com.elvoro.epontoserede.Model.PessoaModel;
import com.elvoro.epontoserede.Model.TarefaModel;
import com.elvoro.epontoserede.Utils.Constantes;
import com.elvoro.epontoserede.Utils.DetectConnection;
import com.elvoro.epontoserede.Utils.UserLogged;

import java.util.List;

public class ListaTarefas extends BaseActivity implements AdapterView.OnItemClickListener {

    private Button mButtonNovaTarefa;
    private Button mButtonSincronizar;
    private AdapterListViewTarefas adapterListView;
    private ListView listView;
    private Button mBackButton;

    /**
     * Built once in onCreate and reused on every launch.
     */
    private Intent mIntentTarefa;
    private Intent mIntentNovaTarefa;
    private Intent mIntentMain;
    private Intent mIntentConfigurar;

    private TarefaDAO tarefaDAO;
    private List<TarefaModel> listaTarefaModels;

    /**
     * Null when no user is stored; the list is then not loaded.
     */
    private PessoaModel mPessoaModel = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_tarefas);

        UserLogged userLogged = new UserLogged(getApplicationContext());
        mPessoaModel = userLogged.getPessoa();
        tarefaDAO = new TarefaDAO(getApplicationContext());
        listView = (ListView) findViewById(R.id.listViewListaTarefa);
        listView.setOnItemClickListener(this);

        mIntentTarefa = new Intent(getApplicationContext(), Tarefa.class);
        // Built from the application context and carries FLAG_ACTIVITY_NEW_TASK.
        mIntentTarefa.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        mIntentMain = new Intent(getApplicationContext(), Main.class);
        // FLAG_ACTIVITY_CLEAR_TOP: if Main is already in the back stack, the activities above it,
        // this one included, are finished when it starts.
        mIntentMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        mBackButton = (Button) findViewById(R.id.button_voltar);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavUtils.navigateUpFromSameTask(ListaTarefas.this);
            }
        });

        mButtonSincronizar = (Button) findViewById(R.id.btn_sincronizar_tarefa);
        mButtonSincronizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(ListaTarefas.this)
                        .setTitle(getString(R.string.titulo_dialog_padrao))
                        .setMessage(getString(R.string.main_sincronizar_dados))
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // Main is started only when a connection exists; otherwise
                                // isSincronizarDados has already shown its own dialog.
                                if(isSincronizarDados()){
                                    Bundle bundle = new Bundle();
                                    bundle.putString("sincronizar_dados", "S");
                                    // The enum value travels as its toString text, not as the enum
                                    // itself.
                                    bundle.putString("tipo_sincronizacao", Constantes.TipoSincronizacao.Geral.toString());
                                    mIntentMain.putExtras(bundle);
                                    startActivity(mIntentMain);
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setIcon(R.drawable.ic_eponto).show();
            }
        });

        mButtonNovaTarefa = (Button) findViewById(R.id.btn_nova_tarefa);
        mIntentNovaTarefa = new Intent(ListaTarefas.this, TarefaNova.class);
        mButtonNovaTarefa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(mIntentNovaTarefa);
            }
        });


        mIntentConfigurar = new Intent(ListaTarefas.this, Configurar.class);
        // Without a stored person a toast appears and Configurar opens; the list stays empty
        // because it is loaded only here in onCreate.
        if(mPessoaModel == null) {
            showToast(getString(R.string.padrao_configurar_usuario));
            startActivity(mIntentConfigurar);
        } else {
            CarregarListaTarefas();
        }
    }

    /**
     * Returns true when DetectConnection reports a connection. Otherwise it returns false at once
     * and shows a dialog whose Yes opens wireless settings; the dialog does not block, so the
     * result is returned before the user answers.
     */
    private boolean isSincronizarDados() {
        boolean result = true;
        if(!DetectConnection.checkInternetConnection(ListaTarefas.this)) {
            result = false;
            new AlertDialog.Builder(ListaTarefas.this)
                    .setTitle(getString(R.string.titulo_dialog_padrao))
                    .setMessage(getString(R.string.padrao_sem_conexao_internet))
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setIcon(R.drawable.ic_eponto).show();
        }
        return  result;
    }

    /**
     * Reads every stored task and binds it; since only onCreate calls this, tasks added elsewhere
     * appear only after the activity is created again.
     */
    private void CarregarListaTarefas() {
        listaTarefaModels = tarefaDAO.recuperarTodos();
        adapterListView = new AdapterListViewTarefas(getApplicationContext(), listaTarefaModels, false);
        listView.setAdapter(adapterListView);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped position maps straight to the adapter's item, which is passed as a
        // Serializable under "dados_tarefa".
        TarefaModel item = adapterListView.getItem(position);
        Bundle bundle = new Bundle();
        bundle.putSerializable("dados_tarefa", item);
        mIntentTarefa.putExtras(bundle);
        startActivity(mIntentTarefa);
    }
}
