/*
 * Holds one train record for a stall and its owner. It carries cost and fee amounts, send, arrival
 * and finish times as text, sales totals, car and operator ids, and a state code. It also holds
 * three nested lists: SalespersonUser, TrainVegetables and OwnerExpend. Each accessor only reads
 * or writes its own field, so sellNumber, sellWeight, shouldPayment and totalAmount are not
 * recomputed here from trainVegetables or ownerExpends. Numeric fields start at 0 and String and
 * List fields at null.
 */
package com.ralvivia.salefood.simple.model;

import java.io.Serializable;
import java.util.List;

/**
 * Has only the implicit no-argument constructor. Instances therefore start empty and are filled
 * through setters, and it is serializable with an implicitly computed serialization version.
 */
public class Train implements Serializable {

	/**
	 * Primary key as a primitive long. It reads 0 when unset, which cannot be told apart from an
	 * id of 0.
	 */
	private long id;
	// 档口ID
	private long stallsId;
	// 档口名称
	private String stallsName;
	// 档口货主ID
	private long stallsOwnerId;
	// 档口货主名称
	private String stallsOwnerName;
	// 车牌次
	private String trainNum;
	// 称重方式
	private int weightMode;
	// 档口包装费
	private double stallsPackageMoney;
	// 货主包装费
	private double ownerPackageMoney;
	// 车费
	private double carMoney;
	// 返现
	private double backMoney;
	// 代发费
	private double agentCost;
	// 其他支出
	private double otherExpendMoney;
	// 返点
	private double rebate;
	// 运费
	private double freightMoney;
	// 加工费
	private double processMoney;
	// 称重费
	private double weighMoney;
	// 发往时间
	private String sendTime;
	// 到货时间
	private String getTime;
	// 完成时间
	private String finishTime;
	// 售货数量
	private int sellNumber;
	// 售货重量
	private double sellWeight;
	// 应付款
	private double shouldPayment;
	// 总流水
	private double totalAmount;
	// 自营
	private int selfSupport;
	// 自营利润金额
	private double selfMoney;

	// 车牌ID
	private long carId;
	//车牌
	private String carNumber;
	// 操作人ID
	private long operateId;
	// 操作人名称
	private String operateName;
	// 工单状态
	private int state;
	// 发车信息
	private List<SalespersonUser> salespersons;

	//详细信息
	private List<TrainVegetables> trainVegetables;

	//货主支出
	private List<OwnerExpend> ownerExpends;


	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	/**
	 * selfSupport is an int code, not a boolean. Nothing here limits it to 0 or 1 or ties it to
	 * selfMoney.
	 */
	public int getSelfSupport() {
		return selfSupport;
	}

	public void setSelfSupport(int selfSupport) {
		this.selfSupport = selfSupport;
	}

	public double getSelfMoney() {
		return selfMoney;
	}

	public void setSelfMoney(double selfMoney) {
		this.selfMoney = selfMoney;
	}

	public long getStallsId() {
		return stallsId;
	}

	public void setStallsId(long stallsId) {
		this.stallsId = stallsId;
	}

	public String getStallsName() {
		return stallsName;
	}

	public void setStallsName(String stallsName) {
		this.stallsName = stallsName;
	}

	public long getStallsOwnerId() {
		return stallsOwnerId;
	}

	public void setStallsOwnerId(long stallsOwnerId) {
		this.stallsOwnerId = stallsOwnerId;
	}

	public String getStallsOwnerName() {
		return stallsOwnerName;
	}

	public void setStallsOwnerName(String stallsOwnerName) {
		this.stallsOwnerName = stallsOwnerName;
	}

	public String getTrainNum() {
		return trainNum;
	}

	public void setTrainNum(String trainNum) {
		this.trainNum = trainNum;
	}

	public int getWeightMode() {
		return weightMode;
	}

