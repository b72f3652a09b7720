/*
 * Gson fills these fields from the FotoID, ImageUri and Sincronizar JSON keys, and getId/setId
 * expose FotoID as the key that EntidadePersistivel requires.
 */
package com.elvoro.epontoserede.Model;

import com.elvoro.epontoserede.DAO.EntidadePersistivel;
import com.google.gson.annotations.SerializedName;

/**
 * A photo file kept on the device (table FOTO).
 */
public class FotoModel implements EntidadePersistivel {

    @SerializedName("FotoID")
    private int id;

    @SerializedName("ImageUri")
    private String imageUri;

    /**
     * A primitive boolean, so it reads false when the JSON has no Sincronizar key or when a new
     * instance is built.
     */
    @SerializedName("Sincronizar")
    private boolean sincronizar;

    public FotoModel() {
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    public String getImageUri() {
        return imageUri;
    }

    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }

    public boolean isSincronizar() {
        return sincronizar;
    }

    public void setSincronizar(boolean sincronizar) {
        this.sincronizar = sincronizar;
    }
}
