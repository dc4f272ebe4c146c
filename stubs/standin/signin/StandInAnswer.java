/*
 * Not an outside SDK: the answer switch shared by the sign-in stand-ins (Google, Facebook, Twitter
 * Kit, LINE, Trident, Kakao, Naver, VK, WeChat, Huawei, Amazon, DMM). A stand-in signs in at once
 * as the device's one person (the same user id at each sign-in, after a logout too) with a token it
 * makes; a token or code that the SDK sends without the user id names that user, as
 * "<service>.<user id>.<random>" (Twitter Kit's OAuth token: "<user id>-..."), which is how the
 * account server stand-in learns the user. A test that sets CANCEL or FAIL on the stand-in's static
 * nextAnswer field makes that stand-in's next sign-in answer so instead.
 */
package standin.signin;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public enum StandInAnswer {
    SUCCESS, CANCEL, FAIL;

    private static final AtomicLong SEQUENCE = new AtomicLong(System.currentTimeMillis() % 100000L * 1000L);

    /** A new numeric account id, such as the ones the sign-in services hand out. */
    public static long newNumericId() {
        return SEQUENCE.incrementAndGet();
    }

    /** A new account id with the service's prefix, e.g. "line-U1234". */
    public static String newId(String prefix) {
        return prefix + newNumericId();
    }

    /** A new opaque token with the service's prefix. */
    public static String newToken(String prefix) {
        return prefix + "." + UUID.randomUUID().toString().replace("-", "");
    }
}
