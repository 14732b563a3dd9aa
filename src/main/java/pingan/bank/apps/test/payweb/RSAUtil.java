/*
 * Wraps a loaded KeyStore; signDataRSA looks up the private key by alias and password on each
 * call, and Base64Encode is a plain charset-to-Base64 helper that needs no key store.
 */
package pingan.bank.apps.test.payweb;

import android.util.Base64;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;

/**
 * RSA 签名：用密钥库中的私钥以 SHA1withRSA 签 GBK 编码的数据，签名为 Base64 文本
 */
public class RSAUtil {

	private KeyStore keyStore;

	public RSAUtil(KeyStore keyStore) {
		this.keyStore = keyStore;
	}

	public String signDataRSA(String alias, String password, String data) throws Exception {
		PrivateKey key = (PrivateKey) keyStore.getKey(alias, password.toCharArray());
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(key);
		signature.update(data.getBytes("GBK"));
		return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
	}

	public static String Base64Encode(String data, String encoding) throws Exception {
		// NO_WRAP keeps the output on one line; e.g. ("ab", "UTF-8") gives "YWI=".
		return Base64.encodeToString(data.getBytes(encoding), Base64.NO_WRAP);
	}
}
