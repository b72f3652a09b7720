/*
 * Holds one notification record as Gson maps it from JSON, with getters and setters over the same
 * seven fields. It has two int IDs. id is filled from NotificacaoMobileID and exposed through the
 * EntidadePersistivel getId/setId pair. notificacaoID is a separate value from NotificacaoID that
 * getId never returns. Being Serializable too, the whole object, Date included, can pass through
 * Java serialization.
 */
package com.elvoro.epontoserede.Model;

import com.elvoro.epontoserede.DAO.EntidadePersistivel;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class NotificacaoMobileModel implements EntidadePersistivel, Serializable {

    @SerializedName("NotificacaoMobileID")
    private int id;
    @SerializedName("NotificacaoID")
    private int notificacaoID;
    @SerializedName("PessoaID")
    private int pessoaID;
    @SerializedName("Mensagem")
    private String mensagem;
    @SerializedName("Tipo")
    private String tipo;
    /**
     * A missing Lida key leaves this false, so through isLida an absent value reads the same as an
     * explicit false.
     */
    @SerializedName("Lida")
    private boolean lida;
    @SerializedName("DataCadastro")
    private Date dataCadastro;

    public NotificacaoMobileModel(int id, int notificacaoID, int pessoaID, String mensagem, String tipo, boolean lida, Date dataCadastro) {
        this.id = id;
        this.notificacaoID = notificacaoID;
        this.pessoaID = pessoaID;
        this.mensagem = mensagem;
        this.tipo = tipo;
        this.lida = lida;
        this.dataCadastro = dataCadastro;
    }
    /**
     * Fields stay at 0, null and false until Gson or the setters fill them. The seven-argument
     * constructor sets all of them at once, in field order.
     */
    public NotificacaoMobileModel () {
        
    }

    @Override
    public int getId () {
        return id;
    }

    @Override
    public void setId (int id) {
        this.id = id;
    }

    public int getNotificacaoID () {
        return notificacaoID;
    }

    public void setNotificacaoID (int notificacaoID) {
        this.notificacaoID = notificacaoID;
    }

    public int getPessoaID () {
        return pessoaID;
    }

    public void setPessoaID (int pessoaID) {
        this.pessoaID = pessoaID;
    }

    public String getMensagem () {
        return mensagem;
    }

    public void setMensagem (String mensagem) {
        this.mensagem = mensagem;
    }

    public String getTipo () {
        return tipo;
    }

    public void setTipo (String tipo) {
        this.tipo = tipo;
    }

    public void setLida (boolean lida) {
        this.lida = lida;
    }

    public boolean isLida () {
        return lida;
    }

    public Date getDataCadastro () {
        return dataCadastro;
    }

    public void setDataCadastro (Date dataCadastro) {
        this.dataCadastro = dataCadastro;
    }
}
