/*
 * Carries one message as a JSON body: the text plus two int IDs under the keys enviadoPor and
 * enviadoPara, with field names that match the keys. It is Serializable but, unlike the other
 * models here, has no EntidadePersistivel id.
 */
package com.elvoro.epontoserede.Model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MensagemEnviada implements Serializable
    {
        @SerializedName("enviadoPor")
        private int enviadoPor;
        
        @SerializedName("mensagem")
        private String mensagem;
        
        @SerializedName("enviadoPara")
        private int enviadoPara;
        
        /**
         * The argument order is enviadoPor, text, enviadoPara. Both IDs are int, so swapping the
         * first and third arguments still compiles and reverses them. The no-arg form leaves both
         * IDs at 0 and the text null.
         */
        public MensagemEnviada(int enviadoPor, String mensagem, int enviadoPara) {
            this.enviadoPor = enviadoPor;
            this.mensagem = mensagem;
            this.enviadoPara = enviadoPara;
        }
        
        public MensagemEnviada() {
            
        }
        
        public int getEnviadoPor () {
            return enviadoPor;
        }
        
        public void setEnviadoPor (int enviadoPor) {
            this.enviadoPor = enviadoPor;
        }
        
        public String getMensagem () {
            return mensagem;
        }
        
        public void setMensagem (String mensagem) {
            this.mensagem = mensagem;
        }
        
        public int getEnviadoPara () {
            return enviadoPara;
        }
        
        public void setEnviadoPara (int enviadoPara) {
            this.enviadoPara = enviadoPara;
        }
    }
