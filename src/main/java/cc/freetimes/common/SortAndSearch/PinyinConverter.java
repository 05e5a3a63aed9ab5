package cc.freetimes.common.SortAndSearch;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.Locale;

/**
 * 汉字转拼音，用于排序、分组字母与拼音搜索。
 */
public class PinyinConverter {

    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    /**
     * @return 每个汉字换成其拼音（无声调，小写），其它字符原样保留；null 得到空串
     */
    public static String toPinyin(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            String[] pinyins = null;
            try {
                pinyins = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // the format above is a valid combination
            }
            if (pinyins != null && pinyins.length > 0) {
                sb.append(pinyins[0]);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * @return 名称拼音的首字母（大写 A-Z），不是字母时为 "#"
     */
    public static String getSortLetter(String name) {
        String pinyin = toPinyin(name);
        if (pinyin.length() > 0) {
            String letter = pinyin.substring(0, 1).toUpperCase(Locale.CHINESE);
            if (letter.matches("[A-Z]")) {
                return letter;
            }
        }
        return "#";
    }
}
