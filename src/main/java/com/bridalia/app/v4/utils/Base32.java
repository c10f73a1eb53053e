/*
 * Decodes a Base32 string to bytes by delegating to commons-codec, with a new codec made on each
 * call.
 */
package com.bridalia.app.v4.utils;

/**
 * 深度链接参数的Base32解码，交给commons-codec的标准实现（RFC 4648字母表）
 */
public class Base32 {

    public static byte[] decode(String encoded) {
        return new org.apache.commons.codec.binary.Base32().decode(encoded);
    }
}
