/*
 * A plain Gson and persistence bean: each field is filled from the JSON key in its SerializedName,
 * and getId/setId expose MensagemMobileID as the EntidadePersistivel key. No value is checked or
 * converted here, so a missing key leaves 0, null or false.
 */
package com.elvoro.epontoserede.Model;

import com.elvoro.epontoserede.DAO.EntidadePersistivel;
import com.google.gson.annotations.SerializedName;

/**
 * A ready-made message of the company (ObterMensagemMobile), kept in MENSAGEMMOBILE.
 */
public class MensagemMobileModel implements EntidadePersistivel {

    /**
     * Unlike the local id of FotoOffLineModel, this key comes from the server and also goes out in
     * JSON.
     */
    @SerializedName("MensagemMobileID")
    private int id;

    @SerializedName("EmpresaID")
    private int empresaID;

    @SerializedName("Descricao")
    private String descricao;

    @SerializedName("Tipo")
    private String tipo;

    /**
     * A primitive boolean, so a message whose JSON lacks Ativo reads as inactive.
     */
    @SerializedName("Ativo")
    private boolean ativo;

    public MensagemMobileModel() {
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    public int getEmpresaID() {
        return empresaID;
    }

    public void setEmpresaID(int empresaID) {
        this.empresaID = empresaID;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public boolean isAtivo() {
        return ativo;
    }

    public void setAtivo(boolean ativo) {
        this.ativo = ativo;
    }
}
