/*
 * Checks in to a task and finishes it, starting from PontoIndividual. The CI entry opens
 * PontoTarefa; a task is tapped, confirmed and located, and the server marks it EE and keeps a CI
 * record. The CO entry later opens FinalizarTarefa, whose answer sets CP and records the chosen
 * message. Offline, the check-in is stored locally and still marks the task EE in TarefaDAO and
 * UltimoCheckInDAO, then is sent once PontoIndividual is opened on the network. A task on another
 * day is refused at the tap, and a fix away from the task's place is refused after the GPS.
 */
package com.elvoro.epontoserede;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import com.elvoro.epontoserede.DAO.TarefaDAO;
import com.elvoro.epontoserede.DAO.TarefaFrequenciaOffLineDAO;
import com.elvoro.epontoserede.DAO.UltimoCheckInDAO;
import com.elvoro.epontoserede.Model.MensagemMobileModel;
import com.elvoro.epontoserede.Model.PontoListView;
import com.elvoro.epontoserede.Model.TarefaFrequenciaOffLineModel;
import com.elvoro.epontoserede.Model.TarefaModel;
import com.elvoro.epontoserede.stubs.server.StandInServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Check-in to a task (PontoTarefa) and its finish (FinalizarTarefa), from PontoIndividual. */
public class PontoTarefaTest extends AppTestBase {

    // Task 501 of ana: today, precisaoLocalizacao S, at -8.0476, -34.8770
    private static final double LAT = -8.0477, LON = -34.8771;

    @Test
    public void checkInOnlineDeixaATarefaEmExecucao() {
        iniciarTarefa(501, LAT, LON);
        assertEquals("EE", servidor.tarefa(501).getStatus());
        assertEquals(1, registros("CI").size());
        // One check-in shows up three ways: the server status, a single CI record and the local
        // last check-in pointing at 501.
        assertEquals(501, new UltimoCheckInDAO(contexto()).getFirst().getTarefaID());
    }

    @Test
    public void checkInOffLineGuardaARegistroEEnviaNaSincronizacao() {
        Main main = sincronizarComo("ana");
        online(false);
        PontoTarefa pontoTarefa = abrirPontoTarefa(main);
        tocar(pontoTarefa, R.id.ponto_tarefa_listView, t -> ((TarefaModel) t).getTarefaID() == 501);
        confirmar();
        gps(LAT, LON);
        // Even offline the screen moves on. Its next started activity marks the end of the
        // check-in.
        esperar(() -> shadowOf(pontoTarefa).peekNextStartedActivity() != null);

        List<TarefaFrequenciaOffLineModel> linhas = new TarefaFrequenciaOffLineDAO(contexto()).recuperarTodos();
        assertEquals(1, linhas.size());
        // The offline row carries its own type code, CKINT, not the CI the server records.
        assertEquals("CKINT", linhas.get(0).getTIPO());
        assertEquals("EE", new TarefaDAO(contexto()).recuperarTarefaPorID(501).getStatus());
        assertEquals(501, new UltimoCheckInDAO(contexto()).getFirst().getTarefaID());
        // Locally the task is already EE with its last check-in kept, though the server has no CI
        // yet.
        assertTrue(registros("CI").isEmpty());

        // Back online, PontoIndividual asks Main to send what was kept
        main = proxima(pontoTarefa, Main.class);
        online(true);
        PontoIndividual pontoIndividual = abrirPonto(main);
        // Opened on the network, PontoIndividual goes to Main, which sends the kept row.
        proxima(pontoIndividual, Main.class);
        esperar(AppTestBase::semProgresso);
        assertEquals(1, registros("CI").size());
        assertEquals("EE", servidor.tarefa(501).getStatus());
        // The single CI now reaches the server and the pending rows are emptied, so nothing is
        // sent twice.
        assertTrue(new TarefaFrequenciaOffLineDAO(contexto()).recuperarTodos().isEmpty());
    }

    @Test
    public void checkInRecusadoEmOutroDiaOuForaDoLocal() {
        Main main = sincronizarComo("ana");
        PontoTarefa pontoTarefa = abrirPontoTarefa(main);
        tocar(pontoTarefa, R.id.ponto_tarefa_listView, t -> ((TarefaModel) t).getTarefaID() == 503);
        // Task 503 is set for tomorrow, so the tap is refused with the wrong-day alert before any
        // confirm.
        assertEquals(contexto().getString(R.string.padrao_ponto_tarefa_dia_incorreto), mensagem());

        tocar(pontoTarefa, R.id.ponto_tarefa_listView, t -> ((TarefaModel) t).getTarefaID() == 501);
        confirmar();
        gps(-8.0700, -34.9000);
        String foraDoLocal = contexto().getString(R.string.padrao_tarefa_fora_do_local_de_trabalho);
        // The fix -8.0700, -34.9000 is away from the task's -8.0476, -34.8770, so the check-in is
        // refused. The alert comes only after the location check, hence the wait for its text.
        esperar(() -> foraDoLocal.equals(mensagem()));
        assertTrue(registros("CI").isEmpty());
    }

