// Stand-in for FancyToast (com.shashank.sony.fancytoastlib), small working replacement: a Toast whose text sits on
// the colour of its type.
package com.shashank.sony.fancytoastlib;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

public class FancyToast {

    public static final int SUCCESS = 1;
    public static final int WARNING = 2;
    public static final int ERROR = 3;
    public static final int INFO = 4;
    public static final int DEFAULT = 5;
    public static final int CONFUSING = 6;

    /**
     * androidIcon is ignored and no icon appears here; the library's toast shows an icon for its
     * type and, when androidIcon is true, a small Android logo.
     */
    public static Toast makeText(Context context, CharSequence message, int duration, int type, boolean androidIcon) {
        Toast toast = Toast.makeText(context, message, duration);
        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(Color.WHITE);
        text.setPadding(32, 24, 32, 24);
        text.setBackgroundColor(colorOf(type));
        toast.setView(text);
        return toast;
    }

    private static int colorOf(int type) {
        switch (type) {
            case SUCCESS: return Color.rgb(0x38, 0x8E, 0x3C);
            case WARNING: return Color.rgb(0xF5, 0x7C, 0x00);
            case ERROR: return Color.rgb(0xD3, 0x2F, 0x2F);
            case INFO: return Color.rgb(0x19, 0x76, 0xD2);
            case CONFUSING: return Color.rgb(0x7B, 0x1F, 0xA2);
            default: return Color.rgb(0x42, 0x42, 0x42);
        }
    }
}
