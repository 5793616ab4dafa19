package com.quarador.LEAP.Base.RPC;

/**
 * The reply of a LEAP RPC call: the result as text and its java.sql.Types code
 * (12 String, 4 int, 16 boolean, 6 float, 3 BigDecimal, -5 long; any other code is JSON).
 */
public class JSONRPCResult
{
	private String result;
	private int dataType;

	public String getResult()
	{
		return result;
	}

	public void setResult(String result)
	{
		this.result = result;
	}

	public int getDataType()
	{
		return dataType;
	}

	public void setDataType(int dataType)
	{
		this.dataType = dataType;
	}
}
