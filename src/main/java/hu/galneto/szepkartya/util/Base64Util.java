package hu.galneto.szepkartya.util;

import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.crypto.Cipher;

public class Base64Util {

	private static final String PEM_BEGIN = "-----BEGIN CERTIFICATE-----";
	private static final String PEM_END = "-----END CERTIFICATE-----";

	/**
	 * @param flags
	 *            as android.util.Base64 has them
	 */
	public static byte[] decode(String str, int flags) {
		return Base64.decode(str, flags);
	}

	/**
	 * @param flags
	 *            as android.util.Base64 has them
	 */
	public static String encodeToString(byte[] input, int flags) {
		return Base64.encodeToString(input, flags);
	}

	/**
	 * Encrypts the data (as UTF-8) with RSA/ECB/PKCS1Padding and the public
	 * key of the certificate.
	 * 
	 * @param certificateText
	 *            an X.509 certificate in PEM (or its Base64 body alone)
	 * @return the encrypted data in Base64 without line breaks, or null where
	 *         it can't be done
	 */
	public static String encodeDataWithX509andBase64(String data, String certificateText) {
		if (data == null || certificateText == null) {
			return null;
		}
		try {
			String body = certificateText;
			int begin = body.indexOf(PEM_BEGIN);
			if (begin >= 0) {
				body = body.substring(begin + PEM_BEGIN.length());
				int end = body.indexOf(PEM_END);
				if (end < 0) {
					return null;
				}
				body = body.substring(0, end);
			}
			body = body.replaceAll("\\s", "");
			if (body.length() == 0) {
				return null;
			}
			byte[] der = Base64.decode(body, Base64.DEFAULT);
			CertificateFactory factory = CertificateFactory.getInstance("X.509");
			X509Certificate certificate = (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(der));
			PublicKey publicKey = certificate.getPublicKey();
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			byte[] encrypted = cipher.doFinal(data.getBytes("UTF-8"));
			return Base64.encodeToString(encrypted, Base64.NO_WRAP);
		} catch (Exception e) {
			Log.e("Base64Util", "Cannot encrypt with the certificate", e);
			return null;
		}
	}
}
