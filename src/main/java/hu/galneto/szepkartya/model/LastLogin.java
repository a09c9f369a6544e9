package hu.galneto.szepkartya.model;

/*
 * this class is to keep the login information for plaCard login
 */
public class LastLogin
{
	/**
	 * Static, so the values last for the process lifetime and are shared by all callers. Both are
	 * null until set.
	 */
	public static String isIdentificationData = null;
	public static String isSecretData = null;
}
