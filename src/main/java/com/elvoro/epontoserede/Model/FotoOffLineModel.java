/*
 * Holds one photo clocking saved without a connection. PontoFoto's offline path fills every field,
 * saves the instance through FotoOffLineDAO and leaves the photo itself in the app's files
 * directory under filename. Each SerializedName key decides the JSON name of its field, while id
 * stays a local row key only.
 */
package com.elvoro.epontoserede.Model;

import com.elvoro.epontoserede.DAO.EntidadePersistivel;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * A photo clocking made offline, waiting to be uploaded (table FOTOOFFLINE).
 */
public class FotoOffLineModel implements EntidadePersistivel {

    /**
     * Local autoincrement key; transient keeps it out of JSON.
     */
    private transient int id;

    /**
     * Set to the device time when the clocking is saved offline, not when it is later uploaded.
     */
    @SerializedName("DataHora")
    private Date datahora;

    @SerializedName("PessoaID")
    private int pessoaid;

    @SerializedName("TarefaID")
    private int tarefaid;

    /**
     * PontoFoto stores 0 here, and in tarefaid, when no last check-in row exists.
     */
    @SerializedName("PontoID")
    private int pontoid;

    /**
     * Kept as text made by Double.toString, so a latitude of -23.5 is stored as "-23.5".
     */
    @SerializedName("Latitude")
    private String latitude;

    @SerializedName("Longitude")
    private String longitude;

    /**
     * PontoFoto always sets Constantes.TIPO_OFFLINE_FOTO_PONTO here.
     */
    @SerializedName("Tipo")
    private String tipo;

    /**
     * A bare file name resolved against getFilesDir(), not a full path.
     */
    @SerializedName("Filename")
    private String filename;

    public FotoOffLineModel() {
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    public Date getDatahora() {
        return datahora;
    }

    public void setDatahora(Date datahora) {
        this.datahora = datahora;
    }

    public int getPessoaid() {
        return pessoaid;
    }

    public void setPessoaid(int pessoaid) {
        this.pessoaid = pessoaid;
    }

    public int getTarefaid() {
        return tarefaid;
    }

    public void setTarefaid(int tarefaid) {
        this.tarefaid = tarefaid;
    }

    public int getPontoid() {
        return pontoid;
    }

    public void setPontoid(int pontoid) {
        this.pontoid = pontoid;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }
}
