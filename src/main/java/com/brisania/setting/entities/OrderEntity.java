package com.brisania.setting.entities;

import com.brisania.entity.Navigation;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * An order of the mall (/api/transaction/order/list). Also the form body of the order
 * actions: cancel (id, historyCreatedBy, uid) and repay (oid, source); fields left null are not
 * sent.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderEntity implements Serializable {

	/**
	 * Fixed so serialized orders stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 7240961258343304812L;

	/** order id */
	private long id;

	/** name of the goods */
	private String goodsName;

	/** attachment URL of the goods cover, without size suffix */
	private String goodsCoverImgUrl;

	/** unit price of the goods, in yuan */
	private float goodsPrice;

	/** tags of the goods */
	private List<Navigation> goodsTerms;

	/** number of items */
	private int qty;

	/** price of the goods part, in yuan */
	private float price;

	/** shipping cost, in yuan */
	private float tranPrice;

	/** order state: ordered, paid, sent, cancelled, ... */
	private String historyAction;

	/** order state as text for the user */
	private String historyActionName;

	/** user who performs the action (cancel request) */
	private Long historyCreatedBy;

	/** requesting user (cancel request) */
	private Long uid;

	/** order to pay again (repay request) */
	private Long oid;

	/** "balance", "alipay" or "wxpay" (repay request) */
	private String source;

	/**
	 * Jackson needs this no-argument constructor when reading the order list.
	 */
	public OrderEntity() {
	}

	/**
	 * id, qty and the prices are primitives and never null, so they are always part of a form
	 * body, as 0 when unset.
	 */
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getGoodsCoverImgUrl() {
		return goodsCoverImgUrl;
	}

	public void setGoodsCoverImgUrl(String goodsCoverImgUrl) {
		this.goodsCoverImgUrl = goodsCoverImgUrl;
	}

	public float getGoodsPrice() {
		return goodsPrice;
	}

	public void setGoodsPrice(float goodsPrice) {
		this.goodsPrice = goodsPrice;
	}

	public List<Navigation> getGoodsTerms() {
		return goodsTerms;
	}

	public void setGoodsTerms(List<Navigation> goodsTerms) {
		this.goodsTerms = goodsTerms;
	}

	public int getQty() {
		return qty;
	}

	public void setQty(int qty) {
		this.qty = qty;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public float getTranPrice() {
		return tranPrice;
	}

	public void setTranPrice(float tranPrice) {
		this.tranPrice = tranPrice;
	}

	public String getHistoryAction() {
		return historyAction;
	}

	public void setHistoryAction(String historyAction) {
		this.historyAction = historyAction;
	}

	public String getHistoryActionName() {
		return historyActionName;
	}

	public void setHistoryActionName(String historyActionName) {
		this.historyActionName = historyActionName;
	}

	/**
	 * The request-only fields from here on are boxed; they stay null unless set, which keeps them
	 * out of a cancel or repay body they do not belong to.
	 */
	public Long getHistoryCreatedBy() {
		return historyCreatedBy;
	}

	public void setHistoryCreatedBy(Long historyCreatedBy) {
		this.historyCreatedBy = historyCreatedBy;
	}

	public Long getUid() {
		return uid;
	}

	public void setUid(Long uid) {
		this.uid = uid;
	}

	public Long getOid() {
		return oid;
	}

	public void setOid(Long oid) {
		this.oid = oid;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}
}
