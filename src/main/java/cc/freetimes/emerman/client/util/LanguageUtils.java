/*
 * Returns true only when the default locale's language is "zh" and CountryUtils also finds country
 * "cn"; zh_TW, for example, gives false.
 */
package cc.freetimes.emerman.client.util;

import java.util.Locale;

/**
 * 一些跟语言（Language）相关的工具类。
 */
public class LanguageUtils {

    /**
     * 测试当前设备是否为中文（语言为中文且国家为中国）。
     * @see Locale
     */
	public static boolean isChineseLanguage(){
		String currentLang = Locale.getDefault().getLanguage();
		System.out.println("[DEBUG] 此设备的语言是(getLanguage)：" + currentLang);
		if(currentLang != null && currentLang.toLowerCase().equals("zh") && CountryUtils.isChineseCountry()){
			return true;
		}
		return false;
	}
	
}
