/*
 * Makes six-digit codes; %06d pads with zeros, so 4821 becomes "004821".
 */
package cn.beldevan.nilai.utils;

import java.util.Random;

/**
 * 随机校验码
 */
public class RandomUtil {

	private static final Random RANDOM = new Random();

	/**
	 * 6 位随机数字
	 */
	public static String getCheckCode() {
		return String.format("%06d", RANDOM.nextInt(1000000));
	}
}
