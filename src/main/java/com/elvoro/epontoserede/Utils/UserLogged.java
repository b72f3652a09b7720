/*
 * Gives callers the locally stored person and last check-in by opening a fresh DAO on the held
 * Context and taking the first row that DAO returns.
 */
package com.elvoro.epontoserede.Utils;

import android.content.Context;

import com.elvoro.epontoserede.DAO.PessoaDAO;
import com.elvoro.epontoserede.DAO.UltimoCheckInDAO;
import com.elvoro.epontoserede.Model.PessoaModel;
import com.elvoro.epontoserede.Model.UltimoCheckInModel;

import java.util.List;

public class UserLogged {

    private Context mContext;

    public UserLogged(Context context) {
        super();
        mContext = context;
    }

    /**
     * Returns the first row from PessoaDAO.recuperarTodos, or null when that list is empty, so
     * callers must handle null before any person is stored.
     */
    public final PessoaModel getPessoa(){

        PessoaModel pessoaModel = null;

        PessoaDAO pessoaDAO = new PessoaDAO(mContext);

        List<PessoaModel> pessoaModels = pessoaDAO.recuperarTodos();

        if (pessoaModels.size() > 0) {
            pessoaModel = pessoaModels.get(0);
        }

        return  pessoaModel;
    }

    /**
     * Same first-row-or-null rule, applied to the stored last check-in.
     */
    public final UltimoCheckInModel getUltimoCheckIn(){

        UltimoCheckInModel ultimoCheckInModel = null;

        UltimoCheckInDAO ultimoCheckInDAO = new UltimoCheckInDAO(mContext);

        List<UltimoCheckInModel> ultimoCheckInModels = ultimoCheckInDAO.recuperarTodos();

        if (ultimoCheckInModels.size() > 0) {
            ultimoCheckInModel = ultimoCheckInModels.get(0);
        }

        return  ultimoCheckInModel;
    }

}
