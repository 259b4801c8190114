package get.instagram.followers.unfollowers;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import c.t.a;

import d.b.a.b_2;
import d.b.a.k;
import d.b.a.l;
import d.c.b.b.h.a.os2;

public class ApplicationActivity extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        a.b(this);

        d.e.c.a0.a imageLoader = new d.e.c.a0.a() {

            @Override
            public void a(ImageView imageView) {
                b_2.b(imageView.getContext()).a(new l.b_2(imageView));
            }

            @Override
            public void a(ImageView imageView, Uri imageUri, Drawable placeholder, String tag) {
                l requestManager = b_2.b(imageView.getContext());
                k requestBuilder = new k(requestManager.f, requestManager, Drawable.class, requestManager.g);
                d.b.a.t.a request = requestBuilder.a(imageUri);
                // Resource URIs are themed and signed so that they are reloaded on configuration changes
                if (imageUri != null && "android.resource".equals(imageUri.getScheme())) {
                    request = (k) ((k) request.a(requestBuilder.F.getTheme())).a(d.b.a.u.a.a(requestBuilder.F));
                }
                ((k) request.a(placeholder)).a(imageView);
            }

            @Override
            public Drawable a(Context ctx, String tag) {
                // Tags that match no case fall through to the same placeholder as PROFILE.
                if (d.e.c.a0.b_2.c_2.PROFILE.name().equals(tag)) {
                    return os2.c(ctx);
                } else if (d.e.c.a0.b_2.c_2.ACCOUNT_HEADER.name().equals(tag)) {
                    d.e.b.a accountHeaderS = new d.e.b.a(ctx);
                    // Both tinted placeholders use a single-space text with size 56 and differ
                    // only in the color resource.
                    accountHeaderS.a(" ");
                    accountHeaderS.b(R.color.primary);
                    accountHeaderS.f(56);
                    return accountHeaderS;
                } else if ("customUrlItem".equals(tag)) {
                    d.e.b.a customUrlItems = new d.e.b.a(ctx);
                    customUrlItems.a(" ");
                    customUrlItems.b(R.color.md_red_500);
                    customUrlItems.f(56);
                    return customUrlItems;
                } else {
                    return os2.c(ctx);
                }
            }
        };

        // Installing the loader in this static field makes every later image request go through
        // the anonymous loader above.
        d.e.c.a0.b_2.c = new d.e.c.a0.b_2(imageLoader);
    }


}
