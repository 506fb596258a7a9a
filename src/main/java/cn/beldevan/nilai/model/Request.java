package cn.beldevan.nilai.model;

import java.io.File;
import java.io.Serializable;
import java.util.Map;

/**
 * <p>Description: 封装HTTP GET POST 传递参数信息 </p> 
 */
public class Request implements Serializable{
	
	/**
	 * HTTP request parameters: host plus path make the URL, and paramers or the maps carry the
	 * arguments.
	 */
	private static final long serialVersionUID = 6007535295645849578L;
	
	public String host; //请求路由
	public String path; //请求路径
	public String paramers; //参数信息
	public String isMd5; //是否启用md5加密
	public Map<String, String> paramersInfo; //键值对参数
	public Map<String, File> paramersFiles; //文件参数

}
