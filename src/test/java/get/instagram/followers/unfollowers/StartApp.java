/*
 * Runs the app for a person to look at rather than checking anything. It starts a ServiceStandIn
 * from stubs/seed.json on the user-info port and launches StartingActivity under Robolectric on a
 * 360x640 dp xhdpi screen with native graphics. It can also type a username and press Continue. It
 * then prints the visible texts, any showing dialog and the latest toast, and renders the decor
 * view to target/start.png. The server is stopped in finally, so a failing run does not leave the
 * port bound.
 */
package get.instagram.followers.unfollowers;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.ServiceStandIn;

/**
 * Starts the app: the stand-in server from stubs/seed.json on the user-info port, then the launcher
 * under Robolectric; prints what the screen shows and writes target/start.png. With
 * -Dstart.username=NAME it also looks NAME up (Continue) and shows the card.
 * mvn -o -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dstart.username=alice_main]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void run() throws Exception {
        // Falls back to test-access-key, the same default StandIn.ACCESS_KEY uses, when the
        // environment variable is unset.
        String access = System.getenv().getOrDefault("USER_ACCESS_TOKEN", "test-access-key");
        // The seed path is relative, so it resolves against the process's working directory.
        ServiceStandIn server = ServiceStandIn.start(new java.io.FileInputStream("stubs/seed.json"),
                Integer.getInteger("test.userinfo.port", 47311), "", access);
        // The launcher's connectivity check reads this host; StartingActivityTest shows that
        // nohost.invalid makes Continue fail with no_internet, so loopback is set here.
        System.setProperty("connectivity.check.host", "127.0.0.1");
        try {
            StartingActivity sa = Robolectric.buildActivity(StartingActivity.class).setup().get();
            String userName = System.getProperty("start.username", "");
            // With no start.username the lookup is skipped, and the first screen is printed as it
            // is.
            if (!userName.isEmpty()) {
                sa.userNameInput.setText(userName);
                sa.findViewById(R.id.continueBtn).performClick();
                // Polls while the progress bar shows, for at most 200 rounds of a 25 ms sleep
                // (about 5 s plus looper time). The sleeps let the lookup run off the main thread,
                // and idle runs whatever it posts back.
                for (int i = 0; i < 200 && sa.progressBar.getVisibility() == View.VISIBLE; i++) {
                    shadowOf(getMainLooper()).idle();
                    Thread.sleep(25);
                }
            }
            // Advances the looper clock by 2 s so delayed posts and animations finish, then sleeps
            // and idles once more to catch late background callbacks.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
            Thread.sleep(300);
            shadowOf(getMainLooper()).idle();

            View root = sa.getWindow().getDecorView();
            System.out.println("StartingActivity shows:");
            print(root);
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("and a dialog:");
                print(dialog.getWindow().getDecorView());
            }
            if (org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("and a toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            }
            // Uses the laid-out size of the root; at xhdpi (2 px per dp) the 360x640 dp screen
            // gives about 720x1280 px.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // FileOutputStream does not create target/; the Maven build provides it.
            try (OutputStream out = new FileOutputStream("target/start.png")) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("wrote target/start.png");
        } finally {
            server.stop();
        }
    }

    /**
     * Walks the tree depth-first in child order. isShown also checks ancestors, so returning at a
     * hidden view skips its whole subtree.
     */
    private static void print(View v) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            CharSequence hint = ((TextView) v).getHint();
            // Prints the text if there is any; otherwise it prints the hint in brackets, so empty
            // inputs still show their prompt.
            if (text.length() > 0) System.out.println("  " + text);
            else if (hint != null && hint.length() > 0) System.out.println("  [" + hint + "]");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
