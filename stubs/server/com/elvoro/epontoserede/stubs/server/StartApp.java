// The start command (README): starts the stand-in server, opens Main, the launcher, under
// Robolectric, and saves a PNG picture of the screen it shows. Not a test of the app.
package com.elvoro.epontoserede.stubs.server;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.elvoro.epontoserede.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Draws the launcher's window at a fixed 480 by 800, and stops the server in finally even if setup
 * or saving fails.
 */
@RunWith(StandInRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer servidor = StandInServer.start();
        try {
            Main main = Robolectric.buildActivity(Main.class).setup().get();
            View tela = main.getWindow().getDecorView();
            tela.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            tela.layout(0, 0, 480, 800);
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            tela.draw(new Canvas(bitmap));
            File arquivo = new File("target/main.png").getAbsoluteFile();
            try (FileOutputStream saida = new FileOutputStream(arquivo)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, saida);
            }
            System.out.println("Main: " + arquivo);
        } finally {
            servidor.stop();
        }
    }
}
