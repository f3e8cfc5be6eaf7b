/*
 * Builds time-stamped HMAC-SHA256 signatures. The secret key signs a prefix of the access key and
 * the current seconds, and that hex signature then keys a second HMAC over the text.
 */
package com.bytedance.imc.resource.utils

import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.util.Locale
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object AuthUtils {

    /**
     * params: 公钥ak，私钥sk，待签名内容text（为空时只对前缀签名）
     * return: 签名
     */
    fun sign(ak: String, sk: String, text: String): String {
        val prefix = String.format("%s/%d/%d", ak, System.currentTimeMillis() / 1000, 1800)
        val signature = sha256Hmac(sk, prefix)
        // Output is prefix/hex, for example ak/<seconds>/1800/<64 hex digits>. A non-empty text
        // replaces the prefix signature with its own HMAC.
        return if (text.isEmpty()) String.format("%s/%s", prefix, signature)
        else String.format("%s/%s", prefix, sha256Hmac(signature, text))
    }

    private fun sha256Hmac(key: String, plainText: String): String {
        try {
            val mac = Mac.getInstance("HmacSHA256")
            val secretKeySpec = SecretKeySpec(key.toByteArray(), "HmacSHA256")
            mac.init(secretKeySpec)
            val rawHmac = mac.doFinal(plainText.toByteArray())
            return byteArrayToHexString(rawHmac)
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: InvalidKeyException) {
            e.printStackTrace()
        }
        // Reached only when the algorithm or key is rejected, so callers then receive an empty
        // string instead of hex.
        return ""
    }

    private fun byteArrayToHexString(bytes: ByteArray): String {
        val sb = StringBuilder()
        for (aByte in bytes) {
            // Masking with 0xFF turns a negative byte such as -1 into 255 (ff), and single digits
            // get a leading zero so each byte yields exactly two characters.
            val hex = Integer.toHexString(0xFF and aByte.toInt())
            if (hex.length == 1) {
                sb.append('0')
            }
            sb.append(hex)
        }
        return sb.toString().lowercase(Locale.getDefault())
    }
}
