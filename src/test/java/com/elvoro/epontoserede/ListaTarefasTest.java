/*
 * Drives the task screens through their UI against the test server object servidor. It opens
 * ListaTarefas from Main's button, reads its adapter rows as drawn, taps a task into Tarefa and
 * its map button, and fills in and confirms TarefaNova. Every test except the redirect one starts
 * from sincronizarComo, so the list shows what the sync stored for that user. The helpers keep the
 * order the screens need: Main, then the list button, then the started activity, then the confirm,
 * and only then a GPS fix.
 */
package com.elvoro.epontoserede;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvoro.epontoserede.Model.TarefaModel;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The task list (ListaTarefas), a task's details (Tarefa) and a new task (TarefaNova). */
public class ListaTarefasTest extends AppTestBase {

    @Test
    public void listaAgrupadaPorDiaETarefaComMapa() {
        ListaTarefas lista = abrirLista(sincronizarComo("ana"));
        // ana has 501 and 502 today, 503 tomorrow and 504 the day after: three day headers
        List<String> linhas = linhas(lista);
        String hoje = servidor.tarefa(501).getDiaSemana();
        // Seven rows are the three day headers plus the four tasks, 501 to 504.
        assertEquals(7, linhas.size());
        // Counts the different day headers shown. With the total fixed at 7 and four task rows, a
        // repeated header would break one of the two checks.
        assertEquals(3, linhas.stream().filter(l -> l.startsWith("# ")).distinct().count());
        int cabecalho = linhas.indexOf("# " + hoje);
        // Today's two tasks must sit right under their header, in either order, since containsAll
        // ignores order. The header text is the day name the server gives task 501.
        assertTrue(linhas.subList(cabecalho + 1, cabecalho + 3).containsAll(List.of("Manutenção preventiva", "Instalação de roteador")));

        // Matches on the adapter item rather than on a row index, so the header rows don't shift
        // which task is tapped.
        tocar(lista, R.id.listViewListaTarefa, t -> ((TarefaModel) t).getTarefaID() == 501);
        Tarefa tarefa = proxima(lista, Tarefa.class);
        assertEquals("Manutenção preventiva", texto(tarefa, R.id.tarefa_lbl_titulo));
        assertEquals("08:00 à 10:00", texto(tarefa, R.id.tarefa_lbl_hora));
        assertEquals("Padaria Boa Massa", texto(tarefa, R.id.tarefa_lbl_cliente));
        assertEquals("Entrada pelos fundos", texto(tarefa, R.id.tarefa_lbl_observacao_endereco));

        // The map button fires an ACTION_VIEW whose geo: URI carries the task's coordinates both
        // as the point and as the query. startsWith lets anything follow the query.
        tarefa.findViewById(R.id.btn_tarefa_abrir_mapa).performClick();
        Intent mapa = shadowOf(tarefa).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mapa.getAction());
        assertTrue(mapa.getData().toString().startsWith("geo:-8.0476,-34.8770?q=-8.0476,-34.8770"));
    }

    @Test
    public void listaSemPessoaConfiguradaAbreConfigurar() {
        ListaTarefas lista = Robolectric.buildActivity(ListaTarefas.class).setup().get();
        // No configurar call was made, so the first start of ListaTarefas sends the user to
        // Configurar instead of showing tasks.
        assertEquals(Configurar.class.getName(), shadowOf(lista).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tarefaNovaEntraNaListaDepoisDaSincronizacao() {
        TarefaNova nova = enviarTarefaNova(sincronizarComo("ana"));
        // The task is sent only after the GPS fix in enviarTarefaNova. TarefaNova starting another
        // activity marks that the server call has returned.
        esperar(() -> shadowOf(nova).peekNextStartedActivity() != null);

        Main main = proxima(nova, Main.class);
        esperar(AppTestBase::semProgresso);
        // The list opened from the new Main, after its sync, already contains the new title.
        assertTrue(linhas(abrirLista(main)).contains("Visita extra"));
        // The validation test finds four tasks here, so the created task lands at index 4, right
        // after them.
        TarefaModel criada = servidor.tarefas(101).get(4);
        assertEquals("Cliente pediu revisão", criada.getDescricao());
        // The stored latitude is the GPS fix given in enviarTarefaNova, kept as the string
        // "-8.05".
        assertEquals("-8.05", criada.getLatitude());
    }

    @Test
    public void tarefaNovaComRespostaQuebradaMostraOErro() {
        Main main = sincronizarComo("ana");
        // Naming a server method in quebrados makes that call answer with something that is not
        // JSON.
        servidor.quebrados.add("IncluirNovaTarefa");
        enviarTarefaNova(main);
        esperar(AppTestBase::semProgresso);
        assertEquals(contexto().getString(R.string.padrao_tarefa_erro_geral), mensagem());
    }

    @Test
    public void tarefaNovaRecusaCamposVaziosESemTempoPrevisto() {
        ListaTarefas lista = abrirLista(sincronizarComo("ana"));
        lista.findViewById(R.id.btn_nova_tarefa).performClick();
        TarefaNova nova = proxima(lista, TarefaNova.class);
        EditText titulo = nova.findViewById(R.id.tarefa_nova_txtTitulo);
        EditText descricao = nova.findViewById(R.id.tarefa_nova_txtDescricao);
        String obrigatorio = contexto().getString(R.string.error_field_required);

        // Each confirm stops at the first failing check: first the empty title, then the empty
        // description, then the missing time choice.
        confirmar(nova);
        assertEquals(obrigatorio, String.valueOf(titulo.getError()));
        titulo.setText("Visita extra");
        confirmar(nova);
        assertEquals(obrigatorio, String.valueOf(descricao.getError()));
        descricao.setText("Cliente pediu revisão");
        confirmar(nova);
        // No tarefa_nova_rdo radio was clicked, so the third confirm asks for the expected time
        // instead of sending.
        assertEquals(contexto().getString(R.string.tarefa_nova_tempo_previsto), mensagem());
        // None of the refused attempts reached the server, so the count is still four.
        assertEquals(4, servidor.tarefas(101).size());
    }

    // --- helpers ---

    private static ListaTarefas abrirLista(Main main) {
        main.findViewById(R.id.main_btnListaTarefas).performClick();
        return proxima(main, ListaTarefas.class);
    }

    /** Fills a new task from the list and confirms it at a GPS fix. */
    private static TarefaNova enviarTarefaNova(Main main) {
        ListaTarefas lista = abrirLista(main);
        lista.findViewById(R.id.btn_nova_tarefa).performClick();
        TarefaNova nova = proxima(lista, TarefaNova.class);
        ((EditText) nova.findViewById(R.id.tarefa_nova_txtTitulo)).setText("Visita extra");
        ((EditText) nova.findViewById(R.id.tarefa_nova_txtDescricao)).setText("Cliente pediu revisão");
        // Choosing a time radio gets the confirm past the third validation step.
        nova.findViewById(R.id.tarefa_nova_rdo1Hora).performClick();
        confirmar(nova);
        // The position is given after the confirm, and the send happens once this fix arrives.
        gps(-8.05, -34.88);
        return nova;
    }

    private static void confirmar(TarefaNova nova) {
        // The no-argument confirmar() follows the button click even when validation is expected to
        // fail.
        nova.findViewById(R.id.tarefa_nova_btnConfirmar).performClick();
        confirmar();
    }

    /** The rows as shown: "# day" for a header, the title for a task. */
    private static List<String> linhas(ListaTarefas lista) {
        ListView listView = lista.findViewById(R.id.listViewListaTarefa);
        List<String> linhas = new ArrayList<>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            // A null convertView makes getView inflate a fresh row each time. A row that holds
            // list_item_section_text is a day header, and any other row is a task.
            View linha = listView.getAdapter().getView(i, null, listView);
            TextView dia = linha.findViewById(R.id.list_item_section_text);
            linhas.add(dia != null ? "# " + dia.getText() : texto(linha, R.id.txtListaTarefaTitulo));
        }
        return linhas;
    }
}
