/*
 * Flattens destination data into one list of SpotDetailEntity rows tagged by type: 5 for the spot
 * summary, 1 for forward-type grid cells, 2 for a block of recommended guides, 3 for a sub-title,
 * and 4 or a caller-given value for guide rows. processData builds the first three sections and
 * stores each section's row count in the caller's SparseIntArray under that section's type key.
 * processGuideList adds guide pages from a SpotGuideList. One class serves every row kind, so most
 * fields are filled only for some types.
 */
package cn.beldevan.nilai.data;

import android.util.SparseIntArray;

import cn.beldevan.nilai.R;

import com.zenteno.core.AppContainer;
import com.zenteno.core.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class SpotDetailEntity {

    /**
     * Which fields are set depends on type; the rest stay null or 0.
     */
    public String childTitle;
    public String minPrice;
    public int guideNum;
    public int commentCount;

    public String city;
    public int gender;
    public String label;
    public int commentGrade;
    public String eventIcon;
    public int newUser;

    public int forwardType;
    public String title;
    public String image;
    public int serviceType;
    /**
     * 导游
     */
    public String guideId;
    public String name;
    public String logo;
    public String industry;
    public String job;
    public String identity;
    public String recommend;
    public String car;
    public String icePriceText;
    public int hasIcePrice;
    public int hasCar;
    public String audio;
    public String serviceScope;
    public String age;
    /**
     * 目的地
     */
    public String summary;
    public String spotId;
    public int serviceCount;
    public String englishName;
    public String validServiceType;
    public String thumbnail;
    public String largeThumbnail;

    //位置类型
    public int type;
    /**
     * These lists start empty, not null. Only reputablyGuideList is filled in this class, and only
     * on the type 2 block row.
     */
    public List<SpotDetailEntity> forwardList = new ArrayList<SpotDetailEntity>();
    public List<SpotDetailEntity> reputablyGuideList = new ArrayList<SpotDetailEntity>();
    public List<SpotDetailEntity> commonedGuideList = new ArrayList<SpotDetailEntity>();

    public List<GuideServiceEntity> guideServiceList;

    /**
     * Rows are output as spot summary, then forward cells, then the guide block. counts must be
     * non-null whenever detailBean is. Under key 5 it gets 0 or 1, under key 1 the padded cell
     * count, and under key 2 0 or 1. A null bean returns an empty list and leaves counts
     * untouched.
     */
    public static List<SpotDetailEntity> processData(SpotDetailBean detailBean, SparseIntArray counts) {
        List<SpotDetailEntity> list = new ArrayList<>();
        if (detailBean != null) {
            ArrayList<SpotDetailEntity> l1 = formatTitle4List(detailBean);
            counts.append(5, l1.size());
            list.addAll(l1);
            // forwardTypeList is padded in place, so the count stored under key 1 includes blank
            // filler cells.
            ArrayList<SpotDetailEntity> l2 = formatForwardType4List(detailBean.forwardTypeList);
            counts.append(1, l2.size());
            list.addAll(l2);
            ArrayList<SpotDetailEntity> l3 = formatReputablyGuide4List(detailBean.guideList);
            counts.append(2, l3.size());
            list.addAll(l3);
        }
        return list;
    }

    /**
     * Sets each incoming guide's type to 4 in place and can put a title row before them. Key 4 in
     * counts is set to Integer.MAX_VALUE, not a size, and only when there are guides. A missing or
     * empty list returns an empty result and leaves counts untouched.
     */
    public static List<SpotDetailEntity> processGuideList(SpotGuideList data, boolean showTitle, SparseIntArray counts) {

        ArrayList<SpotDetailEntity> list = new ArrayList<>();
        if (data != null && data.guideList != null && data.guideList.size() != 0) {
            if (showTitle) {

                list.add(getChildTitleBean(AppContainer.appContext.getString(R.string.commend_guide)));

            }
            counts.append(4, Integer.MAX_VALUE);
            List<SpotDetailEntity> guideList = data.guideList;
            for (SpotDetailEntity detail : guideList) {
                detail.type = 4;
            }
            list.addAll(guideList);
        }

        return list;
    }

    /**
     * Takes the row type from the caller and copies overview.guideNum onto every guide when an
     * overview exists. It records nothing in counts.
     */
    public static List<SpotDetailEntity> processGuideList(SpotGuideList data, boolean showTitle, int type) {

        ArrayList<SpotDetailEntity> list = new ArrayList<>();
        if (data != null && data.guideList != null && data.guideList.size() != 0) {
            if (showTitle) {

                list.add(getChildTitleBean(AppContainer.appContext.getString(R.string.commend_guide)));

            }

            List<SpotDetailEntity> guideList = data.guideList;
            for (SpotDetailEntity detail : guideList) {
                detail.type = type;
                if (data.overview != null)
                    detail.guideNum = data.overview.guideNum;
            }

            list.addAll(guideList);
        }

        return list;
    }

    /**
     * Returns 0 or 1 rows. The summary comes from the bean's top level, not from the spot entity.
     */
    private static ArrayList<SpotDetailEntity> formatTitle4List(SpotDetailBean detailBean) {
        SpotDetailBean.SpotEntity bean = detailBean.spot;
        ArrayList<SpotDetailEntity> beans = new ArrayList<>(1);
        if (bean != null) {
            SpotDetailEntity item = new SpotDetailEntity();
            item.type = 5;
            item.spotId = bean.spotId;
            item.name = bean.name;
            item.englishName = bean.englishName;
            item.thumbnail = bean.thumbnail;
            item.largeThumbnail = bean.largeThumbnail;
            item.validServiceType = bean.validServiceType;
            item.summary = detailBean.summary;
            Logger.debug("summary" + detailBean.summary);
            beans.add(item);
        }

        return beans;
    }

    /**
     * Sub-title rows are type 3 and carry only childTitle.
     */
    private static SpotDetailEntity getChildTitleBean(String text) {
        SpotDetailEntity childTilteBean = new SpotDetailEntity();
        childTilteBean.type = 3;
        childTilteBean.childTitle = text;
        return childTilteBean;
    }

    /**
     * Uses rows of 4 cells when there are more than 6, otherwise rows of 3. The last row is padded
     * with blank entries appended to forwardList itself, so that list must be modifiable.
     */
    private static ArrayList<SpotDetailEntity> formatForwardType4List(List<SpotDetailBean.ForwardTypeListEntity> forwardList) {
        ArrayList<SpotDetailEntity> list;
        if (forwardList == null || forwardList.size() == 0) {
            list = new ArrayList<>();
            return list;
        }

        int lineNumber = forwardList.size() > 6 ? 4 : 3;
        // Example: 5 cells use 3 columns; 5 % 3 = 2, so 1 filler is added, giving 6. 7 cells use 4
        // columns and also get 1 filler, giving 8. With 8 cells the remainder is 0, residueCount
        // becomes 4, and the loop adds nothing.
        int residueCount = forwardList.size() % lineNumber;
        residueCount = lineNumber - residueCount;

        // 用空项补满最后一行
        while (residueCount != 0 && residueCount < lineNumber) {
            // Filler cells have a null title and image, and forwardType and type of 0.
            SpotDetailBean.ForwardTypeListEntity bean = new SpotDetailBean.ForwardTypeListEntity();
            forwardList.add(bean);
            residueCount--;
        }

        list = new ArrayList<SpotDetailEntity>();
        if (forwardList.size() > 0) {
            SpotDetailEntity item;
            for (SpotDetailBean.ForwardTypeListEntity bean : forwardList) {
                item = new SpotDetailEntity();
                item.type = 1;
                item.title = bean.title;
                item.image = bean.image;
                item.forwardType = bean.forwardType;
                item.serviceType = bean.type;
                list.add(item);
            }
        }
        return list;
    }

    /**
     * 目的地 推荐的导游
     */
    private static ArrayList<SpotDetailEntity> formatReputablyGuide4List(List<SpotDetailBean.GuideListEntity> beans) {
        // Produces at most one row: a type 2 item whose reputablyGuideList gets one entity per
        // guide with only id, name, logo, label and city copied. Those child entities keep type 0.
        ArrayList<SpotDetailEntity> list = new ArrayList<>();
        if (beans != null && beans.size() > 0) {
            SpotDetailEntity item = new SpotDetailEntity();
            item.type = 2;

            SpotDetailEntity bean = null;
            for (SpotDetailBean.GuideListEntity dataBean : beans) {
                bean = new SpotDetailEntity();
                bean.guideId = dataBean.guideId;
                bean.name = dataBean.name;
                bean.logo = dataBean.logo;
                bean.label = dataBean.label;
                bean.city = dataBean.city;
                item.reputablyGuideList.add(bean);
            }
            list.add(item);
        }

        return list;
    }

}
