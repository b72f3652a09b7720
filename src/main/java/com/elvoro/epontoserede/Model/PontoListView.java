/*
 * An immutable row holder: the constructor fixes every value and only getters follow. To change a
 * row, build a new PontoListView.
 */
package com.elvoro.epontoserede.Model;

/**
 * One row of AdapterListViewPontoInidividual. idTipo is the entry's code ("IT", "PD", "RD", "FT",
 * "CI", "CO" or "SD"), checked marks an entry already done, and iconeId is a drawable resource id.
 */
public class PontoListView {

    private String idTipo;
    private String titulo;
    private boolean checked;
    private String texto;
    /**
     * Kept as text that is already formatted, not as a Date.
     */
    private String hora;
    /**
     * A resource id; this class does not check that it refers to an existing drawable.
     */
    private int iconeId;

    public PontoListView(String idTipo, String titulo, boolean checked, String texto, String hora, int iconeId) {
        this.idTipo = idTipo;
        this.titulo = titulo;
        this.checked = checked;
        this.texto = texto;
        this.hora = hora;
        this.iconeId = iconeId;
    }

    public String getIdTipo() {
        return idTipo;
    }

    public String getTitulo() {
        return titulo;
    }

    public boolean isChecked() {
        return checked;
    }

    public String getTexto() {
        return texto;
    }

    public String getHora() {
        return hora;
    }

    public int getIconeId() {
        return iconeId;
    }
}