	public void setWeightMode(int weightMode) {
		this.weightMode = weightMode;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	/**
	 * The field is named getTime, so under the JavaBeans naming rule its accessors become
	 * getGetTime and setGetTime. Renaming the field renames the property that reflection-based
	 * mappers see.
	 */
	public String getGetTime() {
		return getTime;
	}

	public void setGetTime(String getTime) {
		this.getTime = getTime;
	}

	public String getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(String finishTime) {
		this.finishTime = finishTime;
	}

	/**
	 * Rebate is stored as given. Nothing here relates it to totalAmount or shouldPayment.
	 */
	public double getRebate() {
		return rebate;
	}

	public void setRebate(double rebate) {
		this.rebate = rebate;
	}

	public double getAgentCost() {
		return agentCost;
	}

	public void setAgentCost(double agentCost) {
		this.agentCost = agentCost;
	}

	public double getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(double totalAmount) {
		this.totalAmount = totalAmount;
	}

	/**
	 * Returns the stored amount only. It is not derived from totalAmount minus the fee and expense
	 * fields of this class.
	 */
	public double getShouldPayment() {
		return shouldPayment;
	}

	public void setShouldPayment(double shouldPayment) {
		this.shouldPayment = shouldPayment;
	}

	public int getSellNumber() {
		return sellNumber;
	}

	public void setSellNumber(int sellNumber) {
		this.sellNumber = sellNumber;
	}

	public double getSellWeight() {
		return sellWeight;
	}

	public void setSellWeight(double sellWeight) {
		this.sellWeight = sellWeight;
	}

	public double getWeighMoney() {
		return weighMoney;
	}

	public void setWeighMoney(double weighMoney) {
		this.weighMoney = weighMoney;
	}

	public double getStallsPackageMoney() {
		return stallsPackageMoney;
	}

	public void setStallsPackageMoney(double stallsPackageMoney) {
		this.stallsPackageMoney = stallsPackageMoney;
	}

	public double getOwnerPackageMoney() {
		return ownerPackageMoney;
	}

	public void setOwnerPackageMoney(double ownerPackageMoney) {
		this.ownerPackageMoney = ownerPackageMoney;
	}

	public double getProcessMoney() {
		return processMoney;
	}

	public void setProcessMoney(double processMoney) {
		this.processMoney = processMoney;
	}

	public double getCarMoney() {
		return carMoney;
	}

	public void setCarMoney(double carMoney) {
		this.carMoney = carMoney;
	}

	public double getBackMoney() {
		return backMoney;
	}

	public void setBackMoney(double backMoney) {
		this.backMoney = backMoney;
	}

	public double getFreightMoney() {
		return freightMoney;
	}

	public void setFreightMoney(double freightMoney) {
		this.freightMoney = freightMoney;
	}

	public double getOtherExpendMoney() {
		return otherExpendMoney;
	}

	public void setOtherExpendMoney(double otherExpendMoney) {
		this.otherExpendMoney = otherExpendMoney;
	}

	/**
	 * State is a plain int code and defaults to 0.
	 */
	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public long getOperateId() {
		return operateId;
	}

	public void setOperateId(long operateId) {
		this.operateId = operateId;
	}

	public String getOperateName() {
		return operateName;
	}

	public void setOperateName(String operateName) {
		this.operateName = operateName;
	}

	/**
	 * Car id and carNumber are set separately. Nothing keeps the text in step with the id.
	 */
	public long getCarId() {
		return carId;
	}

	public void setCarId(long carId) {
		this.carId = carId;
	}

	public String getCarNumber() {
		return carNumber;
	}

	public void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}

	/**
	 * Returns the held list itself, not a copy, or null until set.
	 */
	public List<SalespersonUser> getSalespersons() {
		return salespersons;
	}

	public void setSalespersons(List<SalespersonUser> salespersons) {
		this.salespersons = salespersons;
	}

	/**
	 * Returns the live list of vegetable lines. Its entries are not summed into sellNumber or
	 * sellWeight here.
	 */
	public List<TrainVegetables> getTrainVegetables() {
		return trainVegetables;
	}

	public void setTrainVegetables(List<TrainVegetables> trainVegetables) {
		this.trainVegetables = trainVegetables;
	}

	public List<OwnerExpend> getOwnerExpends() {
		return ownerExpends;
	}

	/**
	 * Keeps the caller's list reference, so later edits are shared between the caller and this
	 * object.
	 */
	public void setOwnerExpends(List<OwnerExpend> ownerExpends) {
		this.ownerExpends = ownerExpends;
	}
}
