/*
 * Holds the summary of one guide in a list as plain public fields. HomeBean.Data.guideList and
 * HomeFormat's guide list rows carry these.
 */
package cn.beldevan.nilai.data;

public class GuideListEntity {

    public String name;
    public String logo;
    public String userId;
    public String label;
    public String city;
    public String recommend;
    public String serviceScope;
    public String commentStr;
    public int commentGrade;
}
