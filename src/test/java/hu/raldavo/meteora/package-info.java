/**
 * The app's tests and launcher. Robolectric's Conscrypt provider cannot take the JDK's elliptic
 * curves in the TLS handshake with the server stand-in, so the JDK's own providers are used.
 */
@ConscryptMode(ConscryptMode.Mode.OFF)
package hu.raldavo.meteora;

import org.robolectric.annotation.ConscryptMode;
