package cc.freetimes.emerman.server.dto;

/**
 * <pre>
 * Description: 大文件的类型
 * </pre>
 */
public interface BigFileType {

    /**
     * Plain big file, the default type.
     */
    int FILE_TYPE_COMMON_BIG_FILE =             0b0000;

    /** 小视频 ShortVideo **/
    int FILE_TYPE_SHORT_VIDEO =                 0b0001;

}
