/*
 * Holds detailed records, each carrying settlement totals, mileage, dates and company details plus
 * a list of service items. Each Servuceitem pairs a list of Lciptimesheet entries, which carry
 * only repairname, with one Belcipcarownerevaluate of evaluation scores. Reaching a repair name
 * therefore goes through record.serviceitems and then an item's lciptimesheet list. Every level is
 * a plain public-field holder with String values and no logic.
 */
package com.quarador.oa.phone.plugins.maintenance.domain;

import java.util.ArrayList;

public class AppsearchRecordDetailsData {
    public String restate;
    public ArrayList<AppsearchRecordDetailsChildData> data;
    public class AppsearchRecordDetailsChildData{
        public String id;
        public String lcipcompanyid;
        public String company;
        public String years;
        public String caruser;
        public String carno;
        public String repairmile;
        public String repairdate;
        public String securitymile;
        public String securitydate;
        /**
         * moneytotal, mlaborsum, materialsum and otherexpsum are separate strings, and no code
         * here checks that the parts add up to the total.
         */
        public String moneytotal;
        public String show;
        public String areaid;
        public String valuateflag;
        public String settledate;
        public String faultdescript;
        public String mlaborsum;
        public String repairnature;
        public String otherexpsum;
        public String companycode;
        public String companyphone;
        public String companyaddress;
        public String faultreason;
        public String workorderno;
        public String settleno;
        public String materialsum;
        public String userflag;
        public String otherexpmark;
        public String restate;
        public String redes;
        public String createtime;
        /**
         * Null until assigned, as are the nested lists and the evaluation object below, so each
         * level needs a null check before it is iterated or read.
         */
        public ArrayList<Servuceitem> serviceitems;
    }
    public class Servuceitem{
        public ArrayList<Lciptimesheet> lciptimesheet;
        public Belcipcarownerevaluate belcipcarownerevaluate;
    }
    public class Lciptimesheet{
        public String repairname;
    }
    public class Belcipcarownerevaluate{
        public String evaluateprice;
        public String evaluateservice;
        public String evaluateefficiency;
        public String evaluateenvironment;
        public String evaluatequality;
        public String valuatevalue;
        public String evaluatetotledetails;
        public String evaluatedetails;
    }

}
