/*
 * Builds a string of a given number of random units, each drawn from one of several inclusive
 * ranges written like "10-100|A-D". The public random parses the '|'-separated list into ordered
 * {start, end} pairs. The private random scans those pairs once to decide whether letters, digits
 * or both are allowed. It then picks a range uniformly for each unit. Integer ranges yield whole
 * numbers appended in decimal; single-character ranges yield characters, which are drawn again
 * when they fail the letter/digit filter. The optional delimiter goes only between units.
 */
package com.obmerex.util.algorithm;

import java.util.Random;
import java.util.StringTokenizer;

/**
 * 随机字符串<br />
 *
 * 随机参数：–个总长度以及随机字符的来源列表
 */
public class RandomStringUtils {


    /**
     * 随机算法使用的随机参数.
     */
    private static final Random RANDOM = new Random();

    /**
     * 按取值范围生成随机字符串.
     *
     * @param count               随机单元的个数
     * @param randomNumberOptions 二维数组，每个元素为一个取值范围 {开始, 结束}
     * @param delim               每个随机单元的分割值, 可以是null
     * @param rand                随机数生成器
     * @return 随机字符串.
     */
    private static String random(int count, String[][] randomNumberOptions, String delim, Random rand) {

        // A count of zero returns "" before the ranges are looked at, so even an empty range list
        // is accepted then.
        if (count == 0) {
            return "";
        } else if (count < 0) {
            throw new IllegalArgumentException("Requested random string length "
                    + count + " is less than 0.");
        }

        int size = randomNumberOptions.length;
        //是否包含字母
        boolean letter = false;
        //是否包含数字
        boolean number = false;

        // A bound longer than one character marks numbers. Single characters are judged by code,
        // 48 to 57 for digits and 65 to 122 for letters. The loop stops once both flags are set.
        for (int i = 0; i < size; i++) {
            String[] strings = randomNumberOptions[i];
            String min = strings[0];
            String max = strings[1];
            if (letter && number) {
                break;
            }
            if ((min.length() > 1) || (max.length() > 1)) {
                //多位取值按数字范围处理
                number = true;
            } else {
                char minC = min.charAt(0);
                char maxC = max.charAt(0);
                //尚未包含数字才检查
                if (!number) {
                    //0~9之间才算是数字
                    number = (minC >= 48 && minC <= 57) || (maxC >= 48 && maxC <= 57);
                }
                //尚未包含字母才检查
                if (!letter) {
                    //A~z字母范围
                    letter = (minC >= 65 && minC <= 122) || (maxC >= 65 && maxC <= 122);
                }
            }
        }

        // Example: "!-/" sets neither flag and is refused here, as is an empty list.
        if (!letter && !number) {
            throw new IllegalArgumentException("取值范围错误。");
        }

        //存放随机字符的缓存
        StringBuffer sb = new StringBuffer();

        int index, start, end, offset, r;
        boolean numberValue;

        while (count != 0) {
            //随机选取一个取值范围
            index = rand.nextInt(size);
            numberValue = false;
            try {
                // A range whose bounds both parse as integers is used as numbers, otherwise character
                // codes are used. "A-D" gives 65 to 68, offset 4, so r is 'A' to 'D' inclusive.
                start = Integer.parseInt(randomNumberOptions[index][0]);
                numberValue = true;
            } catch (NumberFormatException e) {
                start = randomNumberOptions[index][0].charAt(0);
            }

            try {
                end = Integer.parseInt(randomNumberOptions[index][1]);
            } catch (NumberFormatException e) {
                end = randomNumberOptions[index][1].charAt(0);
                // Keeps both bounds on one scale. Example: "5-a" first parses start as 5, then end
                // 'a' fails, so the range becomes codes 53 to 97.
                if (numberValue) {
                    start = randomNumberOptions[index][0].charAt(0);
                    numberValue = false;
                }
            }

            //偏移量
            offset = end - start + 1;

            //产生一个随机的
            r = rand.nextInt(offset) + start;
            // With "A-z" the codes 91 to 96 are punctuation. They fail Character.isLetter, or
            // isLetterOrDigit when numbers are also allowed, and are drawn again.
            if (letter && !numberValue) {
                //如果包括字母并且当前不是数字的字符
                char c = (char) r;
                if ((letter && number && Character.isLetterOrDigit(c))
                        || (letter && Character.isLetter(c))
                        || (number && Character.isDigit(c))
                        || (!letter && !number)) {
                    //若是字母开关或者数字开关开了，并且满足条件就会输出
                    //或者字母开关、数字开关都没开，则输出任何字字符
                    sb.append(c);
                    //最后一个单元后不加分割值
                    if (delim != null && count > 1)
                        sb.append(delim);
                } else {
                    //说明这个字符不符合生成字符的条件
                    count++;
                }
            } else {
                //数字直接加入
                sb.append(r);
                if (delim != null && count > 1)
                    sb.append(delim);
            }

            // After a rejected character, count++ and this decrement cancel out, so the loop ends
            // only when exactly the requested number of units has been appended.
            count--;
        }

        return sb.toString();
    }

