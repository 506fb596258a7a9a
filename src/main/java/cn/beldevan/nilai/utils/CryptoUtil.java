/*
 * Percent-encodes request parameter values as UTF-8 form text and decodes text from the server the
 * same way, with null passing through unchanged. encrypt and toMediaContent only delegate to
 * encode and decode.
 */
package cn.beldevan.nilai.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * 请求参数的编码：请求体和查询串是直接拼接的，自由文本（中文、空格、&、=、+）先按 UTF-8 百分号编码，
 * 服务器按表单解码即得原文；decode 为其逆过程
 */
public class CryptoUtil {

	private static final String CHARSET = "UTF-8";

	/**
	 * 编码参数值；null 仍为 null
	 */
	public static String encode(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, CHARSET);
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this is not expected to
			// happen. Rethrowing it unchecked keeps callers free of the checked exception.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 与 {@link #encode(String)} 相同，用于提交订单、评价等参数
	 */
	public static String encrypt(String value) {
		return encode(value);
	}

	/**
	 * 解码服务器返回的编码文本；不是合法编码的文本原样返回
	 */
	public static String decode(String value) {
		if (value == null) {
			return null;
		}
		try {
			// Form decoding also turns "+" into a space, which reverses how encode writes spaces.
			return URLDecoder.decode(value, CHARSET);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		} catch (IllegalArgumentException e) {
			// A malformed escape makes URLDecoder throw; "50%" has an incomplete escape, so it
			// comes back unchanged as "50%".
			return value;
		}
	}

	/**
	 * 服务器保存的图文内容转为编辑页使用的文本
	 */
	public static String toMediaContent(String value) {
		return decode(value);
	}

	/**
	 * 界面显示用的文本，null 显示为空
	 */
	public static String toDisplayText(String value) {
		return value == null ? "" : value;
	}

	public static Drawable getDrawable(Context context, int resId) {
		return ContextCompat.getDrawable(context, resId);
	}
}
