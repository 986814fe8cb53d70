package com.brisania.pay.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Answer of the buying and paying calls (/api/diary/reward, /api/goods/buy, /api/book/buy,
 * /api/transaction/order/repay). For payment by balance only status, code and msg matter; for
 * Alipay the server signs the order string (infoParam + sign), for WeChat Pay it sends the
 * PayReq fields (appid, prepayid, noncestr, timestamp, sign).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Order implements Serializable {

	/**
	 * Keep fixed; Order is Serializable and a changed value makes earlier serialized copies
	 * unreadable.
	 */
	private static final long serialVersionUID = -2961786245317095810L;

	/** false when the order was refused; null or true otherwise */
	private Boolean status;
	/** message shown to the user */
	private String msg;
	/** 0 = paid, 1 = balance too low, 2..4 = error described by msg */
	private int code;
	/** signature: of infoParam for Alipay, of the PayReq for WeChat Pay */
	private String sign;
	/** Alipay order info string, without the sign */
	private String infoParam;
	/** WeChat app id */
	private String appid;
	/** WeChat random string */
	private String noncestr;
	/** WeChat prepay id */
	private String prepayid;
	/** WeChat time stamp in seconds, as text */
	private String timestamp;

	/**
	 * Boxed so a missing "status" stays null, which PayActivity treats as success, unlike an
	 * explicit false.
	 */
	public Boolean getStatus() {
		return status;
	}

	public void setStatus(Boolean status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * Primitive, so a missing "code" reads as 0.
	 */
	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	/**
	 * One field serves both providers; its meaning depends on which payment was requested.
	 */
	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getInfoParam() {
		return infoParam;
	}

	public void setInfoParam(String infoParam) {
		this.infoParam = infoParam;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getNoncestr() {
		return noncestr;
	}

	public void setNoncestr(String noncestr) {
		this.noncestr = noncestr;
	}

	public String getPrepayid() {
		return prepayid;
	}

	public void setPrepayid(String prepayid) {
		this.prepayid = prepayid;
	}

	/**
	 * Passed on as text, unparsed.
	 */
	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
}
