package smoke;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;
import android.content.Context;
import get.instagram.followers.unfollowers.ApiHelperJava;
import get.instagram.followers.unfollowers.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class SmokeTest {
    @Test
    public void boots() {
        Context c = RuntimeEnvironment.getApplication();
        assertEquals("OK", c.getString(R.string.ok));
        assertEquals("test-access-key", ApiHelperJava.getUserAccessToken());
    }
}
