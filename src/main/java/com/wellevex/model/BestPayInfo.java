/*
 * Carries a page URL together with a nested block of string values so both can travel between
 * Android components as one Parcelable. BestPayInfo writes its URL and then the nested
 * PostDataBean; PostDataBean writes its twenty-two strings in declaration order, and each Parcel
 * constructor reads them back in that same order. CREATOR fields let the framework rebuild either
 * type from a Parcel. All fields are plain strings with no checks, so null or empty values pass
 * through unchanged.
 */
package com.wellevex.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BestPayInfo implements Parcelable {

    /**
     * Written first and read first; it must stay ahead of postData in both writeToParcel and the
     * Parcel constructor.
     */
    private String payweburl;

    /**
     * May be null: writeParcelable records a null marker and readParcelable then returns null.
     */
    private PostDataBean postData;

    public String getPayweburl() {
        return payweburl;
    }

    public void setPayweburl(String payweburl) {
        this.payweburl = payweburl;
    }

    public PostDataBean getPostData() {
        return postData;
    }

    public void setPostData(PostDataBean postData) {
        this.postData = postData;
    }

    /**
     * Returns 0 because the object holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order here defines the layout: the URL string, then the nested parcelable, which
     * writeParcelable prefixes with its class name and to which the flags are passed on.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.payweburl);
        dest.writeParcelable(this.postData, flags);
    }

    /**
     * No-argument constructor for building an empty instance and filling it through setters.
     */
    public BestPayInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel wrote; swapping the two lines would read the nested
     * object's data as the URL. The class loader of PostDataBean lets readParcelable resolve the
     * class name it finds.
     */
    protected BestPayInfo(Parcel in) {
        this.payweburl = in.readString();
        this.postData = in.readParcelable(PostDataBean.class.getClassLoader());
    }

    /**
     * Android looks up this public static field by the name CREATOR to unparcel instances;
     * newArray returns an array of nulls of the requested size.
     */
    public static final Parcelable.Creator<BestPayInfo> CREATOR = new Parcelable.Creator<BestPayInfo>() {
        @Override
        public BestPayInfo createFromParcel(Parcel source) {
            return new BestPayInfo(source);
        }

        @Override
        public BestPayInfo[] newArray(int size) {
            return new BestPayInfo[size];
        }
    };

    /**
     * Static nested Parcelable with twenty-two String fields; being static, it holds no link to an
     * outer BestPayInfo and can be created alone.
     */
    public static class PostDataBean implements Parcelable {
        /**
         * Every field is a String with no default, so an unset field stays null and is parcelled
         * as null.
         */
        private String MERCHANTID;
        private String SUBMERCHANTID;
        private String ORDERSEQ;
        private String ORDERREQTRANSEQ;
        private String ORDERDATE;
        private String ORDERAMOUNT;
        private String PRODUCTAMOUNT;
        private String ATTACHAMOUNT;
        private String CURTYPE;
        private String ENCODETYPE;
        private String MERCHANTURL;
        private String BACKMERCHANTURL;
        private String BUSICODE;
        private String PRODUCTID;
        private String TMNUM;
        private String CUSTOMERID;
        private String PRODUCTDESC;
        private String MAC;
        private String DIVDETAILS;
        private String PEDCNT;
        private String CLIENTIP;
        private String TIMESTAMP;

        public String getMERCHANTID() {
            return MERCHANTID;
        }

        public void setMERCHANTID(String MERCHANTID) {
            this.MERCHANTID = MERCHANTID;
        }

        public String getSUBMERCHANTID() {
            return SUBMERCHANTID;
        }

        public void setSUBMERCHANTID(String SUBMERCHANTID) {
            this.SUBMERCHANTID = SUBMERCHANTID;
        }

        public String getORDERSEQ() {
            return ORDERSEQ;
        }

        public void setORDERSEQ(String ORDERSEQ) {
            this.ORDERSEQ = ORDERSEQ;
        }

        public String getORDERREQTRANSEQ() {
            return ORDERREQTRANSEQ;
        }

        public void setORDERREQTRANSEQ(String ORDERREQTRANSEQ) {
            this.ORDERREQTRANSEQ = ORDERREQTRANSEQ;
        }

        public String getORDERDATE() {
            return ORDERDATE;
        }

        public void setORDERDATE(String ORDERDATE) {
            this.ORDERDATE = ORDERDATE;
        }

        public String getORDERAMOUNT() {
            return ORDERAMOUNT;
        }

        public void setORDERAMOUNT(String ORDERAMOUNT) {
            this.ORDERAMOUNT = ORDERAMOUNT;
        }

        public String getPRODUCTAMOUNT() {
            return PRODUCTAMOUNT;
        }

        public void setPRODUCTAMOUNT(String PRODUCTAMOUNT) {
            this.PRODUCTAMOUNT = PRODUCTAMOUNT;
        }

        public String getATTACHAMOUNT() {
            return ATTACHAMOUNT;
        }

        public void setATTACHAMOUNT(String ATTACHAMOUNT) {
            this.ATTACHAMOUNT = ATTACHAMOUNT;
        }

        public String getCURTYPE() {
            return CURTYPE;
        }

        public void setCURTYPE(String CURTYPE) {
            this.CURTYPE = CURTYPE;
        }

        public String getENCODETYPE() {
            return ENCODETYPE;
        }

        public void setENCODETYPE(String ENCODETYPE) {
            this.ENCODETYPE = ENCODETYPE;
        }

        public String getMERCHANTURL() {
            return MERCHANTURL;
        }

        public void setMERCHANTURL(String MERCHANTURL) {
            this.MERCHANTURL = MERCHANTURL;
        }

        public String getBACKMERCHANTURL() {
            return BACKMERCHANTURL;
        }

        public void setBACKMERCHANTURL(String BACKMERCHANTURL) {
            this.BACKMERCHANTURL = BACKMERCHANTURL;
        }

        public String getBUSICODE() {
            return BUSICODE;
        }

        public void setBUSICODE(String BUSICODE) {
            this.BUSICODE = BUSICODE;
        }

        public String getPRODUCTID() {
            return PRODUCTID;
        }

        public void setPRODUCTID(String PRODUCTID) {
            this.PRODUCTID = PRODUCTID;
        }

        public String getTMNUM() {
            return TMNUM;
        }

        public void setTMNUM(String TMNUM) {
            this.TMNUM = TMNUM;
        }

        public String getCUSTOMERID() {
            return CUSTOMERID;
        }

        public void setCUSTOMERID(String CUSTOMERID) {
            this.CUSTOMERID = CUSTOMERID;
        }

        public String getPRODUCTDESC() {
            return PRODUCTDESC;
        }

        public void setPRODUCTDESC(String PRODUCTDESC) {
            this.PRODUCTDESC = PRODUCTDESC;
        }

        public String getMAC() {
            return MAC;
        }

        public void setMAC(String MAC) {
            this.MAC = MAC;
        }

        public String getDIVDETAILS() {
            return DIVDETAILS;
        }

        public void setDIVDETAILS(String DIVDETAILS) {
            this.DIVDETAILS = DIVDETAILS;
        }

        public String getPEDCNT() {
            return PEDCNT;
        }

        public void setPEDCNT(String PEDCNT) {
            this.PEDCNT = PEDCNT;
        }

        public String getCLIENTIP() {
            return CLIENTIP;
        }

        public void setCLIENTIP(String CLIENTIP) {
            this.CLIENTIP = CLIENTIP;
        }

        public String getTIMESTAMP() {
            return TIMESTAMP;
        }

        public void setTIMESTAMP(String TIMESTAMP) {
            this.TIMESTAMP = TIMESTAMP;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * One writeString per field in declaration order; a new field needs a write here and a
         * read at the same position in the Parcel constructor, or every later field shifts by one.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.MERCHANTID);
            dest.writeString(this.SUBMERCHANTID);
            dest.writeString(this.ORDERSEQ);
            dest.writeString(this.ORDERREQTRANSEQ);
            dest.writeString(this.ORDERDATE);
            dest.writeString(this.ORDERAMOUNT);
            dest.writeString(this.PRODUCTAMOUNT);
            dest.writeString(this.ATTACHAMOUNT);
            dest.writeString(this.CURTYPE);
            dest.writeString(this.ENCODETYPE);
            dest.writeString(this.MERCHANTURL);
            dest.writeString(this.BACKMERCHANTURL);
            dest.writeString(this.BUSICODE);
            dest.writeString(this.PRODUCTID);
            dest.writeString(this.TMNUM);
            dest.writeString(this.CUSTOMERID);
            dest.writeString(this.PRODUCTDESC);
            dest.writeString(this.MAC);
            dest.writeString(this.DIVDETAILS);
            dest.writeString(this.PEDCNT);
            dest.writeString(this.CLIENTIP);
            dest.writeString(this.TIMESTAMP);
        }

        /**
         * Empty constructor so an instance can be built and then filled through setters.
         */
        public PostDataBean() {
        }

        /**
         * Mirror of writeToParcel: the nth readString returns the nth string written, so the third
         * read yields ORDERSEQ because it was written third.
         */
        protected PostDataBean(Parcel in) {
            this.MERCHANTID = in.readString();
            this.SUBMERCHANTID = in.readString();
            this.ORDERSEQ = in.readString();
            this.ORDERREQTRANSEQ = in.readString();
            this.ORDERDATE = in.readString();
            this.ORDERAMOUNT = in.readString();
            this.PRODUCTAMOUNT = in.readString();
            this.ATTACHAMOUNT = in.readString();
            this.CURTYPE = in.readString();
            this.ENCODETYPE = in.readString();
            this.MERCHANTURL = in.readString();
            this.BACKMERCHANTURL = in.readString();
            this.BUSICODE = in.readString();
            this.PRODUCTID = in.readString();
            this.TMNUM = in.readString();
            this.CUSTOMERID = in.readString();
            this.PRODUCTDESC = in.readString();
            this.MAC = in.readString();
            this.DIVDETAILS = in.readString();
            this.PEDCNT = in.readString();
            this.CLIENTIP = in.readString();
            this.TIMESTAMP = in.readString();
        }

        /**
         * CREATOR for the nested type; readParcelable in BestPayInfo finds it through the class
         * loader passed there.
         */
        public static final Creator<PostDataBean> CREATOR = new Creator<PostDataBean>() {
            @Override
            public PostDataBean createFromParcel(Parcel source) {
                return new PostDataBean(source);
            }

            @Override
            public PostDataBean[] newArray(int size) {
                return new PostDataBean[size];
            }
        };
    }
}
