package com.telink.jisedai.gatt;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * The javax.crypto exceptions propagate to callers. authenticate returns a boxed Boolean, so
 * callers must handle null before unboxing.
 */
public interface Authenticator {
    /**
     * 配置鉴权数据
     *
     * @param scanData 广播数据
     * @param response 鉴权后的返回值 校验用
     */
    void setCredentials(byte[] password, byte[] scanData, byte[] response);

    /**
     * 重试次数
     */
    void setRetryCount(int retry);

    /**
     * 鉴权
     */
    Boolean authenticate() throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException;

    /**
     * 验证鉴权结果的正确性
     *
     * @param scanData 广播中的enc data
     * @param response 鉴权后有设备返回的enc data
     */
    boolean verify(byte[] key, byte[] scanData, byte[] response) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException;

}
