package app.tracker.main.core;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import get.instagram.followers.unfollowers.StartingActivity;

/**
 * "Got it" of the private-account dialog: closes the dialog; the screen still asks for a username.
 */
public class PrivateAccountDialogClickListener implements View.OnClickListener {

    private final StartingActivity sa;
    private final AlertDialog dialog;

    public PrivateAccountDialogClickListener(StartingActivity sa, AlertDialog dialog) {
        this.sa = sa;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
