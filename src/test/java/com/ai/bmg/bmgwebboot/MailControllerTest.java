/*
 * Sends a verify code through the mail controller, reads the delivered message back from the
 * inherited MAIL server, pulls the six-digit code out of its body and checks it against the
 * checkVerifyCode endpoint and against the lifetime of its Redis key. send and check call the
 * endpoints through getWith and parse the JSON answer with fastjson. check reduces the answer to
 * RESULT_CODE, where "1" means accepted and "0" refused. Every address carries System.nanoTime, so
 * mails and keys from the other test or from earlier runs cannot be mixed up with this call's.
 */
package com.ai.bmg.bmgwebboot;

import com.ai.bmg.metadata.redis.repository.UserVerifyCodeServiceRepository;
import com.alibaba.fastjson.JSON;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;

import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.assertj.core.api.Assertions.assertThat;

/** A verify code mailed through SMTP, kept in Redis for 120 s, and checked. */
class MailControllerTest extends BmgTestBase {

    private static final String URL = "/bmgWebBoot/mailController/";

    @Autowired
    private StringRedisTemplate redis;

    @Autowired
    private UserVerifyCodeServiceRepository verifyCodes;

    /**
     * The nanoTime suffix makes each address unique. getReceivedMessagesForDomain and the Redis
     * key therefore see only the mail sent to this address.
     */
    private static String address(String name) {
        return name + System.nanoTime() + "@bmg.test";
    }

    /**
     * randomText is the text the client offers as a code; the first test shows it is neither
     * mailed nor accepted.
     */
    private Map send(String mailAddress, String code) throws Exception {
        return JSON.parseObject(getWith(URL + "send", "mailAddress", mailAddress, "randomText", code), Map.class);
    }

    private Object check(String mailAddress, String code) throws Exception {
        return JSON.parseObject(getWith(URL + "checkVerifyCode", "mailAddress", mailAddress, "verifyCode", code), Map.class)
                .get("RESULT_CODE");
    }

    /**
     * Walks the MIME tree depth first. A Multipart part becomes the text of its body parts joined
     * in order, and any other part becomes String.valueOf of its content, so nested alternatives
     * and HTML bodies end up in one string for the regex.
     */
    private static String text(Part part) throws Exception {
        if (part.getContent() instanceof Multipart) {
            Multipart multipart = (Multipart) part.getContent();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < multipart.getCount(); i++) {
                sb.append(text(multipart.getBodyPart(i)));
            }
            return sb.toString();
        }
        return String.valueOf(part.getContent());
    }

    /**
     * Waits up to 5000 ms for at least one incoming message, then requires exactly one for this
     * address. A second mail to the same address would fail here, which is why the resend case
     * reads its two messages directly.
     */
    private MimeMessage received(String mailAddress) {
        MAIL.waitForIncomingEmail(5000, 1);
        MimeMessage[] messages = MAIL.getReceivedMessagesForDomain(mailAddress);
        assertThat(messages).hasSize(1);
        return messages[0];
    }

    /**
     * Takes the first run of six digits right after the label text and closing span tag in the
     * body. The assertion makes a body without that pattern fail clearly, before group would throw
     * IllegalStateException.
     */
    private static String code(MimeMessage mail) throws Exception {
        Matcher matcher = Pattern.compile("验证码为：</span>(\\d{6})").matcher(text(mail));
        assertThat(matcher.find()).isTrue();
        return matcher.group(1);
    }

    @Test
    void mailsTheCodeAndChecksIt() throws Exception {
        String first = address("first");
        String second = address("second");
        assertThat(send(first, "Ab12Cd")).containsEntry("RESULT_CODE", "1");
        assertThat(send(second, "Zx98Yw")).containsEntry("RESULT_CODE", "1");

        MimeMessage mail = received(first);
        assertThat(mail.getAllRecipients()[0].toString()).isEqualTo(first);
        assertThat(mail.getFrom()[0].toString()).isEqualTo("bmg@localhost");
        // the server makes the code: the text the client sends is not mailed and does not pass
        assertThat(text(mail)).doesNotContain("Ab12Cd");
        // Both codes are read before any check, so the second address's mail is fetched while the
        // first key is still fresh.
        String firstCode = code(mail);
        String secondCode = code(received(second));

        // The key is KEY_PREFIX plus the address. A remaining TTL between 100 and 120 seconds
        // shows the code was stored with the 120 s lifetime and that less than 20 s have passed
        // since.
        assertThat(redis.getExpire(UserVerifyCodeServiceRepository.KEY_PREFIX + first)).isBetween(100L, 120L);
        assertThat(check(first, firstCode)).isEqualTo("1");
        assertThat(check(second, secondCode)).isEqualTo("1");
        assertThat(check(first, "Ab12Cd")).isEqualTo("0");
        // Codes are stored per address, so the first code passes for the second address only when
        // both random codes happen to be equal; the expected value follows that case.
        assertThat(check(second, firstCode)).isEqualTo(firstCode.equals(secondCode) ? "1" : "0");
    }

    @Test
    void refusesUnknownReplacedAndExpiredCodes() throws Exception {
        // An address that was never sent a code has no key and is refused.
        assertThat(check(address("never"), "Ab12Cd")).isEqualTo("0");

        String resent = address("resent");
        send(resent, "OLD111");
        send(resent, "NEW222");
        // Read directly rather than through received, whose hasSize(1) check would reject two
        // messages; mails[0] is taken as the older one.
        MimeMessage[] mails = MAIL.getReceivedMessagesForDomain(resent);
        assertThat(mails).hasSize(2);
        String oldCode = code(mails[0]);
        String newCode = code(mails[1]);
        // The second send replaces the stored code, so the old one still passes only if it equals
        // the new one.
        assertThat(check(resent, oldCode)).isEqualTo(oldCode.equals(newCode) ? "1" : "0");
        assertThat(check(resent, newCode)).isEqualTo("1");

        String expired = address("expired");
        // Stores the code straight through the repository with a 1 s lifetime and no mail. The
        // 1500 ms sleep then outlasts the key.
        verifyCodes.setVerifyCode(expired, "EXP333", 1L);
        assertThat(check(expired, "EXP333")).isEqualTo("1");
        Thread.sleep(1500);
        assertThat(check(expired, "EXP333")).isEqualTo("0");

        // an empty address is answered with the failure, and no mail goes out
        int before = MAIL.getReceivedMessages().length;
        assertThat(send("", "Ab12Cd")).containsEntry("RESULT_CODE", "0");
        assertThat(MAIL.getReceivedMessages()).hasSize(before);
    }
}
