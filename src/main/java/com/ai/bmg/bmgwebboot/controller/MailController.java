/*
 * Exposes two GET endpoints for a mail verification-code flow. "/send" makes a random six-digit
 * code, stores it in the repository under the mail address with a lifetime argument of 120, and
 * mails it as HTML. "/checkVerifyCode" reads the stored code back and compares it with the
 * submitted one. Both return a map whose RESULT_CODE is "1" or "0", with RESULT_MSG as text. A
 * check can only pass after a send has stored a code for the same address.
 */
package com.ai.bmg.bmgwebboot.controller;

import com.ai.bmg.metadata.redis.repository.UserVerifyCodeServiceRepository;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.mail.internet.MimeMessage;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.util.HtmlUtils;

@RestController
@RequestMapping("/bmgWebBoot/mailController")
@CrossOrigin(origins = "*", allowedHeaders = "*")
public class MailController {

    private static final Logger log = org.slf4j.LoggerFactory.getLogger(MailController.class);

    /**
     * One shared generator serves every request, so codes are not drawn from a fresh seed each
     * call.
     */
    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    @Autowired
    public JavaMailSender mailSender; // 自动注入的Bean

    /**
     * Read from Spring configuration at startup and used as the sender of every mail.
     */
    @Value("${spring.mail.username}")
    private String fromMail;//配置文件中，获取发送人的邮箱地址

    @Autowired
    private UserVerifyCodeServiceRepository userVerifyCodeServiceRepository;


    /**
     * 根据mail地址，发送对应的邮件验证码
     * 返回结果如下，RESULT_CODE为1代表成功，为0代表异常，RESULT_MSG表示错误提示信息。
     *
     * @param mailAddress 用户邮箱地址
     * @return map结果，RESULT_CODE为1代表成功，为0代表异常，RESULT_MSG表示错误提示信息。
     */
    @GetMapping(value = "/send", produces = "application/json;charset=utf-8")
    @ResponseBody
    public Map sendMail(@RequestParam String mailAddress, @RequestParam String randomText, HttpServletResponse response) {
        Map retMap = new HashMap();
        try {
            // nextInt(1000000) yields 0 to 999999 and %06d left-pads with zeros, so 4217 becomes
            // "004217" and every code has six digits.
            String verifyCode = String.format("%06d", SECURE_RANDOM.nextInt(1000000));//服务端生成验证码
            // The code is stored before the mail is built, so the store call has already run even
            // if sending later throws.
            userVerifyCodeServiceRepository.setVerifyCode(mailAddress, verifyCode, 120L);//提交到redis
            MimeMessage message = mailSender.createMimeMessage();
            MimeMessageHelper helper = new MimeMessageHelper(message, true);//true表示需要创建一个multipart message
            helper.setFrom(fromMail);
            helper.setTo(mailAddress);
            helper.setSubject("忘记密码");
            // The address is HTML-escaped before being placed in the body, and the final true
            // marks the text as HTML.
            helper.setText("<html><body><BR>" +
                    "<div >" +
                    "<span>尊敬的用户" + HtmlUtils.htmlEscape(mailAddress) + "：</span><br>" +
                    "<span>&nbsp&nbsp&nbsp&nbsp您好！</span>" +
                    "<BR>" +
                    "<span>您正在尝试修改密码，验证码为：</span>" + HtmlUtils.htmlEscape(verifyCode) +
                    "</div></body></html>", true);
            mailSender.send(message);
            retMap.put("RESULT_MSG", "邮件已发送！");
            retMap.put("RESULT_CODE", "1");
            return retMap;
        } catch (Exception e) {
            // Any exception from storing, building or sending lands here and is logged, and the
            // caller only sees RESULT_CODE "0".
            log.error("阿杰发送邮件时发生异常了！", e);
            retMap.put("RESULT_MSG", "邮件发送异常，请稍后再试！");
            retMap.put("RESULT_CODE", "0");
            return retMap;
        }
    }


    /**
     * 验证用户的邮箱验证码是否正确
     * 返回结果如下，RESULT_CODE为1代表成功，为0代表异常，RESULT_MSG表示错误提示信息。
     *
     * @param mailAddress 用户邮箱地址
     * @return map结果，RESULT_CODE为1代表成功，为0代表异常，RESULT_MSG表示错误提示信息。
     */
    @GetMapping(value = "/checkVerifyCode", produces = "application/json;charset=utf-8")
    @ResponseBody
    public Map checkVerifyCode(@RequestParam String mailAddress, @RequestParam String verifyCode, HttpServletResponse response) {
        Map retMap = new HashMap();
        try {
            String code = userVerifyCodeServiceRepository.getVerifyCode(mailAddress);
            // A null or empty stored value fails the check. Both sides are lowercased, which
            // changes nothing for the all-digit codes made by sendMail.
            if (StringUtils.isNotEmpty(code) && code.toLowerCase().equals(verifyCode.toLowerCase())) {
                retMap.put("RESULT_MSG", "验证码校验通过！");
                retMap.put("RESULT_CODE", "1");
                return retMap;
            } else {
                retMap.put("RESULT_MSG", "验证码错误！");
                retMap.put("RESULT_CODE", "0");
                return retMap;
            }
        } catch (Exception e) {
            // Failures while reading the code are answered with "0" and are not logged, unlike
            // those in sendMail.
            retMap.put("RESULT_MSG", "验证码校验异常");
            retMap.put("RESULT_CODE", "0");
            return retMap;
        }
    }
}
