package com.brisania.popular.entities;

import com.brisania.entity.Navigation;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * Goods of the mall (/api/goods/list, /api/goods/get).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GoodsEntity implements Serializable {

	/**
	 * Fixed so serialized goods passed between screens stay readable after field changes.
	 */
	private static final long serialVersionUID = 5172283361480021957L;

	/** goods id; passed on as the int Intent extra "giftId" */
	private int id;

	/** goods name */
	private String name;

	/** "goods" for real goods, other values for virtual ones */
	private String type;

	/** unit price in yuan */
	private float price;

	/** price factor, 1.0 = no discount */
	private float discount;

	/** shipping cost in yuan, 0 = free */
	private float tranPrice;

	/** number of items offered */
	private int amount;

	/** number of items left */
	private int remain;

	/** wallet balance of the asking user, in yuan */
	private float balance;

	/** unit word shown after the quantity */
	private String units;

	/** short description */
	private String memo;

	/** detail page, HTML */
	private String content;

	/** attachment id of the cover image */
	private String coverImgUrl;

	/** URLs of the detail images */
	private List<String> detailImgUrl;

	/** end of sale, "yyyy-MM-dd HH:mm:ss" */
	private String deadLine;

	/** page used when the goods are shared */
	private String shareUrl;

	/** tags (categories) of the goods */
	private List<Navigation> termList;

	/**
	 * Number fields absent from the JSON keep 0. A missing discount therefore prices the goods at
	 * 0 in the gift grid.
	 */
	public GoodsEntity() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	/**
	 * Multiplied with the price for display: price 50 and discount 0.8 give 40.00.
	 */
	public float getDiscount() {
		return discount;
	}

	public void setDiscount(float discount) {
		this.discount = discount;
	}

	public float getTranPrice() {
		return tranPrice;
	}

	public void setTranPrice(float tranPrice) {
		this.tranPrice = tranPrice;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	/**
	 * Zero or less makes the gift grid show the goods as exchanged out.
	 */
	public int getRemain() {
		return remain;
	}

	public void setRemain(int remain) {
		this.remain = remain;
	}

	public float getBalance() {
		return balance;
	}

	public void setBalance(float balance) {
		this.balance = balance;
	}

	public String getUnits() {
		return units;
	}

	public void setUnits(String units) {
		this.units = units;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Passed directly to ImageLoader.displayImage as the cover URI in the gift grid.
	 */
	public String getCoverImgUrl() {
		return coverImgUrl;
	}

	public void setCoverImgUrl(String coverImgUrl) {
		this.coverImgUrl = coverImgUrl;
	}

	public List<String> getDetailImgUrl() {
		return detailImgUrl;
	}

	public void setDetailImgUrl(List<String> detailImgUrl) {
		this.detailImgUrl = detailImgUrl;
	}

	public String getDeadLine() {
		return deadLine;
	}

	public void setDeadLine(String deadLine) {
		this.deadLine = deadLine;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public List<Navigation> getTermList() {
		return termList;
	}

	public void setTermList(List<Navigation> termList) {
		this.termList = termList;
	}
}
