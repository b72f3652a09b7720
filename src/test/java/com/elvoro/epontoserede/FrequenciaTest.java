/*
 * Exercises the attendance screens, which list a company's people and then one person's tasks and
 * last time record, plus the about and tutorial screens. Data come from the server that
 * AppTestBase starts. A shift start is sent straight to the server, so the last-record lookup has
 * something to show. Putting operation names in servidor.quebrados makes those lookups fail.
 * posicao finds a row by its text, building each row's view from the adapter.
 */
package com.elvoro.epontoserede;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.elvoro.epontoserede.Model.TarefaModel;
import com.elvoro.epontoserede.Utils.Constantes;
import com.elvoro.epontoserede.Utils.URLServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.List;

/** Attendance of one person, and the about and tutorial screens. */
public class FrequenciaTest extends AppTestBase {

    @Test
    public void frequenciaMostraAsTarefasEOUltimoPontoDaPessoa() throws Exception {
        // Bruno starts his shift on his own device.
        chamar(String.format(URLServer.urlServerRegistrarCheckTurno, 102, "-8.0476", "-34.8770", "IT", 0));
        // The record exists on the server before this login, so the lookup below finds it.
        configurar("diego");
        Main main = sincronizar(Constantes.TipoSincronizacao.Geral);
        main.findViewById(R.id.main_btnFrequencia).performClick();
        Frequencia frequencia = proxima(main, Frequencia.class);
        esperar(AppTestBase::semProgresso);
        ListView pessoas = frequencia.findViewById(R.id.frequencia_listView);
        // Six people are listed for this login's company.
        assertEquals(6, pessoas.getCount());
        tocar(frequencia, R.id.frequencia_listView, posicao(pessoas, R.id.listview_funcionario_textView, "Bruno Lima"));

        FrequenciaFuncionario funcionario = proxima(frequencia, FrequenciaFuncionario.class);
        esperar(AppTestBase::semProgresso);
        ListView lista = funcionario.findViewById(R.id.frequencia_funcionario_listView);
        // posicao fails the test if any task title the server holds for person 102 is missing from
        // the list.
        for (TarefaModel tarefa : servidor.tarefas(102)) {
            posicao(lista, R.id.txtListaTarefaTitulo, tarefa.getTitulo());
        }

        funcionario.findViewById(R.id.frequencia_funcionario_btnPonto).performClick();
        esperar(AppTestBase::semProgresso);
        // The expected time comes from the server's stored record, formatted to the minute, so the
        // check does not depend on when the test runs.
        String hora = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(servidor.registros(102).get(0).dataHora);
        assertEquals("Turno iniciado: " + hora, texto(lista.getChildAt(0), R.id.ponto_lbl_texto));
    }

    @Test
    public void frequenciaComRespostasQuebradasMostraOErro() {
        configurar("diego");
        Main main = sincronizar(Constantes.TipoSincronizacao.Geral);
        // All three lookups are broken only after the sync, so the login and the sync still
        // succeed.
        servidor.quebrados.addAll(List.of("ObterPessoasPorEmpresaID", "ObterListaTarefa", "ObterUltimoPonto"));
        String erro = contexto().getString(R.string.padrao_dados_sincronizados_erro);
        main.findViewById(R.id.main_btnFrequencia).performClick();
        proxima(main, Frequencia.class);
        esperar(AppTestBase::semProgresso);
        assertEquals(erro, mensagem());

        FrequenciaFuncionario funcionario = Robolectric.buildActivity(FrequenciaFuncionario.class,
                new Intent(contexto(), FrequenciaFuncionario.class).putExtra("pessoaid", 102)).setup().get();
        esperar(AppTestBase::semProgresso);
        assertEquals(erro, ShadowToast.getTextOfLatestToast());
        // Cleared so the next check sees only the toast from the button press, not the one shown
        // on opening.
        ShadowToast.reset();
        funcionario.findViewById(R.id.frequencia_funcionario_btnPonto).performClick();
        esperar(AppTestBase::semProgresso);
        assertEquals(erro, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sobreMostraAVersaoETutorialAbre() {
        configurar("ana");
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.main_btnSobre).performClick();
        assertEquals("1.0", texto(proxima(main, Sobre.class), R.id.textVersion));
        main.findViewById(R.id.main_btnTutorial).performClick();
        assertTrue(proxima(main, Tutorial.class).findViewById(R.id.button_voltar).isShown());
    }

    /** The position of the row that shows the text (once scrolled to). */
    private static int posicao(ListView lista, int id, String texto) {
        // Rows are built from the adapter rather than taken from the screen, so rows that are not
        // displayed are found too; a row without that view is skipped.
        for (int i = 0; i < lista.getCount(); i++) {
            View linha = lista.getAdapter().getView(i, null, lista);
            if (linha.findViewById(id) != null && texto.equals(texto(linha, id))) {
                return i;
            }
        }
        throw new AssertionError(texto + " não listado");
    }
}
