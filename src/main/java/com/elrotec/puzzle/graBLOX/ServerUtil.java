/*
 * Validates and stores a player's alias and email, derives a persistent device id, and sends alias
 * or custom-level submissions to a server as GET requests signed with an MD5 of the raw
 * parameters. init must run first, because every preference and system-service lookup reads the
 * static context. The public submit methods reset the caller's Result, validate input locally,
 * then pass an inner callback through submitRequestWithHash and submitRequest. The request runs on
 * a background thread and parseResponseCode fills result.code from the XML reply. The inner
 * callback then maps that code to success or a message on the UI thread before running the
 * caller's callback.
 */
package com.elrotec.puzzle.graBLOX;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Xml;

import java.io.StringReader;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;

public class ServerUtil {

	private static final boolean USE_HTTPS = true;
	private static final String MWALIAS_PREFS_NAME = "MWALIAS_PREFS";
	private static final String MWALIAS_UUID = "MWALIAS_UUID";
	private static final String MWALIAS_ALIAS = "MWALIAS_ALIAS";
	private static final String MWALIAS_EMAIL = "MWALIAS_EMAIL";
	/**
	 * Only characterIsDisallowed reads this array; aliasIsValid and emailIsValid test for "%" with
	 * their own literal, so adding an entry here does not change their result.
	 */
	public static final String[] disallowedCharacters = new String[] { "%" };
	private static Context context;
	private static final String UTF_8 = "UTF-8";
	/**
	 * In milliseconds (15000); the watchdog thread in submitRequest sleeps this long before
	 * aborting a request that has not answered.
	 */
	public static final int REQUEST_TIMEOUT = 15 * 1000;
	private static final String HASH_SHA_1 = "SHA-1";
	private static final String HASH_MD5 = "MD5";
	public static final int ALIAS_MAX_LENGTH = 30;
	public static final int ALIAS_MIN_LENGTH = 3;
	public static final int RESPONSE_OK = 0;
	public static final int RESPONSE_DEVICEID_INVALID = 1;
	public static final int RESPONSE_LEVEL_INVALID = 2;
	public static final int RESPONSE_SOLUTION_INVALID = 3;
	public static final int RESPONSE_ALIAS_INVALID = 4;
	public static final int RESPONSE_ADDED_SOLUTION = 5;
	public static final int RESPONSE_DUPE = 6;
	public static final int RESPONSE_MISSING_PARAMS = 7;
	public static final int RESPONSE_NO_ALIAS = 8;
	public static final int RESPONSE_NOT_ALLOWED = 9;
	public static final int RESPONSE_NO_DATA = 10;
	public static final int RESPONSE_BAD_HASH = 11;
	public static final int RESPONSE_EMAIL_INVALID = 13;
	public static final int RESPONSE_VERSION_INVALID = 14;
	public static final int RESPONSE_SERVER_ERROR = 99;
	/**
	 * Non-negative codes come from the server reply, while these negative ones are set only on the
	 * client: after reset, when no network is available, or when the request or parsing throws.
	 */
	public static final int RESPONSE_INITIAL_STATE = -9000;
	public static final int RESPONSE_NO_CONNECTION = -9001;
	public static final int RESPONSE_EXCEPTION_THROWN = -9002;

	/**
	 * Built in the static initializer, so PopActivity.appInstance must already be set the first
	 * time any member of this class is touched.
	 */
	private static final String BASE_URL = ((USE_HTTPS) ? "https" : "http") + "://"
			+ PopActivity.appInstance.getString(R.string.hostServer) + "/graBLOX/";

	private static final String ALIAS_URL = BASE_URL + "setAlias.php";
	private static final String LEVEL_URL = BASE_URL + "newLevel.php";

	/**
	 * The placeholders are filled in order from the params arrays built in submitAliasEmail and
	 * submitNewLevel, so the two orders must match.
	 */
	private static final String ALIAS_QUERY = "deviceid=%s&alias=%s&email=%s";
	private static final String LEVEL_QUERY = "deviceid=%s&level=%s&solution=%s&name=%s&version=%s";

	/**
	 * One mutable object is shared between the caller, the worker thread that writes code, and the
	 * inner callback that sets success and message on the UI thread.
	 */
	public static class Result {
		public boolean success;
		public int code;
		public String message;

		public Result() {
			reset();
		}

		public void reset() {
			success = false;
			code = RESPONSE_INITIAL_STATE;
			message = "";
		}

	}

	public static void init(Context context) {
		ServerUtil.context = context;
	}

