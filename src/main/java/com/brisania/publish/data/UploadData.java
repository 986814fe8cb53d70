/*
 * Serializable Jackson bean holding the fields of one diary upload: owner ids, sound file details,
 * text content, category, visibility, access list, and picture identifiers as a string array.
 * Unknown JSON properties are ignored when reading. The fields are package-private, so classes in
 * the same package can assign them without the setters. No method validates or converts a value;
 * each accessor returns or stores its field as is.
 */
package com.brisania.publish.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UploadData implements Serializable
{
    Long uid;

    Long tid;

    String soundName;

    Long fileLength;

    Long createdDate;

    String accessList;

    /**
     * Starts as "2" rather than null, so an instance that never calls setDeviceId still carries
     * that value.
     */
    String deviceId = "2";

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

    /**
     * Here diarySounds is a single Long, while UploadDiaryCache keeps the same field as a String,
     * so copying between the two needs a conversion.
     */
    Long diarySounds;

    String diaryContent;

    Long modifiedBy;

    String soundPath;

    String categoryId;

    String publicDiary;

    /**
     * A String array here, whereas UploadDiaryCache stores diaryPictures as one String.
     */
    String[] diaryPictures;

    /**
     * Fixed so that instances serialized earlier stay readable after compatible edits to the
     * class. Changing it makes those earlier serialized forms fail to load.
     */
    private static final long serialVersionUID = 3236933707891570735L;

    public Long getDiarySounds()
    {
        return diarySounds;
    }

    public void setDiarySounds(Long diarySounds)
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

    /**
     * Returns the array itself, so a caller that edits its entries changes this object.
     */
    public String[] getDiaryPictures()
    {
        return diaryPictures;
    }

    public void setDiaryPictures(String[] diaryPictures)
    {
        this.diaryPictures = diaryPictures;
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

    public String getDeviceId()
    {
        return deviceId;
    }

    public void setDeviceId(String deviceId)
    {
        this.deviceId = deviceId;
    }

}
