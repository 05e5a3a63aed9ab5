package cc.freetimes.emerman.client.util;

import static org.junit.Assert.assertEquals;

import java.util.Locale;
import org.junit.After;
import org.junit.Test;

public class LanguageUtilsTest {
    /**
     * Captured when the test instance is made, before any setDefault, so restore() puts back the
     * JVM's real default.
     */
    private final Locale saved = Locale.getDefault();

    @After
    public void restore() {
        Locale.setDefault(saved);
    }

    @Test
    public void chineseOnlyForChineseInChina() {
        Locale[] locales = {Locale.CHINA, Locale.TAIWAN, Locale.US, new Locale("en", "CN"), Locale.CHINESE};
        boolean[] language = {true, false, false, false, false};
        // en_CN has China as its country but not Chinese as its language; Locale.CHINESE has no
        // country at all.
        boolean[] country = {true, false, false, true, false};
        for (int i = 0; i < locales.length; i++) {
            Locale.setDefault(locales[i]);
            assertEquals(locales[i].toString(), language[i], LanguageUtils.isChineseLanguage());
            assertEquals(locales[i].toString(), country[i], CountryUtils.isChineseCountry());
        }
    }
}
