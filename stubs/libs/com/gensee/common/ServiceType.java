// Stand-in for the Gensee live SDK (com.gensee.common): the kind of room (webcast or training).
// TRAINING is the newer name of ST_TRAINING.
package com.gensee.common;

public enum ServiceType {

    ST_CASTLINE("webcast"),
    ST_TRAINING("training"),
    TRAINING("training");

    private final String value;

    ServiceType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
