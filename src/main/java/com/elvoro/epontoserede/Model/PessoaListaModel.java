/*
 * Gson fills only the three annotated fields, PessoaID, Nome and Cargo; selecionado and imageUri
 * are set only in memory by callers. getId and getPessoaID read the same field, and setId and
 * setPessoaID write it, so the EntidadePersistivel key and PessoaID are always equal.
 */
package com.elvoro.epontoserede.Model;

import com.elvoro.epontoserede.DAO.EntidadePersistivel;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Classe modelo, que irá representar os itens na lista de pessoas
 */
public class PessoaListaModel implements EntidadePersistivel, Serializable
{
    @SerializedName("PessoaID")
    private int pessoaID;
    
    @SerializedName("Nome")
    private String nome;
    
    @SerializedName("Cargo")
    private String cargo;
    
    /**
     * Transient means Gson skips the field by default and Java serialization drops it. After
     * either round trip, selecionado is back to false and imageUri is back to null.
     */
    private transient boolean selecionado;
    
    private transient String imageUri;
    
    /**
     * imageUri has no constructor parameter and stays null until setImageUri is called.
     */
    public PessoaListaModel(int pessoaID, String nome, String cargo, boolean selecionado) {
        this.pessoaID = pessoaID;
        this.nome = nome;
        this.cargo = cargo;
        this.selecionado = selecionado;
    }
    
    public PessoaListaModel() {
    
    }
    
    @Override
    public int getId () {
        return pessoaID;
    }
    
    @Override
    public void setId (int id) {
        this.pessoaID = id;
    }

    public int getPessoaID () {
        return pessoaID;
    }

    public void setPessoaID (int pessoaID) {
        this.pessoaID = pessoaID;
    }

    public String getNome () {
        return nome;
    }

    public void setNome (String nome) {
        this.nome = nome;
    }

    public String getCargo () {
        return cargo;
    }

    public void setCargo (String cargo) {
        this.cargo = cargo;
    }

    public boolean isSelecionado () {
        return selecionado;
    }

    public void setSelecionado (boolean selecionado) {
        this.selecionado = selecionado;
    }

    public String getImageUri () {
        return imageUri;
    }

    public void setImageUri (String imageUri) {
        this.imageUri = imageUri;
    }
    
    
}
