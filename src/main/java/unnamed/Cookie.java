package unnamed;

import java.util.Date;

/**
 * Mutable cookie with a port list and state flags.
 */
public final class Cookie extends HttpCookie {

   /**
    * Constructor.
    */
   public Cookie() {
      // Going by the argument order of the other constructor, this gives a null name and the value
      // "noname". ports stays null.
      super(null, "noname", null, null, null, false);
   }

   /**
    * Constructor.
    *
    * @param thePorts The port numbers.
    */
   public Cookie(final String theName,
           final String theValue,
           final String theFQDomain,
           final String theAbsPath,
           final Date theExpiryDate,
           final boolean secure,
           final int[] thePorts) {
      super(theName, theValue,
              theFQDomain, theAbsPath, theExpiryDate,
              secure);
      this.secure = secure;
      // The array is kept as passed, so later changes made by the caller show through.
      ports = thePorts;
   }

   /**
    * The port numbers.
    */
   public int[] ports;

   /**
    * Whether the cookie has expired.
    */
   public boolean expired = false;

   /**
    * Secure flag.
    */
   public boolean secure = false;

   /**
    * Whether the cookie should be discarded.
    */
   public boolean discard = false;

   /**
    * @return true if the cookie has a value and has not expired.
    */
   public final boolean hasValue() {
      // Only the expired flag is checked here. The expiry date is not consulted.
      return (value != null && !expired);
   }

   /**
    * Formats the cookie as an RFC 2965 header value.
    */
   public final String formatHeader() {
      CookiePolicy cookieHelper = PolicyFactory.getPolicy("rfc2965");
      return cookieHelper.formatCookie(this);
   }


}
