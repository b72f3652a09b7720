/*
 * Holds one attendance event for a task: a date-time, status and type codes, company, person and
 * task ids, check-in and check-out times, latitude and longitude as text, and a check-out type and
 * note. Each field except id has a Gson @SerializedName key, so JSON built from this object or
 * read into it uses exactly those keys. The id field is transient, so Gson and Java serialization
 * both skip it, and it is read and written only through the EntidadePersistivel getId and setId
 * methods.
 */
package com.elvoro.epontoserede.Model;

import com.elvoro.epontoserede.DAO.EntidadePersistivel;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class TarefaFrequenciaOffLineModel implements EntidadePersistivel, Serializable {

    /**
     * Starts at 0 with either constructor and changes only through setId. Because it is transient,
     * it never appears in JSON and is lost when the object goes through Java serialization.
     */
    private transient int id;

    /**
     * The JSON key is the annotation value, not the Java name. Renaming a field keeps the wire
     * format, but editing an annotation changes it.
     */
    @SerializedName("DATAHORA")
    private Date DATAHORA;

    @SerializedName("STATUS")
    private String STATUS;

    @SerializedName("TIPO")
    private String TIPO;

    @SerializedName("EmpresaID")
    private int EmpresaID;

    @SerializedName("PessoaID")
    private int PessoaID;

    @SerializedName("TarefaID")
    private int TarefaID;

    @SerializedName("DATAHORACHECKIN")
    private Date DATAHORACHECKIN;

    @SerializedName("DATAHORACHECKOUT")
    private Date DATAHORACHECKOUT;

    /**
     * Coordinates are kept as plain text, with no parsing or range check here, so any string given
     * is serialized as it is.
     */
    @SerializedName("Latitude")
    private String Latitude;

    @SerializedName("Longitude")
    private String Longitude;

    @SerializedName("TIPOCHECKOUT")
    private String TIPOCHECKOUT;

    @SerializedName("OBSCHECKOUT")
    private String OBSCHECKOUT;

    /**
     * Takes every serialized field but not id, so id stays 0 until setId is called.
     */
    public TarefaFrequenciaOffLineModel(Date DATAHORA, String STATUS, String TIPO, int EmpresaID,
                                        int PessoaID, int TarefaID, Date DATAHORACHECKIN,
                                        Date DATAHORACHECKOUT, String Latitude, String Longitude,
                                        String TIPOCHECKOUT, String OBSCHECKOUT) {
        this.DATAHORA = DATAHORA;
        this.STATUS = STATUS;
        this.TIPO = TIPO;
        this.EmpresaID = EmpresaID;
        this.PessoaID = PessoaID;
        this.TarefaID = TarefaID;
        this.DATAHORACHECKIN = DATAHORACHECKIN;
        this.DATAHORACHECKOUT = DATAHORACHECKOUT;
        this.Latitude = Latitude;
        this.Longitude = Longitude;
        this.TIPOCHECKOUT = TIPOCHECKOUT;
        this.OBSCHECKOUT = OBSCHECKOUT;
    }

    /**
     * Leaves every reference field null and every int 0. Gson can use this constructor and then
     * fill the fields from JSON.
     */
    public TarefaFrequenciaOffLineModel() {

    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    /**
     * The Date getters and setters pass the same object through, so changing a returned Date also
     * changes this model.
     */
    public Date getDATAHORA() {
        return DATAHORA;
    }

    public void setDATAHORA(Date DATAHORA) {
        this.DATAHORA = DATAHORA;
    }

    public String getSTATUS() {
        return STATUS;
    }

    public void setSTATUS(String STATUS) {
        this.STATUS = STATUS;
    }

    public String getTIPO() {
        return TIPO;
    }

    public void setTIPO(String TIPO) {
        this.TIPO = TIPO;
    }

    public int getEmpresaID() {
        return EmpresaID;
    }

    public void setEmpresaID(int empresaID) {
        EmpresaID = empresaID;
    }

    public int getPessoaID() {
        return PessoaID;
    }

    public void setPessoaID(int pessoaID) {
        PessoaID = pessoaID;
    }

    public int getTarefaID() {
        return TarefaID;
    }

    public void setTarefaID(int tarefaID) {
        TarefaID = tarefaID;
    }

    public Date getDATAHORACHECKIN() {
        return DATAHORACHECKIN;
    }

    public void setDATAHORACHECKIN(Date DATAHORACHECKIN) {
        this.DATAHORACHECKIN = DATAHORACHECKIN;
    }

    public Date getDATAHORACHECKOUT() {
        return DATAHORACHECKOUT;
    }

    public void setDATAHORACHECKOUT(Date DATAHORACHECKOUT) {
        this.DATAHORACHECKOUT = DATAHORACHECKOUT;
    }

    public String getLatitude() {
        return Latitude;
    }

    public void setLatitude(String latitude) {
        Latitude = latitude;
    }

    public String getLongitude() {
        return Longitude;
    }

    public void setLongitude(String longitude) {
        Longitude = longitude;
    }

    public String getTIPOCHECKOUT() {
        return TIPOCHECKOUT;
    }

    public void setTIPOCHECKOUT(String TIPOCHECKOUT) {
        this.TIPOCHECKOUT = TIPOCHECKOUT;
    }

    public String getOBSCHECKOUT() {
        return OBSCHECKOUT;
    }

    public void setOBSCHECKOUT(String OBSCHECKOUT) {
        this.OBSCHECKOUT = OBSCHECKOUT;
    }
}
