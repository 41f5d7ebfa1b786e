/*
 * Describes one paired user of a lock: MAC, enable flag, temp value, name and index, all kept as
 * strings. Only the enable flag can change after construction, through setEnable, and getEnable
 * reads it back as a boolean.
 */
package com.dorsario.lock.library.domain;

public class TerminusPairedUserEntity {

    private String  mac;
    private String  enable;
    private String  temp;
    private String  name        ;
    private String  index       ;

    public TerminusPairedUserEntity(String mac, String enable, String temp, String name, String index) {
        this.mac = mac;
        this.enable = enable;
        this.temp = temp;
        this.name = name;
        this.index = index;
    }

    public String getMac() {
        return mac;
    }

    /**
     * Only the exact string "0" means disabled; any other value, including "", means enabled, and
     * a null flag throws NullPointerException.
     */
    public boolean getEnable() {
        return !enable.equals("0");
    }

    public String getTemp() {
        return temp;
    }

    public String getName() {
        return name;
    }

    public String getIndex() {
        return index;
    }

    /**
     * Takes the raw string form, so passing "0" is what makes getEnable return false.
     */
    public void setEnable(String enable) {
        this.enable = enable;
    }

    @Override
    public String toString() {
        return "TerminusPairedUserEntity{" +
                "mac='" + mac + '\'' +
                ", enable='" + enable + '\'' +
                ", temp='" + temp + '\'' +
                ", name='" + name + '\'' +
                ", index='" + index + '\'' +
                '}';
    }
}
