/*
 * Handles the answer of the user-info HTTP lookup on OkHttp's background thread. A network failure
 * or an error status ends in an error toast. A successful body is parsed into an active
 * UserAccount from its JSON user object, and malformed JSON also ends in a toast. Screen state
 * (progressBar, currentAccount, dialogs, toasts) is changed only inside runOnUiThread, and each of
 * these outcomes hides the progress bar.
 */
package app.tracker.main.core;

import android.view.View;

import androidx.annotation.NonNull;

import app.tracker.main.core.database.UserAccount;

import com.shashank.sony.fancytoastlib.FancyToast;

import get.instagram.followers.unfollowers.R;
import get.instagram.followers.unfollowers.StartingActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Answer of the user-info lookup started by Continue: a found account becomes the screen's
 * currentAccount (active) and is shown on the card, or in the private-account dialog when it is
 * private; anything else ends in a toast.
 */
public class UserInfoCallback implements Callback {

    /**
     * Activity whose fields and static helpers this callback updates; it is held until OkHttp
     * delivers the answer.
     */
    private final StartingActivity sa;

    public UserInfoCallback(StartingActivity sa) {
        this.sa = sa;
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        e.printStackTrace();
        // Called when no response exists at all, for example no connection, a timeout or a
        // cancelled call; the user sees the check-connection message.
        showError(sa.getString(R.string.check_internet_connection));
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
        // The body is read once into a string, and both branches parse that same text. A missing
        // body becomes "", which fails JSON parsing: an error status then keeps the default retry
        // message, and a success status ends in the retry toast.
        String body = response.body() != null ? response.body().string() : "";
        if (!response.isSuccessful()) {
            // The default message, used when the error body is not a JSON object with a string
            // "message" field.
            String message = sa.getString(R.string.retry_again_label);
            try {
                // An error body such as {"message":"X"} shows X; anything else throws
                // JSONException and leaves the default in place.
                message = new JSONObject(body).getString("message");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            showError(message);
            return;
        }

        final UserAccount account = new UserAccount();
        try {
            // getJSONObject and getString throw when "user", "pk" or "username" is missing, which
            // aborts with the retry toast. The opt reads fall back to "", false or 0 instead, so
            // an absent follower_count gives followersCount 0.
            JSONObject user = new JSONObject(body).getJSONObject("user");
            account.userId = user.getString("pk");
            account.userName = user.getString("username");
            account.fullName = user.optString("full_name");
            account.profilePicUrl = user.optString("profile_pic_url");
            account.isPrivate = user.optBoolean("is_private");
            account.isVerified = user.optBoolean("is_verified");
            account.followersCount = user.optInt("follower_count");
            account.followingsCount = user.optInt("following_count");
            // A looked-up account is marked as the active one.
            account.isActive = true;
            account.timeStamp = StartingActivity.millisToDate(sa, System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
            showError(sa.getString(R.string.retry_again_label));
            return;
        }

        // Views and currentAccount may only be touched on the UI thread; account is final so the
        // Runnable can capture it.
        sa.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sa.currentAccount = account;
                sa.progressBar.setVisibility(View.GONE);
                // A private account opens the private-account dialog instead of the profile card,
                // but currentAccount is still set to it first.
                if (account.isPrivate) {
                    StartingActivity.showPrivateAccountDialog(sa);
                } else {
                    StartingActivity.updateProfileViews(sa);
                }
            }
        });
    }

    /**
     * Called from the background thread; the progress-bar hide and the error toast are both posted
     * to the UI thread.
     */
    private void showError(final String message) {
        sa.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sa.progressBar.setVisibility(View.GONE);
                sa.showToast(message, FancyToast.ERROR);
            }
        });
    }
}
