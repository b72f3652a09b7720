/*
 * Drives the login screen and the first-password screen against the server that AppTestBase
 * starts. Each test checks what the screen shows, what reached the server and what the local
 * database keeps. The private helpers do the typing: entrar fills the login form and waits out the
 * request, and trocar fills both password fields and confirms the dialog. sincronizado follows a
 * screen back to Main and checks that its sync ended without an error dialog. Failures are caused
 * by bad input, by no network, or by adding an operation name to servidor.quebrados.
 */
package com.elvoro.epontoserede;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.elvoro.epontoserede.DAO.NotificacaoMobileDAO;
import com.elvoro.epontoserede.DAO.PessoaDAO;
import com.elvoro.epontoserede.DAO.PessoaListaDAO;
import com.elvoro.epontoserede.DAO.TarefaDAO;
import com.elvoro.epontoserede.Model.PessoaListaModel;
import com.elvoro.epontoserede.PushNotifications.GcmRegisterPushNotification;
import com.elvoro.epontoserede.Utils.Constantes;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Logging in on the device (Configurar) and changing a first password (TrocarSenha), from Main. */
public class ConfigurarTest extends AppTestBase {

    @Test
    public void loginDoMainMostraPessoaApagaDadosDaAnteriorEVoltaAoMainComSincronizacao() {
        // A new device: Main asks for a person and opens Configurar
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // With no person stored, Main shows only this toast and starts Configurar, which proxima
        // then takes from Main's queue.
        assertEquals(texto(R.string.padrao_configurar_usuario), ShadowToast.getTextOfLatestToast());
        Configurar configurar = entrar(proxima(main, Configurar.class), "diego", "diego123");
        assertDados(configurar, "Diego Rocha", "Líder de Equipe", "444.555.666-77", "Rua do Sol", "Recife");
        // The push token sent with the login must equal the one this device registers, stored on
        // the server's person 104.
        assertEquals(new GcmRegisterPushNotification(contexto(), configurar).getRegid(),
                servidor.pessoa(104).get("Token").getAsString());
        assertEquals("1", servidor.pessoa(104).get("Versao").getAsString());
        // sincronizado also consumes Configurar's start of Main, so the queue is empty for the
        // menu step below.
        main = sincronizado(configurar);
        assertFalse(new TarefaDAO(contexto()).recuperarTodos().isEmpty());
        List<File> fotosEquipe = new ArrayList<>();
        // Each team member's photo path is relative to the app's files directory; the files are
        // kept here to prove that the next login removes them.
        for (PessoaListaModel p : new PessoaListaDAO(contexto()).recuperarTodos()) {
            fotosEquipe.add(new File(contexto().getFilesDir(), p.getImageUri()));
        }
        assertEquals(2, fotosEquipe.size());
        assertTrue(fotosEquipe.get(0).exists());

        // Later, from the menu: Configurar shows the configured person; ana logs in on the same device
        main.findViewById(R.id.main_btnConfigurar).performClick();
        configurar = proxima(main, Configurar.class);
        // Opened from the menu, Configurar fills the form from the stored person before anything
        // is typed.
        assertDados(configurar, "Diego Rocha", "Líder de Equipe", "444.555.666-77", "Rua do Sol", "Recife");
        entrar(configurar, "ana", "ana123");
        assertDados(configurar, "Ana Souza", "Técnica de Campo", "111.222.333-44", "Rua das Flores", "Recife");
        assertEquals(texto(R.string.padrao_configurar_com_sucesso), ShadowToast.getTextOfLatestToast());
        // The stored person is replaced, not added to: the first row is now person 101.
        assertEquals(101, new PessoaDAO(contexto()).recuperarTodos().get(0).getId());
        // The new login wipes the previous person's tasks, notifications and team list even before
        // any sync.
        assertTrue(new TarefaDAO(contexto()).recuperarTodos().isEmpty());
        assertTrue(new NotificacaoMobileDAO(contexto()).recuperarTodos().isEmpty());
        assertTrue(new PessoaListaDAO(contexto()).recuperarTodos().isEmpty());
        // The photo files are removed along with the team list rows.
        for (File foto : fotosEquipe) assertFalse(foto.exists());

        sincronizado(configurar);
        // After the new login's own sync, the task table holds the four tasks the server has for
        // this person.
        assertEquals(4, new TarefaDAO(contexto()).recuperarTodos().size());
    }