	private static SharedPreferences getPrefs() {
		// Mode 0 is Context.MODE_PRIVATE.
		return context.getSharedPreferences(MWALIAS_PREFS_NAME, 0);
	}

	public static String getEmail() {
		SharedPreferences prefs = getPrefs();
		return prefs.getString(MWALIAS_EMAIL, "");
	}

	public static boolean hasValidEmail() {
		return emailIsValid(getEmail());
	}

	public static String getAlias() {
		SharedPreferences prefs = getPrefs();
		return prefs.getString(MWALIAS_ALIAS, "");
	}

	public static boolean hasValidAlias() {
		return aliasIsValid(getAlias());
	}

	public static boolean hasValidAliasAndEmail() {
		return hasValidAlias() && hasValidEmail();
	}

	/**
	 * The first call derives an id and persists it, and later calls return the stored value, so
	 * the id stays the same across runs until the preferences are cleared.
	 */
	public static String getUUID() {
		SharedPreferences prefs = getPrefs();

		String uuid;

		if (prefs.contains(MWALIAS_UUID)) {
			uuid = prefs.getString(MWALIAS_UUID, "");
		} else {
			// Assigned before the lookup so that the random fallback survives if the
			// TelephonyManager call throws.
			String deviceUUID = UUID.randomUUID().toString();

			// try to use the phone's IMEI/MEID as the id, falling back to a
			// random UUID when it is missing or unusable
			try {
				TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				if (tManager != null) {
					deviceUUID = tManager.getDeviceId();
					// Null ids, ids shorter than six characters and ids made only of zeros are all
					// replaced by a random UUID.
					if (deviceUUID == null || deviceUUID.length() < 6 || isAllZeroes(deviceUUID)) {
						deviceUUID = UUID.randomUUID().toString();
					}
				}
			} catch (Throwable t) {
				// unable to get the IMEI/MEID hardware id
			}

			// Pre-pend and append a fixed string to the id before hashing
			String uuidFactored = "M" + deviceUUID + "W";
			// sha1 yields 40 lowercase hex characters, and that digest, not the raw id, is what
			// gets stored and sent.
			uuid = sha1(uuidFactored);

			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(MWALIAS_UUID, uuid);
			editor.commit();
		}

		return uuid;
	}

	/**
	 * If local validation fails, code stays RESPONSE_INITIAL_STATE and success stays false, and
	 * only the message is set before the callback is posted without any network call.
	 */
	public static void submitAliasEmail(String alias, String email, final Result result, final Runnable onResponse,
			boolean blockInput) {
		result.reset();

		if (alias != null) {
			alias = alias.trim();
		}
		if (!aliasIsValid(alias)) {
			// Picks the message by cause: a "%" gets the bad-symbol text, anything else (including
			// null) gets the length text.
			if (alias != null && alias.contains("%")) {
				result.message = PopActivity.appInstance.getString(R.string.toastBadSymbol);
			} else {
				result.message = PopActivity.appInstance.getString(R.string.toastBadAliasLength, ALIAS_MIN_LENGTH,
						ALIAS_MAX_LENGTH);
			}
			run(onResponse);
			return;
		}

		if (email != null) {
			email = email.trim();
		}
		if (!emailIsValid(email)) {
			if (email != null && email.contains("%")) {
				result.message = PopActivity.appInstance.getString(R.string.toastBadSymbol);
			} else {
				result.message = PopActivity.appInstance.getString(R.string.toastInvalidEmail);
			}
			run(onResponse);
			return;
		}

		final String aliasFinal = alias;
		final String emailFinal = email;
		// The preferences are written only after the server answers RESPONSE_OK, so the stored
		// alias and email are always values the server accepted.
		final Runnable onResponseInternal = new Runnable() {

			@Override
			public void run() {
				switch (result.code) {
				case RESPONSE_OK:
					SharedPreferences prefs = getPrefs();
					SharedPreferences.Editor edit = prefs.edit();
					edit.putString(MWALIAS_ALIAS, aliasFinal);
					edit.putString(MWALIAS_EMAIL, emailFinal);
					edit.commit();

					result.success = true;
					break;
				case RESPONSE_ALIAS_INVALID:
					result.message = PopActivity.appInstance.getString(R.string.toastInvalidAlias);
					break;
				case RESPONSE_EMAIL_INVALID:
					result.message = PopActivity.appInstance.getString(R.string.toastInvalidEmail);
					break;
				case RESPONSE_DUPE:
					result.message = PopActivity.appInstance.getString(R.string.toastDupeAlias);
					break;
				// submitRequest has already set the no-connection message, so it is left as is.
				case RESPONSE_NO_CONNECTION:
					break;
				// Also covers RESPONSE_EXCEPTION_THROWN from a timeout, an I/O error or an
				// unparsable reply.
				default:
					result.message = PopActivity.appInstance.getString(R.string.toastServerError);
					break;
				}

				ServerUtil.run(onResponse);
			}

		};

		// This order fixes both the ALIAS_QUERY fields and the content of the hash.
		String[] params = new String[] { getUUID(), aliasFinal, emailFinal };

		submitRequestWithHash(ALIAS_URL, ALIAS_QUERY, params, result, onResponseInternal, blockInput);
	}

