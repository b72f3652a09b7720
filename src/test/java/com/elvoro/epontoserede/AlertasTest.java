/*
 * Robolectric tests that drive the alert and message screens by clicking through real activities
 * against the fake server in servidor, then check both the screen and the server's stored alerts.
 * Each test first configures a user and usually syncs Main. It then confirms each dialog and waits
 * for progress to end before asserting, because the server calls finish asynchronously. Entries in
 * servidor.quebrados make the named service calls fail, which the error tests use. The helpers at
 * the end open screens, tick people in the list, and read the server's alerts for a person id.
 */
package com.elvoro.epontoserede;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.elvoro.epontoserede.Model.NotificacaoMobileModel;
import com.elvoro.epontoserede.Model.PessoaListaModel;
import com.elvoro.epontoserede.Utils.Constantes;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** Alerts (refresh, read, delete, clear, answer) and messages sent to chosen people. */
public class AlertasTest extends AppTestBase {

    @Test
    public void atualizarBuscaOsAlertasEAbrirUmAlertaOMarcaLido() {
        // Without a sync, the list starts empty, which shows that Atualizar alone fills it.
        configurar("ana");
        // Main opened again without a sync: nothing is stored here until Atualizar.
        Alertas alertas = abrirAlertas(Robolectric.buildActivity(Main.class).setup().get());
        ListView lista = alertas.findViewById(R.id.alertas_listView);
        assertEquals(0, lista.getCount());

        alertas.findViewById(R.id.alertas_btnAtualizar).performClick();
        confirmar();
        // The fetch is asynchronous, so the test waits for the count instead of asserting right
        // after the click.
        esperar(() -> lista.getCount() == 2);
        // One of the two alerts is unread. Opening 901 brings the count to 0, so 901 is that one.
        assertEquals("(1) mensagem(ns) não lida(s)", texto(alertas, R.id.alertas_lblMensagem));

        AlertasVerMensagem ver = abrirAlerta(alertas, 901);
        assertEquals("Reunião geral na sexta-feira às 9h.", texto(ver, R.id.alertas_ver_mensagem_textView));
        // The read flag is checked on the server only after the progress bar hides, when the
        // background call is over.
        esperar(() -> ver.findViewById(R.id.alertas_ver_mensagem_progressBar).getVisibility() == View.GONE);
        assertTrue(alerta(101, 901).isLida());

        // A fresh instance recounts from stored data, which proves the read state persisted and
        // did not just change on the open screen.
        Alertas depois = Robolectric.buildActivity(Alertas.class).setup().get();
        assertEquals("(0) mensagem(ns) não lida(s)", texto(depois, R.id.alertas_lblMensagem));
    }

    @Test
    public void apagarAlertaExcluiNoServidorEVoltaAosAlertas() {
        configurar("ana");
        AlertasVerMensagem ver = abrirAlerta(abrirAlertas(sincronizar(Constantes.TipoSincronizacao.Geral)), 902);
        ver.findViewById(R.id.alertas_ver_mensagem_btnApagar).performClick();
        confirmar();
        esperar(() -> ver.findViewById(R.id.alertas_ver_mensagem_progressBar).getVisibility() == View.GONE);

        // The deleted alert is gone on the server, and the returned Alertas lists only the other
        // one, 901.
        assertNull(alerta(101, 902));
        ListView lista = proxima(ver, Alertas.class).findViewById(R.id.alertas_listView);
        assertEquals(1, lista.getCount());
        assertEquals(901, ((NotificacaoMobileModel) lista.getItemAtPosition(0)).getId());
    }

    @Test
    public void limparApagaOsAlertasNoServidorEAquiEVaiAoMain() {
        configurar("ana");
        Alertas alertas = abrirAlertas(sincronizar(Constantes.TipoSincronizacao.Geral));
        alertas.findViewById(R.id.alertas_btnLimpar).performClick();
        confirmar();
        esperar(() -> alertas.findViewById(R.id.alertas_progressBar).getVisibility() == View.GONE);

        // Limpar clears person 101's alerts on the server, the label drops to 0 and the screen
        // moves to Main.
        assertTrue(servidor.alertas(101).isEmpty());
        assertEquals("(0) mensagem(ns) não lida(s)", texto(alertas, R.id.alertas_lblMensagem));
        proxima(alertas, Main.class);
        // A newly built Alertas lists nothing, so the local copy was cleared as well as the
        // server's.
        assertEquals(0, ((ListView) Robolectric.buildActivity(Alertas.class).setup().get()
                .findViewById(R.id.alertas_listView)).getCount());
    }

