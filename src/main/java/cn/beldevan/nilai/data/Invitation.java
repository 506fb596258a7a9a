/*
 * Holds an invitation code with its discount, share text and a Share payload.
 */
package cn.beldevan.nilai.data;

public class Invitation {
    public String status;
    public String discountPrice;
    public String shareText;
    public String invitationCode;
    public Share share;
}
