package cc.freetimes.common.SortAndSearch;

import cc.freetimes.emerman.server.logic.safelq.dto.SocialWorkerEntity;
import com.selsatec.epc.common.util.TextUtil;

import java.util.Comparator;

public class SocialWorkerComparator implements Comparator<SocialWorkerEntity>{

    @Override
    public int compare(SocialWorkerEntity lhs, SocialWorkerEntity rhs) {
        if (lhs == null || rhs == null) return 0;
        // Entries with an empty name compare equal to every other entry, so they are not grouped
        // together and the sort order around them is unspecified.
        if (TextUtil.isEmpty(lhs.getName()) || TextUtil.isEmpty(rhs.getName())) return 0;
        String lhsPinYinName = getPinYinName(lhs);
        String rhsPinYinName = getPinYinName(rhs);
        // The same case-insensitive pinyin ordering as GoodsNameComparator.
        return lhsPinYinName.toUpperCase().compareTo(rhsPinYinName.toUpperCase());
    }

    private String getPinYinName(SocialWorkerEntity worker) {
        return PinyinConverter.toPinyin(worker.getName());
    }
}
