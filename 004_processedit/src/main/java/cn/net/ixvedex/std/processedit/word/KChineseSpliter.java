/*
 * Breaks text into display lines in which CJK ideographs, CJK and general punctuation and
 * fullwidth forms weigh one column and every other char weighs half. getDivideVals cuts the text
 * at a separator and hands each piece to splitStrFullCharacter. That method repeatedly asks
 * getSplitIndex how many leading chars fit the width and peels them off. getSplitIndex weighs each
 * char through isFullCharacter and isChinese, and no method keeps state.
 */
package cn.net.ixvedex.std.processedit.word;

import cn.net.ixvedex.std.aifrcp.util.KUtil;

import java.lang.Character.UnicodeBlock;
import java.util.ArrayList;
import java.util.List;

/**
 * @description <p>中文分割类</p>
 */
public class KChineseSpliter {

    /** 带换行符的分割 - 实际就是获取按照换行符切割好的结果，后续仅供参考 - 按需完成分割
     * @param propVal 参数值
     * @param maxLen 最大长度
     * @return List<String>
     */
    public static List<String> getDivideVals(String propVal, int maxLen) {
        // The newline separator makes each input line wrap on its own.
        return getDivideVals(propVal, maxLen, "\n");
    }

    /** 全中文分割，自定义标识符 - 获取使用自定义标识符分割后的结果
     * @param propVal 参数值
     * @param maxLen 单位长度
     * @param splitFlag 分割标识符
     * @return List<String>
     */
    public static List<String> getDivideVals(String propVal, int maxLen, String splitFlag) {
        List<String> res = new ArrayList<String>();
        if(!KUtil.isEmpty(propVal) && maxLen > 0) {
            // 是这段代码的核心
            String[] texts = null;
            // 以分割标识符为基础分割
            if(splitFlag != null && !"".equals(splitFlag)) {
                // String.split treats splitFlag as a regular expression and drops trailing empty
                // pieces, so "a\n\n" yields only "a".
                texts = propVal.split(splitFlag);
            }
            else {
                texts = new String[] { propVal };
            }
            for(int j=0; j<texts.length; j++) {
                String text = texts[j];
                if(maxLen > 0) {
                    // An empty piece, such as one between two adjacent separators, still comes
                    // back as one empty line.
                    List<String> splitRes = splitStrFullCharacter(text, maxLen);
                    res.addAll(splitRes);
                }
                else {
                    res.add(text);
                }
            }
            return res;
        }
        else if(splitFlag != null && !"".equals(splitFlag) && !KUtil.isEmpty(propVal)) {
            // Reached when maxLen is zero or negative: the text is only split at the separator,
            // without wrapping.
            String[] texts = propVal.split(splitFlag);
            for (int j = 0; j < texts.length; j++) {
                res.add(texts[j]);
            }
            return res;
        }
        // Empty propVal, or no usable separator with a non-positive width, returns the input
        // unchanged as the only element.
        res.add(propVal);
        return res;
    }
    
    /** 字符串根据全中文形式为单位切分
     * @param str 参数值
     * @param charNum 字符数
     * @return List<String>
     */
    public static List<String> splitStrFullCharacter(String str, int charNum) {
        List<String> res = new ArrayList<String>();
        // 最大表达范围
        int index = getSplitIndex(str, charNum);
        // Each char weighs at most 1, so with charNum of at least 1 the index is at least 1 and
        // str shrinks each pass; charNum 0 yields 0 and the whole string stays one element.
        while(index > 0) {
            res.add(str.substring(0, index));
            str = str.substring(index);
            index = getSplitIndex(str, charNum);
        }
        // The remainder that fits within charNum is appended, so an empty or short input yields one
        // element; after an exact fit the remainder is empty and adds no line.
        if(res.isEmpty() || !str.isEmpty()) {
            res.add(str);
        }
        return res;
    }
    
    // 逐个遍历进行字符数累计 - 最终返回的就是每行最大容量范围
    public static int getSplitIndex(String str, int charNum) {
        char[] chars = str.toCharArray();
        // Weights are whole or half, which a double holds exactly, so the equality test stays
        // exact.
        double counter = 0;
        for (int i = 0; i < chars.length; i++) {
            if(isFullCharacter(chars[i])) {
                counter += 1;
            }
            else {
                counter += 0.5;
            }
            // With charNum 2, "中ab中" runs 1, 1.5, 2 and returns 3; "a中中" runs 0.5, 1.5, 2.5 and
            // returns 2, so the second 中 starts the next line.
            if(counter == charNum) {
                return i + 1;
            }
            // The overflowing char is left for the next line, hence i rather than i + 1.
            if(counter > charNum) {
                return i;
            }
        }
        // 负数为不满一行
        return -1;
    }

    /** 是否是中文
     * @param c 字符
     * @return boolean
     */
    public static boolean isChinese(char c) {
        UnicodeBlock ub = UnicodeBlock.of(c);
        if (ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || ub == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
                || ub == UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || ub == UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                || ub == UnicodeBlock.GENERAL_PUNCTUATION) {
            return true;
        }
        return false;
    }

    /**
     * Returning true makes the char weigh one column in getSplitIndex, and false makes it half.
     */
    public static boolean isFullCharacter(char c) {
        // 如果是中文的话 就算全角
        if(isChinese(c)) {
            return true;
        }
        // 反而言之，不是中文的话进一步判定
        String temp = String.valueOf(c);
        if(temp.matches("[\\u4e00-\\u9fa5]")) {
            return true;
        }
        int charValue = c;
        // 全角英文字母及符号
        if(((charValue >= 65281 && charValue <= 65374)
                // 中文符号
                || (charValue >= 12288 && charValue <= 12290)
                // 制表符 - │
                || charValue == 9474)) {
            return true;
        }
        return false;
    }
    
}
