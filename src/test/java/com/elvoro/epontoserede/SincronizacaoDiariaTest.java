/*
 * Tests SincronizacaoDiaria's schedule, a "yyyy-MM-dd HH:mm:ss" text kept under
 * Constantes.SINCRONIZACAO_DIARIA in a SharedPreferences file named after the class. The agendada
 * helpers read and overwrite that text directly, so a test can plant an overdue time before it
 * calls the class. getSincronizacaoDiaria() must say whether the sync is due and move the schedule
 * forward. setSincronizacaoDiaria() must move it only once configurar has been called. The
 * expected new time depends on whether configurar was called and on the saved HorarioDeTrabalho.
 */
package com.elvoro.epontoserede;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.elvoro.epontoserede.DAO.HorarioDeTrabalhoDAO;
import com.elvoro.epontoserede.Model.HorarioDeTrabalhoModel;
import com.elvoro.epontoserede.Utils.Constantes;
import com.elvoro.epontoserede.Utils.DateDeserializer;
import com.elvoro.epontoserede.Utils.SincronizacaoDiaria;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** When the daily sync is due, and when it is due next. */
public class SincronizacaoDiariaTest extends AppTestBase {

    /**
     * Parses the stored schedule. The stored text keeps only whole seconds, which is why the tests
     * truncate their start time to the second.
     */
    private static final SimpleDateFormat FORMATO = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Far enough in the past that any stored schedule equal to it is overdue.
     */
    private static final String PASSADO = "2000-01-01 08:00:00";

    @Test
    public void primeiraChamadaVenceEAgendaParaDaquiAUmaHora() throws Exception {
        SincronizacaoDiaria sincronizacao = new SincronizacaoDiaria(contexto());
        // Cut to whole seconds because the stored text drops milliseconds. For example, a schedule
        // written at 12:00:00.700 is stored as 12:00:00, so an untruncated start of 12:00:00.400
        // would fall after it.
        long antes = System.currentTimeMillis() / 1000 * 1000;

        // With nothing stored the first call is due. It then stores now plus one hour, so the next
        // call in the same second is not due.
        assertTrue(sincronizacao.getSincronizacaoDiaria());
        assertDaquiAUmaHora(antes);
        assertFalse(sincronizacao.getSincronizacaoDiaria());
    }

    @Test
    public void vencidaSemPessoaNaoVenceEAdiaUmaHora() throws Exception {
        SincronizacaoDiaria sincronizacao = new SincronizacaoDiaria(contexto());
        agendada(PASSADO);
        long antes = System.currentTimeMillis() / 1000 * 1000;

        // Without configurar, an overdue schedule still answers false, but it is pushed to one
        // hour from now.
        assertFalse(sincronizacao.getSincronizacaoDiaria());
        assertDaquiAUmaHora(antes);

        // Reset to overdue so the check below shows that setSincronizacaoDiaria leaves the
        // schedule untouched when configurar was not called.
        agendada(PASSADO);
        sincronizacao.setSincronizacaoDiaria();
        assertEquals(PASSADO, agendada());
    }

    @Test
    public void vencidaComPessoaVaiParaTresHorasAntesDaEntradaDoProximoDiaDeTrabalho() {
        configurar("ana");
        Calendar dia = Calendar.getInstance();
        dia.add(Calendar.DATE, 1);
        String amanha = new SimpleDateFormat("yyyy-MM-dd").format(dia.getTime());
        // Tomorrow's Calendar.DAY_OF_WEEK (1 is Sunday, 7 is Saturday), the numbering that horario
        // expects.
        int folga = dia.get(Calendar.DAY_OF_WEEK);
        dia.add(Calendar.DATE, 1);
        //Amanhã é folga (tudo 00:00); depois de amanhã só há turno à tarde, a partir das 14:00
        new HorarioDeTrabalhoDAO(contexto()).salvar(horario(folga, "00:00", "00:00", "00:00", "00:00",
                dia.get(Calendar.DAY_OF_WEEK), "00:00", "00:00", "14:00", "18:00"));
        SincronizacaoDiaria sincronizacao = new SincronizacaoDiaria(contexto());

        agendada(PASSADO);
        assertTrue(sincronizacao.getSincronizacaoDiaria());
        // The 11:00 hour is the 14:00 afternoon entry less three hours.
        assertEquals(amanha + " 11:00:00", agendada());
        // The new schedule lies in the future, so an immediate second call is not due.
        assertFalse(sincronizacao.getSincronizacaoDiaria());

        // Made overdue again so that setSincronizacaoDiaria has to reschedule on its own, and it
        // must reach the same time as getSincronizacaoDiaria.
        agendada(PASSADO);
        sincronizacao.setSincronizacaoDiaria();
        assertEquals(amanha + " 11:00:00", agendada());
    }

