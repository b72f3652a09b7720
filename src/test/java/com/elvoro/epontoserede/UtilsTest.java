/*
 * Checks Utils' text form of dates (including a server date read through DateDeserializer), the
 * mappings from status codes to constants and to task descriptions, and the distance in metres
 * between two coordinates.
 */
package com.elvoro.epontoserede;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.elvoro.epontoserede.Utils.Constantes;
import com.elvoro.epontoserede.Utils.DateDeserializer;
import com.elvoro.epontoserede.Utils.Utils;
import com.google.gson.GsonBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void datasVoltamComAHora() {
        Date data = new Date(1765800000000L); // segundos inteiros
        // The round trip is exact only because the date has no milliseconds, which the text form
        // drops.
        assertEquals(data, Utils.ParseDateFromString(Utils.ParseStringFromDate(data)));
        assertNull(Utils.ParseDateFromString(null));
        // A server date in the "T" form must come back in the app's space-separated form with the
        // same clock time.
        Date doServidor = new GsonBuilder().registerTypeAdapter(Date.class, new DateDeserializer()).create()
                .fromJson("\"2026-12-15T08:30:15\"", Date.class);
        assertEquals("2026-12-15 08:30:15", Utils.ParseStringFromDate(doServidor));
    }

    @Test
    public void statusDoPontoEDaTarefa() {
        assertEquals(Constantes.STATUS_CHECKIN_INCIO_TURNO, Utils.ParseStatusOFFLineFromStatus("IT"));
        assertEquals(Constantes.STATUS_CHECKIN_DESCANSANDO, Utils.ParseStatusOFFLineFromStatus("PD"));
        assertEquals(Constantes.STATUS_CHECKOUT_DESCANSANDO, Utils.ParseStatusOFFLineFromStatus("RD"));
        assertEquals(Constantes.STATUS_CHECKOUT_FIM_TURNO, Utils.ParseStatusOFFLineFromStatus("FT"));
        assertEquals(Constantes.STATUS_TAREFA_DESCRICAO_EMEXECUCAO, Utils.ParseStatusDescricaoTarefaFromStatus("EE"));
        assertEquals(Constantes.STATUS_TAREFA_DESCRICAO_CONCLUIDA, Utils.ParseStatusDescricaoTarefaFromStatus("CS"));
    }

    @Test
    public void distanciaEmMetros() {
        // 0,0045 grau de latitude são cerca de 500 m
        double distancia = Utils.getDistancia(-8.0476, -34.8770, -8.0521, -34.8770);
        // A tolerance of 5 accepts any distance from 493 to 503 metres.
        assertEquals(498, distancia, 5);
    }
}
