/*
 * Key object for a config row, holding configNo with a separate null marker; equality and hashing
 * use both, while the string form shows configNo alone.
 */
package com.evdalor.common.master.dto;

import java.io.Serializable;

public class DbsConfigPk implements Serializable {

    protected int configNo;
    /**
     * Starts false, and setConfigNo and the one-argument constructor leave it as it is, so a
     * marked key stays marked until setConfigNoNull(false).
     */
    protected boolean configNoNull;

    public void setConfigNo(int configNo) {
        this.configNo = configNo;
    }

    public int getConfigNo() {
        return configNo;
    }

    public DbsConfigPk() {
    }

    public DbsConfigPk(int configNo) {
        this.configNo = configNo;
    }

    public void setConfigNoNull(boolean configNoNull) {
        this.configNoNull = configNoNull;
    }

    public boolean isConfigNoNull() {
        return configNoNull;
    }

    public boolean equals(Object _other) {
        if (_other == null) {
            return false;
        }

        if (_other == this) {
            return true;
        }

        if (!(_other instanceof DbsConfigPk)) {
            return false;
        }

        final DbsConfigPk _cast = (DbsConfigPk) _other;

        if (configNo != _cast.configNo) {
            return false;
        }

        if (configNoNull != _cast.configNoNull) {
            return false;
        }

        return true;
    }

    public int hashCode() {
        int _hashCode = 0;
        // Same 29-based fold as the other key classes: configNo 2 unmarked hashes to 58, and
        // marked to 59.
        _hashCode = 29 * _hashCode + configNo;
        _hashCode = 29 * _hashCode + (configNoNull ? 1 : 0);


        return _hashCode;
    }

    public String toString() {
        StringBuffer ret = new StringBuffer();

        ret.append("com.evdalor.common.master.dto.DbsConfigPk: ");
        ret.append("configNo=" + configNo);
        return ret.toString();
    }
}
