/*
 * Serializable diary record used both to read diaries from the server and to send diary requests,
 * with the request fields did, uid and publicDiary kept alongside the display fields. Two getters
 * substitute 0 for a null id, so serialized output never carries null for userAttachmentId or
 * institutionId. The favor flag reaches Jackson only as isFavor, through getIsFavor and
 * setIsFavor. The comment and favor lists use the concrete ArrayList and LinkedList types, which
 * fixes the list class Jackson creates for them.
 */
package com.brisania.data;

import com.brisania.temp.DiaryPictureView;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * 日记视图。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DiaryView implements Serializable {

	private static final long serialVersionUID = 5317188350653609960L;

	/**
	 * Primitive, so a diary with no id in the JSON reads 0; did below is a separate request field
	 * and is not kept in step with it.
	 */
	private long id;
	private Long userId;
	private String userNickname;
	private String nickname;
	private Long userAttachmentId;
	/**
	 * Primitive as well, unlike the boxed timelineAttachmentId beside it.
	 */
	private long timelineId;
	private String timelineName;
	private Long timelineAttachmentId;
	private Date birthdate;
	private String attentionStatus;
	private String diaryContent;
	private Date diaryDate;
	private Date createdDate;
	/** 图片附件 id */
	private String[] diaryPictures;
	/**
	 * Kept separate from diaryPictures: that array holds attachment ids, this list holds URL
	 * strings, and nothing here derives one from the other.
	 */
	private List<String> pictureUrls;
	/**
	 * This class only stores the list; it does not fill it from diaryPictures or pictureUrls.
	 */
	private List<DiaryPictureView> diaryPictureViews;
	/** 声音附件 id */
	private String[] diarySounds;
	private Integer diarySoundLength;
	/** 本地录音路径，仅客户端使用 */
	private String diarySoundsPath;
	/** -1 / 0 / 1 */
	private String publicLevel;
	/**
	 * favorCount, commentCount, rewardSum and diarySoundLength are boxed, so absent counters are
	 * null, not 0; the same counters in TimeFlowView are primitives.
	 */
	private Integer favorCount;
	/**
	 * The leading "is" in the field name matters: Jackson links this field to the property isFavor
	 * formed by getIsFavor and setIsFavor.
	 */
	private boolean isFavor;
	private Integer commentCount;
	private Integer rewardSum;
	/**
	 * Declared as ArrayList rather than List, so Jackson builds exactly an ArrayList here and
	 * callers can use ArrayList methods on the result.
	 */
	private ArrayList<DiaryCommentView> diaryCommentViews;
	/**
	 * Likewise a LinkedList, which Jackson creates when reading the favor list.
	 */
	private LinkedList<DiaryFavorsView> diaryFavors;
	private String shareUrl;
	/**
	 * Primitive int, defaulting to 0 when absent.
	 */
	private int deviceId;
	private Long institutionId;
	private String institutionName;
	private String institutionLogoUrl;
	private String institutionUrl;
	private String local;
	/** true 表示这条日记来自本地数据库，尚未上传 */
	private boolean sql;
	/** 请求字段：日记 id */
	private long did;
	/** 请求字段：用户 id */
	private long uid;
	/** 请求字段：公开级别 */
	private int publicDiary;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getUserNickname() {
		return userNickname;
	}

	public void setUserNickname(String userNickname) {
		this.userNickname = userNickname;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public Long getUserAttachmentId() {
		// Maps null to 0, so callers and JSON output see 0 instead of null when no picture id was
		// sent; setting 0 and leaving the field unset therefore look the same from outside.
		return userAttachmentId == null ? Long.valueOf(0) : userAttachmentId;
	}

	public void setUserAttachmentId(Long userAttachmentId) {
		this.userAttachmentId = userAttachmentId;
	}

	public long getTimelineId() {
		return timelineId;
	}

	public void setTimelineId(long timelineId) {
		this.timelineId = timelineId;
	}

	public String getTimelineName() {
		return timelineName;
	}

	public void setTimelineName(String timelineName) {
		this.timelineName = timelineName;
	}

	public Long getTimelineAttachmentId() {
		return timelineAttachmentId;
	}

	public void setTimelineAttachmentId(Long timelineAttachmentId) {
		this.timelineAttachmentId = timelineAttachmentId;
	}

	public Date getBirthdate() {
		return birthdate;
	}

	public void setBirthdate(Date birthdate) {
		this.birthdate = birthdate;
	}

	public String getAttentionStatus() {
		return attentionStatus;
	}

	public void setAttentionStatus(String attentionStatus) {
		this.attentionStatus = attentionStatus;
	}

	public String getDiaryContent() {
		return diaryContent;
	}

	public void setDiaryContent(String diaryContent) {
		this.diaryContent = diaryContent;
	}

	public Date getDiaryDate() {
		return diaryDate;
	}

	public void setDiaryDate(Date diaryDate) {
		this.diaryDate = diaryDate;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public String[] getDiaryPictures() {
		return diaryPictures;
	}

	public void setDiaryPictures(String[] diaryPictures) {
		this.diaryPictures = diaryPictures;
	}

	public List<String> getPictureUrls() {
		return pictureUrls;
	}

	public void setPictureUrls(List<String> pictureUrls) {
		this.pictureUrls = pictureUrls;
	}

	public List<DiaryPictureView> getDiaryPictureViews() {
		return diaryPictureViews;
	}

	public void setDiaryPictureViews(List<DiaryPictureView> diaryPictureViews) {
		this.diaryPictureViews = diaryPictureViews;
	}

	public String[] getDiarySounds() {
		return diarySounds;
	}

	public void setDiarySounds(String[] diarySounds) {
		this.diarySounds = diarySounds;
	}

	public Integer getDiarySoundLength() {
		return diarySoundLength;
	}

	public void setDiarySoundLength(Integer diarySoundLength) {
		this.diarySoundLength = diarySoundLength;
	}

	public String getDiarySoundsPath() {
		return diarySoundsPath;
	}

	public void setDiarySoundsPath(String diarySoundsPath) {
		this.diarySoundsPath = diarySoundsPath;
	}

	public String getPublicLevel() {
		return publicLevel;
	}

	public void setPublicLevel(String publicLevel) {
		this.publicLevel = publicLevel;
	}

	public Integer getFavorCount() {
		return favorCount;
	}

	public void setFavorCount(Integer favorCount) {
		this.favorCount = favorCount;
	}

	/**
	 * Jackson derives the property name isFavor from this getter and from setIsFavor, so the JSON
	 * key is isFavor.
	 */
	public boolean getIsFavor() {
		return isFavor;
	}

	/**
	 * Without this annotation, Jackson would also expose a second property named favor from this
	 * is-prefixed getter, duplicating the flag in output.
	 */
	@JsonIgnore
	public boolean isFavor() {
		return isFavor;
	}

	public void setIsFavor(boolean isFavor) {
		this.isFavor = isFavor;
	}

	public Integer getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(Integer commentCount) {
		this.commentCount = commentCount;
	}

	public Integer getRewardSum() {
		return rewardSum;
	}

	public void setRewardSum(Integer rewardSum) {
		this.rewardSum = rewardSum;
	}

	public ArrayList<DiaryCommentView> getDiaryCommentViews() {
		return diaryCommentViews;
	}

	public void setDiaryCommentViews(ArrayList<DiaryCommentView> diaryCommentViews) {
		this.diaryCommentViews = diaryCommentViews;
	}

	public LinkedList<DiaryFavorsView> getDiaryFavors() {
		return diaryFavors;
	}

	public void setDiaryFavors(LinkedList<DiaryFavorsView> diaryFavors) {
		this.diaryFavors = diaryFavors;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public Long getInstitutionId() {
		// Same null-to-0 rule as getUserAttachmentId, so an unset institution reads 0.
		return institutionId == null ? Long.valueOf(0) : institutionId;
	}

	public void setInstitutionId(Long institutionId) {
		this.institutionId = institutionId;
	}

	public String getInstitutionName() {
		return institutionName;
	}

	public void setInstitutionName(String institutionName) {
		this.institutionName = institutionName;
	}

	public String getInstitutionLogoUrl() {
		return institutionLogoUrl;
	}

	public void setInstitutionLogoUrl(String institutionLogoUrl) {
		this.institutionLogoUrl = institutionLogoUrl;
	}

	public String getInstitutionUrl() {
		return institutionUrl;
	}

	public void setInstitutionUrl(String institutionUrl) {
		this.institutionUrl = institutionUrl;
	}

	public String getLocal() {
		return local;
	}

	public void setLocal(String local) {
		this.local = local;
	}

	/**
	 * A get-prefixed boolean getter, which Jackson still maps to the property sql.
	 */
	public boolean getSql() {
		return sql;
	}

	public void setSql(boolean sql) {
		this.sql = sql;
	}

	/**
	 * Request-side diary id; reading it does not consult id, and the two can differ.
	 */
	public long getDid() {
		return did;
	}

	public void setDid(long did) {
		this.did = did;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	/**
	 * Request-side level as an int, while the response-side publicLevel is a String; nothing
	 * converts between them.
	 */
	public int getPublicDiary() {
		return publicDiary;
	}

	public void setPublicDiary(int publicDiary) {
		this.publicDiary = publicDiary;
	}
}