    @Test
    public void responderEnviaOTextoAoAdministradorERecusaTextoVazio() {
        configurar("ana");
        AlertasVerMensagem ver = abrirAlerta(abrirAlertas(sincronizar(Constantes.TipoSincronizacao.Geral)), 901);
        ver.findViewById(R.id.alertas_ver_mensagem_btnResponder).performClick();
        AlertasEnviarMensagem responder = proxima(ver, AlertasEnviarMensagem.class);
        EditText texto = responder.findViewById(R.id.alertas_enviar_mensagem_txtObservacao);

        // An empty text is refused with a field error, and no request starts, which the check that
        // no progress is showing proves.
        responder.findViewById(R.id.alertas_enviar_mensagem_btnEnviar).performClick();
        confirmar();
        assertEquals("Campo obrigatório", String.valueOf(texto.getError()));
        assertTrue(semProgresso());

        // Accents, &, %, + and a colon check that the text reaches the server unchanged, with no
        // form or URL encoding left in it.
        String mensagem = "Olá, chefe: chego às 9h & levo 100% + o cabo";
        texto.setText(mensagem);
        responder.findViewById(R.id.alertas_enviar_mensagem_btnEnviar).performClick();
        confirmar();
        esperar(AppTestBase::semProgresso);

        // Index 1 means person 105 already had one alert before the reply, which lands as the
        // second.
        assertEquals(mensagem, mensagens(105).get(1));
        proxima(responder, Alertas.class);
    }

    @Test
    public void enviarMensagemADuasPessoasEscolhidasERecusarTextoVazio() {
        configurar("diego");
        Main main = sincronizar(Constantes.TipoSincronizacao.Geral);
        main.findViewById(R.id.main_btnEnviarMensagem).performClick();
        EnviarMensagem enviar = proxima(main, EnviarMensagem.class);
        enviar.findViewById(R.id.enviar_mensagem_btnSelecionarFuncionario).performClick();
        EnviarMensagemFuncionario escolher = proxima(enviar, EnviarMensagemFuncionario.class);
        esperar(AppTestBase::semProgresso);
        ListView lista = escolher.findViewById(R.id.enviar_mensagem_funcionario_listView);
        // Diego's company lists six people to choose from.
        assertEquals(6, lista.getCount());
        marcar(lista, "Ana Souza");
        marcar(lista, "Bruno Lima");
        escolher.findViewById(R.id.enviar_mensagem_funcionario_btnOK).performClick();

        enviar = proxima(escolher, EnviarMensagem.class);
        // The button label reports how many people were ticked.
        assertEquals("(2) pessoas selecionadas", texto(enviar, R.id.enviar_mensagem_btnSelecionarFuncionario));
        enviar.findViewById(R.id.enviar_mensagem_btnEnviar).performClick();
        confirmar();
        EditText texto = enviar.findViewById(R.id.enviar_mensagem_txtObservacao);
        assertEquals("Campo obrigatório", String.valueOf(texto.getError()));
        assertTrue(semProgresso());

        texto.setText("Amanhã, reunião às 8h");
        enviar.findViewById(R.id.enviar_mensagem_btnEnviar).performClick();
        confirmar();
        esperar(AppTestBase::semProgresso);

        assertTrue(mensagens(101).contains("Amanhã, reunião às 8h"));
        assertTrue(mensagens(102).contains("Amanhã, reunião às 8h"));
        // Only the two chosen people get the message, and person 103 does not.
        assertFalse(mensagens(103).contains("Amanhã, reunião às 8h"));
        proxima(enviar, Main.class);
    }

    @Test
    public void enviarMensagemSemNinguemEscolhidoERecusado() {
        configurar("diego");
        Main main = sincronizar(Constantes.TipoSincronizacao.Geral);
        main.findViewById(R.id.main_btnEnviarMensagem).performClick();
        EnviarMensagem enviar = proxima(main, EnviarMensagem.class);
        ((EditText) enviar.findViewById(R.id.enviar_mensagem_txtObservacao)).setText("Bom dia");
        enviar.findViewById(R.id.enviar_mensagem_btnEnviar).performClick();
        confirmar();

        // With no one chosen, the send is refused with this message even though the text is
        // filled.
        assertEquals("Selecione ao menos um funcionário.", mensagem());
    }

