package com.elvoro.epontoserede;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Test
    public void semPessoaConfiguradaAbreConfigurar() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        Intent aberta = shadowOf(main).getNextStartedActivity();
        assertEquals(Configurar.class.getName(), aberta.getComponent().getClassName());
    }
}
