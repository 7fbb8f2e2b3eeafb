/*
 * Inflates one item layout for each guide string into a ViewPager. The page's index decides
 * whether its button moves the pager on or ends the guide through onClick.
 */
package com.lorvelio.sender.filetransfer.sharefile.app_data.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lorvelio.sender.filetransfer.sharefile.R;

import app.filetransfer.adapter.ViewPagerAdapter;
import app.prefs.PrefsUtil;
import app.ui.activities.HostWindow;
import app.ui.callback.PageSwitchClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * First-run guide. Each page's button turns to the next page; the last one records that the guide
 * was seen, so the splash goes straight to the main screen from then on, and opens it.
 */
public class WelcomGuideActivity extends HostWindow implements View.OnClickListener {
    public ViewPager viewPager;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_welcome_guide);
        viewPager = findViewById(R.id.view_pager);
        int[] texts = new int[]{R.string.guide_send, R.string.guide_receive, R.string.guide_no_data};
        List<View> pages = new ArrayList<>();
        // Page i gets texts[i]. Pages 0 and 1 pass i + 1 to PageSwitchClickListener, and page 2
        // routes to this activity's onClick.
        for (int i = 0; i < texts.length; i++) {
            // Passing the pager as parent with false gives the page layout params without
            // attaching it here.
            View page = getLayoutInflater().inflate(R.layout.item_guide_page, viewPager, false);
            ((TextView) page.findViewById(R.id.guide_text)).setText(texts[i]);
            Button next = page.findViewById(R.id.guide_next);
            if (i < texts.length - 1) {
                next.setText(R.string.next_step);
                next.setOnClickListener(new PageSwitchClickListener(this, i + 1));
            } else {
                next.setText(R.string.done);
                next.setOnClickListener(this);
            }
            pages.add(page);
        }
        viewPager.setAdapter(new ViewPagerAdapter(pages));
    }

    @Override
    public void onClick(View view) {
        // The third argument is passed as null as it stands; writing false under key_first_open is
        // what marks the guide as seen.
        PrefsUtil.putBoolean("key_first_open", false, null);
        startActivity(new Intent(this, TransferMainActivity.class));
        // finish() takes the guide off the back stack, so Back on the main screen does not return
        // here.
        finish();
    }
}
