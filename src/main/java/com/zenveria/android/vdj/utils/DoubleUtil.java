/*
 * Does decimal arithmetic on doubles by turning each operand into a BigDecimal through
 * Double.toString. As a result, 0.1 + 0.2 returns 0.3 rather than 0.30000000000000004.
 */
package com.zenveria.android.vdj.utils;

import java.math.BigDecimal;

/**
 * 精确的加减乘除，避免double运算的误差
 */
public class DoubleUtil {

    private static final int DIV_SCALE = 10;

    public static double add(double a, double b) {
        return new BigDecimal(Double.toString(a)).add(new BigDecimal(Double.toString(b))).doubleValue();
    }

    public static double sub(double a, double b) {
        return new BigDecimal(Double.toString(a)).subtract(new BigDecimal(Double.toString(b))).doubleValue();
    }

    public static double mul(double a, double b) {
        return new BigDecimal(Double.toString(a)).multiply(new BigDecimal(Double.toString(b))).doubleValue();
    }

    public static double div(double a, double b) {
        // The quotient is cut to 10 places with half-up rounding, so 1/3 gives 0.3333333333. A
        // zero divisor makes BigDecimal throw ArithmeticException.
        return new BigDecimal(Double.toString(a)).divide(new BigDecimal(Double.toString(b)), DIV_SCALE, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
