/*
 * Checks one DAO's round trip on the fresh database each test gets. Two unread notifications are
 * saved; one is marked read through editar and then deleted, and the rest are cleared. The pending
 * count and the stored fields are checked along the way.
 */
package com.elvoro.epontoserede;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elvoro.epontoserede.DAO.NotificacaoMobileDAO;
import com.elvoro.epontoserede.Model.NotificacaoMobileModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

public class DAOBasicoTest extends AppTestBase {

    @Test
    public void salvarEditarRecuperarDeletar() {
        NotificacaoMobileDAO dao = new NotificacaoMobileDAO(RuntimeEnvironment.getApplication());
        // A fixed instant, so the registration date read back can be compared for equality.
        Date cadastro = new Date(1700000000000L);
        dao.salvar(new NotificacaoMobileModel(7, 70, 101, "Reunião às 8h", "M", false, cadastro));
        dao.salvar(new NotificacaoMobileModel(8, 80, 101, "Outra", "M", false, cadastro));
        assertEquals(2, dao.getTotalPendente());

        NotificacaoMobileModel lida = dao.recuperarTodos().get(0);
        lida.setLida(true);
        dao.editar(lida);
        // The pending count drops from 2 to 1 once editar stores the read flag.
        assertEquals(1, dao.getTotalPendente());

        dao.deletar(lida);
        List<NotificacaoMobileModel> restantes = dao.recuperarTodos();
        assertEquals(1, restantes.size());
        assertEquals("Outra", restantes.get(0).getMensagem());
        assertEquals(cadastro, restantes.get(0).getDataCadastro());

        dao.deletarTodos();
        assertTrue(dao.recuperarTodos().isEmpty());
    }
}
