/*
 * Reduced reply that holds only the success string, in a public field, which getResult turns into
 * a boolean.
 */
package com.elvoro.epontoserede.Model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ResultServerMin implements Serializable {
       
        @SerializedName("success")
        public String success;
        
        
        public ResultServerMin(String success) {
            this.success = success;
        }
        public ResultServerMin () {
            
        }
        
        /**
         * Only "true", in any letter case, gives true; null or any other text gives false.
         */
        public boolean getResult(){
            return Boolean.parseBoolean(success);
        }
}