    @Test
    public void primeiraSenhaTrocadaEntraComANovaEVoltaAoMainComSincronizacao() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        Configurar configurar = entrar(proxima(main, Configurar.class), "carla", "carla123");
        assertDados(configurar, "Carla Mendes", "Auxiliar Técnica", "333.444.555-66", "Rua da Aurora", "Recife");
        // This login's stored record asks for a password change, so Configurar starts TrocarSenha
        // instead of Main.
        TrocarSenha trocarSenha = proxima(configurar, TrocarSenha.class);
        trocar(trocarSenha, "nova456", "nova456");
        assertEquals(texto(R.string.padrao_configurar_senha_com_sucesso), ShadowToast.getTextOfLatestToast());
        // The flag is stored as the text "false", not as a boolean.
        assertEquals("false", new PessoaDAO(contexto()).recuperarTodos().get(0).getTrocarSenha());
        sincronizado(trocarSenha);
        assertEquals(1, new TarefaDAO(contexto()).recuperarTodos().size());

        // The old password no longer logs in; the new one does, and asks for no other change
        configurar = entrar(Robolectric.buildActivity(Configurar.class).setup().get(), "carla", "carla123");
        // The server now refuses the old password with the plain login error.
        assertEquals(texto(R.string.error_login), mensagem());
        entrar(configurar, "carla", "nova456");
        // Once the change is done, the new password leads straight to Main.
        assertEquals(Main.class.getName(), shadowOf(configurar).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void configurarRecusaCamposVaziosSenhaErradaEOutraEmpresa() {
        // With an empty login, the required-field error goes on the login field.
        Configurar configurar = entrar(Robolectric.buildActivity(Configurar.class).setup().get(), "", "ana123");
        assertEquals(texto(R.string.error_field_required), login(configurar).getError().toString());
        entrar(configurar, "ana", "");
        // Each press clears the earlier field error before validating again.
        assertNull(login(configurar).getError());
        assertEquals(texto(R.string.error_field_required), senha(configurar).getError().toString());
        // Neither empty-field attempt sent a token to the server.
        assertFalse(servidor.pessoa(101).has("Token"));

        entrar(configurar, "ana", "ana124");
        assertEquals(texto(R.string.error_login), mensagem());
        entrar(configurar, "fabio", "fabio123");
        // This login is refused with the other-company message instead of the plain login error.
        assertEquals(texto(R.string.error_login_Corporate_app_invalido), mensagem());
        // Naming the operation in quebrados makes the server fail that call; the screen reports it
        // as a connection problem even though the network is up.
        servidor.quebrados.add("ConfigurarMobileUsuario");
        entrar(configurar, "ana", "ana123");
        assertEquals(texto(R.string.padrao_verificar_conexao_internet), mensagem());

        // None of the failures stored a person, showed the person's details or started another
        // screen.
        assertTrue(new PessoaDAO(contexto()).recuperarTodos().isEmpty());
        assertEquals(View.GONE, configurar.findViewById(R.id.form_dados_usuario).getVisibility());
        assertNull(shadowOf(configurar).getNextStartedActivity());
    }

    @Test
    public void configurarSemConexaoAvisaENaoChamaOServidor() {
        // Switched off before the screen is built, so the check made on create already sees no
        // network.
        online(false);
        Configurar configurar = Robolectric.buildActivity(Configurar.class).setup().get();
        assertEquals(texto(R.string.padrao_sem_conexao_internet), mensagem());
        // Confirming the warning sends the user to the wireless settings.
        confirmar();
        assertEquals(android.provider.Settings.ACTION_WIRELESS_SETTINGS,
                shadowOf(configurar).getNextStartedActivity().getAction());

        // A login attempted offline gets the connection message and reaches neither the server nor
        // the database.
        entrar(configurar, "ana", "ana123");
        assertEquals(texto(R.string.padrao_verificar_conexao_internet), mensagem());
        assertFalse(servidor.pessoa(101).has("Token"));
        assertTrue(new PessoaDAO(contexto()).recuperarTodos().isEmpty());
    }

    @Test
    public void trocarSenhaRecusaCampoVazioConfirmacaoDiferenteERecusaDoServidor() {
        Configurar configurar = entrar(Robolectric.buildActivity(Configurar.class).setup().get(), "carla", "carla123");
        TrocarSenha trocarSenha = proxima(configurar, TrocarSenha.class);
        EditText nova = (EditText) trocarSenha.findViewById(R.id.txt_nova_senha);
        EditText confirmacao = (EditText) trocarSenha.findViewById(R.id.txt_confirma_senha);
        trocar(trocarSenha, "", "");
        // When both fields are empty, only the new-password field gets the error, since it is
        // checked first.
        assertEquals(texto(R.string.error_field_required), nova.getError().toString());
        trocar(trocarSenha, "nova456", "");
        assertNull(nova.getError());
        assertEquals(texto(R.string.error_field_required), confirmacao.getError().toString());
        trocar(trocarSenha, "nova456", "nova789");
        // With a mismatched confirmation the error goes on the confirmation field, and the server
        // keeps the old password.
        assertEquals(texto(R.string.error_incorrect_password_confirm), confirmacao.getError().toString());
        assertEquals("carla123", servidor.senha("carla"));

        // The server refuses: the login was changed there meanwhile
        servidor.pessoa(103).addProperty("Login", "carla.mendes");
        trocar(trocarSenha, "nova456", "nova456");
        assertEquals(texto(R.string.error_trocar_senha), mensagem());
        // A failed call gives the same message as a refusal.
        servidor.quebrados.add("TrocarSenha");
        trocar(trocarSenha, "nova456", "nova456");
        assertEquals(texto(R.string.error_trocar_senha), mensagem());
        // Both attempts left the password under the renamed login untouched, and the local flag
        // still asks for a change.
        assertEquals("carla123", servidor.senha("carla.mendes"));
        assertEquals("true", new PessoaDAO(contexto()).recuperarTodos().get(0).getTrocarSenha());
        assertNull(shadowOf(trocarSenha).getNextStartedActivity());
    }

    // --- Helpers of this class ---

    private static String texto(int id) {
        return contexto().getString(id);
    }

    private static EditText login(Configurar configurar) {
        return (EditText) configurar.findViewById(R.id.txt_login);
    }

    private static EditText senha(Configurar configurar) {
        return (EditText) configurar.findViewById(R.id.txt_senha);
    }

    /** Types the login and the password, presses Configurar and waits for the answer. */
    private static Configurar entrar(Configurar configurar, String login, String senha) {
        login(configurar).setText(login);
        senha(configurar).setText(senha);
        configurar.findViewById(R.id.btn_enviar).performClick();
        // The only wait is semProgresso, so input that is refused before any request returns at
        // once.
        esperar(AppTestBase::semProgresso);
        return configurar;
    }

    /** Types the new password twice, confirms in the dialog and waits for the answer. */
    private static void trocar(TrocarSenha trocarSenha, String nova, String confirmacao) {
        ((EditText) trocarSenha.findViewById(R.id.txt_nova_senha)).setText(nova);
        ((EditText) trocarSenha.findViewById(R.id.txt_confirma_senha)).setText(confirmacao);
        trocarSenha.findViewById(R.id.btn_confirmar_senha).performClick();
        // Every press must first show this confirmation dialog, even for input that is refused
        // only after confirming.
        assertEquals(texto(R.string.trocarsenha_confirmar_dialog), mensagem());
        confirmar();
        esperar(AppTestBase::semProgresso);
    }

    private static void assertDados(Configurar configurar, String... dados) {
        // The order of the ids fixes the order of the expected values in dados.
        int[] ids = {R.id.lbl_nome, R.id.lbl_cargo, R.id.lbl_cpf, R.id.lbl_endereco, R.id.lbl_cidade};
        assertEquals(View.VISIBLE, configurar.findViewById(R.id.form_dados_usuario).getVisibility());
        for (int i = 0; i < ids.length; i++) {
            assertEquals(dados[i], texto(configurar, ids[i]));
        }
    }

    /** Main opened as the screen asked (back to it with a Geral sync), once its sync has ended without error. */
    private static Main sincronizado(Activity tela) {
        // peek leaves the intent in the queue, so proxima below can still open the screen from it.
        Intent intent = shadowOf(tela).peekNextStartedActivity();
        assertEquals(Constantes.SIM, intent.getStringExtra(Constantes.SINCRONIZAR_DADOS));
        assertEquals(Constantes.TipoSincronizacao.Geral.toString(), intent.getStringExtra(Constantes.TIPO_SINCRONIZACAO));
        Main main = proxima(tela, Main.class);
        esperar(AppTestBase::semProgresso);
        // ProgressDialog is an AlertDialog, so if the latest alert is still the progress dialog,
        // no error alert was shown after the sync.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        return main;
    }
}