    @Test
    public void semPosicaoOuRespostaQueNaoEJsonNaoRegistra() throws Exception {
        PontoTarefa pontoTarefa = abrirPontoTarefa(sincronizarComo("ana"));
        tocar(pontoTarefa, R.id.ponto_tarefa_listView, t -> ((TarefaModel) t).getTarefaID() == 501);
        confirmar();
        semPosicao(pontoTarefa);
        // No fix means the not-registered toast.
        assertEquals(contexto().getString(R.string.padrao_tarefa_nao_registrada), ShadowToast.getTextOfLatestToast());

        servidor.quebrados.add("RegistrarCheckIn");
        tocar(pontoTarefa, R.id.ponto_tarefa_listView, t -> ((TarefaModel) t).getTarefaID() == 501);
        confirmar();
        gps(LAT, LON);
        esperar(AppTestBase::semProgresso);
        assertEquals(contexto().getString(R.string.padrao_tarefa_erro_geral), mensagem());
        // A non-JSON reply to RegistrarCheckIn shows the general error, and the screen stays put.
        assertNull(shadowOf(pontoTarefa).getNextStartedActivity());
    }

    @Test
    public void terminarTarefaFinalizaComStatusEMensagem() {
        Main main = iniciarTarefa(501, LAT, LON);
        PontoIndividual pontoIndividual = abrirPonto(main);
        // With a task in execution, the CO entry opens FinalizarTarefa for it.
        tocar(pontoIndividual, R.id.ponto_individual_listView, i -> ((PontoListView) i).getIdTipo().equals("CO"));
        FinalizarTarefa finalizar = proxima(pontoIndividual, FinalizarTarefa.class);
        assertEquals("Manutenção preventiva", texto(finalizar, R.id.finalizar_tarefa_txtTitulo));

        finalizar.findViewById(R.id.finalizar_tarefa_rbProblema).performClick();
        // Choosing the problem radio and then message 301 sets the text saved as the CO record's
        // observacao.
        tocar(finalizar, R.id.finalizar_tarefa_listView, m -> ((MensagemMobileModel) m).getId() == 301);
        finalizar.findViewById(R.id.finalizar_tarefa_btnConfirmar).performClick();
        gps(LAT, LON);
        esperar(() -> shadowOf(finalizar).peekNextStartedActivity() != null);

        assertEquals("CP", servidor.tarefa(501).getStatus());
        List<StandInServer.Registro> co = registros("CO");
        assertEquals(1, co.size());
        // The finish stores one CO record with that message text and sets the task to CP.
        assertEquals("Serviço concluído sem pendências", co.get(0).observacao);

        main = proxima(finalizar, Main.class);
        esperar(AppTestBase::semProgresso);
        pontoIndividual = abrirPonto(main);
        tocar(pontoIndividual, R.id.ponto_individual_listView, i -> ((PontoListView) i).getIdTipo().equals("CO"));
        // Once the task is finished, CO finds none in progress and shows the no-task alert instead
        // of opening FinalizarTarefa.
        assertEquals(contexto().getString(R.string.padrao_tarefa_nao_existente), mensagem());
    }

    // --- helpers ---

    /** Logs in as ana and checks in to the task from PontoIndividual; returns Main after its Tarefas sync. */
    private Main iniciarTarefa(int tarefaID, double lat, double lon) {
        Main main = sincronizarComo("ana");
        PontoTarefa pontoTarefa = abrirPontoTarefa(main);
        tocar(pontoTarefa, R.id.ponto_tarefa_listView, t -> ((TarefaModel) t).getTarefaID() == tarefaID);
        confirmar();
        gps(lat, lon);
        // Waits for PontoTarefa to start Main, then for Main's sync to end, so callers see the
        // updated state.
        esperar(() -> shadowOf(pontoTarefa).peekNextStartedActivity() != null);
        main = proxima(pontoTarefa, Main.class);
        esperar(AppTestBase::semProgresso);
        return main;
    }

    private static PontoTarefa abrirPontoTarefa(Main main) {
        PontoIndividual pontoIndividual = abrirPonto(main);
        // The CI entry is found by its tipo, not by its position.
        tocar(pontoIndividual, R.id.ponto_individual_listView, i -> ((PontoListView) i).getIdTipo().equals("CI"));
        return proxima(pontoIndividual, PontoTarefa.class);
    }

    private List<StandInServer.Registro> registros(String tipo) {
        List<StandInServer.Registro> lista = servidor.registros(101);
        // Keeps only the records of the given tipo among those under 101.
        lista.removeIf(r -> !r.tipo.equals(tipo));
        return lista;
    }
}
