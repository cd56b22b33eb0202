/*
 * Splits text into lines of a given display width, counting a full-width char as one unit and any
 * other char as half a unit. getDivideVals first cuts the text at a separator and passes each
 * piece to splitStrFullCharacter, which keeps asking getSplitIndex where the next line ends.
 * isFullCharacter, backed by isChinese, gives each char its width, so a line holds maxLen
 * full-width chars, twice as many others, or a mix whose widths sum to at most maxLen.
 */
package cn.net.ixvedex.std.aifrcp.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 汉字拆分，主要是将字符串尽可能均匀地拆分为指定字数的子字符串。含有中文字符时，有可能出现每行字数刚好相等，或差一个字的情况
 * 
 * <BR>
 * <B>函数与原输入参数之间的关系如下：</B><BR>
 * <BLOCKQUOTE>
 *   <LI><B>getDivideVals<B><BR>
 *   将一段原始文字propVal先按换行符分段，再将每段拆分为指定字数maxLen的多行文字</LI>
 * </BLOCKQUOTE>
 * 
 *  <BR><B>载入属性的范例如下：</B><BR>
 *  <BLOCKQUOTE>
 *    <LI>List<String> retValues = KChineseSplitter.getDivideVals("本程序将该文字将拆分为九行。", 9)</LI>
 *  </BLOCKQUOTE>
 *                     
 */
public class KChineseSplitter{

    /**
     * 将文字字符串propVal按照最大line字符数maxLen进行分行
     * @param propVal 欲处理的文字字符串
     * @param maxLen  每行最多容许的最大字符串
     */
    public static List<String> getDivideVals(String propVal, int maxLen){
        return getDivideVals(propVal, maxLen, "\n");
    }

    /**
     * 将文字字符串propVal按照最大line字符数maxLen进行分行
     * @param propVal    欲处理的文字字符串
     * @param maxLen     每行最多容许的最大字符串
     * @param splitFlag  原始文字提供的换行符
     */
    public static List<String> getDivideVals(String propVal, int maxLen, String splitFlag){
        List<String> res = new ArrayList<String>();
        // With empty text or a non-positive width nothing is split by width: the text is only cut
        // at the separator, or returned as the single element, which may itself be null or empty.
        if (KUtil.isEmpty(propVal) || maxLen <= 0){
            if (splitFlag != null && !"".equals(splitFlag) && !KUtil.isEmpty(propVal)){
                // split reads splitFlag as a regular expression and drops trailing empty pieces,
                // so "a\n\n" gives only "a".
                String[] texts = propVal.split(splitFlag);
                for (int j = 0;j < texts.length;j++)
                    res.add(texts[j]);
                return res;
            }
            res.add(propVal);
            return res;
        }

        String[] texts;
        if (splitFlag != null && !"".equals(splitFlag))
            texts = propVal.split(splitFlag);
        else
            texts = new String[]{propVal};

        for (int j = 0;j < texts.length;j++){
            String text = texts[j];
            if (maxLen > 0){
                // Each separated piece gets its own lines, so no line spans a separator, and an
                // empty piece still yields one empty line.
                List<String> splitRes = splitStrFullCharacter(text, maxLen);
                res.addAll(splitRes);
            }
            else{
                res.add(text);
            }
        }
        return res;
    }

    /**
     * Breaks str into pieces of charNum width units each; the remainder is added last, unless an
     * exact fit left it empty (an empty str still gives one empty piece).
     */
    public static List<String> splitStrFullCharacter(String str, int charNum){
        List<String> res = new ArrayList<String>();
        int index = getSplitIndex(str, charNum);
        // Example with width 2: "a汉字b" sums 0.5, 1.5, then 2.5 at 字, so index 2 cuts "a汉"; the
        // rest "字b" sums to 1.5, gives -1 and is added whole. The loop ends because one char
        // weighs at most 1, so for charNum of 1 or more the index is at least 1.
        while (index > 0){
            res.add(str.substring(0, index));
            str = str.substring(index);
            index = getSplitIndex(str, charNum);
        }
        if (res.isEmpty() || str.length() > 0)
            res.add(str);
        return res;
    }

    public static double getFullCharacterCount(String str){
        char[] chars = str.toCharArray();
        double counter = 0.0;
        for (int i = 0;i < chars.length;i++){
            if (isFullCharacter(chars[i])){
                counter += 1.0;
            }
            else
                counter += 0.5;
        }
        return counter;
    }

    /**
     * Returns i + 1 when the running width hits charNum exactly, i when char i would overshoot it,
     * and -1 when the whole string is narrower; halves and whole numbers are exact in double, so
     * the equality test holds.
     */
    public static int getSplitIndex(String str, double charNum){
        char[] chars = str.toCharArray();
        double counter = 0.0;
        for (int i = 0;i < chars.length;i++){
            if (isFullCharacter(chars[i])){
                counter += 1.0;
            }
            else
                counter += 0.5;
            if (counter == charNum)
                return i + 1;
            if (counter > charNum)
                return i;
        }
        return -1;
    }

    public static boolean isChinese(char c){
        Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
        // Any char in these blocks counts as full width, including the general and CJK punctuation
        // blocks and the whole halfwidth-and-fullwidth block.
        if ((ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS)
                || (ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS)
                || (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A)
                || (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B)
                || (ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION)
                || (ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS)
                || (ub == Character.UnicodeBlock.GENERAL_PUNCTUATION))
            return true;
        return false;
    }

    public static boolean isFullCharacter(char c){
        if (isChinese(c))
            return true;
        String temp = String.valueOf(c);
        // A char matching this range or the numeric ranges below also counts as full width; every
        // other char counts as half.
        if (temp.matches("[一-龥]"))
            return true;
        int charValue = c;
        if (((charValue >= 65281) && (charValue <= 65374))
                || ((charValue >= 12288) && (charValue <= 12290))
                || (charValue == 9474))
            return true;
        return false;
    }
}
