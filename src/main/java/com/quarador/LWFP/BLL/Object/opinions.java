package com.quarador.LWFP.BLL.Object;

import java.io.Serializable;

/** One opinion written on an entry: its text, who wrote it, and at which step. */
public class opinions implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String content;
	private String username;
	private String stepname;

	public String getcontent()
	{
		return content;
	}

	public void setcontent(String content)
	{
		this.content = content;
	}

	public String getusername()
	{
		return username;
	}

	public void setusername(String username)
	{
		this.username = username;
	}

	public String getstepname()
	{
		return stepname;
	}

	public void setstepname(String stepname)
	{
		this.stepname = stepname;
	}
}
