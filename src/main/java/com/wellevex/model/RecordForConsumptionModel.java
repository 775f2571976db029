/*
 * Plain bean for one row of a consumption or recharge record, filled through setters and read
 * through getters, with no parcelling or checks. The int codes paytype, isincome and purpose are
 * stored as given, and their meaning is left to the code that displays them.
 */
package com.wellevex.model;

public class RecordForConsumptionModel {
	private String orderno;//订单号
	private String ordertime;//订单时间
	private String description;//描述 分享充值使用有描述
	/**
	 * A double, unlike the string amounts in the payment request models, so callers format it
	 * themselves for display.
	 */
	private double ordermoney;//金额
    private String carno;//车牌号
	/**
	 * These recharge codes are numbered separately from the paysupports payment codes. For
	 * example, 6 means a different method here than it does in those lists.
	 */
	private int paytype;//paytype:支付方式 1：微信充值，2：支付宝充值，3：银联卡充值，
	//4：货到付款充值，5:分享充值  6: E赚空币 7停车场自助消费券充值  8体验卡充值 9掌上优惠券充值
    //10:汽车超市（用户可在汽车超市消费后，返回E停车，选择月卡充值抵缴汽车超市消费的费用）11:翼支付充值 12理财本金充值
	private int isincome;//1是收入，2是支出
	private String parkname;//停车场名称
	private String rechargemobile;//充值对象
    private int purpose;//purpose:支付目的
	//1：月卡充值，2：余额充值，3：缴纳违规罚款，4：临时停车缴费

	public void setOrderno(String orderno) {
		this.orderno = orderno;
	}

	public void setOrdertime(String ordertime) {
		this.ordertime = ordertime;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setOrdermoney(double ordermoney) {
		this.ordermoney = ordermoney;
	}

    public void setCarno(String carno) {
        this.carno = carno;
    }


	public void setPaytype(int paytype) {
		this.paytype = paytype;
	}

	public void setIsincome(int isincome) {
		this.isincome = isincome;
	}

	public void setParkname(String parkname) {
		this.parkname = parkname;
	}

	public void setRechargemobile(String rechargemobile) {
		this.rechargemobile = rechargemobile;
	}

	public void setPurpose(int purpose) {
		this.purpose = purpose;
	}



	public String getOrderno() {
		return orderno;
	}

	public String getOrdertime() {
		return ordertime;
	}

	public String getDescription() {
		return description;
	}

	public double getOrdermoney() {
		return ordermoney;
	}

    public String getCarno() {
        return carno;
    }



	public int getPaytype() {
		return paytype;
	}

	public int getIsincome() {
		return isincome;
	}

	public String getParkname() {
		return parkname;
	}

	public String getRechargemobile() {
		return rechargemobile;
	}

	public int getPurpose() {
		return purpose;
	}
}
