/*
 * Converts a numeric formula argument into upper-case Chinese currency wording, using 圆/万/亿 units,
 * 拾/佰/仟 places, and 角 and 分. getValue evaluates the single argument, passes its string form to
 * numberToCString and returns the text as type 2. The wrong number of arguments, or a value that
 * is not a BigDecimal literal, gives a type-6 result with no text. numberToCString builds the
 * integer part right to left by prepending, then appends the fraction.
 */
package com.obmerex.util.formula.function;

import com.obmerex.util.formula.CFormula;
import com.obmerex.util.formula.FormulaException;
import com.obmerex.util.formula.FormulaValue;

import java.math.BigDecimal;
import java.util.List;

public class ToChinessCurrencyStr extends Function {

    public ToChinessCurrencyStr() {
        super();
    }

    public FormulaValue getValue(List argList) throws FormulaException {

        FormulaValue stResult = new FormulaValue();
        stResult.nDataType = 6;

        // Any count other than exactly one argument leaves the result at type 6 with no string
        // value.
        if (argList.size() != 1) {
            stResult.nDataType = 6;
        } else {
            FormulaValue stValue1 = new FormulaValue(); // 参数1
            stValue1 = ((CFormula) argList.get(0)).getValue(); // 获取表达式值

            // 转化为字符串
            stResult.nDataType = 2;
            String chineseStr = numberToCString(stValue1.sStringValue());

            // Only null, which numberToCString returns for input that BigDecimal rejects, switches
            // back to type 6; its "err" and "err input" strings come back as type-2 text.
            if (chineseStr != null) {
                stResult.sStringValue(chineseStr);
            } else {
                stResult.nDataType = 6;
            }
        }

        return stResult;
    }

