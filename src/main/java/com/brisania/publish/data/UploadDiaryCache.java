/*
 * Row type for the xUtils table UploadDiaryCache, holding a diary entry waiting to be uploaded or
 * kept as a draft. It stores owner and target ids, sound file details, text, mood, category,
 * visibility, and up to three photo slots. It is also Serializable and readable by Jackson with
 * unknown properties ignored. Per-slot path, angle, date and existence flag live in parallel
 * arrays of length 3 by default, while the ...List fields and diaryPictures hold flat string
 * forms. Accessors only read or write fields; no method keeps the arrays and the string forms in
 * step.
 */
package com.brisania.publish.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@JsonIgnoreProperties(ignoreUnknown = true)
@Table(name = "UploadDiaryCache")
public class UploadDiaryCache implements Serializable
{
    /**
     * Fixed so that serialized cache entries stay readable after compatible edits. Changing it
     * makes earlier serialized forms fail to load.
     */
    private static final long serialVersionUID = -7645535610964083845L;
    @Column(name = "uid")
    Long                      uid;
    @Column(name = "tid")
    Long                      tid;

    /**
     * A String column kept next to the single Long tid, so the two can hold different values.
     */
    @Column(name = "tids")
    String                    tids;

    @Column(name = "soundName")
    String                    soundName;

    /**
     * Length is a primitive int that starts at 0, while fileLength is a boxed Long that starts as
     * null.
     */
    @Column(name = "soundLength")
    int                       soundLength;
    @Column(name = "fileLength")
    Long                      fileLength;

    @Column(name = "createdDate")
    Long                      createdDate;

    @Column(name = "accessList")
    String                    accessList;

    @Column(name = "nickname")
    String                    nickname;

    /**
     * Stored as a String here, unlike the Long used for the same name in UploadData.
     */
    @Column(name = "diarySounds")
    String                    diarySounds;

    @Column(name = "diaryContent")
    String                    diaryContent;

    @Column(name = "modifiedBy")
    Long                      modifiedBy;

    @Column(name = "soundPath")
    String                    soundPath;

    @Column(name = "categoryId")
    String                    categoryId;

    @Column(name = "publicDiary")
    String                    publicDiary;

    @Column(name = "diaryPictures")
    String                    diaryPictures;

    @Column(name = "moodIndex")
    String                    moodIndex;

    @Column(name = "did")
    Long                      did;

    /**
     * Primary key of the table because of isId = true. As a primitive int it is 0 on a new
     * instance until set.
     */
    @Column(name = "id", isId = true)
    int                       id;

    /**
     * Exposed through getPhotoName/setPhotoName, and fileField through
     * getPhotoField/setPhotoField, not through accessors named after the fields. Unlike the mPhoto
     * arrays, both start as null.
     */
    @Column(name = "fileName")
    Long                      fileName[];

    @Column(name = "fileField")
    Long                      fileField[];

    /**
     * The isModify, isDraft and uploadHD flags all start false, so a new entry counts as neither
     * modified, draft nor high-definition until a setter says so.
     */
    @Column(name = "isModify")
    boolean                   isModify  = false;

    /**
     * The four per-slot arrays start with 3 entries each, so one index can address all of them.
     * The angles fill with 0, and the path, exist and date entries fill with null, as Java does
     * for object arrays.
     */
    @Column(name = "mPhotoAngle")
    int                       mPhotoAngle[] = new int[3];

    @Column(name = "mPhotoPath")
    String                    mPhotoPath[] = new String[3];

    /**
     * Entries are boxed Booleans that start null, not false, so unboxing an entry before it is set
     * throws NullPointerException.
     */
    @Column(name = "mPhotoExist")
    Boolean                   mPhotoExist[] = new Boolean[3];

    @Column(name = "mPhotoDate")
    Long                      mPhotoDate[] = new Long[3];

    /**
     * The ...List strings are separate columns from the arrays, and setting one does not change
     * the other.
     */
    @Column(name = "mPhotoPathList")
    String                    mPhotoPathList;

    @Column(name = "mPhotoDateList")
    String                    mPhotoDateList;

    @Column(name = "mPhotoAngleList")
    String                    mPhotoAngleList;

    /**
     * mPhotoNum and mPhotoPostNum both start at 0, the first by default and the second explicitly.
     */
    @Column(name = "mPhotoNum")
    int                       mPhotoNum;

    @Column(name = "mPhotoPostNum")
    int                       mPhotoPostNum   = 0;

    /**
     * A boxed Boolean that starts false. setIsEvent also accepts null, and unboxing a null value
     * throws.
     */
    @Column(name = "isEvent")
    Boolean                   isEvent         = false;

    @Column(name = "uploadHD")
    boolean                   uploadHD        = false;

    @Column(name = "isDraft")
    boolean                   isDraft         = false;

    /**
     * Here deviceId is the int 2, while UploadData and UploadEventCache hold the String "2".
     */
    @Column(name = "deviceId")
    int                       deviceId        = 2;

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

    public String getTids()
    {
        return tids;
    }

    public void setTids(String tids)
    {
        this.tids = tids;
    }

    public String getDiarySounds()
    {
        return diarySounds;
    }

