/*
 * Event object that carries a mobile number and a verification number, alongside EventObject's
 * source, from an SMS step to ISmsCompleted listeners.
 */
package com.wellevex.utils;

import java.util.EventObject;

/**
 * 短信事件参数
 */
public class SMSCompletedEventArgs extends EventObject {
	private String mobileNo;
    public String GetMobileNo() {
        return mobileNo;
    }
    public void SetMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    private String verityNo;
    public String GetVerityNo() {
        return verityNo;
    }
    public void SetVerityNo(String verifyNo) {
    	this.verityNo = verifyNo;
    }

    public SMSCompletedEventArgs(Object source) {
        super(source);
    }

    /**
     * Sets both values at once; the one-argument constructor leaves them null until the setters
     * run.
     */
    public SMSCompletedEventArgs(Object source, String mobileNo, String verifyNo) {
        super(source);
        this.mobileNo = mobileNo;
        this.verityNo = verifyNo;
    }

}
