/*
 * Holds the fields of a monthly-card renewal payment request and carries them between Android
 * components as a Parcelable. writeToParcel writes the fields in a fixed order, and CREATOR calls
 * the Parcel constructor, which reads them back in exactly that order. The VIP fields sit between
 * couponId and paysupports in both methods. A field added to one method must be added at the same
 * position in the other, or every later value is read from the wrong place.
 */
package com.wellevex.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * @Description ePark全月缴费
 */
public class PayForMonthlyModel implements Parcelable {
    public String parkcode;//停车场编号
    public String carno;//车牌号
    public String totalmoney;//总共续期月卡金额
    public String ordermoney;//有效期内的月卡缴费金额
    public String tilldate;//有效期最晚日期
    public String renewalmonths;//续缴周期
    public int paymenttype;//支付方式
    public String orderdesc;//订单描述
    public String saleid;//销售单号
    public String couponId;//优惠券Id

    /**
     * Kept as an int flag rather than a boolean, so it travels through writeInt/readInt like
     * paymenttype and renewalmonthsvip.
     */
    public int isvip;//是否显示vip车辆：1、是 2、否
    public String vipmoney;//vip车辆月卡续期续费金额
    public int renewalmonthsvip;//vip车辆月卡续期续缴周期
    public String tilldatevip;//vip车辆月卡最晚日期

    public ArrayList<Integer> paysupports;//当选择的停车场不支持某方式，需要禁掉
    //1、微信支付 2、支付宝支付 3、银联卡支付 4、货到付款 5.俱乐部会员 6.汽车超市 7、余额支付  8、 翼支付  9、会员等级2  10、优惠券支付 11、积分兑换 12:消费券 13:上饶会员部支付 14 E赚空币15 E赚空币在线支付 16蜘蛛抢车位 17停车场自助消费券支付 18通联在线支付 19:体验卡支付 20:月卡抵缴汽车超市【新增】21.理财本金支付、22:E赚空币服务预约、23:银行转账支付：注意 自助缴费不支持 

    @Override
    public int describeContents() {
        // Returns 0 because only strings, ints and a list of Integers are written, with no file
        // descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.parkcode);
        dest.writeString(this.carno);
        dest.writeString(this.totalmoney);
        dest.writeString(this.ordermoney);
        dest.writeString(this.tilldate);
        dest.writeString(this.renewalmonths);
        dest.writeInt(this.paymenttype);
        dest.writeString(this.orderdesc);
        dest.writeString(this.saleid);
        dest.writeString(this.couponId);
        dest.writeInt(this.isvip);
        dest.writeString(this.vipmoney);
        dest.writeInt(this.renewalmonthsvip);
        dest.writeString(this.tilldatevip);
        // Must stay the last write, because the constructor reads the list only after every scalar
        // field.
        dest.writeList(this.paysupports);
    }

    /**
     * Callers fill the public fields directly after this constructor, then parcel the object.
     */
    public PayForMonthlyModel() {
    }

    protected PayForMonthlyModel(Parcel in) {
        this.parkcode = in.readString();
        this.carno = in.readString();
        this.totalmoney = in.readString();
        this.ordermoney = in.readString();
        this.tilldate = in.readString();
        this.renewalmonths = in.readString();
        this.paymenttype = in.readInt();
        this.orderdesc = in.readString();
        this.saleid = in.readString();
        this.couponId = in.readString();
        this.isvip = in.readInt();
        this.vipmoney = in.readString();
        this.renewalmonthsvip = in.readInt();
        this.tilldatevip = in.readString();
        // The list is created first because readList appends into an existing list instead of
        // returning a new one.
        this.paysupports = new ArrayList<Integer>();
        in.readList(this.paysupports, Integer.class.getClassLoader());
    }

    public static final Creator<PayForMonthlyModel> CREATOR = new Creator<PayForMonthlyModel>() {
        @Override
        public PayForMonthlyModel createFromParcel(Parcel source) {
            return new PayForMonthlyModel(source);
        }

        @Override
        public PayForMonthlyModel[] newArray(int size) {
            return new PayForMonthlyModel[size];
        }
    };
}
