/*
 * Gives the Robolectric job tests one shared harness. Before each test it drops the app's database
 * singleton, starts a StandInServer and registers the Galeria media provider. After each test it
 * stops the server and drops the database again. Tests drive screens through the static helpers,
 * which rely on esperar to run the main looper until a condition holds, usually semProgresso.
 * Screens are reached by reading the started-activity queue with proxima, so intents left in that
 * queue must be consumed or cleared with esquecerTelas before the next screen is read. online,
 * gps, semPosicao and fotografar play the device's network, location fix and camera.
 */
package com.elvoro.epontoserede;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvoro.epontoserede.DAO.DataBaseHelper;
import com.elvoro.epontoserede.DAO.PessoaDAO;
import com.elvoro.epontoserede.GPSLocation.LocationControl;
import com.elvoro.epontoserede.Model.PessoaModel;
import com.elvoro.epontoserede.Utils.Constantes;
import com.elvoro.epontoserede.stubs.server.StandInRunner;
import com.elvoro.epontoserede.stubs.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import javax.imageio.ImageIO;

/** What the job tests share: the stand-in server, the looper, the network, the GPS and a login. */
@RunWith(StandInRunner.class)
public abstract class AppTestBase {

    /** Positions of PontoIndividual's entries. */
    protected static final int INICIAR_TURNO = 0, FIM_EXPEDIENTE = 1, SOLICITAR_DESBLOQUEIO = 4;

    /**
     * Started anew in each test's setup and stopped after it; subclasses inspect it to check what
     * the app sent, and add names to its quebrados to make calls fail.
     */
    protected StandInServer servidor;
    /**
     * Registered under MediaStore.AUTHORITY, so media-store queries and deletes the app makes land
     * in this object, whose public fields a test can read or set.
     */
    protected Galeria galeria;

    @Before
    public void iniciarServidor() throws Exception {
        // Dropping the singleton before anything else runs means no DAO in this test can reach the
        // helper an earlier test left behind.
        novoBanco();
        servidor = StandInServer.start();
        galeria = Robolectric.setupContentProvider(Galeria.class, MediaStore.AUTHORITY);
    }

    @After
    public void pararServidor() throws Exception {
        // Runs even when the test failed, because JUnit always calls @After methods, so one
        // failing test does not leave the server or the database open for the next.
        servidor.stop();
        novoBanco();
    }

    /** Each test is a new device: DataBaseHelper keeps its one instance in a static across tests. */
    private static void novoBanco() throws Exception {
        // The field is static, so get(null) and set(null, ...) read and write the class's own
        // value; setAccessible lets the test reach it whatever its declared access.
        Field instancia = DataBaseHelper.class.getDeclaredField("instance");
        instancia.setAccessible(true);
        // Closed first so the database the old helper holds open is released before the reference
        // is dropped; on the very first test the field is null and there is nothing to close.
        if (instancia.get(null) != null) {
            ((DataBaseHelper) instancia.get(null)).close();
        }
        instancia.set(null, null);
    }

    protected static Application contexto() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (background tasks run on their own threads). */
    protected static void esperar(BooleanSupplier condicao) {
        // A deadline 30 000 ms from now: a condition that never turns true fails the test instead
        // of hanging it.
        long limite = System.currentTimeMillis() + 30000;
        while (!condicao.getAsBoolean()) {
            if (System.currentTimeMillis() > limite) {
                throw new AssertionError("condition not reached in 30 s");
            }
            // Idling runs every task already posted to the main looper, which lets callbacks
            // posted from background threads run; the 20 ms sleep then gives those threads time to
            // post more.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle after the condition holds, so anything posted together with the change
        // that satisfied it has also run before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void online(boolean conectado) {
        ConnectivityManager cm = (ConnectivityManager) contexto().getSystemService(Context.CONNECTIVITY_SERVICE);
        // true installs an active Wi-Fi network marked connected and available; false leaves
        // getActiveNetworkInfo returning null, so there is no active network at all.
        shadowOf(cm).setActiveNetworkInfo(conectado ? ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED) : null);
    }

