package com.elvoro.epontoserede;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.elvoro.epontoserede.DAO.TarefaDAO;
import com.elvoro.epontoserede.Model.PessoaModel;
import com.elvoro.epontoserede.Utils.Constantes;

import org.junit.Test;

public class ConfigurarTest extends AppTestBase {

    @Test
    public void loginGuardaPessoaESincronizaTarefas() {
        PessoaModel pessoa = configurar("ana");
        assertEquals(101, pessoa.getId());
        sincronizar(Constantes.TipoSincronizacao.Geral);
        assertFalse(new TarefaDAO(contexto()).recuperarTodos().isEmpty());
    }
}
