package com.quarador.oa.phone.plugins.maintenance.domain;

import java.util.ArrayList;

/**
 * Carries a list of company summaries together with a restate value and a count held as text.
 */
public class AppSearchFixCompanyData {
    public String restate;
    public String count;
    /**
     * Null until assigned, and count is not derived from its size. Each element is a non-static
     * inner class, so building one requires an enclosing AppSearchFixCompanyData instance.
     */
    public ArrayList<AppSearchFixCompanyChildData> data;
    public class AppSearchFixCompanyChildData{
        public String evaluatetotle;
        public String areaid;
        public String company;
        public String rate;
        public String name;
        public String lcipusertableid;
        public String lcipcompanyid;
        public String evaluatenum;
        public String companycode;
        public String levels;
        public String ratenum;
        public String businessrange;
        public String orgnumber;
        public String companyphoto;
        public String industryid;
        public String middlenum;
        public String address;
        public String badnum;
        public String linkman;
        public String linkmobile;
        public String linktel;
    }
}