    public void setDiarySounds(String diarySounds)
    {
        this.diarySounds = diarySounds;
    }

    public String getDiaryContent()
    {
        return diaryContent;
    }

    public void setDiaryContent(String diaryContent)
    {
        this.diaryContent = diaryContent;
    }

    public Long getModifiedBy()
    {
        return modifiedBy;
    }

    public void setModifiedBy(Long modifiedBy)
    {
        this.modifiedBy = modifiedBy;
    }

    public String getSoundPath()
    {
        return soundPath;
    }

    public void setSoundPath(String soundPath)
    {
        this.soundPath = soundPath;
    }

    public String getCategoryId()
    {
        return categoryId;
    }

    public void setCategoryId(String categoryId)
    {
        this.categoryId = categoryId;
    }

    public String getPublicDiary()
    {
        return publicDiary;
    }

    public void setPublicDiary(String publicDiary)
    {
        this.publicDiary = publicDiary;
    }

    public String getSoundName()
    {
        return soundName;
    }

    public void setSoundName(String soundName)
    {
        this.soundName = soundName;
    }

    public Long getFileLength()
    {
        return fileLength;
    }

    public void setFileLength(Long fileLength)
    {
        this.fileLength = fileLength;
    }

    public Long getCreatedDate()
    {
        return createdDate;
    }

    public void setCreatedDate(Long createdDate)
    {
        this.createdDate = createdDate;
    }

    public String getAccessList()
    {
        return accessList;
    }

    public void setAccessList(String accessList)
    {
        this.accessList = accessList;
    }

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public Long getDid()
    {
        return did;
    }

    public void setDid(Long did)
    {
        this.did = did;
    }

    public boolean isModify()
    {
        return isModify;
    }

    public void setModify(boolean isModify)
    {
        this.isModify = isModify;
    }

    public String getNickname()
    {
        return nickname;
    }

    public void setNickname(String nickname)
    {
        this.nickname = nickname;
    }

    public int getSoundLength()
    {
        return soundLength;
    }

    public void setSoundLength(int soundLength)
    {
        this.soundLength = soundLength;
    }

    public int getmPhotoNum()
    {
        return mPhotoNum;
    }

    public void setmPhotoNum(int mPhotoNum)
    {
        this.mPhotoNum = mPhotoNum;
    }

    public int getmPhotoPostNum()
    {
        return mPhotoPostNum;
    }

    public void setmPhotoPostNum(int mPhotoPostNum)
    {
        this.mPhotoPostNum = mPhotoPostNum;
    }

    public String getDiaryPictures()
    {
        return diaryPictures;
    }

    public void setDiaryPictures(String diaryPictures)
    {
        this.diaryPictures = diaryPictures;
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

    public Boolean getIsEvent()
    {
        return isEvent;
    }

    public void setIsEvent(Boolean isEvent)
    {
        this.isEvent = isEvent;
    }

    public int getDeviceId()
    {
        return deviceId;
    }

    public void setDeviceId(int deviceId)
    {
        this.deviceId = deviceId;
    }

    /**
     * Returns the fileName array, so the accessor name and the stored column name differ.
     */
    public Long[] getPhotoName()
    {
        return fileName;
    }

    public void setPhotoName(Long fileName[])
    {
        this.fileName = fileName;
    }

    public Long[] getPhotoField()
    {
        return fileField;
    }

    public void setPhotoField(Long fileField[])
    {
        this.fileField = fileField;
    }

    /**
     * Returns the array itself, not a copy, so a caller's edits change this cache entry directly.
     */
    public int[] getmPhotoAngle()
    {
        return mPhotoAngle;
    }

    public void setmPhotoAngle(int mPhotoAngle[])
    {
        this.mPhotoAngle = mPhotoAngle;
    }

    public String[] getmPhotoPath()
    {
        return mPhotoPath;
    }

    public void setmPhotoPath(String mPhotoPath[])
    {
        this.mPhotoPath = mPhotoPath;
    }

    public Boolean[] getmPhotoExist()
    {
        return mPhotoExist;
    }

    public void setmPhotoExist(Boolean mPhotoExist[])
    {
        this.mPhotoExist = mPhotoExist;
    }

    public String getmPhotoPathList()
    {
        return mPhotoPathList;
    }

    public void setmPhotoPathList(String mPhotoPathList)
    {
        this.mPhotoPathList = mPhotoPathList;
    }

    public String getmPhotoDateList()
    {
        return mPhotoDateList;
    }

    public void setmPhotoDateList(String mPhotoDateList)
    {
        this.mPhotoDateList = mPhotoDateList;
    }

    public String getmPhotoAngleList()
    {
        return mPhotoAngleList;
    }

    public void setmPhotoAngleList(String mPhotoAngleList)
    {
        this.mPhotoAngleList = mPhotoAngleList;
    }

    public Long[] getmPhotoDate()
    {
        return mPhotoDate;
    }

    /**
     * Replaces the whole array, so the new array may have a different length from the default 3.
     */
    public void setmPhotoDate(Long mPhotoDate[])
    {
        this.mPhotoDate = mPhotoDate;
    }

}
