package com.obvanor.hi7.hi7client.activity.common;

/**
 * IM ids the chat launcher needs. Customer service is answered by the app's own system account.
 */
public class RongUtils {

    /**
     * The customer-service chat target (ChatLauncher.startCustomService).
     */
    public static final String CUSTOMER_ID = IntentConstants.SYSTEM_USER_ID;
}
