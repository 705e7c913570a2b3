/*
 * Maps numeric service types and command codes to readable names. Service ids fall into IM-style
 * ids (2, 120, 121, 125, 126), email ids in the 500 range, and single ids for security, address
 * book, voice dial and SMS. describeCommand picks a per-service table by service id. Each table
 * names its own command codes and falls back to getServiceCommandName for the shared 1000-range
 * codes, and that method ends in an "Unknown SERVICE_TYPE_" text. getServiceName supplies the
 * provider label that the IM and email tables put into their results.
 */
package unnamed;

public final class ServiceCodes {
  public static final int SERVICE_TYPE_UNKNOWN = 0;
  /**
   * MAIL shares the YAHOO label with YAHOO_EMAIL in getServiceName, and describeCommand and
   * isConnectionService treat it as an IM-style service.
   */
  public static final int SERVICE_TYPE_MAIL = 2;
  public static final int SERVICE_TYPE_ADDRESS_BOOK = 9;
  public static final int SERVICE_TYPE_SECURITY = 10;
  public static final int SERVICE_TYPE_VOICE_DIAL = 13;
  /**
   * 0x0e is 14; no name or command table handles it, so describeCommand returns "Unknown Service:
   * 14".
   */
  public static final int SERVICE_TYPE_SMS = 0x0e;
  public static final int SERVICE_TYPE_MSN = 121;
  public static final int SERVICE_TYPE_AOL = 120;
  public static final int SERVICE_TYPE_GOOGLE = 125;
  public static final int SERVICE_TYPE_FACEBOOK = 126;
  public static final int SERVICE_TYPE_YAHOO_EMAIL = 500;
  public static final int SERVICE_TYPE_AOL_EMAIL = 501;
  public static final int SERVICE_TYPE_MSN_EMAIL = 502;
  public static final int SERVICE_TYPE_GMAIL_EMAIL = 505;
  public static final int SERVICE_TYPE_ADHOC1_EMAIL = 520;
  public static final int SERVICE_TYPE_ADHOC2_EMAIL = 521;
  /**
   * Holds all sixteen constants in a fixed order that is not numeric; it is public and non-final,
   * so any code can replace or change it.
   */
  public static int[] serviceIds;
  static {
    serviceIds = new int[] {
      SERVICE_TYPE_UNKNOWN,
      SERVICE_TYPE_SECURITY,
      SERVICE_TYPE_ADDRESS_BOOK,
      SERVICE_TYPE_MAIL,
      SERVICE_TYPE_MSN,
      SERVICE_TYPE_AOL,
      SERVICE_TYPE_GOOGLE,
      SERVICE_TYPE_FACEBOOK,
      SERVICE_TYPE_YAHOO_EMAIL,
      SERVICE_TYPE_AOL_EMAIL,
      SERVICE_TYPE_MSN_EMAIL,
      SERVICE_TYPE_GMAIL_EMAIL,
      SERVICE_TYPE_ADHOC1_EMAIL,
      SERVICE_TYPE_ADHOC2_EMAIL,
      SERVICE_TYPE_VOICE_DIAL,
      SERVICE_TYPE_SMS,
    };
  }

  /**
   * Private constructor: the class only holds static members and is never instantiated.
   */
  private ServiceCodes() {
  }

  /**
   * Gives the provider label, folding each email id onto its IM-style counterpart, so 505 and 125
   * both give GOOGLE. Ids with no provider, such as SECURITY, ADDRESS_BOOK, VOICE_DIAL, SMS and
   * UNKNOWN, give "Unknown".
   */
  public static final String getServiceName(int serviceId) {
    switch (serviceId) {
      // YAHOO_EMAIL and MAIL fall through to the same return; each pair below works the same way.
      case SERVICE_TYPE_YAHOO_EMAIL:
      case SERVICE_TYPE_MAIL:
        return "YAHOO";
      case SERVICE_TYPE_AOL_EMAIL:
      case SERVICE_TYPE_AOL:
        return "AOL";
      case SERVICE_TYPE_MSN_EMAIL:
      case SERVICE_TYPE_MSN:
        return "MSN";
      case SERVICE_TYPE_GMAIL_EMAIL:
      case SERVICE_TYPE_GOOGLE:
        return "GOOGLE";
      case SERVICE_TYPE_FACEBOOK:
        return "FACEBOOK";
      // The two ad hoc email ids have no IM-style counterpart, so each has its own label.
      case SERVICE_TYPE_ADHOC1_EMAIL:
        return "ADHOC1";
      case SERVICE_TYPE_ADHOC2_EMAIL:
        return "ADHOC2";
    }
    return "Unknown";
  }

