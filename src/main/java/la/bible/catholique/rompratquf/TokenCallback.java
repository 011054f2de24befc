/*
 * Receives the server's reply, possibly null, after a push registration.
 */
package la.bible.catholique.rompratquf;

interface TokenCallback {
	public void onResult(String result);
}
