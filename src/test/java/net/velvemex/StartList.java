package net.velvemex;

import net.velvemex.registry.ServiceRegistry;
import net.velvemex.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * From the start: the list fetched from the provider's stand-in, then, with the stand-in
 * stopped, the stored list on the next start of the app.
 */
@RunWith(RobolectricTestRunner.class)
public class StartList {

    @Test
    public void start() {
        Provider.start();
        StartApp.printLogin(StartApp.showLogin());
        // Stopped before the second start, so any fetch attempt then fails.
        Provider.stop();
        System.out.println("== the provider's stand-in stopped; the app starts again");
        // Application.onCreate sets this on every process start, which forces a refresh.
        ServiceRegistry.getService(PreferenceStore.class).setAppClosedOnExit(true);
        StartApp.printLogin(StartApp.showLogin());
    }
}
