/*
 * Orders goods by the string PinyinConverter.toPinyin returns for each name, upper-cased on both
 * sides so letter case does not affect the order.
 */
package cc.freetimes.common.SortAndSearch;

import cc.freetimes.emerman.server.logic.safelq.dto.GoodsEntity;

import java.util.Comparator;

public class GoodsNameComparator implements Comparator<GoodsEntity> {
    @Override
    public int compare(GoodsEntity lhs, GoodsEntity rhs) {
        // A null entity on either side is reported as equal to the other.
        if (lhs == null || rhs == null) return 0;
        String lhsPinYinName = getPinYinName(lhs);
        String rhsPinYinName = getPinYinName(rhs);
        return lhsPinYinName.toUpperCase().compareTo(rhsPinYinName.toUpperCase());
    }

    private String getPinYinName(GoodsEntity goods) {
        return PinyinConverter.toPinyin(goods.getName());
    }
}