    /**
     * Digits are read from the right in groups of four: j is the place within a group (0 to 3) and
     * k is the group index that picks from unit, so 123456 becomes 壹拾贰万叁仟肆佰伍拾陆圆整.
     */
    private String numberToCString(String s) {
        String t = null;
        try {
            new BigDecimal(s);
        } catch (NumberFormatException nfe) {
            return t;
        }

        try {
            char c;
            char tc;

            t = "";
            String s1 = s;
            boolean bHasDot = false;
            int i = s1.indexOf('.');
            if (i == -1) {
                i = s1.length();
            } else {
                bHasDot = true;
            }
            String s2 = s1.substring(0, i).trim();
            String s3 = s1.substring(i);
            int len = s2.length();
            // unit[k] is the unit of group k counted from the right; a 17th integer digit would
            // need unit[4], which throws and ends in the catch below.
            char[] unit = new char[] { '圆', '万', '亿', '万' }; // 4个
            char[] subunit = new char[] { '拾', '佰', '仟' }; // 3个
            int j = 0;
            int k = 0;
            // oldC holds the previously read, less significant digit; it starts as a non-'0'
            // character so the first digit never adds a 零.
            char oldC = '3';
            char zero = '零';
            t = unit[0] + t;
            boolean oldHasN = false;
            boolean hasN = false;
            boolean allZero = true;
            for (int m = 0; m < len; m++) {
                // On entering a new group: if the finished group had no non-zero digit and k is
                // even, that group was a 万 group, so its 万 is removed again, while 圆 and 亿 stay;
                // if it had one and its top digit was 0, a 零 separates it from the higher group.
                if ((j == 0) && (m != 0)) {
                    if (!hasN) {
                        if ((k % 2) == 0) {
                            t = t.substring(1);
                        }
                    } else if (oldC == '0') {
                        t = zero + t;
                    }

                    t = unit[k] + t;
                    oldHasN = hasN;
                    hasN = false;
                }

                c = s2.charAt(len - m - 1);
                // Zeros add a single 零 only once a lower non-zero digit exists in the same group,
                // so 1005 gives 壹仟零伍圆 while 1000 gives 壹仟圆.
                if ((oldC == '0') && (c != '0') && (hasN)) {
                    t = zero + t;
                }

                if (c != '0') {
                    if (j != 0)
                        t = subunit[j - 1] + t;
                    tc = '0';
                    switch (c) {
                    case '1':
                        tc = '壹';
                        break;
                    case '2':
                        tc = '贰';
                        break;
                    case '3':
                        tc = '叁';
                        break;
                    case '4':
                        tc = '肆';
                        break;
                    case '5':
                        tc = '伍';
                        break;
                    case '6':
                        tc = '陆';
                        break;
                    case '7':
                        tc = '柒';
                        break;
                    case '8':
                        tc = '捌';
                        break;
                    case '9':
                        tc = '玖';
                        break;
                    }
                    // A non-digit character, such as the sign of "-5" or the E of "1E3", leaves tc
                    // at '0' and returns "err".
                    if (tc == '0') {
                        return ("err");
                    } else {
                        hasN = true;
                        allZero = false;
                        t = tc + t;
                    }
                }
                oldC = c;
                j++;
                if (j == 4) {
                    k++;
                    j = 0;
                }
            }

            // Leading zeros leave the top group with no non-zero digit, so its unit is cut off,
            // along with one more character when the group below was empty too, and a leading 零 is
            // dropped: 00005 becomes 伍圆.
            if (allZero) {
                t = "零圆";
            } else {
                int bb = 0;
                if (!hasN) {
                    bb++;
                    if (!oldHasN) {
                        bb++;
                    }
                }
                if (bb != 0) {
                    t = t.substring(bb);
                }
                if (t.charAt(0) == '零')
                    t = t.substring(1);
            }

            // 处理分角
            char cornunit[] = { '角', '分' };
            char corn[] = new char[2];
            // Only the first two fraction digits are read, without rounding, so 1.239 gives
            // 壹圆贰角叁分.
            if (bHasDot) {
                s3 = s3.substring(1).trim();
                len = s3.length();
                corn[0] = s3.charAt(0);
                if (len > 1) {
                    corn[1] = s3.charAt(1);
                } else {
                    corn[1] = '0';
                }

                if ((corn[0] == '0') && (corn[1] == '0')) {
                    t = t + '整';
                    return (t);
                } else {
                    // With a zero integer part the 零圆 is dropped, so 0.5 gives 伍角.
                    if (allZero) {
                        t = "";
                    }
                    c = '0';
                    for (int k1 = 0; k1 < 2; k1++) {
                        char curchar = corn[k1];
                        c = '0';
                        // A zero 分 after the 角 is not written: 1.50 gives 壹圆伍角.
                        if ((k1 == 1) && (curchar == '0')) {
                            break;
                        }
                        switch (curchar) {
                        case '1':
                            c = '壹';
                            break;
                        case '2':
                            c = '贰';
                            break;
                        case '3':
                            c = '叁';
                            break;
                        case '4':
                            c = '肆';
                            break;
                        case '5':
                            c = '伍';
                            break;
                        case '6':
                            c = '陆';
                            break;
                        case '7':
                            c = '柒';
                            break;
                        case '8':
                            c = '捌';
                            break;
                        case '9':
                            c = '玖';
                            break;
                        case '0':
                            c = zero;
                            break;
                        default:
                            break;
                        }
                        if (c == '0') {
                            return ("err");
                        } else {
                            t = t + c;
                            if (k1 == 0) {
                                if (curchar != '0') {
                                    t = t + cornunit[0];
                                } else {
                                    // A zero 角 is written as 零 only after a non-zero integer part:
                                    // 1.05 gives 壹圆零伍分, but 0.05 gives 伍分.
                                    if (allZero)
                                        t = "";
                                }
                            }
                            if (k1 == 1) {
                                t = t + cornunit[1];
                            }
                        }
                    }
                }
                return (t);
            }
            else {
                t = t + '整';
                return t;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return ("err input");
        }
    }
}
