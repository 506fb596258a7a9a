/*
 * Payment result: price, integer pay type, third-party response string and status.
 */
package cn.beldevan.nilai.data;

public class PayInfo {
    public String price;
    public int payType;
    public String thirdResponse;
    public String status;
}
