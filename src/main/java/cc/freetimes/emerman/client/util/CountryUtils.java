/*
 * Reports whether the default locale's country code is "cn" in any letter case, and prints the
 * code to standard output on every call.
 */
package cc.freetimes.emerman.client.util;

import java.util.Locale;

/**
 * 一些跟国家（地区）相关的工具类。
 * @see Locale
 * @see LanguageUtils
 */
public class CountryUtils {

	/**
	 * 测试当前设备的国家（地区）是否为中国。
	 * @return 返回true表示此设备的为中国；否则返回false。
	 */
	public static boolean isChineseCountry(){
		String country = Locale.getDefault().getCountry();
		System.out.println("[DEBUG] 此设备的国家是(getCountry)：" + country);
		if(country != null && country.toLowerCase().equals("cn")){
			return true;
		}
		return false;
	}
	
}
