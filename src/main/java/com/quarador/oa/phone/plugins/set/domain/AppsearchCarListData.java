/*
 * Holds a car list result as plain public fields: a count, a restate value and a list of child
 * records. Every child value, dates and flags included, is kept as a String, so callers parse them
 * themselves.
 */
package com.quarador.oa.phone.plugins.set.domain;

import java.util.ArrayList;

public class AppsearchCarListData {
	
	public String count;
	public String restate;
	
	/**
	 * Null until something assigns it; nothing here creates the list.
	 */
	public ArrayList<AppsearchCarListChildData> data;
	
	/**
	 * Being a non-static inner class, each instance keeps a reference to an enclosing
	 * AppsearchCarListData and cannot be created without one.
	 */
	public class AppsearchCarListChildData{
		public String approvetime;
		public String areaid;
		public String brandtype;
		public String carno;
		public String cartype;
		public String certificatedate;
		public String enginenumber;
		public String id;
		
		public String identificationnum;
		public String incomcode;
		public String incomname;
		public String isapprove;
		public String lcipusertableid;
		public String photo;
		public String redes;
		public String registerdate;
		public String remarks;
		public String restate;
		public String state;
		public String transportnum;
		public String usertype;
		public String usertypepre;
		
	}
	

}
