package com.quarador.LEAP.Base.Objects;

import java.io.Serializable;

/** The logged-in user as app_getUserInfo returns it; the app only hands it on to Global. */
public class UserInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
}
