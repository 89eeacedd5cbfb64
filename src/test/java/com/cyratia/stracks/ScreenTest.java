package com.cyratia.stracks;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

public class ScreenTest extends AppTest {

    @Test public void exitStopsTheRunningServiceLeaveKeepsIt() {
        start();
        ServiceController<TrackService> service = Robolectric.buildService(TrackService.class).create();
        app.onBackPressed();
        click(BUTTON_POSITIVE);
        service.destroy();
        assertTrue(app.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(app).getResultCode());
        assertEquals("exit", shadowOf(app).getNextStartedService().getStringExtra("command"));
        restart();
        app.onBackPressed();
        click(BUTTON_NEGATIVE);
        assertTrue(app.isFinishing());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test public void locksTheDisplay() {
        start();
        menu(6);
        click(BUTTON_POSITIVE);
        assertFalse(app.lockableView.isEnabled());
    }

    @Test public void batterySaverWarningOpensItsSettings() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(PowerManager.class)).setIsPowerSaveMode(true);
        start();
        click(BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_BATTERY_SAVER_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    void choose(int... ids) {
        for (int id : ids) ((CompoundButton) dialog().findViewById(id)).setChecked(true);
    }

    @Test public void themeAndStyleChangeTheScreenAndStay() {
        start();
        menu(2);
        choose(3001, 4001);
        click(BUTTON_POSITIVE);
        restart();
        assertEquals(app.getColor(R.color.theme_light), ((ColorDrawable) app.lockableView.getBackground()).getColor());
        assertEquals(android.R.style.Theme_Holo_Light_Dialog, app.dialogStyle);
    }

    @Test public void unitsChangeTheShownValuesAndStay() {
        start();
        menu(3);
        choose(2001);
        ((CompoundButton) ((ViewGroup) dialog().findViewById(2001).getParent()).getChildAt(2)).setChecked(true);
        click(BUTTON_POSITIVE);
        restart();
        assertTrue(screen(), screen().contains("Distance 0.00 mi   Ascent 0 ft\nPace 0.0 min/mi"));
    }

    void gpsOff(String minutes) {
        menu(4);
        choose(2);
        ((EditText) ((ViewGroup) dialog().findViewById(2).getParent()).getChildAt(2)).setText(minutes);
        click(BUTTON_POSITIVE);
    }

    @Test public void gpsOffTimeTellsTheServiceAndABadValueKeepsTheOldOne() {
        start();
        gpsOff("5");
        assertEquals("disable", shadowOf(app).getNextStartedService().getStringExtra("argument"));
        gpsOff("five");
        restart();
        assertTrue(screen(), screen().endsWith("off time 5 min"));
    }

    @Test public void waypointPhotoStartsTheCamera() {
        start();
        menu(5);
        click(BUTTON_POSITIVE);
        ShadowActivity.IntentForResult camera = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(9000, camera.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content://com.cyratia.stracks.fileprovider" + app.photoDir + "/waypoint.jpg", photo.toString());
        assertFalse(dialog().isShowing());
    }
}
