/*
 * Coupon record that can be stored through LitePal and passed between components as a Parcelable.
 * Identity rests on couponid alone: equals and hashCode ignore every other field, so a coupon read
 * back from a Parcel or from the database matches an entry with the same id even if its money,
 * state or viewed value differs. The Parcel constructor reads nine fields in the order
 * writeToParcel writes them.
 */
package com.wellevex.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.litepal.crud.DataSupport;

public class CouponInfo extends DataSupport implements Parcelable {
    private String couponid;//优惠券号
    private int couponmoney;//优惠金额
    private String parkname;//适用停车场
    private String starttime;
    private String expiretime;//过期时间
    private int state;//优惠券状态
    private String name;//优惠券名字
    private String lockbycarno;//被车牌号锁定
    private int viewed;//是否查看过此优惠券


    /**
     * Sets only id and amount; the other strings stay null and state and viewed stay 0 until set.
     */
    public CouponInfo(String couponid, int couponmoney) {
        this.couponid = couponid;
        this.couponmoney = couponmoney;
    }


    public void setCouponid(String couponid) {
        this.couponid = couponid;
    }

    public void setCouponmoney(int couponmoney) {
        this.couponmoney = couponmoney;
    }

    public void setParkname(String parkname) {
        this.parkname = parkname;
    }

    public void setExpiretime(String expiretime) {
        this.expiretime = expiretime;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getCouponid() {

        return couponid;
    }

    public int getCouponmoney() {
        return couponmoney;
    }

    public String getParkname() {
        return parkname;
    }

    public String getExpiretime() {
        return expiretime;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public int getState() {
        return state;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLockbycarno() {
        return lockbycarno;
    }

    public void setLockbycarno(String lockbycarno) {
        this.lockbycarno = lockbycarno;
    }

    public int getViewed() {
        return viewed;
    }

    public void setViewed(int viewed) {
        this.viewed = viewed;
    }

    /**
     * The getClass comparison means a subclass instance never equals a plain CouponInfo; two
     * coupons whose ids are both null count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CouponInfo that = (CouponInfo) o;

        return couponid != null ? couponid.equals(that.couponid) : that.couponid == null;

    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, in step with equals treating two null ids as equal, so equal
        // coupons always share a hash.
        return couponid != null ? couponid.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Strings and ints interleave, so order matters beyond type: a reader out of step would read
     * string data as an int and misplace every later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.couponid);
        dest.writeInt(this.couponmoney);
        dest.writeString(this.parkname);
        dest.writeString(this.starttime);
        dest.writeString(this.expiretime);
        dest.writeInt(this.state);
        dest.writeString(this.name);
        dest.writeString(this.lockbycarno);
        dest.writeInt(this.viewed);
    }

    /**
     * Protected, so only CREATOR and subclasses build from a Parcel; values come back in write
     * order.
     */
    protected CouponInfo(Parcel in) {
        this.couponid = in.readString();
        this.couponmoney = in.readInt();
        this.parkname = in.readString();
        this.starttime = in.readString();
        this.expiretime = in.readString();
        this.state = in.readInt();
        this.name = in.readString();
        this.lockbycarno = in.readString();
        this.viewed = in.readInt();
    }

    /**
     * Static CREATOR that Android looks up to rebuild coupons from a Parcel; newArray returns an
     * array of nulls.
     */
    public static final Parcelable.Creator<CouponInfo> CREATOR = new Parcelable.Creator<CouponInfo>() {
        @Override
        public CouponInfo createFromParcel(Parcel source) {
            return new CouponInfo(source);
        }

        @Override
        public CouponInfo[] newArray(int size) {
            return new CouponInfo[size];
        }
    };
}
