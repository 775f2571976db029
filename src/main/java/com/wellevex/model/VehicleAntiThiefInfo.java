/*
 * Holds the state of one vehicle's anti-theft request and its reply message. Each value is
 * reachable both as a public field and through a getter/setter pair. Every field, including the
 * status codes, is a String, so comparisons against codes must use string equality.
 */
package com.wellevex.model;

public class VehicleAntiThiefInfo {

	public String UserName;
	public String CarNo;//车牌
	public String VerifyingCode;//验证码
	public String ParkCode;//停车场编号
	public String ParkName;//停车场名称
	public String EntranceTime;//入场时间
	/**
	 * Compared as text, so a check like "1".equals(status) is needed instead of ==.
	 */
	public String AntiThiefStatus;//防盗状态 0:还未开启防盗，1：正在防盗，2：已经防盗，3:防盗取消
	public String OperationTime;//操作时间
	public String Msg;// 返回提示信息
	/**
	 * Separate from AntiThiefStatus: this is the result of the operation, while AntiThiefStatus is
	 * the vehicle's protection state.
	 */
	public String Status;// 返回操作结果状态 1：成功，2：验证码错误，3：未找到记录，4：服务器错误

	public VehicleAntiThiefInfo() {
	}

	/**
	 * All ten parameters are Strings, so the compiler cannot catch swapped arguments. They must
	 * follow the field order shown, from userName through status.
	 */
	public VehicleAntiThiefInfo(String userName, String carNo,
			String verifyingCode, String parkCode, String parkName,
			String entranceTime, String antiThiefStatus, String operationTime,
			String msg, String status) {
		super();
		UserName = userName;
		CarNo = carNo;
		VerifyingCode = verifyingCode;
		ParkCode = parkCode;
		ParkName = parkName;
		EntranceTime = entranceTime;
		AntiThiefStatus = antiThiefStatus;
		OperationTime = operationTime;
		Msg = msg;
		Status = status;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getCarNo() {
		return CarNo;
	}

	public void setCarNo(String carNo) {
		CarNo = carNo;
	}

	public String getVerifyingCode() {
		return VerifyingCode;
	}

	public void setVerifyingCode(String verifyingCode) {
		VerifyingCode = verifyingCode;
	}

	public String getParkCode() {
		return ParkCode;
	}

	public void setParkCode(String parkCode) {
		ParkCode = parkCode;
	}

	public String getParkName() {
		return ParkName;
	}

	public void setParkName(String parkName) {
		ParkName = parkName;
	}

	public String getEntranceTime() {
		return EntranceTime;
	}

	public void setEntranceTime(String entranceTime) {
		EntranceTime = entranceTime;
	}

	public String getAntiThiefStatus() {
		return AntiThiefStatus;
	}

	public void setAntiThiefStatus(String antiThiefStatus) {
		AntiThiefStatus = antiThiefStatus;
	}

	public String getOperationTime() {
		return OperationTime;
	}

	public void setOperationTime(String operationTime) {
		OperationTime = operationTime;
	}

	public String getMsg() {
		return Msg;
	}

	public void setMsg(String msg) {
		Msg = msg;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		Status = status;
	}

}
