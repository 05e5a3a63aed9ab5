package cc.freetimes.common.SortAndSearch;

import static org.junit.Assert.assertEquals;

import cc.freetimes.emerman.server.logic.safelq.dto.GoodsEntity;
import cc.freetimes.emerman.server.logic.safelq.dto.SocialWorkerEntity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Test;

public class PinyinOrderTest {

    private static GoodsEntity goods(String name) {
        GoodsEntity g = new GoodsEntity();
        g.setName(name);
        return g;
    }

    @Test
    public void goodsSortByPinyinWithLatinNamesAmongThem() {
        List<GoodsEntity> list = new ArrayList<>();
        for (String name : Arrays.asList("帐篷", "Bus", "矿泉水", "advice", "冲锋舟")) {
            list.add(goods(name));
        }
        Collections.sort(list, new GoodsNameComparator());
        List<String> names = new ArrayList<>();
        for (GoodsEntity g : list) {
            names.add(g.getName());
        }
        // Case is ignored, so "advice" sorts before "Bus". Latin names sort among the Chinese ones
        // by pinyin: a, b, then chong, kuang, zhang.
        assertEquals(Arrays.asList("advice", "Bus", "冲锋舟", "矿泉水", "帐篷"), names);
    }

    @Test
    public void sortLetterIsTheUpperCaseInitialOrHash() {
        // Pinyin is lower-case, with the syllables joined without a separator.
        assertEquals("zhangsan", PinyinConverter.toPinyin("张三"));
        assertEquals("Z", PinyinConverter.getSortLetter("张三"));
        assertEquals("A", PinyinConverter.getSortLetter("apple"));
        // A first character that is not a letter gives "#", and so do empty and null names.
        assertEquals("#", PinyinConverter.getSortLetter("120急救"));
        assertEquals("#", PinyinConverter.getSortLetter(""));
        assertEquals("#", PinyinConverter.getSortLetter(null));
    }

    @Test
    public void workersSortByPinyinOfTheirNames() {
        List<SocialWorkerEntity> list = new ArrayList<>();
        for (String name : Arrays.asList("赵丽", "王建国", "li", "孙强", "张明", "李芳")) {
            SocialWorkerEntity w = new SocialWorkerEntity();
            w.setName(name);
            list.add(w);
        }
        Collections.sort(list, new SocialWorkerComparator());
        List<String> names = new ArrayList<>();
        for (SocialWorkerEntity w : list) {
            names.add(w.getName());
        }
        // A Latin name that is a prefix of another name's pinyin sorts before it, as "li" does
        // before "lifang".
        assertEquals(Arrays.asList("li", "李芳", "孙强", "王建国", "张明", "赵丽"), names);
    }
}
