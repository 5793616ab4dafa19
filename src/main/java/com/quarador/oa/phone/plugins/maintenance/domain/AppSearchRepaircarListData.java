/*
 * Holds a list of entries with carno, type and photo fields, each with its own restate and redes,
 * under a top-level restate and a textual count.
 */
package com.quarador.oa.phone.plugins.maintenance.domain;

import java.util.ArrayList;

public class AppSearchRepaircarListData {
    public String restate;
    public String count;
    public ArrayList<AppSearchCarListChildData> data;

    public class AppSearchCarListChildData{
        public String id;
        public String carno;
        public String brandtype;
        public String cartype;
        public String usertype;
        public String photo;
        public String restate;
        public String redes;
    }
}
