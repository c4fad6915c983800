package net.telredor.wechat.texttool;

public class Constants {
	/**
	 * The user id that PPApi sends with setVip and checkVip. PPApplication sets it at start.
	 */
	public static String USER;
}
