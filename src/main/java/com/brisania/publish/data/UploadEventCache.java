/*
 * Row type for the xUtils table UploadEventCache, holding one event post waiting for upload or
 * kept as a draft. It stores owner ids, dates, text content, mood, a single photo with its path
 * and angle, and ids for the photo file. Unlike UploadDiaryCache it holds single values rather
 * than arrays and is not Serializable. Accessors only read or write fields.
 */
package com.brisania.publish.data;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "UploadEventCache")
public class UploadEventCache
{
    /**
     * Primary key of the table because of isId = true. It is 0 on a new instance until set.
     */
    @Column(name = "id", isId = true)
    int                  id;

    @Column(name = "uid")
    Long                 uid;

    @Column(name = "tid")
    Long                 tid;

    @Column(name = "createdDate")
    Long                 createdDate;

    @Column(name = "activityDate")
    Long                 activityDate;

    @Column(name = "activityContent")
    String               activityContent;

    /**
     * JsonProperty fixes the JSON name of this field to fileName, the same as its column name. No
     * other field here carries a Jackson annotation.
     */
    @Column(name = "fileName")
    @JsonProperty("fileName")
    Long                 fileName;

    @Column(name = "fileField")
    Long                 fileField;

    /**
     * The photo content is kept as a String, so any binary data must be text-encoded before it is
     * stored.
     */
    @Column(name = "fileData")
    String               fileData;

    /**
     * Starts as "event", so a row saved without calling setActivityType still carries that type.
     */
    @Column(name = "activityType")
    String               activityType = "event";

    @Column(name = "moodIndex")
    String               moodIndex;

    @Column(name = "aid")
    Long                 aid;

    /**
     * The angle is a primitive int, so a row with no photo still stores 0.
     */
    @Column(name = "mPhotoAngle")
    int                  mPhotoAngle;

    @Column(name = "mPhotoPath")
    String               mPhotoPath;

    /**
     * The uploadHD, isDraft and isModify flags all start false until a setter changes them.
     */
    @Column(name = "uploadHD")
    boolean              uploadHD     = false;

    @Column(name = "isDraft")
    boolean              isDraft      = false;

    @Column(name = "isModify")
    boolean              isModify     = false;

    /**
     * A String "2" here, whereas UploadDiaryCache stores deviceId as the int 2.
     */
    @Column(name = "deviceId")
    String               deviceId     = "2";

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    /**
     * setIsDraft and setDraft both write isDraft, so either may be used, and isDraft() reads the
     * result.
     */
    public void setIsDraft(boolean isDraft)
    {
        this.isDraft = isDraft;
    }

    /**
     * setIsModify and setModify both write isModify, with isModify() as the single reader.
     */
    public void setIsModify(boolean isModify)
    {
        this.isModify = isModify;
    }

    public Long getFileName()
    {
        return fileName;
    }

    public Long getFileField()
    {
        return fileField;
    }

    public Long getUid()
    {
        return uid;
    }

    public void setUid(Long uid)
    {
        this.uid = uid;
    }

    public Long getTid()
    {
        return tid;
    }

    public void setTid(Long tid)
    {
        this.tid = tid;
    }

    public Long getActivityDate()
    {
        return activityDate;
    }

    public void setActivityDate(Long activityDate)
    {
        this.activityDate = activityDate;
    }

    public Long getCreatedDate()
    {
        return createdDate;
    }

    public void setCreatedDate(Long createdDate)
    {
        this.createdDate = createdDate;
    }

    public String getFileData()
    {
        return fileData;
    }

    public void setFileData(String fileData)
    {
        this.fileData = fileData;
    }

    public String getActivityType()
    {
        return activityType;
    }

    public void setActivityType(String activityType)
    {
        this.activityType = activityType;
    }

    public Long getAid()
    {
        return aid;
    }

    public void setAid(Long aid)
    {
        this.aid = aid;
    }

    public boolean isUploadHD()
    {
        return uploadHD;
    }

    public void setUploadHD(boolean uploadHD)
    {
        this.uploadHD = uploadHD;
    }

    public boolean isDraft()
    {
        return isDraft;
    }

    public void setDraft(boolean isDraft)
    {
        this.isDraft = isDraft;
    }

    public String getMoodIndex()
    {
        return moodIndex;
    }

    public void setMoodIndex(String moodIndex)
    {
        this.moodIndex = moodIndex;
    }

    public boolean isModify()
    {
        return isModify;
    }

    public void setModify(boolean isModify)
    {
        this.isModify = isModify;
    }

    /**
     * Accepts null, which clears the photo id that getFileName returns.
     */
    public void setFileName(Long fileName)
    {
        this.fileName = fileName;
    }

    public void setFileField(Long fileField)
    {
        this.fileField = fileField;
    }

    public String getmPhotoPath()
    {
        return mPhotoPath;
    }

    public void setmPhotoPath(String mPhotoPath)
    {
        this.mPhotoPath = mPhotoPath;
    }

    public String getActivityContent()
    {
        return activityContent;
    }

    public void setActivityContent(String activityContent)
    {
        this.activityContent = activityContent;
    }

    public String getDeviceId()
    {
        return deviceId;
    }

    public void setDeviceId(String deviceId)
    {
        this.deviceId = deviceId;
    }

    public int getmPhotoAngle()
    {
        return mPhotoAngle;
    }

    /**
     * Overwrites the single stored angle, because this cache keeps only one photo slot.
     */
    public void setmPhotoAngle(int mPhotoAngle)
    {
        this.mPhotoAngle = mPhotoAngle;
    }

}
