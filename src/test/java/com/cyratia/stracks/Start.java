/*
 * Builds the activity through its full setup and prints its title and status text, asserting
 * nothing, so it fails only if startup throws.
 */
package com.cyratia.stracks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Not a test: the README's start command; prints the app's screen. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test public void start() {
        sTracksDialog app = Robolectric.setupActivity(sTracksDialog.class);
        System.out.println(app.getTitle() + "\n" + app.statusView.getText());
    }
}
