/*
 * Holds one vegetable line of a train. It records which train, owner, stall and vegetable the line
 * belongs to, received count and weights, per-line fees, sold and transferred amounts, a buy price
 * and a nested list of TrainInfo entries. Each accessor only reads or writes its field. Values
 * such as weightDiff, sellMoney and the sell fee totals are not computed from other fields here,
 * so they stay as set. Numbers default to 0 and String and List fields to null.
 */
package com.ralvivia.salefood.simple.model;

import java.io.Serializable;
import java.util.List;

public class TrainVegetables implements Serializable {

	/**
	 * Line id as a primitive long. It is 0 until set, so it cannot carry an absent value.
	 */
	private long id;
	// 工单ID
	private long trainId;
	// 工单车牌次
	private String trainNum;
	// 货主ID
	private long stallsOwnerId;
	// 货主名称
	private String stallsOwnerName;
	// 档口ID
	private long stallsId;
	// 蔬菜种类ID
	private long vegetablesTypeId;
	// 蔬菜名称
	private String vegetablesName;
	// 蔬菜ID
	private long vegetablesId;
	// 蔬菜单位
	private String vegetablesUnit;
	// 数量
	private int number;
	// 重量
	private double weight;
	// 标准重量
	private double standardWeight;
	// 称重费
	private double weighMoney;
	// 扣除重量
	private double reduceWeight;
	// 档口包装费
	private double stallsPackageMoney;
	// 货主包装费
	private double ownerPackageMoney;
	// 售货金额
	private double sellMoney;
	// 售货称重费
	private double sellWeighMoney;
	// 售货档口包装费
	private double sellStallsPackageMoney;
	// 售货货主包装费
	private double sellOwnerPackageMoney;
	// 售货数量
	private int sellNumber;
	// 售货重量
	private double sellWeight;
	// 调货数量
	private int transferNumber;
	// 调货重量
	private double transferWeight;
	// 转调蔬菜ID
	private long transferId;
	// 转调成本
	private double transferCost;
	// 今天的数量
	private int todayNumber;
	// 重量差额
	private double weightDiff;
	// 详细分拆信息
	private List<TrainInfo> trainInfos;

	//参考价格
	private double refPrice;

	/**
	 * Buy price as a plain double. No unit or currency is held with it, and it reads 0 when unset.
	 */
	private double buyPrice;

	/**
	 * Unit text, copied per line. It is not linked to the vegetable it names, so changing one does
	 * not change the other.
	 */
	public String getVegetablesUnit() {
		return vegetablesUnit;
	}

	public void setVegetablesUnit(String vegetablesUnit) {
		this.vegetablesUnit = vegetablesUnit;
	}

	public double getSellOwnerPackageMoney() {
		return sellOwnerPackageMoney;
	}

	public void setSellOwnerPackageMoney(double sellOwnerPackageMoney) {
		this.sellOwnerPackageMoney = sellOwnerPackageMoney;
	}

	public double getSellStallsPackageMoney() {
		return sellStallsPackageMoney;
	}

	public void setSellStallsPackageMoney(double sellStallsPackageMoney) {
		this.sellStallsPackageMoney = sellStallsPackageMoney;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getTrainId() {
		return trainId;
	}

	public long getVegetablesTypeId() {
		return vegetablesTypeId;
	}

	public void setVegetablesTypeId(long vegetablesTypeId) {
		this.vegetablesTypeId = vegetablesTypeId;
	}

	public void setTrainId(long trainId) {
		this.trainId = trainId;
	}

	public long getStallsId() {
		return stallsId;
	}

	public void setStallsId(long stallsId) {
		this.stallsId = stallsId;
	}

	public long getVegetablesId() {
		return vegetablesId;
	}

	public void setVegetablesId(long vegetablesId) {
		this.vegetablesId = vegetablesId;
	}

	public double getSellWeighMoney() {
		return sellWeighMoney;
	}

	public void setSellWeighMoney(double sellWeighMoney) {
		this.sellWeighMoney = sellWeighMoney;
	}

	public String getTrainNum() {
		return trainNum;
	}

	public void setTrainNum(String trainNum) {
		this.trainNum = trainNum;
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

	/**
	 * The count is an int while sellWeight is a double. No check keeps sellNumber within number or
	 * sellWeight within weight.
	 */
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

	public double getSellMoney() {
		return sellMoney;
	}

	public void setSellMoney(double sellMoney) {
		this.sellMoney = sellMoney;
	}

	public String getVegetablesName() {
		return vegetablesName;
	}

	public void setVegetablesName(String vegetablesName) {
		this.vegetablesName = vegetablesName;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	/**
	 * Stored independently of weight and reduceWeight. Nothing here subtracts or compares them.
	 */
	public double getStandardWeight() {
		return standardWeight;
	}

	public void setStandardWeight(double standardWeight) {
		this.standardWeight = standardWeight;
	}

	public double getWeighMoney() {
		return weighMoney;
	}

	public void setWeighMoney(double weighMoney) {
		this.weighMoney = weighMoney;
	}

	public double getReduceWeight() {
		return reduceWeight;
	}

	public void setReduceWeight(double reduceWeight) {
		this.reduceWeight = reduceWeight;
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

	/**
	 * Returns the nested list itself, or null when it was never set.
	 */
	public List<TrainInfo> getTrainInfos() {
		return trainInfos;
	}

	/**
	 * Transferred count as stored. Nothing here keeps transferNumber plus sellNumber within
	 * number.
	 */
	public int getTransferNumber() {
		return transferNumber;
	}

	public void setTransferNumber(int transferNumber) {
		this.transferNumber = transferNumber;
	}

	public double getTransferWeight() {
		return transferWeight;
	}

	public void setTransferWeight(double transferWeight) {
		this.transferWeight = transferWeight;
	}

	/**
	 * No date is stored in this class, so nothing resets this count. It holds whatever value was
	 * last set.
	 */
	public int getTodayNumber() {
		return todayNumber;
	}

	/**
	 * Id of the line this was transferred with. It reads 0 when unset, the same as an id of 0.
	 */
	public long getTransferId() {
		return transferId;
	}

	public void setTransferId(long transferId) {
		this.transferId = transferId;
	}

	public void setTodayNumber(int todayNumber) {
		this.todayNumber = todayNumber;
	}

	/**
	 * Stores the caller's list without copying, so edits made through either reference are seen by
	 * both.
	 */
	public void setTrainInfos(List<TrainInfo> trainInfos) {
		this.trainInfos = trainInfos;
	}

	/**
	 * Cost held as given. It is not computed from transferWeight or buyPrice here.
	 */
	public double getTransferCost() {
		return transferCost;
	}

	public void setTransferCost(double transferCost) {
		this.transferCost = transferCost;
	}

	/**
	 * Returns the stored difference only. For example, weight 100 and standardWeight 98 still read
	 * weightDiff 0 until setWeightDiff is called.
	 */
	public double getWeightDiff() {
		return weightDiff;
	}

	public void setWeightDiff(double weightDiff) {
		this.weightDiff = weightDiff;
	}

	public double getBuyPrice() {
		return buyPrice;
	}

	public void setBuyPrice(double buyPrice) {
		this.buyPrice = buyPrice;
	}
}
