/*
 * Flattens a HomeBean into an ordered list of row objects for display. Each row is tagged by _type
 * and carries only the payload that type needs. processBean picks a fixed section order, either
 * home or spot detail, and processBeanByTypes walks that order, calling one format method per
 * section. Each format method returns null or an empty list when its source data is missing, so
 * that section is left out. Some sections get a header row first, the guide set section adjusts
 * the margins between its two rows, and a footer closes the list only if earlier sections added
 * rows.
 */
package cn.beldevan.nilai.data;

import android.text.TextUtils;

import com.zenteno.core.display.SystemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * list item data built from HomeBean
 */

public class HomeFormat {

    /**
     * These values are row kinds stored in _type and _headerType; they must stay distinct from
     * each other and from TYPE_GUIDE_SET.
     */
    public static final int TYPE_AD_CARD = 1;
    public static final int TYPE_FORWARD_LIST = 2;
    public static final int TYPE_GUIDE_LIST = 3;
    public static final int TYPE_COMMENT_GUIDE = 4;
    public static final int TYPE_SERVICE_SET_LIST = 5;
    public static final int TYPE_PLAY_LIST = 6;
    public static final int TYPE_HOT_SPOT_LIST = 7;
    public static final int TYPE_FOOTER = 8;
    public static final int TYPE_COMMON_GUIDE_LIST = 10;
    public static final int TYPE_ITEM_HEADER = 9;

    private static final String HEADER_GUIDE_LIST = "超赞当地人";
    private static final String HEADER_PLAY_LIST = "当地人私房发现";
    private static final String HEADER_HOT_SPOT_LIST = "热门目的地";


    /**
     * Internal section code only: processBeanByTypes expands it into guide list and comment guide
     * rows, so it never appears as a row's _type.
     */
    private static final int TYPE_GUIDE_SET = 100;

    /**
     * Section order for the home page; the rows in the result follow this order.
     */
    private static final int[] HOME_PAGER = {TYPE_AD_CARD,
            TYPE_FORWARD_LIST,
            TYPE_GUIDE_SET, TYPE_SERVICE_SET_LIST,
            TYPE_PLAY_LIST, TYPE_HOT_SPOT_LIST, TYPE_COMMON_GUIDE_LIST, TYPE_FOOTER};
    /**
     * Same order as HOME_PAGER but without the ad card section.
     */
    private static final int[] SPOT_DETAIL = {TYPE_FORWARD_LIST,
            TYPE_GUIDE_SET, TYPE_SERVICE_SET_LIST,
            TYPE_PLAY_LIST, TYPE_HOT_SPOT_LIST, TYPE_COMMON_GUIDE_LIST, TYPE_FOOTER};

    /**
     * Row kind, one of the public TYPE_ constants. It tells which payload field below is set; the
     * other payload fields stay null or zero.
     */
    public int _type;
    /**
     * Extra spacing in pixels; formatGuideSet sets it on guide list and comment guide rows only.
     */
    public int _topMargin;
    public int _bottomMargin;
    public String _headerText;
    /**
     * For header rows, the section type the header introduces, for example TYPE_PLAY_LIST.
     */
    public int _headerType;

    /**
     * ad card data
     */
    public List<HomeBean.Data.AdCardList> adCardList;
    /**
     * forward list
     */
    public List<HomeBean.Data.ForwardTypeList> forwardTypeList;
    /**
     * guide list
     */
    public List<GuideListEntity> guideList;
    /**
     * comment guide
     */
    public HomeBean.Data.CommentGuide commentGuide;
    /**
     * service set title && type
     */
    public String serviceSetTitle;
    /**
     * Also copied onto a service set's header row, so the header carries the same type as the row
     * it precedes.
     */
    public int serviceSetType;
    /**
     * service set item
     */
    public List<HomeBean.Data.ServiceSetList.GuideServiceList> serviceSetItemList;
    /**
     * play list
     */
    public List<HomeBean.Data.PlayList> playList;
    /**
     * hot spot list
     */
    public List<HomeBean.Data.HotSpotList> hotSpotList;
    public SpotDetailEntity commonGuideListItem;
    /**
     * Set only on footer rows, copied from HomeBean.Data.
     */
    public int hasPhone;
    public int hasTalk;
    public int hasDemand;

    public static ArrayList<HomeFormat> processBean(HomeBean bean, boolean isHomePage) {
        // A null bean or null data yields an empty list, so every format method below reads
        // bean.data without its own null check.
        if (bean != null && bean.data != null)
            return processBeanByTypes(bean, isHomePage ? HOME_PAGER : SPOT_DETAIL, isHomePage);
        return new ArrayList<>();
    }

