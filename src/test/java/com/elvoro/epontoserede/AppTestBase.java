package com.elvoro.epontoserede;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import com.elvoro.epontoserede.DAO.DataBaseHelper;
import com.elvoro.epontoserede.DAO.PessoaDAO;
import com.elvoro.epontoserede.Model.PessoaModel;
import com.elvoro.epontoserede.Utils.Constantes;
import com.elvoro.epontoserede.stubs.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** What the job tests share: the stand-in server, the looper, the network, the GPS and a login. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected StandInServer servidor;

    @Before
    public void iniciarServidor() throws Exception {
        novoBanco();
        servidor = StandInServer.start();
    }

    @After
    public void pararServidor() throws Exception {
        servidor.stop();
        novoBanco();
    }

    /** Each test is a new device: DataBaseHelper keeps its one instance in a static across tests. */
    private static void novoBanco() throws Exception {
        Field instancia = DataBaseHelper.class.getDeclaredField("instance");
        instancia.setAccessible(true);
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
        long limite = System.currentTimeMillis() + 30000;
        while (!condicao.getAsBoolean()) {
            if (System.currentTimeMillis() > limite) {
                throw new AssertionError("condition not reached in 30 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void online(boolean conectado) {
        ConnectivityManager cm = (ConnectivityManager) contexto().getSystemService(Context.CONNECTIVITY_SERVICE);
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
        shadowOf(lm).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in through Configurar, as a new user does (the seed's passwords are login + "123"). */
    protected static PessoaModel configurar(String login) {
        Configurar configurar = Robolectric.buildActivity(Configurar.class).setup().get();
        ((EditText) configurar.findViewById(R.id.txt_login)).setText(login);
        ((EditText) configurar.findViewById(R.id.txt_senha)).setText(login + "123");
        configurar.findViewById(R.id.btn_enviar).performClick();
        PessoaDAO pessoaDAO = new PessoaDAO(contexto());
        esperar(() -> !pessoaDAO.recuperarTodos().isEmpty());
        return pessoaDAO.recuperarTodos().get(0);
    }

    /** Opens Main as a screen does when it returns, and waits for its sync to end. */
    protected static Main sincronizar(Constantes.TipoSincronizacao tipo) {
        Intent intent = new Intent(contexto(), Main.class)
                .putExtra(Constantes.SINCRONIZAR_DADOS, Constantes.SIM)
                .putExtra(Constantes.TIPO_SINCRONIZACAO, tipo.toString());
        Main main = Robolectric.buildActivity(Main.class, intent).setup().get();
        esperar(AppTestBase::semProgresso);
        return main;
    }

    /** True once no progress dialog shows: the screen's background task has ended. */
    protected static boolean semProgresso() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return !(dialog instanceof ProgressDialog && dialog.isShowing());
    }

    /** The screen that the activity started last, opened as Android would open it. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T proxima(Activity activity, Class<T> tela) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        while (intent != null && !tela.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        if (intent == null) {
            throw new AssertionError(tela.getSimpleName() + " was not started");
        }
        return Robolectric.buildActivity(tela, intent).setup().get();
    }
}
