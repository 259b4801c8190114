/*
 * Checks under Robolectric that app start installs a drawer image loader declared inside
 * ApplicationActivity, then exercises that loader through the global DrawerImageLoader singleton.
 * The first test calls set and cancel on an ImageView and uses Glide's custom-view-target tag to
 * see that a request was started and then cleared. The second asks placeholder for each tag and
 * checks the IconicsDrawable it returns: its icon, or its background colour and size.
 */
package get.instagram.followers.unfollowers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.materialdrawer.icons.MaterialDrawerFont;
import com.mikepenz.materialdrawer.util.DrawerImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Application the manifest names runs at start and installs the drawer's image loader. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationActivityTest {

    @Test
    public void appStartInstallsTheDrawerImageLoader() {
        Context ctx = RuntimeEnvironment.getApplication();
        assertTrue(ctx instanceof ApplicationActivity);
        DrawerImageLoader.IDrawerImageLoader loader = DrawerImageLoader.getInstance().getImageLoader();
        // getEnclosingClass is non-null only for a class declared inside ApplicationActivity, so
        // this shows the loader is the app's own and not one the library supplies.
        assertSame(ApplicationActivity.class, loader.getClass().getEnclosingClass());

        // set() starts a Glide load with the placeholder shown; cancel() clears the request.
        ImageView view = new ImageView(ctx);
        // Any drawable serves here, because assertSame compares identity and not colour.
        Drawable placeholder = new ColorDrawable(0xff00ff00);
        // The file URI names nothing, so the load cannot finish during the test and the
        // placeholder stays on the view.
        loader.set(view, Uri.parse("file:///no/such/picture.png"), placeholder, DrawerImageLoader.Tags.PROFILE.name());
        assertSame(placeholder, view.getDrawable());
        // Glide keeps its request target under this tag id, so a non-null tag means set started a
        // request.
        assertNotNull(view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag));
        loader.cancel(view);
        assertNull(view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag));
    }

    @Test
    public void placeholderAnswersEachTag() {
        Context ctx = RuntimeEnvironment.getApplication();
        DrawerImageLoader.IDrawerImageLoader loader = DrawerImageLoader.getInstance().getImageLoader();
        // 56 dp in pixels, rounded; a density of 2.0, for example, gives 112.
        int size = Math.round(56 * ctx.getResources().getDisplayMetrics().density);

        // PROFILE and an unlisted tag must both give the person icon.
        for (String tag : new String[]{DrawerImageLoader.Tags.PROFILE.name(), "otherTag"}) {
            IconicsDrawable person = (IconicsDrawable) loader.placeholder(ctx, tag);
            assertEquals(MaterialDrawerFont.Icon.mdf_person, person.getIcon());
        }

        IconicsDrawable header = (IconicsDrawable) loader.placeholder(ctx, DrawerImageLoader.Tags.ACCOUNT_HEADER.name());
        // A single-space icon draws no glyph, so only the background colour and the size identify
        // this placeholder.
        assertEquals(" ", header.getPlainIcon());
        assertEquals(ctx.getResources().getColor(R.color.primary), header.getBackgroundColor());
        assertEquals(size, header.getIntrinsicWidth());

        IconicsDrawable custom = (IconicsDrawable) loader.placeholder(ctx, "customUrlItem");
        assertEquals(" ", custom.getPlainIcon());
        assertEquals(ctx.getResources().getColor(R.color.md_red_500), custom.getBackgroundColor());
        assertEquals(size, custom.getIntrinsicWidth());
    }
}
