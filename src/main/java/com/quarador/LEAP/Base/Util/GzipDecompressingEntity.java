package com.quarador.LEAP.Base.Util;

import org.apache.http.HttpEntity;

/** A gzip-encoded response entity read as plain bytes. */
class GzipDecompressingEntity extends org.apache.http.client.entity.GzipDecompressingEntity
{
	public GzipDecompressingEntity(HttpEntity entity)
	{
		super(entity);
	}
}