    private static ArrayList<HomeFormat> processBeanByTypes(HomeBean bean, int types[], boolean isHomePage) {
        ArrayList<HomeFormat> resultList = new ArrayList<>();

        // Worked example, home page with one ad card, two guides, a comment guide with a logo, one
        // service set with two items and everything else empty: the rows come out as AD_CARD,
        // ITEM_HEADER, GUIDE_LIST with bottom margin 0, COMMENT_GUIDE with a 28 dp top margin,
        // ITEM_HEADER, SERVICE_SET_LIST and FOOTER.
        for (int type : types) {
            switch (type) {
                case TYPE_AD_CARD: {
                    HomeFormat data = formatAdCard(bean);
                    if (data != null) resultList.add(data);
                    break;
                }
                case TYPE_FORWARD_LIST: {
                    HomeFormat data = formatForwardList(bean);
                    if (data != null) resultList.add(data);
                    break;
                }
                case TYPE_GUIDE_SET: {//make layout with guide list and comment guide
                    ArrayList<HomeFormat> data = formatGuideSet(bean);
                    if (data != null && data.size() != 0) resultList.addAll(data);
                    break;
                }
                case TYPE_SERVICE_SET_LIST: {
                    ArrayList<HomeFormat> data = formatServiceSetList(bean);
                    if (data != null && data.size() != 0) resultList.addAll(data);
                    break;
                }
                case TYPE_PLAY_LIST: {
                    HomeFormat data = formatPlayList(bean);
                    if (data != null) {
                        // The header is added only when the section itself has data, so no header
                        // appears without its content row.
                        resultList.add(formatItemHeader(HEADER_PLAY_LIST, type));
                        resultList.add(data);
                    }
                    break;
                }
                case TYPE_HOT_SPOT_LIST: {
                    HomeFormat data = formatHotSpotList(bean);
                    if (data != null) {
                        resultList.add(formatItemHeader(HEADER_HOT_SPOT_LIST, type));
                        resultList.add(data);
                    }
                    break;
                }
                case TYPE_COMMON_GUIDE_LIST: {
                    ArrayList<HomeFormat> data = formatCommentGuideList(bean);
                    if (data != null && data.size() != 0) resultList.addAll(data);
                    break;
                }
                case TYPE_FOOTER: {
                    HomeFormat data = formatFooter(bean, isHomePage);
                    // This check runs after all earlier sections, so a page with no other rows
                    // gets no footer. TYPE_FOOTER must stay last in both type arrays for this to
                    // hold.
                    if (resultList.size() > 0 && data != null) resultList.add(data);
                    break;
                }
                // Any value not handled above, such as TYPE_ITEM_HEADER, is ignored if it appears
                // in a type array.
                default:
                    break;
            }
        }
        return resultList;
    }

    private static HomeFormat formatItemHeader(String header, int headerType) {
        HomeFormat data = new HomeFormat();
        data._type = TYPE_ITEM_HEADER;
        data._headerText = header;
        data._headerType = headerType;
        return data;
    }

    /**
     * Builds a plain header row, then adds the service set type, so the header and its content row
     * share serviceSetType.
     */
    private static HomeFormat formatItemHeader4ServiceSet(String header, int headerType, int serviceSetType) {
        HomeFormat data = formatItemHeader(header, headerType);
        data.serviceSetType = serviceSetType;
        return data;
    }

    private static HomeFormat formatFooter(HomeBean bean, boolean isHome) {
        // On the home page a footer is always built; elsewhere only when commonGuideList is null
        // or empty. For example, a spot page with three common guides gets no footer. bean.data is
        // read directly, relying on processBean's null check.
        if (isHome ||
                ((bean != null && bean.data != null && bean.data.commonGuideList != null && bean.data.commonGuideList.size() > 0) == false)) {
            HomeFormat data = new HomeFormat();
            data._type = TYPE_FOOTER;
            data.hasPhone = bean.data.hasPhone;
            data.hasTalk = bean.data.hasTalk;
            data.hasDemand = bean.data.hasDemand;
            return data;
        }
        return null;
    }

    private static HomeFormat formatHotSpotList(HomeBean bean) {
        List<HomeBean.Data.HotSpotList> spotList = bean.data.hotSpotList;
        // Null and empty lists are treated alike. The list is stored by reference, not copied.
        if (spotList == null || spotList.size() == 0) return null;
        HomeFormat data = new HomeFormat();
        data._type = TYPE_HOT_SPOT_LIST;

        data.hotSpotList = spotList;
        return data;
    }

    private static HomeFormat formatPlayList(HomeBean bean) {
        List<HomeBean.Data.PlayList> playList = bean.data.playList;
        if (playList == null || playList.size() == 0) return null;
        HomeFormat data = new HomeFormat();
        data._type = TYPE_PLAY_LIST;

        data.playList = playList;
        return data;
    }

