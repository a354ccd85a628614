/*
 * Holds update details in five single-letter string fields, each reached through a differently
 * named getter and setter pair; no method here reads the base address constant.
 */
package com.brirovio.sina.libcommon.zhiboentity;

public class UpdateInfo {
    public static final String DOMAIN = "http://dl.live.example/android/";

    /**
     * Field names do not follow the accessors: r backs the file name, n the version and u the
     * update type.
     */
    private String d;
    private String i;
    private String n;
    private String r;
    private String u;

    public String getDomain() {
        return d;
    }

    public String getFileName() {
        return r;
    }

    public String getInfo() {
        return i;
    }

    public String getNomVersion() {
        return n;
    }

    public String getUpdateType() {
        return u;
    }

    public void setDomain(String domain) {
        this.d = domain;
    }

    public void setFileName(String fileName) {
        this.r = fileName;
    }

    public void setInfo(String info) {
        this.i = info;
    }

    public void setNomVersion(String nomVersion) {
        this.n = nomVersion;
    }

    public void setUpdateType(String updateType) {
        this.u = updateType;
    }
}
