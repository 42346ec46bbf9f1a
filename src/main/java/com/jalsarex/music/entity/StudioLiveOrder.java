/*
 * Carries one studio live order through payment and consumption: its id and number, the payment
 * channel and charge id, whether it is paid and consumed, and the code and time of consumption. It
 * also holds the show, band, room, location and support-type details. All fields are private and
 * reached only through plain getters and setters, so a state change such as marking the order paid
 * or checked happens wherever a caller invokes the matching setter.
 */
package com.jalsarex.music.entity;

import java.util.List;

public class StudioLiveOrder {
    private int id;         //订单ID

    private String orderNum;  //订单号

    /**
     * The payment-side charge id is kept apart from orderNum, so a lookup by either value must use
     * its own field.
     */
    private String pingChargeId;  //ping++的订单id

    private String channel;     //支付渠道

    /**
     * Both booleans start false, so a new order reads as unpaid and unused; the two setters are
     * independent and do not check each other.
     */
    private boolean paySuccess; //是否支付成功

    private boolean checked; //是否消费

    private String checkCode;  //消费码

    /**
     * qrCode is a separate string from checkCode, and setting one leaves the other unchanged.
     */
    private String qrCode;

    /**
     * createTime and startTime are longs while checkTime is a string, so comparing them needs a
     * conversion first.
     */
    private long createTime;   //创建时间

    private String checkTime;  //消费时间
    /**
     * showId is a plain int reference; the show record itself is not held here.
     */
    private int showId;

    private String bandName;
    private String address;
    private String area;
    private String roomName;
    private String roomPhone;
    private long startTime;

    /**
     * The explicit false matches the boolean default, so open stays false until setOpen(true) is
     * called.
     */
    private boolean open=false;

    private String city;
    private String roomAddress;

    /**
     * supportTypeId and supportTypeDO are set separately, so one can change without the other;
     * code that reads both must keep them matching.
     */
    private int supportTypeId;
    /**
     * singleSupport, singleCount and supportUser are stored exactly as given, with no range check
     * and no check against each other.
     */
    private boolean singleSupport;
    private int singleCount;
    private int supportUser;
    /**
     * bannerDOList starts null, and its getter returns the stored list, so edits made through it
     * change this order.
     */
    private List<MusBannerDO> bannerDOList;
    private StudioSupportTypeDO supportTypeDO;

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getBandName() {
        return bandName;
    }

    public void setBandName(String bandName) {
        this.bandName = bandName;
    }

    public List<MusBannerDO> getBannerDOList() {
        return bannerDOList;
    }

    public void setBannerDOList(List<MusBannerDO> bannerDOList) {
        this.bannerDOList = bannerDOList;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getCheckCode() {
        return checkCode;
    }

    public void setCheckCode(String checkCode) {
        this.checkCode = checkCode;
    }

    public String getCheckTime() {
        return checkTime;
    }

    public void setCheckTime(String checkTime) {
        this.checkTime = checkTime;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public boolean isPaySuccess() {
        return paySuccess;
    }

    public void setPaySuccess(boolean paySuccess) {
        this.paySuccess = paySuccess;
    }

    public String getPingChargeId() {
        return pingChargeId;
    }

    public void setPingChargeId(String pingChargeId) {
        this.pingChargeId = pingChargeId;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public String getRoomAddress() {
        return roomAddress;
    }

    public void setRoomAddress(String roomAddress) {
        this.roomAddress = roomAddress;
    }

    public String getRoomPhone() {
        return roomPhone;
    }

    public void setRoomPhone(String roomPhone) {
        this.roomPhone = roomPhone;
    }

    public int getShowId() {
        return showId;
    }

    public void setShowId(int showId) {
        this.showId = showId;
    }

    public int getSingleCount() {
        return singleCount;
    }

    public void setSingleCount(int singleCount) {
        this.singleCount = singleCount;
    }

    public boolean isSingleSupport() {
        return singleSupport;
    }

    public void setSingleSupport(boolean singleSupport) {
        this.singleSupport = singleSupport;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public StudioSupportTypeDO getSupportTypeDO() {
        return supportTypeDO;
    }

    public void setSupportTypeDO(StudioSupportTypeDO supportTypeDO) {
        this.supportTypeDO = supportTypeDO;
    }

    public int getSupportTypeId() {
        return supportTypeId;
    }

    public void setSupportTypeId(int supportTypeId) {
        this.supportTypeId = supportTypeId;
    }

    public int getSupportUser() {
        return supportUser;
    }

    public void setSupportUser(int supportUser) {
        this.supportUser = supportUser;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }
}
