/*
 * Drives PontoDesbloqueio, reached from PontoIndividual's SOLICITAR_DESBLOQUEIO entry. With a task
 * checked in, it requires a justification, shows an error toast when the reply is not JSON, and on
 * success leaves an SD record for that task and returns to Main. With no task in progress, it
 * toasts and finishes at once.
 */
package com.elvoro.epontoserede;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.elvoro.epontoserede.Utils.Constantes;
import com.elvoro.epontoserede.Utils.URLServer;
import com.elvoro.epontoserede.stubs.server.StandInServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class PontoDesbloqueioTest extends AppTestBase {

    @Test
    public void solicitarDesbloqueioDaTarefaEmAndamento() throws Exception {
        configurar("ana");
        //check-in na tarefa 501 feito pelo servidor
        chamar(String.format(URLServer.urlServerRegistrarCheckIn, 501, 101, "-8.0476", "-34.877", "CI"));
        PontoDesbloqueio tela = abrirDesbloqueio();
        EditText justificativa = tela.findViewById(R.id.ponto_desbloqueio_txtObservacao);

        tela.findViewById(R.id.ponto_desbloqueio_btnEnviar).performClick();
        confirmar();
        // An empty justification stops at the field error, before any server call.
        assertEquals(contexto().getString(R.string.error_field_required), justificativa.getError().toString());

        justificativa.setText("Cliente chegou atrasado");
        //uma resposta que não é JSON mostra o erro
        servidor.quebrados.add("SolicitarDesbloqueio");
        tela.findViewById(R.id.ponto_desbloqueio_btnEnviar).performClick();
        confirmar();
        esperar(AppTestBase::semProgresso);
        assertEquals(contexto().getString(R.string.ponto_desbloqueio_mensagem_erro), ShadowToast.getTextOfLatestToast());

        // Clearing quebrados lets the same screen retry, with the justification typed earlier
        // still in place.
        servidor.quebrados.clear();
        tela.findViewById(R.id.ponto_desbloqueio_btnEnviar).performClick();
        confirmar();
        esperar(AppTestBase::semProgresso);

        List<StandInServer.Registro> registros = servidor.registros(101);
        // The check-in made above is stored first, so the request is read from the end of the
        // list.
        StandInServer.Registro pedido = registros.get(registros.size() - 1);
        assertEquals("SD", pedido.tipo);
        assertEquals(501, pedido.tarefaID);
        assertEquals("Cliente chegou atrasado", pedido.observacao);
        assertEquals(contexto().getString(R.string.ponto_desbloqueio_mensagem_sucesso), ShadowToast.getTextOfLatestToast());
        // After success the screen goes on to Main.
        proxima(tela, Main.class);
    }

    @Test
    public void semTarefaEmAndamentoFecha() {
        configurar("ana");
        PontoDesbloqueio tela = abrirDesbloqueio();
        assertEquals(contexto().getString(R.string.ponto_desbloqueio_sem_tarefa), ShadowToast.getTextOfLatestToast());
        // The screen closes itself right after the no-task toast.
        assertTrue(tela.isFinishing());
    }

    private PontoDesbloqueio abrirDesbloqueio() {
        // The general sync runs after the server-side check-in, so PontoIndividual sees the task
        // in progress before the unlock entry is tapped.
        PontoIndividual ponto = abrirPonto(sincronizar(Constantes.TipoSincronizacao.Geral));
        tocar(ponto, R.id.ponto_individual_listView, SOLICITAR_DESBLOQUEIO);
        return proxima(ponto, PontoDesbloqueio.class);
    }
}
