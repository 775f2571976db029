/*
 * Supplies integer message type codes as constants; the class has no instances or methods. The
 * value 0 for 系统消息 is what MessageThread writes, as text, into a message's type and filters on
 * when checking whether to send a welcome message. The other constants are plain values grouped by
 * hundreds, plus 99001; nothing here maps, orders or validates them.
 */
package com.wellevex.message;

/**
 * 消息类型，其后的注释给出的是后台消息类型与本软件消息类型的对应关系
 */
public class MessageType {
    //系统消息
    public static final int 系统消息 = 0;


    //以下为服务器发回的消息类型
    public static final int 车辆入场未开启快速出场服务的用户 = 103;
    public static final int 车辆入场开启快速出场服务但可余额不足的用户 = 104;
    public static final int 车辆入场已经开启快速出场服务的用户且余额充足的用户 = 105;
    public static final int 车辆出场未勾选快速出场服务 = 106;
    public static final int 车辆出场成功收费 = 107;
    public static final int 车辆出场成功小于余额阀值 = 108;
    public static final int 车辆出场停车费高于自动缴费最大限额 = 109;
    public static final int 车辆出场未产生费用 = 110;
    /**
     * 临停缴费成功201
     */
    public static final int 临停缴费成功 = 201;

    /**
     * 月租缴费成功202
     */
    public static final int 月租缴费成功 = 202;

    /**
     * 退费成功203
     */
    public static final int 退费成功 = 203;

    /**
     * 充值成功204
     */
    public static final int 充值成功 = 204;

    /**
     * 定时撤防失败301
     */
    public static final int 定时撤防失败 = 301;

    /**
     * 月租到期提醒401
     */
    public static final int 月租到期提醒 = 401;

    /**
     * 获得了新的优惠券:801
     */
    public static final int 获得了新的优惠券 = 801;

    /**
     * 车牌找回提醒:601
     */
    public static final int 车牌找回提醒 = 601;

    /**
     * 车牌找回成功:602
     */
    public static final int 车牌找回成功 = 602;

    /**
     * 车牌找回失败:603
     */
    public static final int 车牌找回失败 = 603;


    public static final int 定时消息 = 99001;

}
