/*
 * Holds update settings read from an online configuration: a notify flag, a remote version number,
 * a link and a welcome text. It also keeps a local version number that is set on its own. Getter
 * and setter names repeat the underscored field names exactly.
 */
package com.brisania.temp;

/**
 * 
 * 友盟平台软件更新信息的服务端配置解析类
 * 
 */
public class UMOnlineConfigureView {

	/**
	 * Primitive fields default to false and 0.0 until set, while the link and welcome strings
	 * default to null.
	 */
	private boolean is_notification_umeng;
	/**
	 * Versions are stored as floats, so "1.10" and "1.1" become the same value, and any comparison
	 * follows float order.
	 */
	private float version_umeng;
	private float version_local;
	private String link_umeng;
	private String welcome_umeng;

	public void setVersion_local(float version_local) {
		this.version_local = version_local;
	}

	public float getVersion_local() {
		return version_local;
	}

	public String getWelcome_umeng() {
		return welcome_umeng;
	}

	public float getVersion_umeng() {
		return version_umeng;
	}

	public String getLink_umeng() {
		return link_umeng;
	}

	public boolean isIs_notification_umeng() {
		return is_notification_umeng;
	}

	public void setWelcome_umeng(String welcome_umeng) {
		this.welcome_umeng = welcome_umeng;
	}

	public void setVersion_umeng(float version_umeng) {
		this.version_umeng = version_umeng;
	}

	public void setLink_umeng(String link_umeng) {
		this.link_umeng = link_umeng;
	}

	public void setIs_notification_umeng(boolean is_notification_umeng) {
		this.is_notification_umeng = is_notification_umeng;
	}

}
