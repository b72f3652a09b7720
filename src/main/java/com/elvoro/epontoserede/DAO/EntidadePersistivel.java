package com.elvoro.epontoserede.DAO;

/**
 * The DAOs write this id only when positive, letting SQLite assign it.
 */
public interface EntidadePersistivel {
    int getId();
    void setId(int id);
}