  /**
   * Returns the shared array itself, so a caller that writes into it changes what every later
   * caller sees.
   */
  public static final int[] getServiceIds() {
    return serviceIds;
  }

  /**
   * True only for the five IM-style ids that describeCommand sends to getImCommandName.
   */
  public static final boolean isConnectionService(int serviceId) {
    switch (serviceId) {
      case SERVICE_TYPE_MSN:
      case SERVICE_TYPE_AOL:
      case SERVICE_TYPE_GOOGLE:
      case SERVICE_TYPE_MAIL:
      case SERVICE_TYPE_FACEBOOK:
        return true;
    }
    return false;
  }

  /**
   * True only for the six email ids 500, 501, 502, 505, 520 and 521; the IM-style ids give false.
   */
  public static final boolean isEmailOrImService(int serviceId) {
    switch (serviceId) {
      case SERVICE_TYPE_YAHOO_EMAIL:
      case SERVICE_TYPE_AOL_EMAIL:
      case SERVICE_TYPE_MSN_EMAIL:
      case SERVICE_TYPE_GMAIL_EMAIL:
      case SERVICE_TYPE_ADHOC1_EMAIL:
      case SERVICE_TYPE_ADHOC2_EMAIL:
        return true;
    }
    return false;
  }

  /**
   * Names the generic commands, which do not depend on a service; any other code gives "Unknown".
   */
  public static final String getCommandName(int command) {
    switch (command) {
      case 0x63:
        return "FAKE_PING";
      case 9:
        return "KEEP_ALIVE";
      case 6:
        return "SERVER_ERROR";
      case 89:
        return "EXT_SVC_MESSAGE";
      case 12:
        return "ACK";
      case 71:
        return "NO_ACK_KEEP_ALIVE";
      case 13:
        return "DISCONNECT";
    }
    return "Unknown";
  }

  /**
   * Labels email commands with the provider suffix, so service 505 with command 0x1770 gives
   * "FOLDER_LIST_REQ(GOOGLE_Email)". Codes without a case, including 0x177d and 0x1780 to 0x1783,
   * go to getServiceCommandName with the same label.
   */
  private static final String getEmailCommandName(int service, int command) {
    String emailName = new StringBuffer().append(ServiceCodes.getServiceName(service)).append("_Email").toString();
    String emailCommand = null;
    switch (command) {
      // Codes 0x1770 to 0x177b alternate a request and its response.
      case 0x1770:
        emailCommand = new StringBuffer("FOLDER_LIST_REQ(").append(emailName).append(")").toString();
        break;
      case 0x1771:
        emailCommand = new StringBuffer("FOLDER_LIST_RESP(").append(emailName).append(")").toString();
        break;
      case 0x1772:
        emailCommand = new StringBuffer("FOLDER_SYNC_REQ(").append(emailName).append(")").toString();
        break;
      case 0x1773:
        emailCommand = new StringBuffer("FOLDER_SYNC_RESP(").append(emailName).append(")").toString();
        break;
      case 0x1774:
        emailCommand = new StringBuffer("MESSAGE_DETAIL_REQ(").append(emailName).append(")").toString();
        break;
      case 0x1775:
        emailCommand = new StringBuffer("MESSAGE_DETAIL_RESP(").append(emailName).append(")").toString();
        break;
      case 0x1776:
        emailCommand = new StringBuffer("MESSAGE_DELETE_REQ(").append(emailName).append(")").toString();
        break;
      case 0x1777:
        emailCommand = new StringBuffer("MESSAGE_DELETE_RESP(").append(emailName).append(")").toString();
        break;
      case 0x1778:
        emailCommand = new StringBuffer("MESSAGE_UPDATE_REQ(").append(emailName).append(")").toString();
        break;
      case 0x1779:
        emailCommand = new StringBuffer("MESSAGE_UPDATE_RESP(").append(emailName).append(")").toString();
        break;
      case 0x177a:
        emailCommand = new StringBuffer("MESSAGE_SEND_REQ(").append(emailName).append(")").toString();
        break;
      case 0x177b:
        emailCommand = new StringBuffer("MESSAGE_SEND_RESP(").append(emailName).append(")").toString();
        break;
      case 0x177c:
        emailCommand = new StringBuffer("MESSAGE_RECEIVED(").append(emailName).append(")").toString();
        break;
      case 0x177e:
        emailCommand = new StringBuffer("ATTACHMENT_REQ(").append(emailName).append(")").toString();
        break;
      case 0x177f:
        emailCommand = new StringBuffer("ATTACHMENT_RESP(").append(emailName).append(")").toString();
        break;
      case 0x1784:
        emailCommand = new StringBuffer("NEW_MAIL_CHECK_REQ(").append(emailName).append(")").toString();
        break;
      case 0x1785:
        emailCommand = new StringBuffer("NEW_MAIL_CHECK_RESP(").append(emailName).append(")").toString();
        break;
      default:
        emailCommand = ServiceCodes.getServiceCommandName(command, emailName);
        break;
    }
    return emailCommand;
  }

