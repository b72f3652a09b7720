/*
 * Runs PontoEquipe, where a team leader clocks a member in. The member is picked from the list and
 * proven either by a password typed into an AlertDialog or by a camera photo; which of the two
 * applies depends on the leader that was configured. PontoEquipeOpcoes then lists the clock
 * entries with the member's last clocking. Helpers chain the screens in order: escolher syncs and
 * opens PontoEquipe, abrirOpcoes waits for the options to load, tocar picks an entry and answers
 * any camera request, and recusa gives the fix and reads the alert shown instead of Main.
 */
package com.elvoro.epontoserede;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.elvoro.epontoserede.Model.PessoaListaModel;
import com.elvoro.epontoserede.Model.PontoListView;
import com.elvoro.epontoserede.Utils.Constantes;
import com.elvoro.epontoserede.Utils.URLServer;
import com.elvoro.epontoserede.stubs.server.StandInServer;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.List;

/** Clock for a team member. The team photos that the sync saves are real JPEGs: the list needs the native graphics. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PontoEquipeTest extends AppTestBase {

    @Test
    public void pontoDoFuncionarioComSenha() throws Exception {
        configurar("diego");
        PontoEquipeOpcoes opcoes = abrirOpcoes(escolher("Ana Souza", "ana123"));
        // The options header shows the chosen member's name.
        assertEquals("Ana Souza", texto(opcoes, R.id.ponto_equipe_opcoes_textView));

        tocar(opcoes, "IT");
        confirmar();
        gps(-8.05, -34.88);
        // In password mode an entry goes straight to the confirm and the GPS fix. The wait ends
        // once the options screen starts its next activity.
        esperar(() -> shadowOf(opcoes).peekNextStartedActivity() != null);

        assertEquals(Main.class.getName(), shadowOf(opcoes).getNextStartedActivity().getComponent().getClassName());
        List<StandInServer.Registro> registros = servidor.registros(101);
        assertEquals(1, registros.size());
        assertEquals("IT", registros.get(0).tipo);
        // The clocking is stored only under the chosen member's id, and 104 stays empty.
        assertTrue(servidor.registros(104).isEmpty());
    }

    @Test
    public void pontoDoFuncionarioComFoto() throws Exception {
        configurar("gabriel");
        // A null password takes the photo path, where tapping the row alone opens the options.
        PontoEquipeOpcoes opcoes = abrirOpcoes(escolher("Carla Mendes", null));
        tocar(opcoes, "IT");
        // In photo mode the entry opens PontoEquipeFoto after the camera result that tocar
        // supplied.
        PontoEquipeFoto foto = proxima(opcoes, PontoEquipeFoto.class);
        assertEquals("Carla Mendes", texto(foto, R.id.ponto_equipe_foto_txtNome));
        // The photo screen shows the picture the camera wrote.
        assertNotNull(((ImageView) foto.findViewById(R.id.ponto_equipe_foto_imageView)).getDrawable());

        esquecerTelas();
        foto.findViewById(R.id.ponto_equipe_foto_btnConfirmar).performClick();
        gps(-8.05, -34.88);
        esperar(() -> shadowOf(foto).peekNextStartedActivity() != null);

        assertEquals(Main.class.getName(), shadowOf(foto).getNextStartedActivity().getComponent().getClassName());
        List<StandInServer.Registro> registros = servidor.registros(103);
        assertEquals(1, registros.size());
        assertEquals("IT", registros.get(0).tipo);
        // The server holds exactly the bytes the camera wrote, under the record's filename.
        assertArrayEquals(mJpeg, servidor.foto(registros.get(0).filename));
        assertTrue(servidor.registros(106).isEmpty());
        assertTrue(galeria.apagadas.isEmpty()); // a foto do usuário na galeria fica
    }

    @Test
    public void senhaErradaOuVaziaNaoAbreOpcoes() {
        configurar("diego");
        PontoEquipe equipe = escolher("Ana Souza", "errada");
        // A wrong password toasts and leaves PontoEquipe without starting the options.
        assertEquals(contexto().getString(R.string.error_invalid_password), ShadowToast.getTextOfLatestToast());

        AlertDialog pedido = pedirSenha(equipe, "Ana Souza", "");
        AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
        // An empty password raises a second alert, a different object from the password dialog,
        // asking for the password.
        assertNotSame(pedido, aviso);
        assertEquals(contexto().getString(R.string.ponto_equipe_senha), mensagem());
        assertNull(shadowOf(equipe).getNextStartedActivity());

        servidor.quebrados.add("ValidarSenhaPessoa");
        // Resetting makes sure the toast checked next is a new one.
        ShadowToast.reset();
        pedirSenha(equipe, "Ana Souza", "ana123");
        // With ValidarSenhaPessoa answering non-JSON, even the right password gets the same
        // invalid-password toast.
        assertEquals(contexto().getString(R.string.error_invalid_password), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(equipe).getNextStartedActivity());
    }

    @Test
    public void opcoesMostramUltimoPontoEARecusaDoServidor() throws Exception {
        // ana clocked in on her own phone
        chamar(String.format(URLServer.urlServerRegistrarCheckTurno, 101, "-8.05", "-34.88", "IT", 0));
        // The expected time is taken from the server record in HH:mm, so the check does not depend
        // on when the test runs.
        String hora = new SimpleDateFormat("HH:mm").format(servidor.registros(101).get(0).dataHora);
        configurar("diego");
        PontoEquipeOpcoes opcoes = abrirOpcoes(escolher("Ana Souza", "ana123"));
        // The IT row reads the turno-started label, a space and that time, for example "<label>
        // 14:05".
        assertEquals(contexto().getString(R.string.ponto_turno_iniciado) + " " + hora, linha(opcoes, "IT"));

        tocar(opcoes, "RD");
        confirmar();
        // The server's refusal text reaches the alert unchanged, and the single IT record stays
        // the only one.
        assertEquals("Pausa para descanso não iniciada.", recusa(opcoes));
        assertEquals(1, servidor.registros(101).size());
    }

    @Test
    public void semPosicaoOuRespostasQueNaoSaoJsonNaoRegistram() throws Exception {
        configurar("diego");
        PontoEquipe equipe = escolher("Ana Souza", "ana123");
        servidor.quebrados.add("ObterUltimoCheckIn");
        servidor.quebrados.add("RegistrarCheckTurno");
        PontoEquipeOpcoes opcoes = abrirOpcoes(equipe);
        // With ObterUltimoCheckIn broken, the last-clocking text is a lone space.
        assertEquals(" ", linha(opcoes, "IT"));

        tocar(opcoes, "IT");
        confirmar();
        // No fix is given, so nothing is sent and the not-registered toast follows.
        semPosicao(opcoes);
        assertEquals(contexto().getString(R.string.padrao_ponto_nao_registrado), ShadowToast.getTextOfLatestToast());

        tocar(opcoes, "IT");
        confirmar();
        // The second attempt gets a fix, hits the broken RegistrarCheckTurno and shows the general
        // error alert instead of Main.
        assertEquals(contexto().getString(R.string.padrao_ponto_erro_geral), recusa(opcoes));
    }

    @Test
    public void fotoRecusadaPeloServidorMostraErro() throws Exception {
        configurar("gabriel");
        PontoEquipeOpcoes opcoes = abrirOpcoes(escolher("Carla Mendes", null));
        tocar(opcoes, "PD");
        PontoEquipeFoto foto = proxima(opcoes, PontoEquipeFoto.class);
        esquecerTelas();
        foto.findViewById(R.id.ponto_equipe_foto_btnConfirmar).performClick();

        // The server refuses PD because the shift has not begun. Its message is shown, and no
        // record is stored.
        assertEquals("Turno não iniciado.", recusa(foto));
        assertTrue(servidor.registros(103).isEmpty());

        servidor.quebrados.add("UploadFotoPonto");
        foto.findViewById(R.id.ponto_equipe_foto_btnConfirmar).performClick();
        // A non-JSON reply to the photo upload shows the general error instead of the server's
        // text.
        assertEquals(contexto().getString(R.string.padrao_ponto_erro_geral), recusa(foto));
    }

    // --- Passos ---

    private byte[] mJpeg;

    /** From Main after the leader's sync: PontoEquipe, the member by name and, in password mode, the password. */
    private static PontoEquipe escolher(String nome, String senha) {
        // Every pick starts with a general sync, so the team list and its photos exist before
        // PontoEquipe opens.
        Main main = sincronizar(Constantes.TipoSincronizacao.Geral);
        main.findViewById(R.id.main_btnPontoEquipe).performClick();
        PontoEquipe equipe = proxima(main, PontoEquipe.class);
        esquecerTelas();
        // A null senha means photo mode. Otherwise the row tap goes through the password dialog.
        if (senha == null) {
            tocar(equipe, R.id.ponto_equipe_listView, p -> nome.equals(((PessoaListaModel) p).getNome()));
        } else {
            pedirSenha(equipe, nome, senha);
        }
        return equipe;
    }

    private static AlertDialog pedirSenha(PontoEquipe equipe, String nome, String senha) {
        tocar(equipe, R.id.ponto_equipe_listView, p -> nome.equals(((PessoaListaModel) p).getNome()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(senha);
        confirmar();
        esperar(AppTestBase::semProgresso);
        // Returns the password dialog so callers can tell it apart from any later alert.
        return dialog;
    }

    private static PontoEquipeOpcoes abrirOpcoes(PontoEquipe equipe) {
        PontoEquipeOpcoes opcoes = proxima(equipe, PontoEquipeOpcoes.class);
        // The wait keeps the rows from being read while the last clocking is still loading.
        esperar(AppTestBase::semProgresso);
        return opcoes;
    }

    /** An entry of PontoEquipeOpcoes; in photo mode the camera (the host's part) then writes a small JPEG and returns RESULT_OK. */
    private void tocar(PontoEquipeOpcoes opcoes, String tipo) throws Exception {
        tocar(opcoes, R.id.ponto_equipe_opcoes_listView, p -> tipo.equals(((PontoListView) p).getIdTipo()));
        ShadowActivity.IntentForResult camera = shadowOf(opcoes).getNextStartedActivityForResult();
        // Only an ACTION_IMAGE_CAPTURE request is answered; in password mode no camera starts and
        // camera is null. The bytes fotografar returns are kept in mJpeg to compare with the
        // upload.
        if (camera != null && MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.intent.getAction())) {
            mJpeg = fotografar(opcoes, camera.intent, 8);
        }
    }

    private static String linha(PontoEquipeOpcoes opcoes, String tipo) {
        ListView lista = opcoes.findViewById(R.id.ponto_equipe_opcoes_listView);
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            // Finds the row by its item's tipo rather than its position, and renders it with
            // getView. Returns null when no entry has that tipo.
            if (tipo.equals(((PontoListView) lista.getAdapter().getItem(i)).getIdTipo())) {
                return texto(lista.getAdapter().getView(i, null, lista), R.id.ponto_lbl_texto);
            }
        }
        return null;
    }

    /** After the GPS fix, the alert that the screen shows in place of going to Main. */
    private static String recusa(Activity tela) {
        gps(-8.05, -34.88);
        // Waits until the latest dialog is no longer a ProgressDialog, checks that no screen was
        // started, then returns the alert's text.
        esperar(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        assertNull(shadowOf(tela).getNextStartedActivity());
        return mensagem();
    }
}
