package com.brisania.popular.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Form body of POST /api/goods/buy (goods: id) and POST /api/book/buy (baby book: bookId,
 * bookTitle and theme). Fields left null are not sent.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BuyEntity implements Serializable {

	/**
	 * Fixed so serialized instances stay readable after the class gains or loses fields.
	 */
	private static final long serialVersionUID = -1760983014658252216L;

	/** goods id (goods purchase only) */
	private Integer id;
	/** baby book id (book purchase only) */
	private Integer bookId;
	/** title printed on the book */
	private String bookTitle;
	/** chosen book theme; sent only when a theme was picked */
	private Integer bookThemeId;
	/** background list of the chosen theme */
	private String bookThemeBackGrounds;
	/** buying user */
	private long createdBy;
	/** number of items */
	private int qty;
	/** receiver name */
	private String realName;
	/** receiver telephone */
	private String tel;
	/** shipping address */
	private String address;
	/** buyer's remark */
	private String memo;
	/** "balance", "alipay" or "wxpay" */
	private String source;

	/**
	 * One class serves both purchases. The goods form sets id and the book form sets bookId, while
	 * the unused boxed ids stay null and are left out. createdBy and qty are primitives, so they
	 * always carry a value, 0 when not set.
	 */
	public BuyEntity() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getBookId() {
		return bookId;
	}

	public void setBookId(Integer bookId) {
		this.bookId = bookId;
	}

	public String getBookTitle() {
		return bookTitle;
	}

	public void setBookTitle(String bookTitle) {
		this.bookTitle = bookTitle;
	}

	/**
	 * Stays null unless a theme was picked, which keeps the theme out of the form.
	 */
	public Integer getBookThemeId() {
		return bookThemeId;
	}

	public void setBookThemeId(Integer bookThemeId) {
		this.bookThemeId = bookThemeId;
	}

	public String getBookThemeBackGrounds() {
		return bookThemeBackGrounds;
	}

	public void setBookThemeBackGrounds(String bookThemeBackGrounds) {
		this.bookThemeBackGrounds = bookThemeBackGrounds;
	}

	public long getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(long createdBy) {
		this.createdBy = createdBy;
	}

	/**
	 * Defaults to 0, so it must be set before sending a purchase.
	 */
	public int getQty() {
		return qty;
	}

	public void setQty(int qty) {
		this.qty = qty;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}
}
