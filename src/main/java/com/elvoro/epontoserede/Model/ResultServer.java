/*
 * Wraps a reply read from JSON: a success flag, a datahora Date and an erro text. The flag is
 * stored as a String and read back as a Boolean through getSuccess.
 */
package com.elvoro.epontoserede.Model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class ResultServer implements Serializable {

        @SerializedName("success")
        private String success;
        @SerializedName("datahora")
        private Date datahora;
        @SerializedName("erro")
        private String erro;


        public ResultServer(String success, Date datahora, String erro) {
            this.success = success;
            this.datahora = datahora;
            this.erro = erro;
        }
    public ResultServer() {
        
    }

        /**
         * Boolean.parseBoolean gives true only for "true" in any letter case. "1", "yes", an empty
         * string or a null field all give false, so a missing key reads as failure, and the result
         * is never null.
         */
        public Boolean getSuccess() {
            return Boolean.parseBoolean(success);
        }

        public void setSuccess(String success) {
            this.success = success;
        }

        public Date getDatahora() {
            return datahora;
        }

        public void setDatahora(Date datahora) {
            this.datahora = datahora;
        }

        public String getErro() {
            return erro;
        }

        public void setErro(String erro) {
            this.erro = erro;
        }
    }
