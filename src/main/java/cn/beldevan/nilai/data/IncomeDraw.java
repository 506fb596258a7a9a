/*
 * Holds withdrawal options: a list of withdrawal accounts with their bank details and fee, plus
 * lastType for the withdrawal method used last time. IncomeDrawList and IncomeDrawData are
 * non-static inner classes, so their instances belong to an enclosing IncomeDraw.
 */
package cn.beldevan.nilai.data;

import java.util.ArrayList;

public class IncomeDraw {
    public String status;
    public IncomeDrawData data;

    public ArrayList<IncomeDrawList> list;

    public int lastType;// 上次使用的提现方式

    public class IncomeDrawList {
        public String name;
        public String no;
        public String bankSwift;
        public String fee;
        public String bankIban;
        public String bankAddress;
        public String bankName;
        public String bankCountry;
        public int type;
        public String bankProvince;// 银行所在省
        public String bankCity;// 银行所在市
        public String bankSubbranch;// 开户支行

    }

    public class IncomeDrawData {
        public String bankCountry;
        public String bankName;


    }

}
