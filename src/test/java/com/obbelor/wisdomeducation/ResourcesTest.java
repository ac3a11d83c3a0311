/*
 * Inflates every layout file of the app under the theme of a real activity, so that each view
 * class and resource it names is resolved. A layout's id comes from its file name, looked up in
 * R.layout by reflection. A failure names the layout it came from.
 */
package com.obbelor.wisdomeducation;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.obbelor.wisdomeducation.activity.AboutWeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertNotNull;

/** Every layout of the app inflates under the app's theme: each view class and resource it names exists. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        Activity activity = Robolectric.buildActivity(AboutWeActivity.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        // The relative path resolves against the working directory, so the test must run from the
        // module's folder.
        for (String file : new File("src/main/res/layout").list()) {
            // Strips the extension by length, e.g. "activity_main.xml" gives "activity_main";
            // every file is taken to end in ".xml".
            String name = file.substring(0, file.length() - ".xml".length());
            try {
                // A parent with attachToRoot false lets the root's layout attributes resolve while
                // the inflated root itself is returned.
                assertNotNull(inflater.inflate(R.layout.class.getField(name).getInt(null), new FrameLayout(activity), false));
            } catch (RuntimeException e) {
                throw new AssertionError("layout " + name, e);
            }
        }
    }
}
