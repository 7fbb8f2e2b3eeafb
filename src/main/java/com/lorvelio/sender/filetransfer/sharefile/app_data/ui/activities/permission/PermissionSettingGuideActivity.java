/*
 * Draws a single full-width text strip at the bottom of a translucent activity. The guide_type
 * extra picks the strip's string, and a tap on the strip closes the activity.
 */
package com.lorvelio.sender.filetransfer.sharefile.app_data.ui.activities.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorvelio.sender.filetransfer.sharefile.R;

/**
 * Translucent guide laid over the write-settings screen, naming the switch to turn on. Type 1
 * comes from the hotspot row of the prepare dialog, type 2 from the QR code screen. A tap closes
 * it and leaves the settings screen underneath.
 */
public class PermissionSettingGuideActivity extends Activity {

    public static void start(Context context, int type) {
        Intent intent = new Intent(context, PermissionSettingGuideActivity.class);
        intent.putExtra("guide_type", type);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK; otherwise startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that the window is created translucent.
        setTheme(android.R.style.Theme_Translucent_NoTitleBar);
        super.onCreate(savedInstanceState);
        TextView guideText = new TextView(this);
        // A missing extra reads as 1, and every value other than 2 gets the close-hotspot text.
        guideText.setText(getIntent().getIntExtra("guide_type", 1) == 2
                ? R.string.guide_write_settings_create_hotspot : R.string.guide_write_settings_close_hotspot);
        guideText.setTextColor(Color.WHITE);
        // An ARGB value with alpha 0xCC on black, so the screen below stays faintly visible
        // through the strip.
        guideText.setBackgroundColor(0xCC000000);
        // Padding is in pixels, not dp, so it looks smaller on denser screens.
        guideText.setPadding(48, 48, 48, 48);
        guideText.setOnClickListener(v -> finish());
        setContentView(guideText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }
}
