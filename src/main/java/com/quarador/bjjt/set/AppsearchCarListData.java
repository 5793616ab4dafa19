/*
 * Holds a car-list search response: a status string, a count string and a list of car records
 * whose every field is a string. The record type is a non-static inner class, so each instance
 * needs an enclosing AppsearchCarListData object.
 */
package com.quarador.bjjt.set;

import java.util.ArrayList;

public class AppsearchCarListData {

	public String restate;
	public String count;
	public ArrayList<AppsearchCarListChildData> data;

	public class AppsearchCarListChildData {

		public String id;
		public String transportnum;
		public String brandtype;
		public String areaid;
		public String enginenumber;
		public String certificatedate;
		public String registerdate;
		public String approvetime;
		public String usertypepre;
		public String usertype;
		public String isapprove;
		public String remarks;
		public String incomcode;
		public String incomname;
		public String identificationnum;
		public String state;
		public String photo;
		public String carno;
		public String lcipusertableid;
		public String redes;
		public String restate;
		public String cartype;
	}
}