    /** Feeds a GPS fix, as the device would, to whoever listens to the GPS provider. */
    protected static void gps(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) contexto().getSystemService(Context.LOCATION_SERVICE);
        // The shadow passes the location to the listeners registered for the GPS provider; the
        // idle afterwards runs any work they post to the main looper.
        shadowOf(lm).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in through Configurar, as a new user does (the seed's passwords are login + "123"). */
    protected static PessoaModel configurar(String login) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the fields are filled.
        Configurar configurar = Robolectric.buildActivity(Configurar.class).setup().get();
        ((EditText) configurar.findViewById(R.id.txt_login)).setText(login);
        ((EditText) configurar.findViewById(R.id.txt_senha)).setText(login + "123");
        configurar.findViewById(R.id.btn_enviar).performClick();
        PessoaDAO pessoaDAO = new PessoaDAO(contexto());
        // The first row is taken as the logged-in person, so callers expect the person table to
        // have been empty before this login.
        esperar(() -> !pessoaDAO.recuperarTodos().isEmpty());
        return pessoaDAO.recuperarTodos().get(0);
    }

    /** Opens Main as a screen does when it returns, and waits for its sync to end. */
    protected static Main sincronizar(Constantes.TipoSincronizacao tipo) {
        // SINCRONIZAR_DADOS set to SIM asks Main for a sync, and TIPO_SINCRONIZACAO carries the
        // enum constant's name as text.
        Intent intent = new Intent(contexto(), Main.class)
                .putExtra(Constantes.SINCRONIZAR_DADOS, Constantes.SIM)
                .putExtra(Constantes.TIPO_SINCRONIZACAO, tipo.toString());
        Main main = Robolectric.buildActivity(Main.class, intent).setup().get();
        // semProgresso is also true before any progress dialog appears, so this relies on the
        // sync's dialog already showing when setup() returns.
        esperar(AppTestBase::semProgresso);
        return main;
    }

