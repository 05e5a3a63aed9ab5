package cc.freetimes.emerman.server.dto.cnst;

import com.selsatec.framework.dto.SysProcessorConst;

/**
 * 系统内部的处理器常量
 *
 */
public interface MyProcessorConst  extends SysProcessorConst{
    /**系统配置处理器*/
    int PROCESSOR_CONF = 1007;
    /**作业逻辑处理器*/
    int PROCESSOR_LOGIC = 1008;
    /**登录并检查更新处理器*/
    int PROCESSOR_LOGIN$CHECKUPDATE_4A = 1009;
    /**检查更新处理器*/
    int PROCESSOR_CHECK_UPDATE_4A = 1010;
    /**上传二进制数据文件处理器*/
    int PROCESSOR_UPLOAD_BINARY = 1011;
    /**赠礼处理器*/
    int PROCESSOR_GIFT = 1012;
    /**登录处理器*/
    int PROCESSOR_LOGIN_4ALL = 1013;
    /**后台管理功能的处理器*/
    int PROCESSOR_ADMIN = 1014;
    /**文件处理器*/
    int PROCESSOR_FILE = 1015;

}
