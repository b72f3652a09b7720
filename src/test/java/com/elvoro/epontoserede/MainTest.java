/*
 * Checks Main's navigation. Without a configured person, its first start redirects to Configurar.
 * Once a person is configured, each menu button starts its own screen.
 */
package com.elvoro.epontoserede;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainTest extends AppTestBase {

    @Test
    public void semPessoaConfiguradaAbreConfigurar() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        Intent aberta = shadowOf(main).getNextStartedActivity();
        assertEquals(Configurar.class.getName(), aberta.getComponent().getClassName());
    }

    @Test
    public void menuAbreCadaTela() {
        configurar("ana");
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Waits until no progress is shown, so the clicks run after Main's startup work.
        esperar(AppTestBase::semProgresso);
        int[] botoes = {R.id.main_btnPontoIndividual, R.id.main_btnPontoEquipe, R.id.main_btnListaTarefas,
                R.id.main_btnAlertas, R.id.main_btnEnviarMensagem, R.id.main_btnFrequencia,
                R.id.main_btnConfigurar, R.id.main_btnSobre, R.id.main_btnTutorial};
        Class<?>[] telas = {PontoIndividual.class, PontoEquipe.class, ListaTarefas.class, Alertas.class,
                EnviarMensagem.class, Frequencia.class, Configurar.class, Sobre.class, Tutorial.class};
        // botoes and telas are parallel arrays: the button at index i must start the class at
        // index i. A new button needs its screen added at the same index.
        for (int i = 0; i < botoes.length; i++) {
            main.findViewById(botoes[i]).performClick();
            assertEquals(telas[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