    /** True once no progress dialog shows: the screen's background task has ended. */
    protected static boolean semProgresso() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // ProgressDialog is a subclass of AlertDialog. A dismissed progress dialog, any other kind
        // of latest dialog, or no dialog at all (null is no instance) all count as no progress.
        return !(dialog instanceof ProgressDialog && dialog.isShowing());
    }

    /** The screen that the activity started last, opened as Android would open it. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T proxima(Activity activity, Class<T> tela) {
        // Each call removes one intent from the queue, so intents for other screens queued before
        // the wanted one are consumed and lost.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Matching is by the component's class name, so only explicit intents naming the wanted
        // screen can match.
        while (intent != null && !tela.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        if (intent == null) {
            throw new AssertionError(tela.getSimpleName() + " was not started");
        }
        // The found intent itself starts the new activity, so the extras the starting screen put
        // are visible to it as on a device.
        return Robolectric.buildActivity(tela, intent).setup().get();
    }

    /** Logs in, syncs as Configurar's return does and forgets the screens started so far. */
    protected static Main sincronizarComo(String login) {
        configurar(login);
        Main main = sincronizar(Constantes.TipoSincronizacao.Geral);
        // The login and the sync start screens of their own; clearing the queue means a later
        // proxima finds only screens the test itself opens.
        esquecerTelas();
        return main;
    }

    /** Empties Robolectric's queue of started screens (one queue for the whole app). */
    protected static void esquecerTelas() {
        while (shadowOf(contexto()).getNextStartedActivity() != null) ;
    }

    /** Opens PontoIndividual from Main's menu. */
    protected static PontoIndividual abrirPonto(Main main) {
        // The click only queues the start of the next screen; proxima then builds PontoIndividual
        // from that queued intent.
        main.findViewById(R.id.main_btnPontoIndividual).performClick();
        return proxima(main, PontoIndividual.class);
    }

    /** Ends the screen's wait for a GPS fix (60 s) with no fix given and no last known position. */
    protected static void semPosicao(Activity tela) throws Exception {
        // getDeclaredField looks only at the screen's own class, so this works only for screens
        // that declare locationControlTask themselves rather than inherit it.
        Field controle = tela.getClass().getDeclaredField("locationControlTask");
        controle.setAccessible(true);
        ((LocationControl) controle.get(tela)).hasLocation = true;
        // Once hasLocation is forced true the wait is over before its 60 s, and the helper returns
        // once the screen's progress dialog is gone.
        esperar(AppTestBase::semProgresso);
    }

    /** Presses the positive button of the latest alert dialog and runs its listener on the main looper. */
    protected static void confirmar() {
        // Expects an alert dialog to have been shown. performClick runs the button's listener; the
        // idle then runs whatever that listener posts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the latest alert dialog, or null if none was shown. */
    protected static String mensagem() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // String.valueOf turns the CharSequence into a String, and turns a dialog with no message
        // into the text "null" rather than null.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** The text of the screen's TextView with that id. */
    protected static String texto(Activity tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    /** The text of the TextView with that id inside the view (a list row). */
    protected static String texto(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Taps the row at that position of the screen's list and runs the main looper. */
    protected static void tocar(Activity tela, int listViewId, int posicao) {
        ListView listView = tela.findViewById(listViewId);
        // getView builds the row for that position so performItemClick has a real view; the
        // position doubles as the row id. The idle then runs what the listener posts.
        listView.performItemClick(listView.getAdapter().getView(posicao, null, listView), posicao, posicao);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the last row whose item matches (a weekday header shares its task with the row after it). */
    protected static void tocar(Activity tela, int listViewId, Predicate<Object> item) {
        ListView listView = tela.findViewById(listViewId);
        // The scan runs from the last row backwards, so when several rows hold the same item the
        // bottom one is tapped; finding none fails the test.
        for (int i = listView.getAdapter().getCount() - 1; i >= 0; i--) {
            if (item.test(listView.getAdapter().getItem(i))) {
                tocar(tela, listViewId, i);
                return;
            }
        }
        throw new AssertionError("no such row");
    }

    /** A call to the server made by someone else (another device or the office). */
    protected static void chamar(String url) throws IOException {
        // The request goes straight to the server through java.net.URL; reading the body to the
        // end lets the call complete before the test goes on.
        try (InputStream in = new URL(url).openStream()) {
            in.readAllBytes();
        }
    }

    /** The camera's part: writes a small JPEG where the screen's takePicture asked, returns RESULT_OK; gives the JPEG. */
    protected static byte[] fotografar(Activity tela, Intent camera, int lado) throws IOException {
        // A lado by lado RGB image. The loop walks it row by row, with x = i % lado and y = i /
        // lado; for example, with lado 4, i = 6 is pixel (2, 1).
        BufferedImage imagem = new BufferedImage(lado, lado, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < lado * lado; i++) imagem.setRGB(i % lado, i / lado, i * 40503);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Encoded once into memory, so the bytes written to the camera target and the bytes
        // returned to the test are the same.
        ImageIO.write(imagem, "jpg", bytes);
        // The target is the Uri the screen put under MediaStore.EXTRA_OUTPUT in its camera intent.
        // The stream is closed before the result is delivered, so the file is complete when the
        // screen reads it.
        try (OutputStream out = contexto().getContentResolver().openOutputStream(
                (Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(bytes.toByteArray());
        }
        // The result is matched to the start that launched this camera intent, so the screen's
        // onActivityResult runs with its own request code, RESULT_OK and no data intent.
        shadowOf(tela).receiveResult(camera, Activity.RESULT_OK, null);
        return bytes.toByteArray();
    }

    /** The device's media provider, which the screen asks for the camera's copy of the photo: its last image (the user's own, id 1). */
    public static class Galeria extends ContentProvider {
        /**
         * The id reported for the newest image; a test can change it to point the screen at
         * another image.
         */
        public int ultima = 1;
        /**
         * Collects the selection arguments of every delete call in order, so a test can check what
         * the screen asked to remove.
         */
        public final List<String> apagadas = new ArrayList<>();
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] colunas, String s, String[] a, String o) {
            // Whatever is asked, one row is returned with ultima and a fixed path, so the
            // projection must name exactly two columns; MatrixCursor rejects a row of any other
            // length.
            MatrixCursor cursor = new MatrixCursor(colunas);
            cursor.addRow(new Object[]{ultima, "/sdcard/DCIM/Camera/foto.jpg"});
            return cursor;
        }
        /**
         * Always reports one row deleted, whatever the selection.
         */
        @Override public int delete(Uri uri, String s, String[] a) { apagadas.addAll(Arrays.asList(a)); return 1; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
