/*
 * Holds the latest check-in known for a user, as read from JSON through Gson. It keeps the record
 * id, task id, status, registration time, whether a time-clock punch exists and its id, and the
 * four punch times of a workday: shift start, break start, break return and end of day. Unlike the
 * offline task model, id is not transient and is bound to the JSON key TarefaFrequenciaID. The
 * value getId returns therefore comes from that key unless setId later replaces it.
 */
package com.elvoro.epontoserede.Model;

import com.elvoro.epontoserede.DAO.EntidadePersistivel;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class UltimoCheckInModel implements EntidadePersistivel, Serializable {

    /**
     * Field names and JSON keys differ here, so the annotation, not the field name, decides which
     * key fills each field.
     */
    @SerializedName("TarefaFrequenciaID")
    private int id;

    @SerializedName("TarefaID")
    private int tarefaID;

    @SerializedName("Status")
    private String status;

    @SerializedName("DataHoraRegistro")
    private Date dataHoraRegistro;

    /**
     * With the no-argument constructor, Gson leaves this false and pontoID 0 when the JSON lacks
     * the key. That reads the same as an explicit false or 0.
     */
    @SerializedName("ExistePontoRegistrado")
    private boolean existePontoRegistrado;

    @SerializedName("PontoID")
    private int pontoID;

    /**
     * Each of these four times stays null when its key is absent or null in the JSON.
     */
    @SerializedName("DataHoraInicioTurno")
    private Date dataHoraInicioTurno;

    @SerializedName("DataHoraPausaDescanso")
    private Date dataHoraPausaDescanso;

    @SerializedName("DataHoraRetornoDescanso")
    private Date dataHoraRetornoDescanso;

    @SerializedName("DataHoraFimExpediente")
    private Date dataHoraFimExpediente;

    public UltimoCheckInModel() {
    }

    /**
     * Sets every field, id included, in the order the fields are declared.
     */
    public UltimoCheckInModel(int id, int tarefaID, String status, Date dataHoraRegistro, boolean existePontoRegistrado, int pontoID, Date dataHoraInicioTurno, Date dataHoraPausaDescanso, Date dataHoraRetornoDescanso, Date dataHoraFimExpediente) {
        this.id = id;
        this.tarefaID = tarefaID;
        this.status = status;
        this.dataHoraRegistro = dataHoraRegistro;
        this.existePontoRegistrado = existePontoRegistrado;
        this.pontoID = pontoID;
        this.dataHoraInicioTurno = dataHoraInicioTurno;
        this.dataHoraPausaDescanso = dataHoraPausaDescanso;
        this.dataHoraRetornoDescanso = dataHoraRetornoDescanso;
        this.dataHoraFimExpediente = dataHoraFimExpediente;
    }

    @Override
    public int getId() {
        return id;
    }

    /**
     * Overwrites the value that came from the TarefaFrequenciaID key.
     */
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Date getDataHoraRegistro() {
        return dataHoraRegistro;
    }

    public void setDataHoraRegistro(Date dataHoraRegistro) {
        this.dataHoraRegistro = dataHoraRegistro;
    }

    public boolean isExistePontoRegistrado() {
        return existePontoRegistrado;
    }

    public void setExistePontoRegistrado(boolean existePontoRegistrado) {
        this.existePontoRegistrado = existePontoRegistrado;
    }

    public int getPontoID() {
        return pontoID;
    }

    public void setPontoID(int pontoID) {
        this.pontoID = pontoID;
    }

    public Date getDataHoraInicioTurno() {
        return dataHoraInicioTurno;
    }

    public void setDataHoraInicioTurno(Date dataHoraInicioTurno) {
        this.dataHoraInicioTurno = dataHoraInicioTurno;
    }

    public Date getDataHoraPausaDescanso() {
        return dataHoraPausaDescanso;
    }

    public void setDataHoraPausaDescanso(Date dataHoraPausaDescanso) {
        this.dataHoraPausaDescanso = dataHoraPausaDescanso;
    }

    public Date getDataHoraRetornoDescanso() {
        return dataHoraRetornoDescanso;
    }

    public void setDataHoraRetornoDescanso(Date dataHoraRetornoDescanso) {
        this.dataHoraRetornoDescanso = dataHoraRetornoDescanso;
    }

    public Date getDataHoraFimExpediente() {
        return dataHoraFimExpediente;
    }

    public void setDataHoraFimExpediente(Date dataHoraFimExpediente) {
        this.dataHoraFimExpediente = dataHoraFimExpediente;
    }
}