    @Test
    public void respostasQuebradasDosAlertasMostramOErro() {
        configurar("ana");
        Alertas alertas = abrirAlertas(sincronizar(Constantes.TipoSincronizacao.Geral));
        // From here on, every service call the alert screens make fails.
        servidor.quebrados.addAll(List.of("ObterMensagens", "ObterMensagem", "ExcluirMensagem", "EnviarMensagemSupervisorGerente"));
        String erro = contexto().getString(R.string.padrao_dados_sincronizados_erro);

        alertas.findViewById(R.id.alertas_btnAtualizar).performClick();
        confirmar();
        esperar(() -> alertas.findViewById(R.id.alertas_progressBar).getVisibility() == View.GONE);
        assertEquals(erro, mensagem());
        // A failed refresh keeps the two alerts already stored by the sync instead of clearing
        // them.
        assertEquals(2, ((ListView) alertas.findViewById(R.id.alertas_listView)).getCount());

        AlertasVerMensagem ver = abrirAlerta(alertas, 901);
        esperar(() -> ver.findViewById(R.id.alertas_ver_mensagem_progressBar).getVisibility() == View.GONE);
        assertEquals(erro, ShadowToast.getTextOfLatestToast());
        // Clearing the toast makes sure the next assertion sees the delete's error and not the one
        // left from opening the alert.
        ShadowToast.reset();
        ver.findViewById(R.id.alertas_ver_mensagem_btnApagar).performClick();
        confirmar();
        esperar(() -> ver.findViewById(R.id.alertas_ver_mensagem_progressBar).getVisibility() == View.GONE);
        assertEquals(erro, ShadowToast.getTextOfLatestToast());

        ver.findViewById(R.id.alertas_ver_mensagem_btnResponder).performClick();
        AlertasEnviarMensagem responder = proxima(ver, AlertasEnviarMensagem.class);
        ((EditText) responder.findViewById(R.id.alertas_enviar_mensagem_txtObservacao)).setText("Ok");
        responder.findViewById(R.id.alertas_enviar_mensagem_btnEnviar).performClick();
        confirmar();
        esperar(AppTestBase::semProgresso);
        assertEquals(contexto().getString(R.string.alertas_enviar_mensagem_erro), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void enviarMensagemSemPessoaOuComRespostaQuebradaMostraOErro() {
        // No one configured on this device.
        enviarMensagemA(101);
        // With no user configured, sending is refused before any request.
        assertEquals(contexto().getString(R.string.padrao_configurar_usuario), ShadowToast.getTextOfLatestToast());

        configurar("diego");
        Main main = sincronizar(Constantes.TipoSincronizacao.Geral);
        servidor.quebrados.addAll(List.of("ObterPessoasPorEmpresaID", "EnviarMensagem"));
        main.findViewById(R.id.main_btnEnviarMensagem).performClick();
        EnviarMensagem enviar = proxima(main, EnviarMensagem.class);
        enviar.findViewById(R.id.enviar_mensagem_btnSelecionarFuncionario).performClick();
        proxima(enviar, EnviarMensagemFuncionario.class);
        esperar(AppTestBase::semProgresso);
        // The person list's failure shows the generic sync error.
        assertEquals(contexto().getString(R.string.padrao_dados_sincronizados_erro), mensagem());

        // Opening EnviarMensagem directly with a chosen person skips the broken person list and
        // reaches the broken send call.
        enviarMensagemA(101);
        esperar(AppTestBase::semProgresso);
        assertEquals(contexto().getString(R.string.alertas_enviar_mensagem_erro), ShadowToast.getTextOfLatestToast());
    }

    private static Alertas abrirAlertas(Main main) {
        main.findViewById(R.id.main_btnAlertas).performClick();
        return proxima(main, Alertas.class);
    }

    private static AlertasVerMensagem abrirAlerta(Alertas alertas, int id) {
        // tocar taps the row whose item matches the predicate, here the alert with the given id.
        tocar(alertas, R.id.alertas_listView, a -> ((NotificacaoMobileModel) a).getId() == id);
        return proxima(alertas, AlertasVerMensagem.class);
    }

    /** Opens EnviarMensagem with the person chosen, writes a text and confirms the send. */
    private static void enviarMensagemA(int pessoaID) {
        // One chosen person with the given id is passed under the "pessoasselecionadas" extra, so
        // the screen opens with that person already selected.
        ArrayList<PessoaListaModel> escolhidos = new ArrayList<>(List.of(new PessoaListaModel(pessoaID, "", "", true)));
        EnviarMensagem enviar = Robolectric.buildActivity(EnviarMensagem.class,
                new Intent(contexto(), EnviarMensagem.class).putExtra("pessoasselecionadas", escolhidos)).setup().get();
        ((EditText) enviar.findViewById(R.id.enviar_mensagem_txtObservacao)).setText("Bom dia");
        enviar.findViewById(R.id.enviar_mensagem_btnEnviar).performClick();
        confirmar();
    }

    /** Checks the box of the row that shows the name, as a person taps it. */
    private static void marcar(ListView lista, String nome) {
        // Only child views that are laid out are searched, so a name whose row is not on screen is
        // reported as not listed.
        for (int i = 0; i < lista.getChildCount(); i++) {
            View linha = lista.getChildAt(i);
            if (nome.equals(texto(linha, R.id.enviar_mensagem_funcionario_textView))) {
                linha.findViewById(R.id.enviar_mensagem_funcionario_checkBox).performClick();
                // The click must leave the box checked, so a row that was already ticked fails
                // here.
                assertTrue(((CheckBox) linha.findViewById(R.id.enviar_mensagem_funcionario_checkBox)).isChecked());
                return;
            }
        }
        throw new AssertionError(nome + " não listado");
    }

    private NotificacaoMobileModel alerta(int pessoaID, int id) {
        // Gives null when the alert is not on the server, which the delete test relies on.
        return servidor.alertas(pessoaID).stream().filter(a -> a.getId() == id).findFirst().orElse(null);
    }

    private List<String> mensagens(int pessoaID) {
        // Returns the texts of all the person's alerts in the order the server keeps them, which
        // the reply test indexes into.
        return servidor.alertas(pessoaID).stream().map(NotificacaoMobileModel::getMensagem).collect(Collectors.toList());
    }
}
