package com.cn.telnoza.szdt_yzjy;

import static org.junit.Assert.fail;

import android.os.Looper;

import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.function.BooleanSupplier;

import schoolserver.SchoolServer;

/** Starts the stand-in server for each test; the app's requests reach it through school.api. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    protected SchoolServer server;

    @Before
    public void startServer() throws Exception {
        server = SchoolServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Stores the seeded user as logged in, as LoginActivity does. */
    protected void logIn() {
        SharedPreferencesUtil.saveStringData(RuntimeEnvironment.getApplication(), "userId", "1001");
        SharedPreferencesUtil.saveStringData(RuntimeEnvironment.getApplication(), "userType", "1");
        SharedPreferencesUtil.saveStringData(RuntimeEnvironment.getApplication(), "stuId", "2001");
        SharedPreferencesUtil.saveStringData(RuntimeEnvironment.getApplication(), "infoId", "3001");
    }

    /** Runs the main looper, where the app's callbacks arrive, until the condition holds. */
    protected void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the app");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