	/**
	 * Sends the arguments without local checks. RESPONSE_ADDED_SOLUTION and RESPONSE_DUPE count as
	 * success, like RESPONSE_OK, and mark Level.currentLevel() as uploaded at the moment the
	 * response arrives.
	 */
	public static void submitNewLevel(String level, String solution, String name, final Result result,
			final Runnable onResponse, boolean blockInput) {
		result.reset();

		final Runnable onResponseInternal = new Runnable() {

			@Override
			public void run() {
				switch (result.code) {
				case RESPONSE_OK:
				case RESPONSE_ADDED_SOLUTION:
				case RESPONSE_DUPE:
					MenuZoneCustom.setCustomLevelUploaded(Level.currentLevel(), true);
					result.success = true;
					break;
				case RESPONSE_NO_CONNECTION:
					break;
				default:
					result.message = PopActivity.appInstance.getString(R.string.toastServerError);
					break;
				}

				ServerUtil.run(onResponse);
			}

		};

		// Order must match LEVEL_QUERY and is also the order in which the values are hashed.
		String[] params = new String[] { getUUID(), level, solution, name, PopActivity.getVersionCodeString() };

		submitRequestWithHash(LEVEL_URL, LEVEL_QUERY, params, result, onResponseInternal, blockInput);
	}

	private static void submitRequestWithHash(String baseUrl, String queryStringFormat, String[] params,
			Result result, final Runnable onResponseInternal, boolean blockInput) {
		// The query uses encoded values but the hash uses the raw ones, joined with no separator.
		// For example, params {"abc","x y","e"} give "x%20y" in the URL and "abcx ye" as the
		// hashed text.
		String queryString = String.format(queryStringFormat, (Object[]) encodeArray(params));

		// hash of the raw (unencoded) parameters, appended to the query
		String hashContent = joinToString((Object[]) params);
		String hash = md5(hashContent);

		String url = baseUrl + "?" + queryString + "&hash=" + hash;

		submitRequest(url, result, onResponseInternal, blockInput);
	}

	/**
	 * Null elements are skipped, which matches encodeArray turning nulls into empty fields.
	 */
	private static String joinToString(Object[] array) {
		StringBuilder sb = new StringBuilder();
		for (Object string : array) {
			if (string != null) {
				sb.append(string.toString());
			}
		}
		return sb.toString();
	}

	private static String[] encodeArray(String[] array) {
		String[] result = new String[array.length];
		for (int i = 0; i < array.length; i++) {
			if (array[i] != null) {
				result[i] = encode(array[i].toString());
			} else {
				// Gives "" so that String.format does not insert the text "null" into the query.
				result[i] = "";
			}
		}
		return result;
	}

	public static String encode(String input) {
		// Uri.encode percent-encodes everything except letters, digits and the unreserved marks,
		// so "&", "=" and spaces cannot split the query.
		return Uri.encode(input);
	}

