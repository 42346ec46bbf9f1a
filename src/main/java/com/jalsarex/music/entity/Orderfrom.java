/*
 * Carries one booking order: payment reference, amounts, status, timestamps, refund data, room and
 * merchant details, contact data, time-slot ids, a list of TimesDOList entries and an
 * EvaluationDO. Fields are declared in scattered places between the accessors; Java resolves
 * fields across the whole class body, so this order has no effect on behavior. Each accessor
 * stores or returns its value as is, with no checks, copying or derived values.
 */
package com.jalsarex.music.entity;

import java.util.List;

/**
 * 订单信息
 *
 */
public class Orderfrom {
	private int id;
	private String pingPpId;//第三方支付凭证
	/**
	 * amount and totalAmount are separate ints and neither is computed from the other here;
	 * callers set both, and int arithmetic on them overflows past 2147483647.
	 */
	private int amount;//支付金额
	/**
	 * The long time fields (createTime, updateTime, refundTime, payTime, bookDate, startTime,
	 * endTime, lastServiceTime) default to 0 when unset, so a 0 reads the same as a time that was
	 * never set.
	 */
	private long createTime;
	private long updateTime;
	private long refundTime;//退款时间
	private String refundReason;//退款原因
	private String orderNO;//订单号


	private String payMode;

	/**
	 * isDeleted and setDeleted follow boolean bean naming, so bean introspection sees a property
	 * named deleted, while isIsEvaluated and setIsEvaluated expose a property named isEvaluated.
	 */
	private boolean isDeleted;

	private String roomRule;//规则

	private String merchantPhone;//商家电话

	public String getMerchantPhone() {
		return merchantPhone;
	}

	public void setMerchantPhone(String merchantPhone) {
		this.merchantPhone = merchantPhone;
	}

	public long getLastServiceTime() {
		return lastServiceTime;
	}

	public void setLastServiceTime(long lastServiceTime) {
		this.lastServiceTime = lastServiceTime;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public int getServiceCount() {
		return serviceCount;
	}

	public void setServiceCount(int serviceCount) {
		this.serviceCount = serviceCount;
	}

	public List<TimesDOList> getTimesDOList() {
		return timesDOList;
	}

	public void setTimesDOList(List<TimesDOList> timesDOList) {
		this.timesDOList = timesDOList;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public EvaluationDO getEvaluationDO() {
		return evaluationDO;
	}

	public void setEvaluationDO(EvaluationDO evaluationDO) {
		this.evaluationDO = evaluationDO;
	}

	public boolean isIsEvaluated() {
		return isEvaluated;
	}

	public void setIsEvaluated(boolean isEvaluated) {
		this.isEvaluated = isEvaluated;
	}

	/* 是否评价 */
	private boolean isEvaluated;
	/**
	 * The evaluation object and the slot list are null until set, and both are stored and returned
	 * by reference.
	 */
	private EvaluationDO evaluationDO;
	private List<TimesDOList> timesDOList;

	private long startTime;
	private long endTime;
	private long lastServiceTime;//最后点服务时间
	private int serviceCount;

	public int getOrderType() {
		return orderType;
	}

	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}

	private int orderType; //订单类型

	private String roomName;

	public String getRoomName() {
		return roomName;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPingPpId() {
		return pingPpId;
	}

	public void setPingPpId(String pingPpId) {
		this.pingPpId = pingPpId;
	}

	private int roomId;

	public int getRoomId() {
		return roomId;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	private long bookDate;
	/**
	 * timeIds here is one String, while OrderTimes keeps time ids as a String array; nothing in
	 * this class splits or joins them.
	 */
	private String timeIds;

	public long getBookDate() {
		return bookDate;
	}

	public void setBookDate(long bookDate) {
		this.bookDate = bookDate;
	}

	public String getTimeIds() {
		return timeIds;
	}

	public void setTimeIds(String timeIds) {
		this.timeIds = timeIds;
	}

	private int weekDay;

	public int getWeekDay() {
		return weekDay;
	}

	public void setWeekDay(int weekDay) {
		this.weekDay = weekDay;
	}

	private long payTime;//付款时间

	public long getPayTime() {
		return payTime;
	}

	public void setPayTime(long payTime) {
		this.payTime = payTime;
	}

	/**
	 * The listed status codes skip 3, and the setter takes any int without checking it against
	 * them, so keeping to the listed values is up to callers.
	 */
	private int orderStatus;//0待付款 1付款中2 付款成功 4支付失败 5已退款6.已完成

	public int getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}

	private int merchantId;

	public int getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(int merchantId) {
		this.merchantId = merchantId;
	}

	/**
	 * bookPerson and memberCount are both ints with no relation enforced between them.
	 */
	private int bookPerson;

	private int totalAmount;

	public int getBookPerson() {
		return bookPerson;
	}

	public void setBookPerson(int bookPerson) {
		this.bookPerson = bookPerson;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public int getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(int totalAmount) {
		this.totalAmount = totalAmount;
	}

	private String contactName;//联系人

	private int memberCount;

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public int getMemberCount() {
		return memberCount;
	}

	public void setMemberCount(int memberCount) {
		this.memberCount = memberCount;
	}

	/**
	 * contractPhone is distinct from merchantPhone; this class fills neither from the other.
	 */
	private String contractPhone;

	public String getContractPhone() {
		return contractPhone;
	}

	public void setContractPhone(String contractPhone) {
		this.contractPhone = contractPhone;
	}

	/**
	 * timesCard and serviceCount are plain ints defaulting to 0, with no counting logic in this
	 * class.
	 */
	private int timesCard;

	public int getTimesCard() {
		return timesCard;
	}

	public void setTimesCard(int timesCard) {
		this.timesCard = timesCard;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public long getRefundTime() {
		return refundTime;
	}

	public void setRefundTime(long refundTime) {
		this.refundTime = refundTime;
	}

	public String getRefundReason() {
		return refundReason;
	}

	public void setRefundReason(String refundReason) {
		this.refundReason = refundReason;
	}

	public String getOrderNO() {
		return orderNO;
	}

	public void setOrderNO(String orderNO) {
		this.orderNO = orderNO;
	}

	public String getPayMode() {
		return payMode;
	}

	public void setPayMode(String payMode) {
		this.payMode = payMode;
	}

	public boolean isDeleted() {
		return isDeleted;
	}

	public void setDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	private String roomAddress;

	public String getRoomAddress() {
		return roomAddress;
	}

	public void setRoomAddress(String roomAddress) {
		this.roomAddress = roomAddress;
	}

	public String getRoomRule() {
		return roomRule;
	}

	public void setRoomRule(String roomRule) {
		this.roomRule = roomRule;
	}

}
