/*
 * Mirrors AppSearchCompanyInfoData with a company profile and an evaluation block. It adds redes
 * beside restate at the top level and in the evaluation block, and it holds the evaluation data as
 * a single String instead of a list of records.
 */
package com.quarador.oa.phone.plugins.maintenance.domain;

public class AppSearchCompanyInfoDataforelve {

    public String restate;
    public String redes;

    public CompanyinfoAndValuateforelve data;

    /**
     * Non-static like the other nested types, so it can only be constructed through an enclosing
     * AppSearchCompanyInfoDataforelve instance.
     */
    public class CompanyinfoAndValuateforelve{
        public companyinfodataforelve companyinfo;
        public companyevaluatedataforelve companyevaluate;
    }

    public class companyinfodataforelve{
        public String id;
        public String name;
        public String companycode;
        public String areaid;
        public String address;
        public String businessrange;
        public String industryid;
        public String linkman;
        public String linktel;
        public String linkmobile;
        public String orgnumber;
        public String peoplenumber;
        public String rate;
        public String companyphoto;
        public String levels;
        public String ratenum;
        public String evaluateprice;
        public String evaluatequality;
        public String evaluateefficiency;
        public String evaluateenvironment;
        public String evaluateservice;
        public String middlenum;
        public String badnum;
        public String redes;
        public String restate;
        public String lcipcompanyoverview;

    }
    // 评价数据
    public class companyevaluatedataforelve{
        public String restate;
        public String redes;
        /**
         * A plain String rather than a list, so any structure inside it is left for the caller to
         * interpret.
         */
        public String data;
    }
}
