package com.dorrovo.batterycharger.model;

import java.io.Serializable;

/**
 * A device of the account, known by the name the owner gave it.
 */
public abstract class AbstractDevice implements Serializable {

    /**
     * Starts as empty text rather than null, so a device without a name shows blank.
     */
    protected String mDeviceName = "";

    public String getmDeviceName() {
        return mDeviceName;
    }
}
