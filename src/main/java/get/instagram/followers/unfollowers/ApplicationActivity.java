/*
 * Sets up the process when the app starts. It installs MultiDex, registers a receiver for
 * connectivity changes, and gives the material drawer library an image loader that fetches images
 * with Glide. The loader picks its placeholder from the request tag. Because DrawerImageLoader
 * keeps the loader globally, every drawer image view in the app goes through it after onCreate.
 */
package get.instagram.followers.unfollowers;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.ImageView;

import androidx.multidex.MultiDex;

import com.bumptech.glide.Glide;
import com.caldanor.utils.NetworkChangeReceiver;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.materialdrawer.util.AbstractDrawerImageLoader;
import com.mikepenz.materialdrawer.util.DrawerImageLoader;
import com.mikepenz.materialdrawer.util.DrawerUIUtils;

public class ApplicationActivity extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        // MultiDex.install runs first so that classes in secondary dex files can be resolved by
        // the code below.
        MultiDex.install(this);
        // The receiver is registered at runtime on the application context, so it lives as long as
        // the process.
        registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        AbstractDrawerImageLoader imageLoader = new AbstractDrawerImageLoader() {

            @Override
            public void cancel(ImageView imageView) {
                // Clearing the Glide request for a view stops a pending load from landing in a
                // view that has been reused for another item.
                Glide.with(imageView.getContext()).clear(imageView);
            }

            @Override
            public void set(ImageView imageView, Uri imageUri, Drawable placeholder, String tag) {
                Glide.with(imageView.getContext()).load(imageUri).placeholder(placeholder).into(imageView);
            }

            @Override
            public Drawable placeholder(Context ctx, String tag) {
                // Tags are compared by value against enum names. A null or unknown tag fails every
                // equals check and falls to the default placeholder.
                if (DrawerImageLoader.Tags.PROFILE.name().equals(tag)) {
                    return DrawerUIUtils.getPlaceHolder(ctx);
                } else if (DrawerImageLoader.Tags.ACCOUNT_HEADER.name().equals(tag)) {
                    return tintedPlaceholder(ctx, R.color.primary);
                } else if ("customUrlItem".equals(tag)) {
                    return tintedPlaceholder(ctx, R.color.md_red_500);
                } else {
                    return DrawerUIUtils.getPlaceHolder(ctx);
                }
            }

            // Builds a 56 dp drawable with blank text, filled with the given color resource, to
            // act as a solid colored square.
            private Drawable tintedPlaceholder(Context ctx, int colorRes) {
                IconicsDrawable placeholder = new IconicsDrawable(ctx);
                placeholder.iconText(" ");
                placeholder.backgroundColorRes(colorRes);
                placeholder.sizeDp(56);
                return placeholder;
            }
        };

        DrawerImageLoader.init(imageLoader);
    }


}
