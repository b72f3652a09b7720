/*
 * Carries the person's data from the server JSON into local storage and out to screens; no field
 * is checked, converted or derived here. PontoFoto loads the stored person through UserLogged and
 * uses getId() in both the photo upload and the clocking request, so whatever writes this row must
 * keep the server value in id rather than a local autoincrement. A key missing from the JSON
 * leaves its int at 0 and its String at null, and that includes the two flag fields.
 */
package com.elvoro.epontoserede.Model;

import com.elvoro.epontoserede.DAO.EntidadePersistivel;
import com.google.gson.annotations.SerializedName;

/**
 * The logged-in person, as ConfigurarMobileUsuario returns it and as the PESSOA table keeps it.
 * trocarSenha holds the text "true" or "false", pontoFotoObrigatorio "S" or "N".
 */
public class PessoaModel implements EntidadePersistivel {

    /**
     * The person's id on the server, sent as pessoaID in the URLs.
     */
    @SerializedName("PessoaID")
    private int id;

    /**
     * Kept apart from id; the two numbers are not interchangeable.
     */
    @SerializedName("UserID")
    private int userid;

    /**
     * The same company key that MensagemMobileModel keeps as empresaID.
     */
    @SerializedName("EmpresaID")
    private int empresaid;

    @SerializedName("Nome")
    private String nome;

    @SerializedName("Cargo")
    private String cargo;

    /**
     * Stored as text, so formatting and leading zeros stay exactly as the server sends them.
     */
    @SerializedName("Cpf")
    private String cpf;

    /**
     * The address is split into separate strings, each of which may be null on its own.
     */
    @SerializedName("EnderecoRes")
    private String enderecoRes;

    @SerializedName("NumeroRes")
    private String numeroRes;

    @SerializedName("ComplementoRes")
    private String complementoRes;

    @SerializedName("BairroRes")
    private String bairroRes;

    @SerializedName("CidadeRes")
    private String cidadeRes;

    @SerializedName("UfRes")
    private String ufRes;

    @SerializedName("Tipo")
    private String tipo;

    /**
     * Held exactly as received; this class neither creates nor checks it.
     */
    @SerializedName("Token")
    private String token;

    @SerializedName("Plataforma")
    private String plataforma;

    /**
     * Callers must compare this text, for example with equals("true"); it is not parsed into a
     * boolean, and null means the key was absent.
     */
    @SerializedName("TrocarSenha")
    private String trocarSenha;

    /**
     * Null when the key is absent, and null matches neither "S" nor "N", so callers must pick a
     * default for that case.
     */
    @SerializedName("PontoFotoObrigatorio")
    private String pontoFotoObrigatorio;

    public PessoaModel() {
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public int getEmpresaid() {
        return empresaid;
    }

    public void setEmpresaid(int empresaid) {
        this.empresaid = empresaid;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getCargo() {
        return cargo;
    }

    public void setCargo(String cargo) {
        this.cargo = cargo;
    }

    public String getCpf() {
        return cpf;
    }

    public void setCpf(String cpf) {
        this.cpf = cpf;
    }

    public String getEnderecoRes() {
        return enderecoRes;
    }

    public void setEnderecoRes(String enderecoRes) {
        this.enderecoRes = enderecoRes;
    }

    public String getNumeroRes() {
        return numeroRes;
    }

    public void setNumeroRes(String numeroRes) {
        this.numeroRes = numeroRes;
    }

    public String getComplementoRes() {
        return complementoRes;
    }

    public void setComplementoRes(String complementoRes) {
        this.complementoRes = complementoRes;
    }

    public String getBairroRes() {
        return bairroRes;
    }

    public void setBairroRes(String bairroRes) {
        this.bairroRes = bairroRes;
    }

    public String getCidadeRes() {
        return cidadeRes;
    }

    public void setCidadeRes(String cidadeRes) {
        this.cidadeRes = cidadeRes;
    }

    public String getUfRes() {
        return ufRes;
    }

    public void setUfRes(String ufRes) {
        this.ufRes = ufRes;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPlataforma() {
        return plataforma;
    }

    public void setPlataforma(String plataforma) {
        this.plataforma = plataforma;
    }

    public String getTrocarSenha() {
        return trocarSenha;
    }

    public void setTrocarSenha(String trocarSenha) {
        this.trocarSenha = trocarSenha;
    }

    public String getPontoFotoObrigatorio() {
        return pontoFotoObrigatorio;
    }

    public void setPontoFotoObrigatorio(String pontoFotoObrigatorio) {
        this.pontoFotoObrigatorio = pontoFotoObrigatorio;
    }
}
