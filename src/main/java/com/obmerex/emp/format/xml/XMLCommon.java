/*
 * Static helpers that scan an XML string with plain index searches instead of a parser.
 * getNextTagName reads the name after the next "<" and passes over comments and "<?" declarations.
 * findByTagName uses it to step over whole sibling elements until the wanted name appears.
 * locateTag adds the "*" wildcard and hands the found name back through a buffer, and unescape
 * decodes the text values that the formats cut out.
 */
package com.obmerex.emp.format.xml;

import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.format.EMPFormatException;
import com.obmerex.emp.log.EMPLog;

/**
 * 封装XML格式中的常用内容
 */
public class XMLCommon {

    /**
     * 得到字符串中的下一个标签名
     */
    public static String getNextTagName(String src, int offset) {
        int ltIndex, gtIndex, spaceIndex, selfCloseIndex, minIndex;
        boolean isComment = true;
        int myOffset = offset;

        String tagName = new String();

        // A name is the text after "<" up to the first ">", space or "/>". So "<br/>" gives "br",
        // and from offset 1 in "<a>x</a>" the end tag gives "/a".
        while (isComment) {
            ltIndex = src.indexOf("<", myOffset);
            gtIndex = src.indexOf(">", ltIndex);
            spaceIndex = src.indexOf(" ", ltIndex);
            selfCloseIndex = src.indexOf("/>", ltIndex);

            if (ltIndex == -1 || (gtIndex == -1 && spaceIndex == -1 && selfCloseIndex == -1)) return null;
            if (gtIndex == -1) gtIndex = Integer.MAX_VALUE;
            if (spaceIndex == -1) spaceIndex = Integer.MAX_VALUE;
            if (selfCloseIndex == -1) selfCloseIndex = Integer.MAX_VALUE;

            minIndex = Math.min(gtIndex, Math.min(spaceIndex, selfCloseIndex));

            tagName = src.substring(ltIndex + 1, minIndex).trim();
            // Comment and declaration names are skipped by restarting the search at their cut-off
            // point; any other name, end tags included, is returned.
            if (tagName.startsWith("!--") || tagName.startsWith("?"))
                myOffset = minIndex;
            else
                isComment = false;
        }

        return tagName;
    }

    /**
     * 根据标签名称找到标签所在的位置(相对字符串的起始位置)
     */
    public static int findByTagName(String src, String tagName, int offset) {
        String nextTagName;
        int tagIndex, endTagIndex, selfEndIndex;

        int myOffset = offset;

        while (true) {
            nextTagName = getNextTagName(src, myOffset);
            if (nextTagName == null) return -1;

            // getNextTagName may have skipped comments, so the start is found by searching again
            // for "<" plus the name.
            tagIndex = src.indexOf("<" + nextTagName, myOffset);

            if (nextTagName.equals(tagName)) {
                return tagIndex;
            }

            endTagIndex = src.indexOf("</" + nextTagName + ">", tagIndex);
            int gtIndex = src.indexOf(">", tagIndex);
            selfEndIndex = (gtIndex > 0 && src.charAt(gtIndex - 1) == '/') ? gtIndex - 1 : -1;

            // Neither an end tag nor a self-closing "/>" exists, so the element cannot be skipped.
            if (endTagIndex == -1 && selfEndIndex == -1) return -1;

            if (endTagIndex == -1) endTagIndex = Integer.MAX_VALUE;
            if (selfEndIndex == -1) selfEndIndex = Integer.MAX_VALUE;

            // Skip past whichever end comes first. Searching "<a>1</a><b/>" for "b": "a" has
            // "</a>" at 4 and no self-close, so the offset becomes 4+1+3=8, where "<b" matches. An
            // end-tag name such as "/x" finds no "<//x>", and usually no "/" before its ">", so
            // reaching a parent's end tag yields -1.
            if (endTagIndex > selfEndIndex) {
                myOffset = selfEndIndex + 2;
            } else {
                myOffset = endTagIndex + nextTagName.length() + 3;
            }
        }
    }

    /**
     * 定位传入标签名的位置，可支持通配符*匹配。并将匹配到的标签名加入到sb中。
     */
    public static int locateTag(String src, int offset, String tagName,
        StringBuffer sb, Class formatClass) throws EMPFormatException {
        int index;
        String realTagName;

        String classFullName = formatClass.getName();
        String className = classFullName.substring(classFullName.lastIndexOf(".") + 1);

        if ("*".equals(tagName)) {
            realTagName = getNextTagName(src, offset);

            // With "*" the next tag itself is taken, and an end tag there means no further sibling
            // follows.
            if (realTagName == null || realTagName.startsWith("/")) {
                EMPLog.log(EMPConstance.EMP_FORMAT, EMPLog.DEBUG, 0, className
                    + " unformat: Next tag not found! ", null);
                return -1;
            }

            //根据标签名获得标签名称所在字符串的位置
            index = findByTagName(src, realTagName, offset);
        } else {
            index = findByTagName(src, tagName, offset);

            if (index == -1) {
                EMPLog.log(EMPConstance.EMP_FORMAT, EMPLog.DEBUG, 0, className
                    + " unformat: Tag <" + tagName + "> not found! ", null);
                return -1;
            }

            realTagName = tagName;
        }

        // The name is appended only when a position is returned.
        sb.append(realTagName);

        return index;
    }

    /**
     * The text of an escaped XML value: the five predefined entities back to their characters.
     */
    public static String unescape(String src) {
        // "&amp;" is replaced last, so "&amp;lt;" becomes the text "&lt;" instead of being decoded
        // twice to "<".
        return src.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }
}
