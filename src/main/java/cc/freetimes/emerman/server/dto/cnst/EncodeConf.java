/*
 * Two string constants, both naming UTF-8, for decoding client input and encoding output to
 * clients.
 */
package cc.freetimes.emerman.server.dto.cnst;

public class EncodeConf {
    /**解码函数*/
    public static final String DECODE_FROM_CLIENT = "UTF-8";

    /**
     * 编码函数
     * */
    public static final String ENCODE_TO_CLIENT = "UTF-8";
}
