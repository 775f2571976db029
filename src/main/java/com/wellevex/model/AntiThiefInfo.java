/*
 * Plain in-memory data holder with seven String fields and one int field, each exposed through a
 * getter and a setter with no checks. It has no persistence base class and no parcel support, so
 * it is neither stored nor passed between components by itself. Time values are kept as strings,
 * so any parsing or ordering is left to callers.
 */
package com.wellevex.model;

public class AntiThiefInfo {

    private String username;
    private String carno;
    private String verifyingcode;
    private String parkcode;
    private String parkname;
    private String entrancetime;
    /**
     * Primitive int, so a record never given a status reads 0 rather than null.
     */
    private int antithiefstatus;
    private String operationtime;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setCarno(String carno) {
        this.carno = carno;
    }

    public void setVerifyingcode(String verifyingcode) {
        this.verifyingcode = verifyingcode;
    }

    public void setParkcode(String parkcode) {
        this.parkcode = parkcode;
    }

    public void setParkname(String parkname) {
        this.parkname = parkname;
    }

    public void setEntrancetime(String entrancetime) {
        this.entrancetime = entrancetime;
    }

    public void setAntithiefstatus(int antithiefstatus) {
        this.antithiefstatus = antithiefstatus;
    }

    public void setOperationtime(String operationtime) {
        this.operationtime = operationtime;
    }

    public String getUsername() {
        return username;
    }

    public String getCarno() {
        return carno;
    }

    public String getVerifyingcode() {
        return verifyingcode;
    }

    public String getParkcode() {
        return parkcode;
    }

    public String getParkname() {
        return parkname;
    }

    public String getEntrancetime() {
        return entrancetime;
    }

    public int getAntithiefstatus() {
        return antithiefstatus;
    }

    public String getOperationtime() {
        return operationtime;
    }
}
