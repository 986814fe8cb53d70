/*
 * Holds one phone contact: display name, number, a decoded Bitmap of the contact picture and a
 * string URI for a picture. Each field has its own get/set pair with an "m"-prefixed name. Neither
 * picture setter touches the other, so the Bitmap and the URI are kept in step only by the caller.
 */
package com.brisania.data;

import android.graphics.Bitmap;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ContactsInfo implements Serializable {

	private static final long serialVersionUID = -3085976817167693643L;
	private String mContactsName;

	private String mContactsNumber;

	private Bitmap mContactsPhonto;
	
	private String mContactsPhontoUri;

	public String getmContactsPhontoUri() {
		return mContactsPhontoUri;
	}

	public void setmContactsPhontoUri(String mContactsPhontoUri) {
		this.mContactsPhontoUri = mContactsPhontoUri;
	}

	public Bitmap getmContactsPhonto() {
		return mContactsPhonto;
	}

	public void setmContactsPhonto(Bitmap mContactsPhonto) {
		this.mContactsPhonto = mContactsPhonto;
	}

	public String getmContactsNumber() {
		return mContactsNumber;
	}

	public void setmContactsNumber(String mContactsNumber) {
		this.mContactsNumber = mContactsNumber;
	}

	public String getmContactsName() {
		return mContactsName;
	}

	public void setmContactsName(String mContactsName) {
		this.mContactsName = mContactsName;
	}

}