    @Test
    public void vencidaComPessoaSemDiaDeTrabalhoVaiParaAmanha() {
        configurar("ana");
        //Domingo e segunda com tudo 00:00; os outros dias, vazios
        new HorarioDeTrabalhoDAO(contexto()).salvar(horario(1, "00:00", "00:00", "00:00", "00:00",
                2, "00:00", "00:00", "00:00", "00:00"));
        Calendar amanha = Calendar.getInstance();
        amanha.add(Calendar.DATE, 1);
        SincronizacaoDiaria sincronizacao = new SincronizacaoDiaria(contexto());

        agendada(PASSADO);
        assertTrue(sincronizacao.getSincronizacaoDiaria());
        // Only the date part is compared, so the hour chosen for tomorrow is left open.
        assertTrue(agendada().startsWith(new SimpleDateFormat("yyyy-MM-dd ").format(amanha.getTime())));
        agendada(PASSADO);
        sincronizacao.setSincronizacaoDiaria();
        assertTrue(agendada().startsWith(new SimpleDateFormat("yyyy-MM-dd ").format(amanha.getTime())));
    }

    private static void assertDaquiAUmaHora(long antes) throws Exception {
        // The hour is taken off the schedule, so the result must fall between the truncated start
        // and the current time.
        long agendada = FORMATO.parse(agendada()).getTime() - 3600000L;
        assertTrue(agendada >= antes && agendada <= System.currentTimeMillis());
    }

    /**
     * The same preferences file that SincronizacaoDiaria uses, found through the class's simple
     * name.
     */
    private static SharedPreferences preferencias() {
        return contexto().getSharedPreferences(SincronizacaoDiaria.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    private static String agendada() {
        return preferencias().getString(Constantes.SINCRONIZACAO_DIARIA, null);
    }

    private static void agendada(String quando) {
        // commit() writes synchronously, so the class's next read sees the planted value.
        preferencias().edit().putString(Constantes.SINCRONIZACAO_DIARIA, quando).commit();
    }

    /** A schedule with two days (Calendar.DAY_OF_WEEK and its four times each); the other days are absent. */
    private static HorarioDeTrabalhoModel horario(int diaA, String a1, String a2, String a3, String a4,
                                                  int diaB, String b1, String b2, String b3, String b4) {
        // Indexed by DAY_OF_WEEK minus 1, so 1 gives "Dom" and 7 gives "Sab".
        String[] dias = {"Dom", "Seg", "Ter", "Qua", "Qui", "Sex", "Sab"};
        JsonObject json = new JsonObject();
        json.addProperty("HorarioDeTrabalhoID", 1);
        String[] turnos = {"ManhaEntrada", "ManhaSaida", "TardeEntrada", "TardeSaida"};
        String[] horasA = {a1, a2, a3, a4};
        String[] horasB = {b1, b2, b3, b4};
        for (int i = 0; i < 4; i++) {
            // Builds keys such as "DomManhaEntrada" for diaA 1 and i 0. If diaA equals diaB, day
            // B's times overwrite day A's.
            json.addProperty(dias[diaA - 1] + turnos[i], "2000-01-03T" + horasA[i] + ":00");
            json.addProperty(dias[diaB - 1] + turnos[i], "2000-01-03T" + horasB[i] + ":00");
        }
        // Parsed with the app's DateDeserializer, so the model is built as it is from a server
        // answer.
        return new GsonBuilder().registerTypeAdapter(Date.class, new DateDeserializer()).create()
                .fromJson(json, HorarioDeTrabalhoModel.class);
    }
}
