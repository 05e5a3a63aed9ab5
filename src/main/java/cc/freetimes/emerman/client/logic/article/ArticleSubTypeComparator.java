package cc.freetimes.emerman.client.logic.article;

import cc.freetimes.emerman.server.logic.safelq.dto.ArticleEntity;

import java.util.Comparator;

/**
 * 按子类型排序文章，任一为空时视为相等。
 */
public class ArticleSubTypeComparator implements Comparator<ArticleEntity> {

    /**
     * Order follows the sub-type's own compareTo. A null entity or sub-type compares equal to
     * anything, so such entries stay where they were.
     */
    @Override
    public int compare(ArticleEntity e1, ArticleEntity e2) {
        return e1!=null&&e2!=null&&e1.getSub_type()!=null&&e2.getSub_type()!=null?e1.getSub_type().compareTo(e2.getSub_type()):0;
    }
}
