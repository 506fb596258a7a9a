/*
 * Holds share content: status, title, description, image and link url.
 */
package cn.beldevan.nilai.data;

public class Share {

	public String status;
	public String title;
	public String description;
	public String image;
	public String url;
	
	
}