	/**
	 * The synchronized lock covers only the connectivity check and the thread start; the request
	 * itself runs on a new thread outside the lock.
	 */
	private static synchronized void submitRequest(final String url, final Result result,
			final Runnable onResponseInternal, final boolean blockInput) {
		if (!isNetAvail()) {
			result.code = RESPONSE_NO_CONNECTION;
			result.message = PopActivity.appInstance.getString(R.string.toastNoConnection);
			run(onResponseInternal);
			return;
		}

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					if (blockInput) {
						Grid.enableSpinner();
					}

					// A one-element array so the anonymous classes can share a flag: the request
					// thread sets it, and the watchdog reads it.
					final boolean[] done = new boolean[1];
					final HttpGet get = new HttpGet(url);
					// Watchdog: after REQUEST_TIMEOUT it aborts the request if no response has
					// come back yet, which makes execute throw and leaves code as
					// RESPONSE_EXCEPTION_THROWN.
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								Thread.sleep(REQUEST_TIMEOUT);
							} catch (Throwable e) {
							}
							if (!done[0]) {
								try {
									// cancel the request
									get.abort();
								} catch (Throwable t) {
								}
							}

						}

					}).start();

					try {
						String host = get.getURI().getHost().toLowerCase(Locale.US);

						HttpResponse response;
						// HTTPS requests to the app's own host suffix go through MWHttpsClient,
						// and every other URL goes through DefaultHttpClient.
						if (get.getURI().getScheme().toLowerCase(Locale.US).equals("https")
								&& host.endsWith(".puzzleserver.example")) {
							response = new MWHttpsClient(PopActivity.appInstance).execute(get);
						} else {
							response = new DefaultHttpClient().execute(get);
						}

						done[0] = true;

						// The body is decoded as UTF-8, and only its code element is used.
						parseResponseCode(EntityUtils.toString(response.getEntity(), UTF_8), result);
					} catch (Throwable t) {
						result.code = RESPONSE_EXCEPTION_THROWN;
					}

					ServerUtil.run(onResponseInternal);

					if (blockInput) {
						Grid.disableSpinner();
					}
				} catch (Throwable t) {
					result.code = RESPONSE_EXCEPTION_THROWN;
				}
			}
		}).start();

	}

	/**
	 * Posts to the UI thread and ignores null. runOnUiThread runs the task at once when called
	 * from the UI thread, so local validation failures call back synchronously.
	 */
	static void run(Runnable runnable) {
		if (runnable != null) {
			PopActivity.appInstance.runOnUiThread(runnable);
		}
	}

	/**
	 * Skips to the first tag named "code", steps to its text and parses it; for example
	 * "<r><code>6</code></r>" gives 6, RESPONSE_DUPE. A missing tag, empty input or non-numeric
	 * text all give RESPONSE_EXCEPTION_THROWN.
	 */
	static void parseResponseCode(String input, final Result result) {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(input));

			do {
				parser.nextTag();
			} while (!parser.getName().equals("code"));
			parser.next();

			result.code = Integer.parseInt(parser.getText());
		} catch (Throwable t) {
			result.code = RESPONSE_EXCEPTION_THROWN;
		}
	}

	/**
	 * Returns true for an empty string; getUUID calls it only after the length check.
	 */
	private static boolean isAllZeroes(String string) {
		for (int i = 0; i < string.length(); i++) {
			if (string.charAt(i) != '0') {
				return false;
			}
		}

		return true;
	}

	public static boolean characterIsDisallowed(char character) {
		for (int i = 0; i < disallowedCharacters.length; i++) {
			if (disallowedCharacters[i].equals(Character.toString(character))) {
				return true;
			}
		}

		return false;
	}

	public static boolean aliasIsValid(String alias) {
		// The length is checked after trimming in submitAliasEmail and is inclusive: "ab" fails,
		// "abc" passes, and 30 characters pass.
		return alias != null && alias.length() >= ALIAS_MIN_LENGTH && alias.length() <= ALIAS_MAX_LENGTH
				&& !alias.contains("%");
	}

	public static boolean emailIsValid(String email) {
		if (email == null || email.length() < "a@a.a".length() || email.contains("%")) {
			return false;
		}

		int atPos = email.indexOf('@');
		// Searches for the dot from the first '@' onward, so a dot before the '@' does not count.
		int dotPos = email.indexOf('.', atPos);

		return atPos != -1 && atPos != 0 && atPos < dotPos && dotPos != -1 && dotPos != (email.length() - 1);
	}

	public static boolean isNetAvail() {
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni != null && ni.isConnected()) {
				return true;
			}
		} catch (Throwable t) {
			// unable to get connection state
		}

		// Also reached when the lookup throws, so errors count as offline.
		return false;
	}

	public static String sha1(String string) {
		return hash(string, HASH_SHA_1);
	}

	public static String md5(String string) {
		return hash(string, HASH_MD5);
	}

	/**
	 * Returns the digest as lowercase hex, or null if hashing fails.
	 */
	private static String hash(String string, String type) {
		String result = null;

		try {
			MessageDigest mdigest;
			mdigest = MessageDigest.getInstance(type);
			mdigest.update(string.getBytes(ServerUtil.UTF_8));

			StringBuilder sb = new StringBuilder();
			for (byte b : mdigest.digest()) {
				// The & 0xFF mask makes negative bytes positive, so byte -1 becomes "ff", and byte
				// 10 becomes "a" before it is padded to "0a".
				String addon = Integer.toHexString(b & 0xFF);
				if (addon.length() == 1) {
					sb.append("0");
				}
				sb.append(addon);
			}

			result = sb.toString();
		} catch (Throwable t) {
			// failed to hash
		}

		return result;
	}
}
