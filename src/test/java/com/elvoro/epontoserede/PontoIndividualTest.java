package com.elvoro.epontoserede;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.elvoro.epontoserede.DAO.TarefaFrequenciaOffLineDAO;
import com.elvoro.epontoserede.Utils.Constantes;
import com.elvoro.epontoserede.Utils.URLServer;
import com.elvoro.epontoserede.stubs.server.StandInServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PontoIndividualTest extends AppTestBase {

    static final int INICIAR_TURNO = 0, FIM_EXPEDIENTE = 1, SOLICITAR_DESBLOQUEIO = 4;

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
        assertEquals(contexto().getString(R.string.ponto_turno_iniciado) + " " + hora(registros.get(0).dataHora),
                texto(abrirPonto(main), INICIAR_TURNO));
    }

    @Test
    public void fimExpedienteOfflineEnviadoNaSincronizacao() throws IOException {
        configurar("ana");
        chamar(String.format(URLServer.urlServerRegistrarCheckTurno, 101, "-8.05", "-34.88", "IT", 0));
        Main main = sincronizar(Constantes.TipoSincronizacao.Geral);
        online(false);
        PontoIndividual tela = abrirPonto(main);
        registrar(tela, FIM_EXPEDIENTE);

        TarefaFrequenciaOffLineDAO offline = new TarefaFrequenciaOffLineDAO(contexto());
        assertEquals(1, offline.recuperarTodos().size());
        assertEquals(1, servidor.registros(101).size());
        main = proxima(tela, Main.class);
        String mostrado = texto(abrirPonto(main), FIM_EXPEDIENTE);

        //de volta à rede, a tela de ponto pede a sincronização do que ficou offline
        online(true);
        shadowOf(main).clearNextStartedActivities();
        proxima(abrirPonto(main), Main.class);
        esperar(AppTestBase::semProgresso);
        assertTrue(offline.recuperarTodos().isEmpty());
        StandInServer.Registro fim = servidor.registros(101).get(1);
        assertEquals("FT", fim.tipo);
        assertEquals(contexto().getString(R.string.ponto_turno_finalizado) + " " + hora(fim.dataHora), mostrado);
    }

    @Test
    public void registroRecusadoMostraMotivo() throws IOException {
        configurar("ana");
        PontoIndividual tela = abrirPonto(sincronizar(Constantes.TipoSincronizacao.Geral));
        LocationManager lm = (LocationManager) contexto().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        escolher(tela, INICIAR_TURNO);
        confirmar();
        assertEquals(contexto().getString(R.string.padrao_gps_desabilitado), mensagem());

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        //o turno já foi registrado por outro aparelho (o líder da equipe)
        chamar(String.format(URLServer.urlServerRegistrarCheckTurno, 101, "-8.05", "-34.88", "IT", 0));
        registrar(tela, INICIAR_TURNO);
        assertEquals("Registro já efetuado neste dia.", mensagem());
        assertEquals(1, servidor.registros(101).size());
    }

    static PontoIndividual abrirPonto(Main main) {
        main.findViewById(R.id.main_btnPontoIndividual).performClick();
        return proxima(main, PontoIndividual.class);
    }

    static void escolher(PontoIndividual tela, int posicao) {
        ListView lista = tela.findViewById(R.id.ponto_individual_listView);
        lista.performItemClick(lista.getAdapter().getView(posicao, null, lista), posicao, posicao);
    }

    /** Taps the entry, confirms and gives the position; returns when the clocking has ended. */
    private static void registrar(PontoIndividual tela, int posicao) {
        escolher(tela, posicao);
        confirmar();
        gps(-8.05, -34.88);
        esperar(AppTestBase::semProgresso);
    }

    static void confirmar() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String mensagem() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static String texto(PontoIndividual tela, int posicao) {
        ListView lista = tela.findViewById(R.id.ponto_individual_listView);
        return ((TextView) lista.getAdapter().getView(posicao, null, lista).findViewById(R.id.ponto_lbl_texto)).getText().toString();
    }

    private static String hora(Date data) {
        return new SimpleDateFormat("HH:mm").format(data);
    }

    /** A call to the server made by someone else (another device or the office). */
    static void chamar(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            in.readAllBytes();
        }
    }
}
