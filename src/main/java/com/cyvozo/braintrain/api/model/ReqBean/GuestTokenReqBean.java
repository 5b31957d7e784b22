/*
 * Serializable request with a single encryptedType string, created empty and filled through its
 * setter; it stays null if never set.
 */
package com.cyvozo.braintrain.api.model.ReqBean;

import java.io.Serializable;

public class GuestTokenReqBean implements Serializable {
    private String encryptedType;

    public String getEncryptedType() {
        return encryptedType;
    }

    public void setEncryptedType(String encryptedType) {
        this.encryptedType = encryptedType;
    }
}
