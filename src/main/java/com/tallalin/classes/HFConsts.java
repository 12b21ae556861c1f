/*
 * Shared key strings for preferences and settings, plus a few app-wide values.
 */
package com.tallalin.classes;

import java.util.Arrays;
import java.util.List;

public class HFConsts {
	
	public static final String PUSH_NOTIFICATION_TOKEN = "push_notification_token";

	/**
	 * Arrays.asList gives a fixed-size list, so adding to it throws.
	 */
	public static final List ALL_PERMISSIONS = Arrays.asList("publish_stream","read_requests");
	/**
	 * HFApplication uses this as its preferences file name, so renaming it points the app at a
	 * new, empty file.
	 */
	public static final String INITIALIZAION = "Initializaion";
	public static final String IS_TUTORIAL_COMPLETED = "isTutorialCompleted";
    public static final String TRANSACTIONS = "transactions";
	public static final String API_IP = "api_ip";
	public static final String API_PORT = "api_port";
	public static final String GAMESERVER_IP = "gameserver_ip";
	public static final String GAMESERVER_PORT = "gameserver_port";
    /**
     * HFApplication stores JSON text under BONUS_TIME and an int under BONUS_CHIPS.
     */
    public static final String BONUS_TIME = "BONUS_TIME";
    public static final String BONUS_CHIPS = "BONUS_CHIPS";
    public static final String DAILY_FREE_CHIPS = "DAILY_FREE_CHIPS";
    public static final String LOGIN_LOBBY_PRESSED = "loginLobbyPressed";



    /**
     * Integer division happens before the float conversion. With ten hand types the result is
     * 100/10 = 10.0, and with eleven it would be 9.0, not 9.09.
     */
    public static final float DIVIDER = 100 / HFEnumTypes.HFHandEvalResultType.values().length;
	public static String SENDER_ID = "YOUR_GCM_SENDER_ID";



}
