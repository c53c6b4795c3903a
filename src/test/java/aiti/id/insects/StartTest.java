/*
 * Covers start-up pieces. The splash screen asks for location with request code 100 and moves on
 * to login, and after a denial it asks again only while a rationale should be shown. The album
 * library's configured loader fills an ImageView from a file path.
 * LocalFileUncaughtExceptionHandler writes a crash to a log file in the app's files directory and
 * then hands it on to the next handler.
 */
package aiti.id.insects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import aiti.id.insects.activity.LoginActivity;
import aiti.id.insects.activity.SplashActivity;
import aiti.id.insects.app.LocalFileUncaughtExceptionHandler;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.yanzhenjie.album.Album;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

public class StartTest extends AppTest {

    @Test
    public void freshStartReachesLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Without a logged-in member, the splash screen must request permissions with code 100 and
        // still open the login screen.
        assertEquals(100, shadowOf(splash).getLastRequestedPermission().requestCode);
        assertEquals(LoginActivity.class.getName(), nextScreen());
    }

    @Test
    public void deniedLocationIsAskedAgainUntilDeniedForGood() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // While a rationale should be shown, a denial must lead to a new request; once the flag is
        // false the denial counts as final, and the last request must stay the same object.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        splash.onRequestPermissionsResult(100, asked.requestedPermissions, denied);
        PermissionsRequest again = shadowOf(splash).getLastRequestedPermission();
        assertNotSame(asked, again);

        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, false);
        splash.onRequestPermissionsResult(100, again.requestedPermissions, denied);
        assertSame(again, shadowOf(splash).getLastRequestedPermission());
    }

    @Test
    public void albumLoaderPutsPictureIntoView() throws Exception {
        File picture = new File(app().getFilesDir(), "photo.png");
        try (InputStream in = app().getResources().openRawResource(R.drawable.photo)) {
            Files.copy(in, picture.toPath());
        }
        ImageView view = new ImageView(app());
        view.setLayoutParams(new ViewGroup.LayoutParams(64, 64));
        Album.getAlbumConfig().getAlbumLoader().load(view, picture.getPath());
        // The loader may decode off the main thread, so await idles the looper until a drawable
        // appears or 15 seconds pass.
        await(() -> view.getDrawable() != null);
    }

    @Test
    public void crashIsLoggedToFileAndPassedOn() throws Exception {
        Throwable[] passed = new Throwable[1];
        // The second argument is the handler the crash is passed on to; the lambda records what it
        // receives so the test can check that the same exception object arrives.
        Thread.UncaughtExceptionHandler handler = new LocalFileUncaughtExceptionHandler(app(), (t, e) -> passed[0] = e);
        RuntimeException crash = new RuntimeException("boom");
        handler.uncaughtException(Thread.currentThread(), crash);

        // The log must name the exception with its message and the crashing thread.
        String log = new String(Files.readAllBytes(new File(app().getFilesDir(), LocalFileUncaughtExceptionHandler.LOG_FILE).toPath()), "UTF-8");
        assertTrue(log.contains("java.lang.RuntimeException: boom"));
        assertTrue(log.contains(Thread.currentThread().getName()));
        assertSame(crash, passed[0]);
    }
}
