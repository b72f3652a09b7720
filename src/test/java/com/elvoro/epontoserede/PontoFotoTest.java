package com.elvoro.epontoserede;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvoro.epontoserede.Camera.CameraFileContentProvider;
import com.elvoro.epontoserede.Utils.Constantes;
import com.elvoro.epontoserede.stubs.server.StandInServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.List;

public class PontoFotoTest extends AppTestBase {

    @Test
    public void iniciarTurnoComFoto() throws Exception {
        Robolectric.setupContentProvider(Galeria.class, "media");
        configurar("bruno");
        PontoIndividual tela = PontoIndividualTest.abrirPonto(sincronizar(Constantes.TipoSincronizacao.Geral));
        PontoIndividualTest.escolher(tela, PontoIndividualTest.INICIAR_TURNO);

        //a câmera grava a foto no arquivo que o aplicativo lhe indicou
        Intent camera = shadowOf(tela).getNextStartedActivityForResult().intent;
        byte[] foto = jpeg();
        try (OutputStream out = contexto().getContentResolver().openOutputStream(
                (Uri) camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT))) {
            out.write(foto);
        }
        shadowOf(tela).receiveResult(camera, Activity.RESULT_OK, null);

        PontoFoto pontoFoto = proxima(tela, PontoFoto.class);
        assertEquals(contexto().getString(R.string.ponto_inciar_turno),
                ((TextView) pontoFoto.findViewById(R.id.ponto_foto_txtTipo)).getText().toString());
        assertNotNull(((ImageView) pontoFoto.findViewById(R.id.ponto_foto_imageView)).getDrawable());
        pontoFoto.findViewById(R.id.ponto_foto_btnConfirmar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        gps(-8.068, -34.878);
        esperar(AppTestBase::semProgresso);

        List<StandInServer.Registro> registros = servidor.registros(102);
        assertEquals(1, registros.size());
        assertEquals("IT", registros.get(0).tipo);
        assertArrayEquals(foto, servidor.foto(registros.get(0).filename));
        proxima(pontoFoto, Main.class);
    }

    /** The device's media store, empty: here the camera leaves no copy in the gallery. */
    public static class Galeria extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] colunas, String s, String[] a, String o) { return new MatrixCursor(colunas); }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
