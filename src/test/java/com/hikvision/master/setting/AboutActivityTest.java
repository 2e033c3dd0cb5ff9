/*
 * Checks that the about screen takes its name, version and header title from string resources. The
 * version is the fixed text "V1.0 build" joined directly to the build_time string, with no space
 * between them.
 */
package com.hikvision.master.setting;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.hikvision.master.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsAppNameAndVersionWithBuildTime() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(about.getString(R.string.app_name), ((TextView) about.findViewById(R.id.about_app_name)).getText().toString());
        assertEquals("V1.0 build" + about.getString(R.string.build_time),
                ((TextView) about.findViewById(R.id.about_version_text)).getText().toString());
        // The shared header layout shows the about string as its title.
        assertEquals(about.getString(R.string.about), ((TextView) about.findViewById(R.id.activity_head_title)).getText().toString());
    }
}
