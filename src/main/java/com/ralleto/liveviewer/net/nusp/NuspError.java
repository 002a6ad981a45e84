/*
 * Maps error codes 600 to 615 and kick reason codes 0 to 5 to user messages. getMessage indexes
 * MSG by the code minus CAN_NOT_CONNECT, so MSG must stay in the same order as the 6xx constants.
 * Codes at or beyond the end of MSG get its last entry. getKickReason turns each kick code into a
 * 6xx code and reuses getMessage.
 */
package com.ralleto.liveviewer.net.nusp;

public class NuspError {
    /**
     * Entry n is the message for code 600 + n, as the trailing comments show; adding a code means
     * appending a message here in the same position.
     */
    private static final String[] MSG = {
        "Remote playback server can not be connected.",//600
        "User does not exist. Please enter user name again.",//601
        "Password is incorrect. Please enter password again.",//602
        "Maximum user reached. Please try later.",//603
        "Maximum connection reached. Please try later.",//604
        "Login denied. Please enter user name and password again.",//605
        "Unable to connect to the server.",//606
        "No privilege for remote live streaming. Please check user account setting on the server.",//607
        "Live viewer is kicked by live streaming server.",//608
        "User login timeout.",//609
        "User account was removed.",//610
        "Liveview server can not be connected because virtual memory overruns.",//611
        "Live viewer client version is too old.",//612
        "Internal Server Error.",//613
        "Unknown error",//614
        "No camera",//615
    };

    public static final String getMessage(int code) {
        int iCode = code - CAN_NOT_CONNECT;
        // Example: 602 gives index 2, the incorrect-password message. 615 gives index 15, and 700
        // gives 100; neither is below 15, so both return the last entry.
        if (iCode < MSG.length-1) {
            return MSG[iCode];
        }
        else {
            return MSG[MSG.length-1];
        }
    }

    /**
     * Kick reason codes form their own small range apart from the 6xx error codes; getKickReason
     * translates them.
     */
    public static final int KICK_BY_STOP_NETWORK_SERVICE   = 0;
    public static final int KICK_BY_USER_TIMEOUT           = 1;
    public static final int KICK_BY_REMOVE_USER            = 2;
    public static final int KICK_BY_TEXTSESSIOIN_TIMEOUT   = 3;
    public static final int KICK_BY_EXCEED_VIRTUAL_SIZE    = 4;
    public static final int KICK_BY_TEXTSESSION_FAILED     = 5;


    public static final int    USER_NOT_EXIST             = 601;
    public static final int    PASSWORD_INCORRECT         = 602;
    public static final int    MAX_USER_REACHED           = 603;
    public static final int    MAX_CONNECTION_REACHED     = 604;
    public static final int    LOGIN_DENIED               = 605;
    public static final int    SERVER_NOT_CONNECT        = 606;
    public static final int    NO_PRIVILEGE              = 607;
    public static final int    KICKED_BY_SERVER          = 608;
    public static final int    LOGIN_TIMEOUT             = 609;
    public static final int    USER_BE_REMOVED           = 610;
    public static final int    VIRTUAL_MEMORY_OVERRUN    = 611;
    public static final int    NOT_SUPPORT_AP            = 612;
    public static final int    INTERNAL_SERVER_ERROR     = 613;
    public static final int    UNKNOWN_ERROR             = 614;
    public static final int    NO_CAMERA                 = 615;

    /**
     * Base of the 6xx range; getMessage subtracts it to turn a code into a MSG index.
     */
    public static final int    CAN_NOT_CONNECT           = 600;

    public static final String getKickReason(int reasonCode) {
        String msg;

        switch (reasonCode)
        {
            case KICK_BY_STOP_NETWORK_SERVICE:
                msg = getMessage(KICKED_BY_SERVER);
                break;
            case KICK_BY_USER_TIMEOUT:
                msg = getMessage(LOGIN_TIMEOUT);
                break;
            case KICK_BY_REMOVE_USER:
                msg = getMessage(USER_BE_REMOVED);
                break;
            case KICK_BY_TEXTSESSION_FAILED:
            // Both text-session causes, failure and timeout, report the unable-to-connect message.
            case KICK_BY_TEXTSESSIOIN_TIMEOUT:
                msg = getMessage(SERVER_NOT_CONNECT);
                break;
            case KICK_BY_EXCEED_VIRTUAL_SIZE:
                msg = getMessage(VIRTUAL_MEMORY_OVERRUN);
                break;
            default:
                // Any unmatched reason gets the last MSG entry with the raw code appended; for
                // example, reason 9 yields that text followed by ":9".
                msg = MSG[MSG.length-1]+":"+reasonCode;
                break;
        }

        return msg;
    }
}
