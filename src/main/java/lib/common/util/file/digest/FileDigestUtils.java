package lib.common.util.file.digest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件内容的读取与摘要。
 */
public class FileDigestUtils {

    /**
     * Lower-case digits, so md5Hex always returns lower-case hex.
     */
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * @return 数据的 MD5 值，32 位小写十六进制字符串
     */
    public static String md5Hex(byte[] data) {
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
        byte[] digest = md5.digest(data);
        char[] hex = new char[digest.length * 2];
        for (int i = 0; i < digest.length; i++) {
            // Shifting a negative byte sign-extends it, so the mask keeps only the high nibble.
            // For example, 0xAB >> 4 is 0xFFFFFFFA, and masking gives 10, which is 'a'.
            hex[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
            hex[i * 2 + 1] = HEX[digest[i] & 0x0f];
        }
        return new String(hex);
    }

    /**
     * 将整个文件读入内存。
     */
    public static byte[] readBytes(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            // The file length is only the starting capacity. The loop reads to end of stream,
            // whatever the length is by then.
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
