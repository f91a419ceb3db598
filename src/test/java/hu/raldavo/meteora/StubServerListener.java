package hu.raldavo.meteora;

import hu.raldavo.meteora.stubserver.StubServer;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Starts the server stand-in before the first test of the run (surefire property "listener"), so
 * that Downloader, which reads the system property meteora.server once when its class loads, points
 * at it in every Robolectric sandbox whichever test loads it first. StubServer.start is once per JVM.
 */
public class StubServerListener extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        StubServer.start(0);
    }
}
