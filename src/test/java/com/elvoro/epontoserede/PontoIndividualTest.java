/*
 * Clocks the user on PontoIndividual. Online, the record goes straight to servidor and the row
 * then shows its time. Offline, the record waits in TarefaFrequenciaOffLineDAO until
 * PontoIndividual, reopened on the network, hands over to Main to send it. Other tests cover a
 * disabled GPS, the server's refusal text, a missing fix and a non-JSON reply. registrar holds the
 * order every clocking needs: tap, confirm, fix, then wait for the progress to end.
 */
package com.elvoro.epontoserede;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.widget.ListView;

import com.elvoro.epontoserede.DAO.TarefaFrequenciaOffLineDAO;
import com.elvoro.epontoserede.Utils.Constantes;
import com.elvoro.epontoserede.Utils.URLServer;
import com.elvoro.epontoserede.stubs.server.StandInServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PontoIndividualTest extends AppTestBase {

    @Test
    public void iniciarTurnoOnline() {
        configurar("ana");
        PontoIndividual tela = abrirPonto(sincronizar(Constantes.TipoSincronizacao.Geral));
        registrar(tela, INICIAR_TURNO);

        List<StandInServer.Registro> registros = servidor.registros(101);
        assertEquals(1, registros.size());
        assertEquals("IT", registros.get(0).tipo);
        Main main = proxima(tela, Main.class);
        esperar(AppTestBase::semProgresso);
        // A fresh PontoIndividual opened from Main shows the turno-started label, a space and the
        // server record's time in HH:mm.
        assertEquals(contexto().getString(R.string.ponto_turno_iniciado) + " " + hora(registros.get(0).dataHora),
                linha(abrirPonto(main), INICIAR_TURNO));
    }

    @Test
    public void fimExpedienteOfflineEnviadoNaSincronizacao() throws IOException {
        configurar("ana");
        // The day already has its IT on the server before the end of the day is clocked.
        chamar(String.format(URLServer.urlServerRegistrarCheckTurno, 101, "-8.05", "-34.88", "IT", 0));
        Main main = sincronizar(Constantes.TipoSincronizacao.Geral);
        // The network goes off only after the sync, so the screen already holds the IT.
        online(false);
        PontoIndividual tela = abrirPonto(main);
        registrar(tela, FIM_EXPEDIENTE);

        TarefaFrequenciaOffLineDAO offline = new TarefaFrequenciaOffLineDAO(contexto());
        assertEquals(1, offline.recuperarTodos().size());
        // Offline, the clocking is kept as one pending row, and the server still has only the IT
        // made above.
        assertEquals(1, servidor.registros(101).size());
        main = proxima(tela, Main.class);
        // The time is read while still offline, so it can be compared with what the server stores
        // later.
        String mostrado = linha(abrirPonto(main), FIM_EXPEDIENTE);

        //de volta à rede, a tela de ponto pede a sincronização do que ficou offline
        online(true);
        esquecerTelas();
        // Opened on the network, PontoIndividual goes to Main, whose sync sends the pending row.
        proxima(abrirPonto(main), Main.class);
        esperar(AppTestBase::semProgresso);
        assertTrue(offline.recuperarTodos().isEmpty());
        StandInServer.Registro fim = servidor.registros(101).get(1);
        assertEquals("FT", fim.tipo);
        // The time shown offline equals the time the server stored for the FT, so the sent record
        // keeps the offline clocking time.
        assertEquals(contexto().getString(R.string.ponto_turno_finalizado) + " " + hora(fim.dataHora), mostrado);
    }

    @Test
    public void registroRecusadoMostraMotivo() throws IOException {
        configurar("ana");
        PontoIndividual tela = abrirPonto(sincronizar(Constantes.TipoSincronizacao.Geral));
        LocationManager lm = (LocationManager) contexto().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        tocar(tela, R.id.ponto_individual_listView, INICIAR_TURNO);
        confirmar();
        // With the GPS provider off, the confirm stops at the disabled-GPS alert before any fix is
        // asked for.
        assertEquals(contexto().getString(R.string.padrao_gps_desabilitado), mensagem());

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        //o turno já foi registrado por outro aparelho (o líder da equipe)
        chamar(String.format(URLServer.urlServerRegistrarCheckTurno, 101, "-8.05", "-34.88", "IT", 0));
        registrar(tela, INICIAR_TURNO);
        assertEquals("Registro já efetuado neste dia.", mensagem());
        // The server refuses a second IT on the same day. Its message is shown as is, and no
        // second record is stored.
        assertEquals(1, servidor.registros(101).size());
    }

    @Test
    public void semPosicaoOuRespostaQueNaoEJsonNaoRegistra() throws Exception {
        configurar("ana");
        PontoIndividual tela = abrirPonto(sincronizar(Constantes.TipoSincronizacao.Geral));
        tocar(tela, R.id.ponto_individual_listView, INICIAR_TURNO);
        confirmar();
        semPosicao(tela);
        // No fix means the not-registered toast, with nothing sent.
        assertEquals(contexto().getString(R.string.padrao_ponto_nao_registrado), ShadowToast.getTextOfLatestToast());
        assertTrue(servidor.registros(101).isEmpty());

        servidor.quebrados.add("RegistrarCheckTurno");
        registrar(tela, INICIAR_TURNO);
        // A non-JSON reply shows the general error alert.
        assertEquals(contexto().getString(R.string.padrao_ponto_erro_geral), mensagem());
    }

    /** Taps the entry, confirms and gives the position; returns when the clocking has ended. */
    private static void registrar(PontoIndividual tela, int posicao) {
        tocar(tela, R.id.ponto_individual_listView, posicao);
        confirmar();
        gps(-8.05, -34.88);
        esperar(AppTestBase::semProgresso);
    }

    private static String linha(PontoIndividual tela, int posicao) {
        ListView lista = tela.findViewById(R.id.ponto_individual_listView);
        // posicao is an adapter index, like INICIAR_TURNO and FIM_EXPEDIENTE, not an entry tipo.
        return texto(lista.getAdapter().getView(posicao, null, lista), R.id.ponto_lbl_texto);
    }

    private static String hora(Date data) {
        // Uses the same HH:mm the row shows, so the seconds of the record time don't matter.
        return new SimpleDateFormat("HH:mm").format(data);
    }
}