  /**
   * Uses the fixed label LdapAddrBook. Only the listed codes from 3000 to 3017 have names; 3007,
   * for example, falls through to "Unknown SERVICE_TYPE_LdapAddrBook command 3007".
   */
  private static final String getAddrBookCommandName(int command) {
    String serviceName = "LdapAddrBook";
    String addrBookCommand = null;
    switch (command) {
      case 3000:
        addrBookCommand = new StringBuffer("ADDR_BOOK_REQ(").append(serviceName).append(")").toString();
        break;
      case 3001:
        addrBookCommand = new StringBuffer("ADDR_BOOK_RESP(").append(serviceName).append(")").toString();
        break;
      case 3002:
        addrBookCommand = new StringBuffer("FRIEND_REQUEST(").append(serviceName).append(")").toString();
        break;
      case 3003:
        addrBookCommand = new StringBuffer("FRIEND_RESPONSE(").append(serviceName).append(")").toString();
        break;
      case 3004:
        addrBookCommand = new StringBuffer("GROUP_LIST_REQUEST(").append(serviceName).append(")").toString();
        break;
      case 3005:
        addrBookCommand = new StringBuffer("GROUP_LIST_RESPONSE(").append(serviceName).append(")").toString();
        break;
      case 3006:
        addrBookCommand = new StringBuffer("ADD_CONTACT(").append(serviceName).append(")").toString();
        break;
      case 3008:
        addrBookCommand = new StringBuffer("UPDATE_CONTACT(").append(serviceName).append(")").toString();
        break;
      case 3010:
        addrBookCommand = new StringBuffer("DELETE_CONTACT(").append(serviceName).append(")").toString();
        break;
      case 3012:
        addrBookCommand = new StringBuffer("ADD_GROUP(").append(serviceName).append(")").toString();
        break;
      case 3014:
        addrBookCommand = new StringBuffer("RENAME_GROUP(").append(serviceName).append(")").toString();
        break;
      case 3016:
        addrBookCommand = new StringBuffer("DELETE_GROUP(").append(serviceName).append(")").toString();
        break;
      case 3017:
        addrBookCommand = new StringBuffer("CHANGE_NOTIFY(").append(serviceName).append(")").toString();
        break;
      default:
        addrBookCommand = ServiceCodes.getServiceCommandName(command, serviceName);
        break;
    }
    return addrBookCommand;
  }

  /**
   * Covers 2000 to 2004 and 2007. 2005 and 2006 fall back, so 2005 gives "Unknown
   * SERVICE_TYPE_Security command 2005", while 1002 gives "S2C_ERROR(Security)".
   */
  private static final String getSecurityCommandName(int command) {
    String serviceName = "Security";
    String securityCommand = null;
    switch (command) {
      case 2000:
        securityCommand = new StringBuffer("SECURE_SESSION_REQ(").append(serviceName).append(")").toString();
        break;
      case 2001:
        securityCommand = new StringBuffer("SECURE_SESSION_RESP(").append(serviceName).append(")").toString();
        break;
      case 2002:
        securityCommand = new StringBuffer("SERVICE_CONNECT_REQ(").append(serviceName).append(")").toString();
        break;
      case 2003:
        securityCommand = new StringBuffer("SERVICE_CONNECT_RESP(").append(serviceName).append(")").toString();
        break;
      case 2004:
        securityCommand = new StringBuffer("SECURE_SESSION_DISCONNECT(").append(serviceName).append(")").toString();
        break;
      case 2007:
        securityCommand = new StringBuffer("FORCED_UPGRADE_RESP(").append(serviceName).append(")").toString();
        break;
      default:
        securityCommand = ServiceCodes.getServiceCommandName(command, serviceName);
        break;
    }
    return securityCommand;
  }

