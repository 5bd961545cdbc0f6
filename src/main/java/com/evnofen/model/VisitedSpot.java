/*
 * Holds a visited spot's url, the date it was last visited and an activity url, all set in the
 * constructor and read through getters without setters.
 */
package com.evnofen.model;

import java.util.Date;

public class VisitedSpot
{
	public VisitedSpot(String url, Date lastVisited, String activityUrl)
	{
		super();
		this.url = url;
		this.lastVisited = lastVisited;
		this.activityUrl = activityUrl;
	}

	String url;

	Date lastVisited;

	String activityUrl;

	public String getUrl()
	{
		return url;
	}

	public Date getLastVisited()
	{
		return lastVisited;
	}

	public String getActivityUrl()
	{
		return activityUrl;
	}

}
