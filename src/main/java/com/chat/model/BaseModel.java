/*
 * Serializable base type that ReturnData extends; it adds no fields.
 */
package com.chat.model;

import java.io.Serializable;

public class BaseModel implements Serializable {
	private static final long serialVersionUID = -4827421039870355018L;
	
}