  /**
   * Unlike the other tables, the names for 5000 to 5008 carry no service suffix. The Audio label
   * shows only in fallback results, such as "S2C_CONNECT_RESP(Audio)" for 1001.
   */
  private static final String getAudioCommandName(int command) {
    String serviceName = "Audio";
    String audioCommand = null;
    switch (command) {
      case 5000:
        audioCommand = "AUDIO_BEGIN_AUDIO_REQ";
        break;
      case 5001:
        audioCommand = "AUDIO_BEGIN_AUDIO_RESP";
        break;
      case 5002:
        audioCommand = "AUDIO_AUDIO";
        break;
      case 5003:
        audioCommand = "AUDIO_END_AUDIO";
        break;
      case 5004:
        audioCommand = "AUDIO_AUDIO_NAK";
        break;
      case 5005:
        audioCommand = "AUDIO_AUDIO_DONE";
        break;
      case 5006:
        audioCommand = "AUDIO_TERMINATE";
        break;
      case 5007:
        audioCommand = "AUDIO_SAF_QUERY_REQ";
        break;
      case 5008:
        audioCommand = "AUDIO_S2C_TEXT_MSG";
        break;
      default:
        audioCommand = ServiceCodes.getServiceCommandName(command, serviceName);
        break;
    }
    return audioCommand;
  }

  /**
   * Adds _IM to the provider label, so service 2 with command 4014 gives "S2C_TEXT_MSG(YAHOO_IM)".
   * The case order is not numeric, which has no effect on the result. Called directly with a
   * service that has no provider, the label becomes "Unknown_IM".
   */
  public static final String getImCommandName(int service, int command) {
    String serviceName = new StringBuffer().append(ServiceCodes.getServiceName(service)).append("_IM").toString();
    String imCommand = null;
    switch (command) {
      case 4002:
        imCommand = new StringBuffer("S2C_Contact_Presence Update(").append(serviceName).append(")").toString();
        break;
      case 4001:
        imCommand = new StringBuffer("PRESENCE_UPDATE_C2S(").append(serviceName).append(")").toString();
        break;
      case 4014:
        imCommand = new StringBuffer("S2C_TEXT_MSG(").append(serviceName).append(")").toString();
        break;
      case 4011:
        imCommand = new StringBuffer("C2S_TEXT_MSG(").append(serviceName).append(")").toString();
        break;
      case 4045:
        imCommand = new StringBuffer("TYPING_NOTIFICATION_C2S(").append(serviceName).append(")").toString();
        break;
      case 4046:
        imCommand = new StringBuffer("TYPING_NOTIFICATION_S2C(").append(serviceName).append(")").toString();
        break;
      case 4040:
        imCommand = new StringBuffer("CLIENT_PRESENCE_UPDATE(").append(serviceName).append(")").toString();
        break;
      case 4020:
        imCommand = new StringBuffer("ALL_PRESENCE_RESP(").append(serviceName).append(")").toString();
        break;
      case 4022:
        imCommand = new StringBuffer("ContactList_RESP_S2C(").append(serviceName).append(")").toString();
        break;
      case 4021:
        imCommand = new StringBuffer("C2SRefreshLists_REQ(").append(serviceName).append(")").toString();
        break;
      case 4035:
        imCommand = new StringBuffer("INT_IM_UNBLOCK_CONTACT_C2S(").append(serviceName).append(")").toString();
        break;
      case 4033:
        imCommand = new StringBuffer("INT_IM_BLOCK_CONTACT_C2S(").append(serviceName).append(")").toString();
        break;
      case 4024:
        imCommand = new StringBuffer("UNBLOCK_RESP(").append(serviceName).append(")").toString();
        break;
      case 4015:
        imCommand = new StringBuffer("AddContact_REQ_C2S(").append(serviceName).append(")").toString();
        break;
      case 4012:
        imCommand = new StringBuffer("TEXT_MESSAGE_ECHO_S2C(").append(serviceName).append(")").toString();
        break;
      case 4004:
        imCommand = new StringBuffer("SUBSCRIBESCRIPTION_REQ_S2C(").append(serviceName).append(")").toString();
        break;
      case 4038:
        imCommand = new StringBuffer("PresenceSubscriptionDeny_Response_C2S(").append(serviceName).append(")").toString();
        break;
      case 4039:
        imCommand = new StringBuffer("S2CPresenceAllowNotification(").append(serviceName).append(")").toString();
        break;
      case 4036:
        imCommand = new StringBuffer("PresenceSubscriptionAllow_Response_C2S(").append(serviceName).append(")").toString();
        break;
      case 4034:
        imCommand = new StringBuffer("S2C_Offline_Notification_S2C(").append(serviceName).append(")").toString();
        break;
      case 4041:
        imCommand = new StringBuffer("S2CPresenceDenyNotification(").append(serviceName).append(")").toString();
        break;
      default:
        imCommand = ServiceCodes.getServiceCommandName(command, serviceName);
        break;
    }
    return imCommand;
  }

