/*
 * Flattens two differently shaped timeline views into one bean holding an id, attachment id, name,
 * birth day text, gender and attention status, so list code can treat both sources alike. Both
 * factory methods walk the input in order and build a new list, returning null for null input.
 */
package com.brisania.temp;

import com.brisania.data.AttentionBabyView;
import com.brisania.data.TimelineView;
import com.brisania.xutils.DateDifferent;

import java.util.ArrayList;
import java.util.List;

public class BabyBasicInfo
{
	private Long tid;
	private Long tpid;
	private String tName;
	/**
	 * Neither factory sets gender, so lists built here carry null until setGender is called.
	 */
	private Integer gender;
	/**
	 * bornDay holds text: one factory converts it from a date, the other copies it as given.
	 */
	private String bornDay;
	private String attentionStatus;
	public Long getTid()
	{
		return tid;
	}

	public void setTid(Long tid)
	{
		this.tid = tid;
	}

	public Long getTpid()
	{
		return tpid;
	}

	public void setTpid(Long tpid)
	{
		this.tpid = tpid;
	}

	public String getTName()
	{
		return tName;
	}

	public void setTName(String tName)
	{
		this.tName = tName;
	}

	public String getBornDay()
	{
		return bornDay;
	}

	public void setBornDay(String bornDay)
	{
		this.bornDay = bornDay;
	}
	
	/**
	 * This reads attentionStatus; the status-code accessor pair is the only way to reach that
	 * field.
	 */
	public String getStatusCode()
	{
		return attentionStatus;
	}

	public void setStatusCode(String attentionStatus)
	{
		this.attentionStatus = attentionStatus;
	}

	public static List<BabyBasicInfo> createFromTimelineView(
			List<TimelineView> timelineViews)
	{
		// Null input gives null, not an empty list, while an empty list gives an empty result.
		if (timelineViews == null)
		{
			return null;
		}

		int size = timelineViews.size();
		List<BabyBasicInfo> result = new ArrayList<BabyBasicInfo>();
		for (int i = 0; i < size; ++i)
		{
			BabyBasicInfo temp = new BabyBasicInfo();
			TimelineView tempT = timelineViews.get(i);
			temp.setTid(tempT.getId());
			temp.setTpid(tempT.getAttachmentId());
			temp.setTName(tempT.getName());
			// Format code 6 is passed to DateDifferent unchanged, and the resulting string becomes
			// bornDay.
			temp.setBornDay(DateDifferent.converDatetoString(
					tempT.getBirthdate(), 6));
			temp.setStatusCode(tempT.getAttentionStatus());
			result.add(temp);
		}

		return result;
	}

	public static List<BabyBasicInfo> createFromAttentionBabyView(
			List<AttentionBabyView> attentionBabyViews)
	{
		if (attentionBabyViews == null)
		{
			return null;
		}

		int size = attentionBabyViews.size();
		List<BabyBasicInfo> result = new ArrayList<BabyBasicInfo>();
		for (int i = 0; i < size; ++i)
		{
			BabyBasicInfo temp = new BabyBasicInfo();
			AttentionBabyView tempA = attentionBabyViews.get(i);
			temp.setTid(tempA.getTimelineId());
			temp.setTpid(tempA.getTimelineAttachmentId());
			temp.setTName(tempA.getTimelineName());
			// The birth date is copied unchanged here, whereas createFromTimelineView formats it.
			temp.setBornDay(tempA.getBirthDate());
			temp.setStatusCode(tempA.getAttentionStatus());
			result.add(temp);
		}

		return result;
	}

	public void setGender(Integer gender)
	{
		this.gender = gender;
	}

	public Integer getGender()
	{
		return gender;
	}
}
