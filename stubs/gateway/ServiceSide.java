/*
 * Stand-in for the gateway's back end of one service (e.g. the IM service 121) behind the
 * HTTP gateway that the client signs in to (stands in for the operator's gateway server,
 * which cannot be had here). Part of the gateway stand-in, see GatewayServer.
 *
 * HOOK for a service side (service 121 = the IM side lives in its own file(s)):
 *
 *   GatewayServer server = new GatewayServer(port);   // or the one started by GatewayServer.main
 *   server.register(121, new MyImSide());
 *   server.start();
 *
 * The gateway calls the side registered for a service id:
 *  - connect(...)    when a service connect 10/2002 names that service. The decrypted inner
 *                    body holds one group per service, each group starting with \u0002 and made
 *                    of \u0001-separated key=value fields: "svc=<id>", "u=<user>", "p=<password>"
 *                    plus whatever else Service.appendConnectParams appends; all fields of that
 *                    group come in `fields`. Return null to accept (the side queues its own
 *                    replies, e.g. 121/1001, with s.send(...)); return an error text to refuse:
 *                    the gateway then answers 10/2003 "ee=<text>".
 *  - onPacket(...)   for every packet the client POSTs to /mix/cmd with that service id
 *                    (body text parsed into `fields`; `body` is the raw text of the body).
 *  - disconnect(...) when the gateway session ends (client sign-out 10/2004, server sign-out
 *                    10/2007, session dropped by a fatal 1002).
 * Session.send(service, command, body) queues one packet for the client's /mix/cmt long poll.
 */
package gateway;

import java.util.Map;

public interface ServiceSide {

	String connect(Session s, String user, String password, Map<String, String> fields);

	void onPacket(Session s, int command, Map<String, String> fields, String body);

	void disconnect(Session s);
}
