/*
 * Holds one task in three roles: Gson fills it from JSON through the SerializedName keys, the
 * TAREFA table stores it through EntidadePersistivel, and screens pass it by Java serialization.
 * Two ids live side by side. getId/setId carry the local row key, and tarefaID carries the key
 * that travels, so code that looks up or edits a row must choose between them with care.
 * PontoFoto's offline path loads a task, overwrites status and statusDescricao together and saves
 * it back, which is why those two fields are expected to agree.
 */
package com.elvoro.epontoserede.Model;

import com.elvoro.epontoserede.DAO.EntidadePersistivel;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * A task of the person, as ObterListaTarefa returns it and as the TAREFA table keeps it.
 * Screens pass it to Tarefa as a Serializable extra.
 */
public class TarefaModel implements EntidadePersistivel, Serializable {

    /**
     * Local autoincrement key of TAREFA; transient keeps it out of JSON and of
     * Java serialization, so it is 0 after either. tarefaID is the server's id.
     */
    private transient int id;

    /**
     * This key survives both JSON and Java serialization, unlike id, so it is the one to rely on
     * after a task has passed between screens.
     */
    @SerializedName("TarefaID")
    private int tarefaID;

    @SerializedName("PessoaID")
    private int pessoaID;

    /**
     * Text form of the weekday, kept alongside diaSemanaNumero and never derived from it here.
     */
    @SerializedName("DiaSemana")
    private String diaSemana;

    /**
     * 0 (Sunday) to 6 (Saturday), as Calendar.DAY_OF_WEEK minus one.
     */
    @SerializedName("DiaSemanaNumero")
    private int diaSemanaNumero;

    /**
     * Start and end times stay as the text received; nothing here parses them or checks that the
     * start comes before the end.
     */
    @SerializedName("HoraInicial")
    private String horaInicial;

    @SerializedName("HoraFinal")
    private String horaFinal;

    @SerializedName("Titulo")
    private String titulo;

    @SerializedName("Descricao")
    private String descricao;

    /**
     * Kept as text, so letters or leading zeros in the number are not altered.
     */
    @SerializedName("NrProtocolo")
    private String nrProtocolo;

    @SerializedName("Cliente")
    private String cliente;

    @SerializedName("Endereco")
    private String endereco;

    @SerializedName("Bairro")
    private String bairro;

    @SerializedName("Cidade")
    private String cidade;

    @SerializedName("Uf")
    private String uf;

    /**
     * PontoFoto's offline path sets this to STATUS_TAREFA_PAUSAPARAALMOCO on a rest pause and to
     * STATUS_TAREFA_EMEXECUCAO on the return.
     */
    @SerializedName("Status")
    private String status;

    /**
     * Derived from status through Utils.ParseStatusDescricaoTarefaFromStatus when the status
     * changes offline; set both fields together or they will disagree.
     */
    @SerializedName("StatusDescricao")
    private String statusDescricao;

    /**
     * Coordinates are strings, so callers must parse them before doing any arithmetic with them.
     */
    @SerializedName("Longitude")
    private String longitude;

    @SerializedName("Latitude")
    private String latitude;

    @SerializedName("ObservacaoCliente")
    private String observacaoCliente;

    @SerializedName("ObservacaoEndereco")
    private String observacaoEndereco;

    /**
     * A java.util.Date, which Java serialization carries along with the rest of the task.
     */
    @SerializedName("Data")
    private Date data;

    /**
     * "S" when the check-in must be made near the task's place.
     */
    @SerializedName("PrecisaoLocalizacao")
    private String precisaoLocalizacao;

    /**
     * Gson builds instances through this constructor, so any key absent from the JSON leaves its
     * field at 0 or null.
     */
    public TarefaModel() {
    }

    /**
     * After JSON or Java deserialization this returns 0 until setId restores the row key.
     */
    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    public int getTarefaID() {
        return tarefaID;
    }

    public void setTarefaID(int tarefaID) {
        this.tarefaID = tarefaID;
    }

    public int getPessoaID() {
        return pessoaID;
    }

    public void setPessoaID(int pessoaID) {
        this.pessoaID = pessoaID;
    }

    public String getDiaSemana() {
        return diaSemana;
    }

    public void setDiaSemana(String diaSemana) {
        this.diaSemana = diaSemana;
    }

    public int getDiaSemanaNumero() {
        return diaSemanaNumero;
    }

    public void setDiaSemanaNumero(int diaSemanaNumero) {
        this.diaSemanaNumero = diaSemanaNumero;
    }

    public String getHoraInicial() {
        return horaInicial;
    }

    public void setHoraInicial(String horaInicial) {
        this.horaInicial = horaInicial;
    }

    public String getHoraFinal() {
        return horaFinal;
    }

    public void setHoraFinal(String horaFinal) {
        this.horaFinal = horaFinal;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getNrProtocolo() {
        return nrProtocolo;
    }

    public void setNrProtocolo(String nrProtocolo) {
        this.nrProtocolo = nrProtocolo;
    }

    public String getCliente() {
        return cliente;
    }

    public void setCliente(String cliente) {
        this.cliente = cliente;
    }

    public String getEndereco() {
        return endereco;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    public String getBairro() {
        return bairro;
    }

    public void setBairro(String bairro) {
        this.bairro = bairro;
    }

    public String getCidade() {
        return cidade;
    }

    public void setCidade(String cidade) {
        this.cidade = cidade;
    }

    public String getUf() {
        return uf;
    }

    public void setUf(String uf) {
        this.uf = uf;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusDescricao() {
        return statusDescricao;
    }

    public void setStatusDescricao(String statusDescricao) {
        this.statusDescricao = statusDescricao;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getObservacaoCliente() {
        return observacaoCliente;
    }

    public void setObservacaoCliente(String observacaoCliente) {
        this.observacaoCliente = observacaoCliente;
    }

    public String getObservacaoEndereco() {
        return observacaoEndereco;
    }

    public void setObservacaoEndereco(String observacaoEndereco) {
        this.observacaoEndereco = observacaoEndereco;
    }

    public Date getData() {
        return data;
    }

    public void setData(Date data) {
        this.data = data;
    }

    public String getPrecisaoLocalizacao() {
        return precisaoLocalizacao;
    }

    public void setPrecisaoLocalizacao(String precisaoLocalizacao) {
        this.precisaoLocalizacao = precisaoLocalizacao;
    }
}