  /**
   * Shared fallback for the 1000-range connect, notification and disconnect codes. Any other code
   * is reported with the service label and number, so command 42 with Security gives "Unknown
   * SERVICE_TYPE_Security command 42".
   */
  public static final String getServiceCommandName(int command, String serviceName) {
    String serviceCommand = null;
    switch (command) {
      case 1000:
        serviceCommand = new StringBuffer("C2S_CONNECT_REQ(").append(serviceName).append(")").toString();
        break;
      case 1001:
        serviceCommand = new StringBuffer("S2C_CONNECT_RESP(").append(serviceName).append(")").toString();
        break;
      case 1002:
        serviceCommand = new StringBuffer("S2C_ERROR(").append(serviceName).append(")").toString();
        break;
      case 1008:
        serviceCommand = new StringBuffer("C2S_DISCONNECT_REQ(").append(serviceName).append(")").toString();
        break;
      case 1011:
        serviceCommand = new StringBuffer("C2S_ENABLE_NOTIFICATION_REQUEST(").append(serviceName).append(")").toString();
        break;
      case 1012:
        serviceCommand = new StringBuffer("S2C_ENABLE_NOTIFICATION_RESP(").append(serviceName).append(")").toString();
        break;
      case 1013:
        serviceCommand = new StringBuffer("C2S_DISABLE_NOTIFICATION_REQ(").append(serviceName).append(")").toString();
        break;
      case 1014:
        serviceCommand = new StringBuffer("S2C_DISABLE_NOTIFICATION_RESP(").append(serviceName).append(")").toString();
        break;
      case 1021:
        serviceCommand = new StringBuffer("S2C_DISCONNECT_RESP(").append(serviceName).append(")").toString();
        break;
      default:
        // Every table ends here for codes it does not know, so the result is never null.
        serviceCommand = new StringBuffer("Unknown SERVICE_TYPE_").append(serviceName).append(" command ").append(command).toString();
        break;
    }
    return serviceCommand;
  }

  /**
   * Dispatches on the service id through three switches whose cases do not overlap, so their order
   * does not change the result. UNKNOWN and SMS reach the last line, giving for example "Unknown
   * Service: 0", and the command itself is not described.
   */
  public static final String describeCommand(int service, int command) {
    switch (service) {
      case SERVICE_TYPE_MSN:
      case SERVICE_TYPE_AOL:
      case SERVICE_TYPE_GOOGLE:
      case SERVICE_TYPE_MAIL:
      case SERVICE_TYPE_FACEBOOK:
        return ServiceCodes.getImCommandName(service, command);
      // 0xa is 10, the same value as SERVICE_TYPE_SECURITY.
      case 0xa:
        return ServiceCodes.getSecurityCommandName(command);
    }
    switch (service) {
      case SERVICE_TYPE_MSN_EMAIL:
      case SERVICE_TYPE_AOL_EMAIL:
      case SERVICE_TYPE_YAHOO_EMAIL:
      case SERVICE_TYPE_GMAIL_EMAIL:
      case SERVICE_TYPE_ADHOC1_EMAIL:
      case SERVICE_TYPE_ADHOC2_EMAIL:
        return ServiceCodes.getEmailCommandName(service, command);
    }
    switch (service) {
      // VOICE_DIAL goes to the Audio table and ADDRESS_BOOK to the LdapAddrBook table.
      case SERVICE_TYPE_VOICE_DIAL:
        return ServiceCodes.getAudioCommandName(command);
      case SERVICE_TYPE_ADDRESS_BOOK:
        return ServiceCodes.getAddrBookCommandName(command);
    }
    return new StringBuffer("Unknown Service: ").append(service).toString();
  }
}
