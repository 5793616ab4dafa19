package com.quarador.LEAP.Base.Objects;

import java.io.Serializable;

/** One field of a ChangeResult: its formatted value and its source value. */
public class ResultValue implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String result;
	private String source;

	public ResultValue(String result, String source)
	{
		this.result = result;
		this.source = source;
	}

	public String getResult()
	{
		return result;
	}

	public String getSource()
	{
		return source;
	}
}
