package common;

/**
 * <p>描述: 字节数组与十六进制字符串互转</p>
 */
public class ByteHexUtil {

    /**
     * <p>描述: 字节数组转十六进制字符串，每个字节两位</p>
     *
     * @param bytes 字节数组
     * @return String 十六进制字符串
     */
    public static String byte2Hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(String.format("%02X", b & 0xFF));
        }
        return hex.toString();
    }

    /**
     * <p>描述: 十六进制字符串转字节数组</p>
     *
     * @param hex 十六进制字符串
     * @return byte[] 字节数组
     */
    public static byte[] hex2Byte(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
