/*
 * Holds a list of record entries with company, repair date, money total and year fields, wrapped
 * by restate and a count kept as text.
 */
package com.quarador.oa.phone.plugins.maintenance.domain;

import java.util.ArrayList;

//車輛信息查詢
public class AppsearchRecordData {
    public String restate;
    public String count;
    public ArrayList<AppsearchRecordChildData> data;
    public class AppsearchRecordChildData{
        public String id;
        public String lcipcompanyid;
        public String areaid;
        public String company;
        public String companyaddress;
        public String repairdate;
        public String moneytotal;
        public String show;
        public String valuateflag;
        public String repairnature;
        /**
         * year and years are kept as separate strings, and nothing here links them.
         */
        public String year;
        public String years;
        public String restate;
        public String redes;
    }
}
