/*
 * Multiplies and subtracts doubles through BigDecimals built from Double.toString. For example,
 * 0.1 minus 0.01 yields 0.09 rather than 0.09000000000000001.
 */
package cn.beldevan.nilai.utils;

import java.math.BigDecimal;

/**
 * 金额计算，用 BigDecimal 避免浮点误差
 */
public class MathUtil {

	public static double mul(double v1, double v2) {
		return new BigDecimal(Double.toString(v1)).multiply(new BigDecimal(Double.toString(v2))).doubleValue();
	}

	public static double sub(double v1, double v2) {
		return new BigDecimal(Double.toString(v1)).subtract(new BigDecimal(Double.toString(v2))).doubleValue();
	}
}
