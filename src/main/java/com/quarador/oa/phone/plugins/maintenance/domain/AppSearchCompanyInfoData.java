/*
 * Holds the nested result of a single company lookup: a top-level restate plus a data wrapper that
 * pairs one company profile with an evaluation block. The evaluation block carries a list of child
 * evaluation records. Every class here is a plain public-field holder with no logic, and every
 * value, counts and scores included, is carried as a String.
 */
package com.quarador.oa.phone.plugins.maintenance.domain;

import java.util.ArrayList;

public class AppSearchCompanyInfoData {
    public String restate;

    /**
     * Starts null because no field in this file has an initializer, so code reading companyinfo or
     * companyevaluate must check this wrapper first.
     */
    public CompanyinfoAndValuate data;

    /**
     * This is a non-static inner class, as are the others here, so an instance can only be created
     * through an enclosing AppSearchCompanyInfoData, for example outer.new
     * CompanyinfoAndValuate().
     */
    public class CompanyinfoAndValuate{
        public companyinfodata companyinfo;
        public companyevaluatedata companyevaluate;
    }

    // 公司数据
    public class companyinfodata{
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
        /**
         * Counts such as ratenum, middlenum and badnum are text, so a reader must parse them
         * before doing any arithmetic.
         */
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
    public class companyevaluatedata{
        public String restate;
        /**
         * count is kept apart from data and nothing here keeps it equal to data.size(), and data
         * stays null until assigned.
         */
        public String count;
        public ArrayList<AppSearchFixComEvaluateChildData> data;
    }
    public class AppSearchFixComEvaluateChildData{
        public String id;
        public String evaluateprice;
        public String evaluatequality;
        public String evaluateservice;
        public String evaluateefficiency;
        public String evaluateenvironment;
        public String evaluatetotle;
        public String userphoto;
        public String evaluatetime;
        public String showname;
        public String companycode;
        public String caruser;
        public String carno;
        public String evaluatetotledetails;
        public String ownerphoto;
        public String settleno;
        public String lcipcompanyid;
        public String lciprepairrecordid;
        public String lcipusertableid;
        public String restate;
    }
}
