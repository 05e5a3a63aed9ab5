/*
 * Orders social workers by the upper-cased string PinyinConverter.toPinyin returns for their
 * names. Entries with empty names tie with each other and sort ahead of named ones, and a null
 * entity ties with anything.
 */
package cc.freetimes.common.SortAndSearch;

import cc.freetimes.emerman.server.logic.safelq.dto.SocialWorkerEntity;
import com.selsatec.epc.common.util.TextUtil;

import java.util.Comparator;

public class SocialWorkerComparator implements Comparator<SocialWorkerEntity>{

    @Override
    public int compare(SocialWorkerEntity lhs, SocialWorkerEntity rhs) {
        if (lhs == null || rhs == null) return 0;
        // Entries with an empty name come first, together.
        if (TextUtil.isEmpty(lhs.getName()) || TextUtil.isEmpty(rhs.getName()))
            return Boolean.compare(!TextUtil.isEmpty(lhs.getName()), !TextUtil.isEmpty(rhs.getName()));
        // Only reached when both names are non-empty; for example, an empty lhs against a named
        // rhs has already returned Boolean.compare(false, true) = -1.
        String lhsPinYinName = getPinYinName(lhs);
        String rhsPinYinName = getPinYinName(rhs);
        return lhsPinYinName.toUpperCase().compareTo(rhsPinYinName.toUpperCase());
    }

    private String getPinYinName(SocialWorkerEntity worker) {
        return PinyinConverter.toPinyin(worker.getName());
    }
}
