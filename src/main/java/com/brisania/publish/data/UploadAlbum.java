/*
 * Serializable Jackson bean carrying one album photo: its name, memo, date, the photo data as a
 * string, and numeric ids, with year and month kept as plain ints. Unknown JSON properties are
 * skipped when reading. Each getter or setter only reads or writes its own field.
 */
package com.brisania.publish.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UploadAlbum implements Serializable
{

    private String photoName;

    private String memo;

    /**
     * The boxed Long fields start as null, so callers that unbox them must first check that they
     * were set.
     */
    private Long photoDate;

    /**
     * The photo content travels as a String, not as bytes, so any binary data must already be
     * text-encoded before it is set.
     */
    private String photoData;
    
    private Long aid;

    /**
     * Year and month are primitive ints that start at 0, so an unset month cannot be told apart
     * from a month stored as 0.
     */
    private int photoMonth;

    private int photoYear;

    private Long uid;

    private Long tid;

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

    public String getPhotoName()
    {
        return photoName;
    }

    public void setPhotoName(String photoName)
    {
        this.photoName = photoName;
    }

    public Long getPhotoDate()
    {
        return photoDate;
    }

    public void setPhotoDate(Long photoDate)
    {
        this.photoDate = photoDate;
    }

    public String getPhotoData()
    {
        return photoData;
    }

    public void setPhotoData(String photoData)
    {
        this.photoData = photoData;
    }

    public String getMemo()
    {
        return memo;
    }

    public void setMemo(String memo)
    {
        this.memo = memo;
    }

    public int getPhotoMonth()
    {
        return photoMonth;
    }

    public void setPhotoMonth(int photoMonth)
    {
        this.photoMonth = photoMonth;
    }

    public int getPhotoYear()
    {
        return photoYear;
    }

    public void setPhotoYear(int photoYear)
    {
        this.photoYear = photoYear;
    }

    public Long getAid()
    {
        return aid;
    }

    public void setAid(Long aid)
    {
        this.aid = aid;
    }

}
