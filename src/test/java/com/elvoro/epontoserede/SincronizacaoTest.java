package com.elvoro.epontoserede;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.elvoro.epontoserede.DAO.FotoOffLineDAO;
import com.elvoro.epontoserede.DAO.HorarioDeTrabalhoDAO;
import com.elvoro.epontoserede.DAO.MensagemMobileDAO;
import com.elvoro.epontoserede.DAO.TarefaFrequenciaOffLineDAO;
import com.elvoro.epontoserede.DAO.UltimoCheckInDAO;
import com.elvoro.epontoserede.Model.FotoOffLineModel;
import com.elvoro.epontoserede.Model.TarefaFrequenciaOffLineModel;
import com.elvoro.epontoserede.Utils.Constantes;
import com.elvoro.epontoserede.Utils.SincronizacaoDiaria;
import com.elvoro.epontoserede.Utils.Utils;
import com.elvoro.epontoserede.stubs.server.StandInServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Main's sync against the stand-in server (native graphics: the team list decodes the saved photos). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SincronizacaoTest extends AppTestBase {

    /**
     * Compared byte for byte with what the server stored for the uploaded file.
     */
    private static final byte[] FOTO = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};

    @Test
    public void geralAposLoginTrazTarefasAlertasEEquipeComFoto() {
        // The first Main is built before configurar. The Main checked is the one that proxima
        // finds it started afterwards.
        Main inicio = Robolectric.buildActivity(Main.class).setup().get();
        configurar("diego");
        esperar(AppTestBase::semProgresso);
        Main main = proxima(inicio, Main.class);
        esperar(AppTestBase::semProgresso);

        assertEquals("(1) tarefa(s) pendente(s) hoje", texto(main, R.id.main_lblTarefasPendentes));
        assertEquals("(1) mensagem(ns) não lida(s)", texto(main, R.id.main_lblAlertasPendentes));
        assertNull(alerta());

        main.findViewById(R.id.main_btnPontoEquipe).performClick();
        ListView equipe = proxima(main, PontoEquipe.class).findViewById(R.id.ponto_equipe_listView);
        assertEquals(2, equipe.getChildCount());
        assertEquals("Ana Souza", texto(equipe.getChildAt(0), R.id.functionario_foto_txtNome));
        ImageView foto = equipe.getChildAt(1).findViewById(R.id.funcionario_foto_imageView);
        assertEquals(64, ((BitmapDrawable) foto.getDrawable()).getBitmap().getWidth());

        //Sem tela que os mostre aqui: último check-in, horário e mensagens de finalização
        assertFalse(new UltimoCheckInDAO(contexto()).recuperarTodos().isEmpty());
        // Characters 11 to 15 of "yyyy-MM-dd HH:mm:ss" are the HH:mm part.
        assertEquals("08:00", Utils.ParseStringFromDate(new HorarioDeTrabalhoDAO(contexto()).getFirst().getSegManhaEntrada()).substring(11, 16));
        assertEquals(3, new MensagemMobileDAO(contexto()).recuperarTodos().size());
    }

    @Test
    public void offLineChegaAoServidorESaiDoAparelho() throws IOException {
        configurar("ana");
        File arquivo = guardarOffLine(101);

        sincronizar(Constantes.TipoSincronizacao.Tarefas);

        assertNull(alerta());
        assertEquals(List.of("IT", "FT"), tipos(servidor.registros(101)));
        assertEquals(arquivo.getName(), servidor.registros(101).get(1).filename);
        assertArrayEquals(FOTO, servidor.foto(arquivo.getName()));
        // All three local traces, the clocking row, the photo row and the file, must be gone after
        // a successful sync.
        assertTrue(new TarefaFrequenciaOffLineDAO(contexto()).recuperarTodos().isEmpty());
        assertTrue(new FotoOffLineDAO(contexto()).recuperarTodos().isEmpty());
        assertFalse(arquivo.exists());
    }

    @Test
    public void falhaMantemDadosLocaisEAvisa() throws IOException {
        configurar("ana");
        // A successful sync first, so Main has data on screen when the next sync fails.
        sincronizar(Constantes.TipoSincronizacao.Geral);
        File arquivo = guardarOffLine(101);
        // Stopping the server makes every call of the next sync fail.
        servidor.stop();

        Main main = sincronizar(Constantes.TipoSincronizacao.Geral);

        assertEquals(main.getString(R.string.padrao_dados_sincronizados_erro), alerta());
        assertEquals("(2) tarefa(s) pendente(s) hoje", texto(main, R.id.main_lblTarefasPendentes));
        // On failure nothing local may be deleted, so the data can go out on a later sync.
        assertEquals(1, new TarefaFrequenciaOffLineDAO(contexto()).recuperarTodos().size());
        assertEquals(1, new FotoOffLineDAO(contexto()).recuperarTodos().size());
        assertTrue(arquivo.exists());
    }

    @Test
    public void receptorAbreMainSoComDadosOffLineEsperando() throws IOException {
        sincronizarComo("ana");

        // Nothing is waiting offline yet, so the broadcast must not start any activity.
        contexto().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        esperar(() -> true);
        assertNull(shadowOf(contexto()).getNextStartedActivity());

        // After the offline data is saved and marked pending, the same broadcast must open Main.
        guardarOffLine(101);
        contexto().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        esperar(() -> true);
        Intent intent = shadowOf(contexto()).getNextStartedActivity();
        assertEquals(Main.class.getName(), intent.getComponent().getClassName());

        // Builds Main from the exact Intent the receiver started, which then sends the offline
        // data.
        Robolectric.buildActivity(Main.class, intent).setup();
        esperar(AppTestBase::semProgresso);
        assertEquals(List.of("IT", "FT"), tipos(servidor.registros(101)));
    }

    @Test
    public void pontoIndividualAbreSincronizacaoDiariaVencida() {
        sincronizarComo("ana");
        //Passou o horário da sincronização diária, e no servidor uma tarefa de hoje foi concluída
        contexto().getSharedPreferences(SincronizacaoDiaria.class.getSimpleName(), Context.MODE_PRIVATE).edit()
                .putString(Constantes.SINCRONIZACAO_DIARIA, "2000-01-01 08:00:00").commit();
        // The count can drop to one only if the overdue daily sync fetched the tasks again.
        servidor.tarefa(502).setStatus(Constantes.STATUS_TAREFA_CONCLUIDASEMNOTIFICACAO);

        PontoIndividual pontoIndividual = Robolectric.buildActivity(PontoIndividual.class).setup().get();
        Main main = proxima(pontoIndividual, Main.class);
        esperar(AppTestBase::semProgresso);

        assertEquals("(1) tarefa(s) pendente(s) hoje", texto(main, R.id.main_lblTarefasPendentes));
    }

    @Test
    public void versaoNovaNoServidorAvisaUmaVezPorDia() {
        configurar("ana");
        servidor.versao = 2;

        Main main = Robolectric.buildActivity(Main.class).setup().get();
        esperar(AppTestBase::semProgresso);
        assertEquals(main.getString(R.string.main_nova_versao), alerta());

        // Clears the recorded dialogs, so alerta() sees only what the second Main shows.
        ShadowDialog.reset();
        Robolectric.buildActivity(Main.class).setup();
        esperar(AppTestBase::semProgresso);
        // The second Main on the same day must not warn again.
        assertNull(alerta());
    }

    /** A clocking and a photo kept offline, saved as PontoIndividual and PontoFoto save them. */
    private static File guardarOffLine(int pessoaID) throws IOException {
        Date agora = new Date();
        new TarefaFrequenciaOffLineDAO(contexto()).salvar(new TarefaFrequenciaOffLineModel(agora, "P",
                Utils.ParseStatusOFFLineFromStatus(Constantes.INICIAR_TURNO), 0, pessoaID, 0, agora, agora, "-8.05", "-34.88", null, null));

        // The file name is what both the photo row and the server's record refer to.
        File arquivo = new File(contexto().getFilesDir(), "JPEG_offline.jpg");
        try (FileOutputStream saida = new FileOutputStream(arquivo)) {
            saida.write(FOTO);
        }
        FotoOffLineModel foto = new FotoOffLineModel();
        foto.setDatahora(agora);
        foto.setPessoaid(pessoaID);
        foto.setLatitude("-8.05");
        foto.setLongitude("-34.88");
        foto.setTipo(Constantes.TIPO_OFFLINE_FOTO_PONTO);
        foto.setFilename(arquivo.getName());
        new FotoOffLineDAO(contexto()).salvar(foto);

        // Marks offline data as waiting. The receiver test shows that a broadcast opens Main only
        // after this call.
        new SincronizacaoDiaria(contexto()).AddSincronizarOffLine();
        return arquivo;
    }

    private static List<String> tipos(List<StandInServer.Registro> registros) {
        List<String> tipos = new ArrayList<>();
        for (StandInServer.Registro r : registros) tipos.add(r.tipo);
        return tipos;
    }

    /** The message of the last alert shown (progress dialogs aside), or null. */
    private static String alerta() {
        String mensagem = null;
        // Shown dialogs are scanned in order and each match overwrites the last, so the final
        // alert wins. ProgressDialog extends AlertDialog, which is why it has to be excluded.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)) {
                mensagem = shadowOf((AlertDialog) dialog).getMessage().toString();
            }
        }
        return mensagem;
    }
}
