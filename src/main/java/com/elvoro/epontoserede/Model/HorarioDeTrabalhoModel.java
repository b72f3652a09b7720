/*
 * Holds one record that Gson maps to and from JSON: its own ID, a PessoaID, a TipoTurno string and
 * 28 Date slots, four for each of the seven day prefixes Seg, Ter, Qua, Qui, Sex, Sab and Dom
 * (ManhaEntrada, ManhaSaida, TardeEntrada, TardeSaida). Data comes in through the no-arg
 * constructor followed by Gson filling the fields by reflection, or through the 31-argument
 * constructor. It goes out through plain getters and setters over those same fields. The class
 * does no computation and no checks, so any rule about these times lives in the code that reads
 * them.
 */
package com.elvoro.epontoserede.Model;

import com.elvoro.epontoserede.DAO.EntidadePersistivel;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * As an EntidadePersistivel it exposes its key through getId and setId, which work on the id field
 * filled from the HorarioDeTrabalhoID key, so code typed against that interface can read and set
 * the key without knowing the JSON name.
 */
public class HorarioDeTrabalhoModel implements EntidadePersistivel
    {
        /**
         * The JSON key differs from the field name. Renaming the field is harmless, but changing
         * the annotation value stops HorarioDeTrabalhoID from being mapped, and id then stays 0.
         */
        @SerializedName("HorarioDeTrabalhoID")
        private int id;
        /**
         * Stays 0 when PessoaID is absent, so a 0 here cannot be told apart from a missing key.
         */
        @SerializedName("PessoaID")
        private int pessoaID;
        /**
         * Free text taken from TipoTurno; no set of allowed values is enforced here, and it is
         * null when the key is missing.
         */
        @SerializedName("TipoTurno")
        private String tipoTurno;
        /**
         * Every Date slot follows one pattern: day prefix, then Manha or Tarde, then Entrada or
         * Saida, and the JSON key is the same words capitalised. Seven prefixes × two periods ×
         * two ends gives 28 slots. A new slot needs a field, an annotation, a constructor
         * parameter and a getter/setter pair in that same pattern. How a Date is parsed from JSON
         * depends on the Gson instance doing the reading, not on this class.
         */
        @SerializedName("SegManhaEntrada")
        private Date segManhaEntrada;
        @SerializedName("SegManhaSaida")
        private Date segManhaSaida;
        @SerializedName("SegTardeEntrada")
        private Date segTardeEntrada;
        @SerializedName("SegTardeSaida")
        private Date segTardeSaida;
        @SerializedName("TerManhaEntrada")
        private Date terManhaEntrada;
        @SerializedName("TerManhaSaida")
        private Date terManhaSaida;
        @SerializedName("TerTardeEntrada")
        private Date terTardeEntrada;
        @SerializedName("TerTardeSaida")
        private Date terTardeSaida;
        @SerializedName("QuaManhaEntrada")
        private Date quaManhaEntrada;
        @SerializedName("QuaManhaSaida")
        private Date quaManhaSaida;
        @SerializedName("QuaTardeEntrada")
        private Date quaTardeEntrada;
        @SerializedName("QuaTardeSaida")
        private Date quaTardeSaida;
        @SerializedName("QuiManhaEntrada")
        private Date quiManhaEntrada;
        @SerializedName("QuiManhaSaida")
        private Date quiManhaSaida;
        @SerializedName("QuiTardeEntrada")
        private Date quiTardeEntrada;
        @SerializedName("QuiTardeSaida")
        private Date quiTardeSaida;
        @SerializedName("SexManhaEntrada")
        private Date sexManhaEntrada;
        @SerializedName("SexManhaSaida")
        private Date sexManhaSaida;
        @SerializedName("SexTardeEntrada")
        private Date sexTardeEntrada;
        @SerializedName("SexTardeSaida")
        private Date sexTardeSaida;
        @SerializedName("SabManhaEntrada")
        private Date sabManhaEntrada;
        @SerializedName("SabManhaSaida")
        private Date sabManhaSaida;
        @SerializedName("SabTardeEntrada")
        private Date sabTardeEntrada;
        @SerializedName("SabTardeSaida")
        private Date sabTardeSaida;
        @SerializedName("DomManhaEntrada")
        private Date domManhaEntrada;
        @SerializedName("DomManhaSaida")
        private Date domManhaSaida;
        @SerializedName("DomTardeEntrada")
        private Date domTardeEntrada;
        /**
         * Last of the 28 slots. A null here, as in any slot, means the key was missing or null in
         * the JSON, and callers reading the getters must handle that case.
         */
        @SerializedName("DomTardeSaida")
        private Date domTardeSaida;

        /**
         * Gson can use this constructor when building the object from JSON. Every field stays at
         * its default (0 for the ints, null for the String and all Dates) until a matching key
         * overwrites it.
         */
        public HorarioDeTrabalhoModel () {
            
        }
        
        /**
         * Arguments follow the field order exactly: id, pessoaID, tipoTurno, then the 28 Dates day
         * by day from Seg to Dom, each day as ManhaEntrada, ManhaSaida, TardeEntrada, TardeSaida.
         * Because 28 of the 31 parameters share the type Date, a caller that swaps two of them
         * still compiles and stores times in the wrong slots. For example, swapping the 5th and
         * 6th arguments puts each value into the other's field, segManhaSaida or segTardeEntrada.
         */
        public HorarioDeTrabalhoModel(int horarioDeTrabalhoID, int pessoaID, String tipoTurno, Date segManhaEntrada, Date segManhaSaida, Date segTardeEntrada, Date segTardeSaida, Date terManhaEntrada, Date terManhaSaida, Date terTardeEntrada, Date terTardeSaida, Date quaManhaEntrada, Date quaManhaSaida, Date quaTardeEntrada, Date quaTardeSaida, Date quiManhaEntrada, Date quiManhaSaida, Date quiTardeEntrada, Date quiTardeSaida, Date sexManhaEntrada, Date sexManhaSaida, Date sexTardeEntrada, Date sexTardeSaida, Date sabManhaEntrada, Date sabManhaSaida, Date sabTardeEntrada, Date sabTardeSaida, Date domManhaEntrada, Date domManhaSaida, Date domTardeEntrada, Date domTardeSaida) {
            // The parameter name differs from the field: horarioDeTrabalhoID is stored in id, the
            // value that getId returns.
            this.id = horarioDeTrabalhoID;
            this.pessoaID = pessoaID;
            this.tipoTurno = tipoTurno;
            this.segManhaEntrada = segManhaEntrada;
            this.segManhaSaida = segManhaSaida;
            this.segTardeEntrada = segTardeEntrada;
            this.segTardeSaida = segTardeSaida;
            this.terManhaEntrada = terManhaEntrada;
            this.terManhaSaida = terManhaSaida;
            this.terTardeEntrada = terTardeEntrada;
            this.terTardeSaida = terTardeSaida;
            this.quaManhaEntrada = quaManhaEntrada;
            this.quaManhaSaida = quaManhaSaida;
            this.quaTardeEntrada = quaTardeEntrada;
            this.quaTardeSaida = quaTardeSaida;
            this.quiManhaEntrada = quiManhaEntrada;
            this.quiManhaSaida = quiManhaSaida;
            this.quiTardeEntrada = quiTardeEntrada;
            this.quiTardeSaida = quiTardeSaida;
            this.sexManhaEntrada = sexManhaEntrada;
            this.sexManhaSaida = sexManhaSaida;
            this.sexTardeEntrada = sexTardeEntrada;
            this.sexTardeSaida = sexTardeSaida;
            this.sabManhaEntrada = sabManhaEntrada;
            this.sabManhaSaida = sabManhaSaida;
            this.sabTardeEntrada = sabTardeEntrada;
            this.sabTardeSaida = sabTardeSaida;
            this.domManhaEntrada = domManhaEntrada;
            this.domManhaSaida = domManhaSaida;
            this.domTardeEntrada = domTardeEntrada;
            this.domTardeSaida = domTardeSaida;
        }

        /**
         * Returns the value mapped from the HorarioDeTrabalhoID key. setId overwrites it with no
         * check, so a 0 or negative id is stored as given.
         */
        @Override
        public int getId () {
            return id;
        }

        @Override
        public void setId (int id) {
            this.id = id;
        }

        public int getPessoaID () {
            return pessoaID;
        }

        public void setPessoaID (int pessoaID) {
            this.pessoaID = pessoaID;
        }

        public String getTipoTurno () {
            return tipoTurno;
        }

        public void setTipoTurno (String tipoTurno) {
            this.tipoTurno = tipoTurno;
        }

        /**
         * Returns the stored Date reference itself, as every Date getter here does. Changing the
         * returned object, for example with setTime, also changes this record, so a caller that
         * needs to edit a time should copy it first.
         */
        public Date getSegManhaEntrada () {
            return segManhaEntrada;
        }

        /**
         * Like every setter in this class, it stores the argument as given. Null is accepted, and
         * nothing compares an Entrada with its Saida, so an exit earlier than its entry is kept
         * unchanged.
         */
        public void setSegManhaEntrada (Date segManhaEntrada) {
            this.segManhaEntrada = segManhaEntrada;
        }

        public Date getSegManhaSaida () {
            return segManhaSaida;
        }

        public void setSegManhaSaida (Date segManhaSaida) {
            this.segManhaSaida = segManhaSaida;
        }

        public Date getSegTardeEntrada () {
            return segTardeEntrada;
        }

        public void setSegTardeEntrada (Date segTardeEntrada) {
            this.segTardeEntrada = segTardeEntrada;
        }

        public Date getSegTardeSaida () {
            return segTardeSaida;
        }

        public void setSegTardeSaida (Date segTardeSaida) {
            this.segTardeSaida = segTardeSaida;
        }

        public Date getTerManhaEntrada () {
            return terManhaEntrada;
        }

        public void setTerManhaEntrada (Date terManhaEntrada) {
            this.terManhaEntrada = terManhaEntrada;
        }

        public Date getTerManhaSaida () {
            return terManhaSaida;
        }

        public void setTerManhaSaida (Date terManhaSaida) {
            this.terManhaSaida = terManhaSaida;
        }

        public Date getTerTardeEntrada () {
            return terTardeEntrada;
        }

        public void setTerTardeEntrada (Date terTardeEntrada) {
            this.terTardeEntrada = terTardeEntrada;
        }

        public Date getTerTardeSaida () {
            return terTardeSaida;
        }

        public void setTerTardeSaida (Date terTardeSaida) {
            this.terTardeSaida = terTardeSaida;
        }

        public Date getQuaManhaEntrada () {
            return quaManhaEntrada;
        }

        public void setQuaManhaEntrada (Date quaManhaEntrada) {
            this.quaManhaEntrada = quaManhaEntrada;
        }

        public Date getQuaManhaSaida () {
            return quaManhaSaida;
        }

        public void setQuaManhaSaida (Date quaManhaSaida) {
            this.quaManhaSaida = quaManhaSaida;
        }

        public Date getQuaTardeEntrada () {
            return quaTardeEntrada;
        }

        public void setQuaTardeEntrada (Date quaTardeEntrada) {
            this.quaTardeEntrada = quaTardeEntrada;
        }

        public Date getQuaTardeSaida () {
            return quaTardeSaida;
        }

        public void setQuaTardeSaida (Date quaTardeSaida) {
            this.quaTardeSaida = quaTardeSaida;
        }

        public Date getQuiManhaEntrada () {
            return quiManhaEntrada;
        }

        public void setQuiManhaEntrada (Date quiManhaEntrada) {
            this.quiManhaEntrada = quiManhaEntrada;
        }

        public Date getQuiManhaSaida () {
            return quiManhaSaida;
        }

        public void setQuiManhaSaida (Date quiManhaSaida) {
            this.quiManhaSaida = quiManhaSaida;
        }

        public Date getQuiTardeEntrada () {
            return quiTardeEntrada;
        }

        public void setQuiTardeEntrada (Date quiTardeEntrada) {
            this.quiTardeEntrada = quiTardeEntrada;
        }

        public Date getQuiTardeSaida () {
            return quiTardeSaida;
        }

        public void setQuiTardeSaida (Date quiTardeSaida) {
            this.quiTardeSaida = quiTardeSaida;
        }

        public Date getSexManhaEntrada () {
            return sexManhaEntrada;
        }

        public void setSexManhaEntrada (Date sexManhaEntrada) {
            this.sexManhaEntrada = sexManhaEntrada;
        }

        public Date getSexManhaSaida () {
            return sexManhaSaida;
        }

        public void setSexManhaSaida (Date sexManhaSaida) {
            this.sexManhaSaida = sexManhaSaida;
        }

        public Date getSexTardeEntrada () {
            return sexTardeEntrada;
        }

        public void setSexTardeEntrada (Date sexTardeEntrada) {
            this.sexTardeEntrada = sexTardeEntrada;
        }

        public Date getSexTardeSaida () {
            return sexTardeSaida;
        }

        public void setSexTardeSaida (Date sexTardeSaida) {
            this.sexTardeSaida = sexTardeSaida;
        }

        public Date getSabManhaEntrada () {
            return sabManhaEntrada;
        }

        public void setSabManhaEntrada (Date sabManhaEntrada) {
            this.sabManhaEntrada = sabManhaEntrada;
        }

        public Date getSabManhaSaida () {
            return sabManhaSaida;
        }

        public void setSabManhaSaida (Date sabManhaSaida) {
            this.sabManhaSaida = sabManhaSaida;
        }

        public Date getSabTardeEntrada () {
            return sabTardeEntrada;
        }

        public void setSabTardeEntrada (Date sabTardeEntrada) {
            this.sabTardeEntrada = sabTardeEntrada;
        }

        public Date getSabTardeSaida () {
            return sabTardeSaida;
        }

        public void setSabTardeSaida (Date sabTardeSaida) {
            this.sabTardeSaida = sabTardeSaida;
        }

        public Date getDomManhaEntrada () {
            return domManhaEntrada;
        }

        public void setDomManhaEntrada (Date domManhaEntrada) {
            this.domManhaEntrada = domManhaEntrada;
        }

        public Date getDomManhaSaida () {
            return domManhaSaida;
        }

        public void setDomManhaSaida (Date domManhaSaida) {
            this.domManhaSaida = domManhaSaida;
        }

        public Date getDomTardeEntrada () {
            return domTardeEntrada;
        }

        public void setDomTardeEntrada (Date domTardeEntrada) {
            this.domTardeEntrada = domTardeEntrada;
        }

        public Date getDomTardeSaida () {
            return domTardeSaida;
        }

        public void setDomTardeSaida (Date domTardeSaida) {
            this.domTardeSaida = domTardeSaida;
        }

    }