    private static ArrayList<HomeFormat> formatCommentGuideList(HomeBean bean) {
        List<SpotDetailEntity> guideList = bean.data.commonGuideList;
        if (guideList == null || guideList.size() == 0) return null;
        ArrayList<HomeFormat> result = new ArrayList<>();
        // Adds one row per non-null item and no header, so three guides give three
        // TYPE_COMMON_GUIDE_LIST rows.
        for (SpotDetailEntity listItem : guideList) {
            HomeFormat data = formatCommentGuideListItem(listItem);
            if (data != null) result.add(data);
        }
        return result;
    }

    private static HomeFormat formatCommentGuideListItem(SpotDetailEntity guide) {
        if (guide == null) return null;
        HomeFormat data = new HomeFormat();
        data._type = TYPE_COMMON_GUIDE_LIST;
        data.commonGuideListItem = guide;
        return data;
    }

    private static ArrayList<HomeFormat> formatServiceSetList(HomeBean bean) {
        List<HomeBean.Data.ServiceSetList> serviceSetList = bean.data.serviceSetList;
        if (serviceSetList == null || serviceSetList.size() == 0) return null;
        ArrayList<HomeFormat> result = new ArrayList<>();
        for (HomeBean.Data.ServiceSetList data : serviceSetList) {
            HomeFormat service = formatServiceList(data);
            if (service != null) {
                // The header is built from the formatted row, so its title and type match the set.
                // A set with no items adds neither row.
                result.add(formatItemHeader4ServiceSet(service.serviceSetTitle, TYPE_SERVICE_SET_LIST, service.serviceSetType));
                result.add(service);
            }
        }
        return result;
    }

    private static HomeFormat formatServiceList(HomeBean.Data.ServiceSetList serviceList) {
        if (serviceList == null || serviceList.guideServiceList == null || serviceList.guideServiceList.size() == 0)
            return null;
        HomeFormat data = new HomeFormat();
        data._type = TYPE_SERVICE_SET_LIST;
        data.serviceSetTitle = serviceList.title;
        data.serviceSetType = serviceList.type;
        data.serviceSetItemList = serviceList.guideServiceList;
        return data;
    }

    private static HomeFormat formatCommentGuide(HomeBean bean) {
        HomeBean.Data.CommentGuide data = bean.data.commentGuide;
        // A comment guide whose logo is null or empty is treated as absent.
        if (data == null || TextUtils.isEmpty(data.logo)) return null;
        HomeFormat result = new HomeFormat();
        result._type = TYPE_COMMENT_GUIDE;
        result.commentGuide = data;
        return result;
    }

    private static HomeFormat formatGuideList(HomeBean bean) {
        List<GuideListEntity> guideList = bean.data.guideList;
        if (guideList == null || guideList.size() == 0) return null;
        HomeFormat result = new HomeFormat();
        result._type = TYPE_GUIDE_LIST;
        result.guideList = guideList;
        return result;
    }

    /**
     * make layout guide list and comment guide
     * regulate bottom margin for guide list
     * regulate top margin for comment guide
     */
    private static ArrayList<HomeFormat> formatGuideSet(HomeBean bean) {
        ArrayList<HomeFormat> result = new ArrayList<>();
        HomeFormat commentGuide = formatCommentGuide(bean);
        HomeFormat guideList = formatGuideList(bean);
        if (guideList != null) {
            // Sets a 48 dp bottom margin when no comment guide follows, and none when one does.
            guideList._bottomMargin = commentGuide == null ? SystemInfo.dp2px(48.0F) : 0;
            result.add(formatItemHeader(HEADER_GUIDE_LIST, TYPE_GUIDE_LIST));
            result.add(guideList);
        }

        if (commentGuide != null) {
            // Sets a 28 dp top margin only when the guide list sits above the comment guide; on
            // its own, the comment guide gets no top margin.
            commentGuide._topMargin = guideList != null ? SystemInfo.dp2px(28.0F) : 0;
            result.add(commentGuide);
        }
        return result;
    }

    private static HomeFormat formatForwardList(HomeBean bean) {
        List<HomeBean.Data.ForwardTypeList> forwardTypeList = bean.data.forwardTypeList;
        if (forwardTypeList == null || forwardTypeList.size() == 0) return null;
        HomeFormat result = new HomeFormat();
        result._type = TYPE_FORWARD_LIST;
        result.forwardTypeList = forwardTypeList;
        return result;
    }

    private static HomeFormat formatAdCard(HomeBean bean) {
        List<HomeBean.Data.AdCardList> adCardList = bean.data.adCardList;
        if (adCardList == null || adCardList.size() == 0) return null;
        HomeFormat result = new HomeFormat();
        result._type = TYPE_AD_CARD;
        result.adCardList = adCardList;
        return result;
    }
}
