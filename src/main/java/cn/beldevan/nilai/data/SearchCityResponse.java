/*
 * Wraps a status string with the SearchCity payload.
 */
package cn.beldevan.nilai.data;

public class SearchCityResponse {

    public String status;
    public SearchCity data;
}
