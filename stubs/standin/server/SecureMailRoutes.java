/*
 * Stand-in for the account server's security-mail and quick-login routes, in memory, on the
 * accounts that AccountRoutes keeps (its users, tokens and mailbox):
 * POST /api/users/security_email/send_code {device_id, user_id, token, type, email} "mails" a code
 * to the address (AccountRoutes.mailbox): bind (the user has no mail yet), modify and unbind (the
 * address must be the user's mail), verify (a new address, after a passed modify or with no mail),
 * recover (an address that an account uses; no user needed).
 * POST /api/users/security_email/check_code {device_id, user_id, token, type, code[, email]} ->
 * {security_email}: bind and verify set the user's mail, unbind removes it, modify lets the user
 * verify a new one.
 * POST /api/users/security_email/restore {device_id, email, code} -> {message, user_id, token} of
 * the account that uses the address.
 * POST /api/users/quick_login {device_id, user_id, token, enable 1|0} -> {message}.
 * A wrong code answers 10002; a code works once.
 */
package standin.server;

import org.json.JSONObject;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class SecureMailRoutes {

    /** Users that proved their current mail (modify) and may now set a new one. */
    private static final Set<String> mailChangers = ConcurrentHashMap.newKeySet();

    private SecureMailRoutes() {
    }

    static void install(StandInServer s) {
        mailChangers.clear();
        s.route("/api/users/security_email/send_code", r -> {
            Map<String, String> p = r.params();
            String type = p.getOrDefault("type", "");
            String email = p.getOrDefault("email", "");
            if (type.equals("recover")) {
                return AccountRoutes.withDevice(p, q -> byMail(email) == null
                        ? AccountRoutes.error(10002, "no account uses this e-mail", null) : mail(email));
            }
            return AccountRoutes.withUser(p, (q, user) -> {
                boolean allowed = type.equals("bind") ? user.securityEmail.isEmpty()
                        : type.equals("modify") || type.equals("unbind") ? !email.isEmpty() && email.equals(user.securityEmail)
                        : type.equals("verify") && (user.securityEmail.isEmpty() || mailChangers.contains(user.id));
                return allowed ? mail(email) : AccountRoutes.error(10002, "this e-mail cannot be used here", null);
            });
        });
        s.route("/api/users/security_email/check_code", r -> AccountRoutes.withUser(r.params(), (p, user) -> {
            String type = p.getOrDefault("type", "");
            boolean newMail = type.equals("bind") || type.equals("verify");
            String email = newMail ? p.getOrDefault("email", "") : user.securityEmail;
            if (email.isEmpty() || !takeCode(email, p.get("code"))) {
                return AccountRoutes.error(10002, "wrong code", null);
            }
            if (newMail) {
                user.securityEmail = email;
                mailChangers.remove(user.id);
            } else if (type.equals("unbind")) {
                user.securityEmail = "";
            } else {
                mailChangers.add(user.id);
            }
            return AccountRoutes.ok(new JSONObject().put("security_email", user.securityEmail));
        }));
        s.route("/api/users/security_email/restore", r -> AccountRoutes.withDevice(r.params(), p -> {
            String email = p.getOrDefault("email", "");
            AccountRoutes.User user = byMail(email);
            if (user == null || !takeCode(email, p.get("code"))) {
                return AccountRoutes.error(10002, "wrong code", null);
            }
            return AccountRoutes.ok(new JSONObject().put("message", "Sign in to the account " + user.id + "?")
                    .put("user_id", user.id).put("token", user.token));
        }));
        s.route("/api/users/quick_login", r -> AccountRoutes.withUser(r.params(), (p, user) -> {
            user.quickLoginEnabled = "1".equals(p.get("enable"));
            return AccountRoutes.ok(new JSONObject().put("message", user.quickLoginEnabled ? "Quick login is on." : "Quick login is off."));
        }));
    }

    private static StandInServer.Reply mail(String email) {
        AccountRoutes.mailCode(email);
        return AccountRoutes.ok(new JSONObject());
    }

    private static boolean takeCode(String email, String code) {
        return code != null && AccountRoutes.mailbox.remove(email, code);
    }

    private static AccountRoutes.User byMail(String email) {
        for (AccountRoutes.User user : AccountRoutes.users.values()) {
            if (!email.isEmpty() && email.equals(user.securityEmail)) {
                return user;
            }
        }
        return null;
    }
}
