/*
 * Sends HTTP requests to the running web app at a base URL that the system property sfs.base.url
 * can set, and keeps the session cookie across calls through one CookieManager per instance. login
 * must run before post, because post appends the token that login stores. Every call goes through
 * send: a request with a body becomes a form POST, and one without a body a GET.
 */
package com.obbenor.sfs;

import java.io.IOException;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

/**
 * A cookie-keeping browser for the started web app: login, get and post.
 */
public class WebClient {

	/**
	 * Read once when the class loads, so the property must be set before first use; the path is
	 * appended as is, so it should start with "/".
	 */
	private static final String BASE = System.getProperty("sfs.base.url", "http://localhost:8080");

	/**
	 * Each WebClient has its own cookie store, so two instances keep separate sessions.
	 */
	private final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
	/**
	 * Stays null until a login answers 200; a post before that appends the text "null", as Java
	 * string concatenation does.
	 */
	private String token;

	/**
	 * Logs in with the given form fields (name, value, ...) after UserId and Password.
	 */
	public HttpResponse<String> login(String user, String password, String... fields) {
		// Four slots come first for the credential pairs, then the extra fields follow; e.g.
		// fields ("Locale", "en") give UserId, user, Password, password, Locale, en.
		String[] all = new String[fields.length + 4];
		all[0] = "UserId";
		all[1] = user;
		all[2] = "Password";
		all[3] = password;
		System.arraycopy(fields, 0, all, 4, fields.length);
		HttpResponse<String> response = send("/login", form(all));
		// The token is the body after its first '='; a body "k=abc" gives "abc". A body with no
		// '=' makes indexOf answer -1, so the whole body becomes the token. Any other status keeps
		// the earlier token.
		if (response.statusCode() == 200)
			token = response.body().substring(response.body().indexOf('=') + 1);
		return response;
	}

	public String token() {
		return token;
	}

	public HttpResponse<String> get(String path) {
		return send(path, null);
	}

	/**
	 * Posts the form fields (name, value, ...) with the session's CSRF token.
	 */
	public HttpResponse<String> post(String path, String... fields) {
		// The token is added after the encoded fields without encoding it.
		return postRaw(path, form(fields) + "&SCUICSRFToken=" + token);
	}

	public HttpResponse<String> postRaw(String path, String body) {
		return send(path, body);
	}

	/**
	 * Only the values are URL-encoded, in UTF-8; names are appended unchanged. E.g. ("a", "x y",
	 * "b", "1") gives "a=x+y&b=1", and no fields give "". An odd count fails with an index error
	 * on the last name.
	 */
	public static String form(String... fields) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2)
			sb.append(i == 0 ? "" : "&").append(fields[i]).append('=')
					.append(URLEncoder.encode(fields[i + 1], StandardCharsets.UTF_8));
		return sb.toString();
	}

	private HttpResponse<String> send(String path, String body) {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(BASE + path));
		// With no body the builder keeps its default method, GET.
		if (body != null)
			request.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(body));
		try {
			return http.send(request.build(), HttpResponse.BodyHandlers.ofString());
		} catch (IOException | InterruptedException e) {
			// Wraps checked failures so callers need no throws clause.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Stops at the first part not found; the message names that part and the whole text.
	 */
	public static void assertContains(String text, String... parts) {
		for (String part : parts)
			org.junit.Assert.assertTrue("missing " + part + " in " + text, text.contains(part));
	}
}
