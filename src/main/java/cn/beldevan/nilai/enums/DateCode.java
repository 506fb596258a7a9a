/*
 * Holds four-digit integer codes laid out as a thousands digit, a hundreds digit and a two-digit
 * tail, with helpers that build such a code and read its parts back. The constants use thousands
 * digits 1 and 2, hundreds digits 1 to 5 and tails 07, 09, 10, 11 and 16.
 */
package cn.beldevan.nilai.enums;

public class DateCode {
    public static final int CODE_2207 = 2207;
    public static final int CODE_2307 = 2307;
    public static final int CODE_2407 = 2407;
    public static final int CODE_2507 = 2507;
    public static final int CODE_2109 = 2109;
    public static final int CODE_2209 = 2209;
    public static final int CODE_2309 = 2309;
    public static final int CODE_2409 = 2409;
    public static final int CODE_2509 = 2509;
    public static final int CODE_2110 = 2110;
    public static final int CODE_2210 = 2210;
    public static final int CODE_2310 = 2310;
    public static final int CODE_2410 = 2410;
    public static final int CODE_2510 = 2510;
    public static final int CODE_2111 = 2111;
    public static final int CODE_2211 = 2211;
    public static final int CODE_2311 = 2311;
    public static final int CODE_2411 = 2411;
    public static final int CODE_2511 = 2511;
    public static final int CODE_2116 = 2116;
    public static final int CODE_2216 = 2216;
    public static final int CODE_2316 = 2316;
    public static final int CODE_2416 = 2416;
    public static final int CODE_2516 = 2516;

    /**
     * This group repeats the hundreds digits and tails of the group above with thousands digit 1,
     * so isBefore2000 is true for each of these and false for each 2xxx constant.
     */
    public static final int CODE_1107 = 1107;
    public static final int CODE_1207 = 1207;
    public static final int CODE_1307 = 1307;
    public static final int CODE_1407 = 1407;
    public static final int CODE_1507 = 1507;
    public static final int CODE_1109 = 1109;
    public static final int CODE_1209 = 1209;
    public static final int CODE_1309 = 1309;
    public static final int CODE_1409 = 1409;
    public static final int CODE_1509 = 1509;
    public static final int CODE_1110 = 1110;
    public static final int CODE_1210 = 1210;
    public static final int CODE_1310 = 1310;
    public static final int CODE_1410 = 1410;
    public static final int CODE_1510 = 1510;
    public static final int CODE_1111 = 1111;
    public static final int CODE_1211 = 1211;
    public static final int CODE_1311 = 1311;
    public static final int CODE_1411 = 1411;
    public static final int CODE_1511 = 1511;
    public static final int CODE_1116 = 1116;
    public static final int CODE_1216 = 1216;
    public static final int CODE_1316 = 1316;
    public static final int CODE_1416 = 1416;
    public static final int CODE_1516 = 1516;
    /**
     * Although placed last, CODE_2107 belongs to the 2xxx group, completing its 07 tail alongside
     * CODE_2207 to CODE_2507.
     */
    public static final int CODE_2107 = 2107;

    /**
     * 由千位、百位和后两位组合成编码
     */
    public static int buildCode(int year,
                                int month,
                                int monthDay) {
        // Example: buildCode(2, 1, 7) = 2000 + 100 + 7 = 2107. The parts read back only while
        // month is 0–9 and monthDay is 0–99; buildCode(2, 12, 7) gives 3207, whose thousands digit
        // is 3.
        return year * 1000 + month * 100 + monthDay;
    }

    /**
     * 取百位数字
     */
    public static int getHundredsDigit(int code) {
        // Dividing by 100 drops the tail and % 10 keeps one digit: 2316 / 100 = 23, and 23 % 10 =
        // 3.
        return (code / 100) % 10;
    }

    /**
     * 取千位数字
     */
    public static int getThousandsDigit(int code) {
        // 2316 / 1000 = 2, giving 2; a five-digit value wraps, as 12316 gives 12 % 10 = 2.
        return (code / 1000) % 10;
    }

    public static boolean isBefore2000(int code) {
        return code < 2000;
    }

    /**
     * 后两位是否为 09
     */
    public static boolean endsWithNine(int code) {
        // Only a tail of exactly 09 matches: 2109 % 100 = 9 is true, while 2119 % 100 = 19 is
        // false.
        return code % 100 == 9;
    }
}
