/*
 * Data row for one image entry: image location, description, an int access type and an access
 * target. Extending LitePal's DataSupport lets instances be saved and queried through the local
 * database, with each private field stored as a column.
 */
package com.wellevex.model;

import org.litepal.crud.DataSupport;

/**
 * 描述图片信息
 */
public class BannerInfo extends DataSupport {
    /**
     * 图片地址
     */
    private String img;
    /**
     * 图片描述
     */
    private String desc;
    /**
     * 图片访问类型
     */
    private int transfertype;
    /**
     * 图片访问路径
     */
    private String transfer;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getTransfertype() {
        return transfertype;
    }

    public void setTransfertype(int transfertype) {
        this.transfertype = transfertype;
    }

    public String getTransfer() {
        return transfer;
    }

    public void setTransfer(String transfer) {
        this.transfer = transfer;
    }
}
