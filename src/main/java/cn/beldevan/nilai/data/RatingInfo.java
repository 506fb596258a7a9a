/*
 * Rating form: status, title, tips, logo and options, each with name, key and integer score.
 */
package cn.beldevan.nilai.data;

import java.util.List;

public class RatingInfo {
    public String status;
    public String title;
    public String tips;
    public String logo;
    public List<OptionListEntity> optionList;

    public static class OptionListEntity {
        public String name;
        public String key;
        public int score;
    }
}
