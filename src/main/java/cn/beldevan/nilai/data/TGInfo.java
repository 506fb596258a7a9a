/*
 * Gathers one detail record's data: user and car, favourite state with its id, report status,
 * share data, images, plays, comment summary and services. Unlike the list-typed filters
 * elsewhere, the query fields and snsList here are plain strings.
 */
package cn.beldevan.nilai.data;

import java.util.List;

public class TGInfo {
    public User user;
    public Car car;

    /**
     * 用于收藏和取消收藏用
     */
    public String favoriteId;

    public int favorite;

    public Share share;

    /**
     * 当前用户是否举报过该服务。该字段只对已登录用户有效
     *
     * 2：未举报
     * 1：审核中
     * 3：已下架
     */
    public int reportStatus;

    public List<Image> imageList;

    public String queryAgeList;
    public String queryConstellationList;
    public String queryIndustryList;
    public String queryLabelList;
    public String queryLanguageList;

    public String snsList;

    public List<TGPlay> playList;

    public TGComment comment;

    public List<TGService> guideServiceList;
}