    /**
     * 使用随机字符串生成随机数
     * 例如
     * random(6, "10-100|A-D", " | ")
     * 随机结果保证在范围内且包括两端
     *
     * @param wholeLength 随机单元的个数
     * @param rangeList   以'|'分隔的取值范围列表，必须至少有一个范围，并且符合规则
     * @param delim       每个元素的分割符
     * @return 随机结果
     */
    public static synchronized String random(int wholeLength, String rangeList, String delim) {
        StringTokenizer st = new StringTokenizer(rangeList, "|");
        int i = 0;
        int len = st.countTokens();
        String[][] ranges = new String[len][2];
        // Each token is split at its first '-'; a token with no '-' makes substring throw
        // StringIndexOutOfBoundsException. An empty rangeList leaves ranges empty, which the
        // private method refuses unless wholeLength is 0.
        while (i < len) {
            //单个随机的数据源
            String random = st.nextToken();
            //数据源的开头
            String startStr = random.substring(0, random.indexOf("-"));
            //数据源的结尾
            String endStr = random.substring(random.indexOf("-") + 1, random.length());

            // Example: "100-10" parses and is stored as {"10", "100"}; "ab-c" fails to parse and
            // throws IllegalArgumentException.
            if (startStr.length() > 1 || endStr.length() > 1) {
                //多位取值必须为数字, 例如 0-10
                //判断开始到结束位置顺序
                try {
                    int startNum = Integer.parseInt(startStr);
                    int endNum = Integer.parseInt(endStr);
                    if (startNum > endNum) {
                        //开始编号大于结束编号
                        String tmp = startStr;
                        startStr = endStr;
                        endStr = tmp;
                    }

                } catch (NumberFormatException e) {
                    throw new IllegalArgumentException("取值范围设定错误 "
                            + startStr
                            + " 或 "
                            + endStr
                            + " 不是一个有效地范围值.");
                }
            } else {
                //单个字符
                if (startStr.charAt(0) > endStr.charAt(0)) {
                    //开始编号大于结束编号
                    String tmp = startStr;
                    // Example: "z-A" is stored as {"A", "z"}, so end - start + 1 stays positive
                    // when the private method calls nextInt.
                    startStr = endStr;
                    endStr = tmp;
                }
            }

            ranges[i][0] = startStr;
            ranges[i][1] = endStr;
            i++;
        }

        // The method is synchronized, so callers are serialized; every call draws from the shared
        // RANDOM.
        return random(wholeLength, ranges, delim, RANDOM);
    }

    public static void main(String[] args) {
        // Prints six units separated by " | ". Each unit is an integer from 10 to 100 or a letter
        // from 'A' to 'z'.
        System.out.println(random(6, "10-100|A-z", " | "));
    }

}
