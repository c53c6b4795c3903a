package aiti.id.insects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import aiti.id.insects.activity.LoginActivity;
import aiti.id.insects.activity.SplashActivity;
import aiti.id.insects.app.LocalFileUncaughtExceptionHandler;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {

    @Test
    public void freshStartReachesLogin() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), nextScreen());
    }

    @Test
    public void crashIsLoggedToFileAndPassedOn() throws Exception {
        Throwable[] passed = new Throwable[1];
        Thread.UncaughtExceptionHandler handler = new LocalFileUncaughtExceptionHandler(app(), (t, e) -> passed[0] = e);
        RuntimeException crash = new RuntimeException("boom");
        handler.uncaughtException(Thread.currentThread(), crash);

        String log = new String(Files.readAllBytes(new File(app().getFilesDir(), LocalFileUncaughtExceptionHandler.LOG_FILE).toPath()), "UTF-8");
        assertTrue(log.contains("java.lang.RuntimeException: boom"));
        assertTrue(log.contains(Thread.currentThread().getName()));
        assertSame(crash, passed[0]);
    }
}
