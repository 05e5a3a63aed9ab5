/*
 * Article record that EmergencyEntity extends: string fields for id, title, content, level, type
 * and reporting data, plus two int counters that start at zero. getLevelDesc turns the numeric
 * level code into its Chinese label, update copies every field except id from another article, and
 * clone gives a field-by-field copy.
 */
package cc.freetimes.emerman.server.logic.safelq.dto;

import java.io.Serializable;

public class ArticleEntity implements Serializable, Cloneable {
    private static final long serialVersionUID = -6390754126189441579L;
    /**
     * 文章的级别——特别重大
     */
    public static final String LEVEL1 = "特别重大";
    /**
     * 文章的级别——重大
     */
    public static final String LEVEL2 = "重大";
    /**
     * 文章的级别——较大
     */
    public static final String LEVEL3 = "较大";
    /**
     * 文章的级别——一般
     */
    public static final String LEVEL4 = "一般";
    /**
     * 文章的级别——待定
     */
    public static final String LEVEL0 = "待定";

    /**
     * Level code as a string; getLevelDesc reads the values "1" to "4".
     */
    protected String level;
    protected String id;
    /**
     * 文章归属的类型
     */
    protected String type;
    /**
     * 文章归属的子类型
     */
    protected String sub_type;

    protected String title;
    protected String content;
    protected String reporter;

    protected String report_time;
    /**
     * 用户已浏览的人数
     */
    protected int reader_count = 0;
    /**
     * 用户是否已浏览过，该属性要结合用户id才有意义
     */
    protected int i_read = 0;

    private String related_emergency_id;
    private String source;

    /**
     * Object.clone copies each field as is; every field is a String or an int, so the copy shares
     * String objects that cannot change.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();

    }

    public String getContent() {
        return content;
    }

    public int getI_read() {
        return i_read;
    }

    public String getId() {
        return id;
    }

    public String getLevel() {
        return level;
    }

    /**
     * Maps "1" to "4" to the four level labels. Any other value, including null, gives LEVEL0,
     * because the constant-first equals never dereferences level. For example, level "3" returns
     * LEVEL3, and "5" returns LEVEL0.
     */
    public String getLevelDesc() {
        if ("1".equals(level)) {
            return LEVEL1;
        } else if ("2".equals(level)) {
            return LEVEL2;
        } else if ("3".equals(level)) {
            return LEVEL3;
        } else if ("4".equals(level)) {
            return LEVEL4;
        }
        return LEVEL0;
    }

    public int getReader_count() {
        return reader_count;
    }

    public String getRelated_emergency_id() {
        return related_emergency_id;
    }

    public String getReport_time() {
        return report_time;
    }

    public String getReporter() {
        return reporter;
    }

    public String getSource() {
        return source;
    }

    public String getSub_type() {
        return sub_type;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setI_read(int i_read) {
        this.i_read = i_read;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setReader_count(int reader_count) {
        this.reader_count = reader_count;
    }

    public void setRelated_emergency_id(String related_emergency_id) {
        this.related_emergency_id = related_emergency_id;
    }

    public void setReport_time(String report_time) {
        this.report_time = report_time;
    }

    public void setReporter(String reporter) {
        this.reporter = reporter;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSub_type(String sub_type) {
        this.sub_type = sub_type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Copies all fields except id from networkData, so the record keeps its own identity while
     * taking the other's content and counters; a null argument leaves it unchanged. Single fields
     * are not null-checked, so a null title in networkData clears this title.
     */
    public void update(ArticleEntity networkData){
        if (networkData != null){
            this.title = networkData.title;
            this.content  = networkData.content;
            this.type = networkData.type;
            this.sub_type = networkData.sub_type;
            this.reporter = networkData.reporter;
            this.report_time = networkData.report_time;
            this.level = networkData.level;
            this.source = networkData.source;
            this.related_emergency_id = networkData.related_emergency_id;
            this.reader_count = networkData.reader_count;
            this.i_read = networkData.i_read;

        }
    }
}
