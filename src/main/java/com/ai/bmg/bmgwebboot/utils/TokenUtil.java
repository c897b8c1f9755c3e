/*
 * Builds a two-part token of the form base64url(name) + "." + base64url(HMAC-SHA256 of pwd keyed
 * with pwd), and reads back the first part.
 */
package com.ai.bmg.bmgwebboot.utils;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class TokenUtil
{
	/**
	 * 从用户名和密码中获取 token
	 * 
	 * @param name
	 * @param pwd
	 * @return
	 * @throws Exception 
	 */
	public static String getToken(String name,String pwd) throws Exception
	{
		Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
		SecretKeySpec secret_key = new SecretKeySpec(pwd
				.getBytes("UTF-8"), "HmacSHA256");
		sha256_HMAC.init(secret_key);
		String nameEncode = Base64.encodeBase64URLSafeString(name.getBytes("UTF-8"));
		String password = Base64.encodeBase64URLSafeString(sha256_HMAC.doFinal(pwd.getBytes("UTF-8")));
		String token =  nameEncode + "." + password;
		
		return token;
	}
	
	/**
	 * 从 Token 中取出用户名部分（Base64 编码）
	 * 
	 * @param token
	 * @return
	 */
	public static String decodeName(String token)
	{
		// The returned part is still Base64 URL-safe encoded, not decoded; a token with no dot
		// yields the whole string.
		String[] parts = token.split("\\.");
		String name = parts[0];
		return name;
	}
}
