package cc.freetimes.emerman.server.dto.cnst;

/**
 * 本系统支持的job逻辑常量。
 *
 */
public interface JobDispatchConst {
    /**注册新用户逻辑*/
    int LOGIC_REGISTER = 1;
    /**通用查询逻辑*/
    int LOGIC_QUERY_COMMON = 2;
    /**表查询逻辑*/
    int LOGIC_QUERY_TABLE = 3;
    /**通用更新逻辑*/
    int LOGIC_UPDATE = 4;
    /**其他各种逻辑*/
    int LOGIC_COMMON = 5;
    /**消息推送逻辑*/
    int LOGIC_MSG$PUSH = 22;
    /**文件管理逻辑*/
    int LOGIC_FILE_MGR = 23;
}
