/*
 * Plain holder for a car's details. Under Gson's default settings, null fields are left out when
 * it is serialized.
 */
package com.wellevex.model;

/**
 * 车辆信息，由 Gson 序列化后提交（Car/UpdateCar），字段名即提交的键。
 */
public class CarInfo {
	private String carno;
	private String carbrand;
	private String carmodel;
	private String color;
	/**
	 * 车辆图片地址，修改成功后由服务器返回
	 */
	private String image;

	/**
	 * carno has a setter but no getter: it is written into the serialized form and never read back
	 * from this object.
	 */
	public void setCarno(String carno) {
		this.carno = carno;
	}

	public String getCarbrand() {
		return carbrand;
	}

	public String getCarmodel() {
		return carmodel;
	}

	public String getColor() {
		return color;
	}

	public void setCarbrand(String carbrand) {
		this.carbrand = carbrand;
	}

	public void setCarmodel(String carmodel) {
		this.carmodel = carmodel;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getImage() {
		return image;
	}

	/**
	 * Set from the server's reply after a successful update.
	 */
	public void setImage(String image) {
		this.image = image;
	}
}
