/*
 * Holds the filter values shared by list loaders and reloads whenever one changes. Each setter
 * stores its value and then calls refresh from RefreshFetchAdapter, while subclasses read the
 * protected fields when they build a request. The loaded flag is only read and written through
 * isLoaded and setLoaded, which subclasses drive.
 */
package cn.beldevan.nilai.adapter;

import cn.beldevan.nilai.adapter2.RefreshFetchAdapter;

public abstract class ParamLoader<T> extends RefreshFetchAdapter<T> {
    protected String cityName;
    protected String categoryId;
    protected String regionId;
    protected String typeId;
    protected String sortKey;
    protected String keyword;
    private boolean loaded;

    public ParamLoader(Class cls) {
        super(cls);
    }

    /**
     * Leaves regionId and typeId unchanged; the title argument is stored as keyword. Only one
     * refresh runs, however many values changed.
     */
    public void setFilters(String cityName, String title, String sortKey, String cateId) {
        this.cityName = cityName;
        this.keyword = title;
        this.sortKey = sortKey;
        this.categoryId = cateId;
        refresh();
    }

    /**
     * Overwrites all six filters, including nulls, then refreshes once.
     */
    public void setAllFilters(String cityName, String query, String sortKey, String category, String district, String theme) {
        this.cityName = cityName;
        this.keyword = query;
        this.sortKey = sortKey;
        this.categoryId = category;
        this.regionId = district;
        this.typeId = theme;
        refresh();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /**
     * Accepts null and still refreshes. The single-field setters below instead ignore null and
     * skip the refresh.
     */
    public void setCityName(String cityName) {
        this.cityName = cityName;
        refresh();
    }

    public void setCategoryId(String categoryId) {
        if (categoryId != null) {
            this.categoryId = categoryId;
            refresh();
        }
    }

    public void setRegionId(String regionId) {
        if (regionId != null) {
            this.regionId = regionId;
            refresh();
        }
    }

    public void setTypeId(String typeId) {
        if (typeId != null) {
            this.typeId = typeId;
            refresh();
        }
    }

    public void setSortKey(String sortKey) {
        if (sortKey != null) {
            this.sortKey = sortKey;
            refresh();
        }
    }
}
