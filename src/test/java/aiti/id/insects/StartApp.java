package aiti.id.insects;

import aiti.id.insects.activity.LoginActivity;
import aiti.id.insects.activity.MainActivity;
import aiti.id.insects.activity.SplashActivity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;

/**
 * The README's start command: the app from its launcher, in Robolectric with the real
 * AppController, against the server stand-in. It prints each screen it reaches, and on the login
 * screen signs in as the seeded member.
 */
public class StartApp extends AppTest {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Activity screen = launch(SplashActivity.class, null);
        print(screen);
        while (!(screen instanceof MainActivity)) {
            if (screen instanceof LoginActivity) {
                ((EditText) screen.findViewById(R.id.nrp_nip)).setText(NRP);
                ((EditText) screen.findViewById(R.id.password)).setText(PASS);
                screen.findViewById(R.id.btnLogin).performClick();
            }
            Intent next = nextStarted();
            screen = launch((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
            print(screen);
        }
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\": "
                + String.join(" | ", texts(screen.getWindow().getDecorView())));
    }
}
