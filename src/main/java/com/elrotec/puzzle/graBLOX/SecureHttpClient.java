/*
 * Subclass of Apache DefaultHttpClient that adds no members.
 */
package com.elrotec.puzzle.graBLOX;

import org.apache.http.impl.client.DefaultHttpClient;

public class SecureHttpClient extends DefaultHttpClient {
}
