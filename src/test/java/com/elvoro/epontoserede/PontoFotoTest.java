/*
 * Clocks the configured user with a photo. The PontoIndividual entry starts the camera, the test
 * writes the picture into the file the app named, PontoFoto shows it, and confirming plus a GPS
 * fix uploads it and returns to Main. A second, smaller photo then checks that the upload carries
 * only its own bytes. It also checks that a camera copy left in the gallery is deleted while the
 * user's own photo stays.
 */
package com.elvoro.epontoserede;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;

import com.elvoro.epontoserede.Utils.Constantes;
import com.elvoro.epontoserede.stubs.server.StandInServer;

import org.junit.Test;

import java.util.List;

public class PontoFotoTest extends AppTestBase {

    @Test
    public void iniciarTurnoComFoto() throws Exception {
        configurar("bruno");
        PontoIndividual tela = abrirPonto(sincronizar(Constantes.TipoSincronizacao.Geral));
        tocar(tela, R.id.ponto_individual_listView, INICIAR_TURNO);

        //a câmera grava a foto no arquivo que o aplicativo lhe indicou
        byte[] foto = fotografar(tela, shadowOf(tela).getNextStartedActivityForResult().intent, 32);

        PontoFoto pontoFoto = proxima(tela, PontoFoto.class);
        // The photo screen names the entry that was tapped.
        assertEquals(contexto().getString(R.string.ponto_inciar_turno), texto(pontoFoto, R.id.ponto_foto_txtTipo));
        assertNotNull(((ImageView) pontoFoto.findViewById(R.id.ponto_foto_imageView)).getDrawable());
        Main main = confirmarFoto(pontoFoto);

        List<StandInServer.Registro> registros = servidor.registros(102);
        assertEquals(1, registros.size());
        assertEquals("IT", registros.get(0).tipo);
        // The server stores exactly the bytes the camera wrote.
        assertArrayEquals(foto, servidor.foto(registros.get(0).filename));
        assertTrue(galeria.apagadas.isEmpty()); //a foto do usuário na galeria fica

        //a foto seguinte, menor, não leva o fim da anterior
        tela = abrirPonto(main);
        tocar(tela, R.id.ponto_individual_listView, FIM_EXPEDIENTE);
        galeria.ultima = 2; //esta câmera deixa também uma cópia na galeria, que é apagada
        byte[] menor = fotografar(tela, shadowOf(tela).getNextStartedActivityForResult().intent, 8);
        // The check only means something when the new file is shorter, because any tail left over
        // from the first photo would then show up in the stored bytes.
        assertTrue(menor.length < foto.length);
        confirmarFoto(proxima(tela, PontoFoto.class));
        registros = servidor.registros(102);
        assertEquals("FT", registros.get(1).tipo);
        assertArrayEquals(menor, servidor.foto(registros.get(1).filename));
        // Only the gallery entry "2" set above is deleted.
        assertEquals(List.of("2"), galeria.apagadas);
    }

    private static Main confirmarFoto(PontoFoto pontoFoto) {
        pontoFoto.findViewById(R.id.ponto_foto_btnConfirmar).performClick();
        // Idles the main looper so the work posted by the confirm runs before the fix is given.
        shadowOf(Looper.getMainLooper()).idle();
        gps(-8.068, -34.878);
        esperar(AppTestBase::semProgresso);
        return proxima(pontoFoto, Main.class);
    }
}
