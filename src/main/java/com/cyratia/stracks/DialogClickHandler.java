/*
 * Applies the choice made in one of several settings or action dialogs to the sTracksDialog
 * activity: theme and style, unit system, a picked text, a GPS pause, or taking a waypoint photo.
 * The mode fixed at construction selects the branch. It also fixes what m_view and m_data must
 * hold, because each branch casts them to the widget types it needs.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.core.content.FileProvider;

import java.io.File;

import dialogs.AppDialog;

final class DialogClickHandler implements DialogInterface.OnClickListener {

    public final int m_mode;
    final sTracksDialog m_dialog;
    final View m_view;
    /**
     * The type depends on m_mode: a RadioGroup in mode 0, a CheckBox in mode 1, a String array in
     * mode 2, an EditText in mode 3 and an AppDialog otherwise; a mismatch throws
     * ClassCastException on click.
     */
    final Object m_data;

    public DialogClickHandler(sTracksDialog dialog, View view, Object data, int mode) {
        m_mode = mode;
        m_dialog = dialog;
        m_view = view;
        m_data = data;
    }

    @Override public final void onClick(final DialogInterface dialog, int which) {
        switch (m_mode) {

            case 0:
                // Radio button ids carry a fixed base per group, so the index is the id minus that
                // base; e.g. id 3002 gives theme 2 and id 4001 gives style 1.
                m_dialog.themeIndex = ((RadioGroup) m_view).getCheckedRadioButtonId()-3000;
                m_dialog.styleIndex = ((RadioGroup) m_data).getCheckedRadioButtonId()-4000;
                // The static copy makes the new theme visible to AppDialog instances; the config
                // is saved before the display is redrawn and the theme applied.
                AppDialog.themeIndex = m_dialog.themeIndex;
                m_dialog.saveConfig();
                m_dialog.updateDisplay(true);
                m_dialog.applyTheme();
                break;

            case 1:
                int check = ((RadioGroup) m_view).getCheckedRadioButtonId();
                // Id 2000 gives unit system 0, which sets every factor to 1.0; any other id sets
                // the factors in the else branch, where the speed small factor equals the large
                // one and the pace small factor stays 1.0.
                m_dialog.unitSystem = check-2000;
                if (m_dialog.unitSystem == 0) {
                    m_dialog.distanceUnits.setLargeUnitFactor(1.0);
                    m_dialog.distanceUnits.setSmallUnitFactor(1.0);
                    m_dialog.speedUnits.setLargeUnitFactor(1.0);
                    m_dialog.speedUnits.setSmallUnitFactor(1.0);
                    m_dialog.paceUnits.setLargeUnitFactor(1.0);
                    m_dialog.paceUnits.setSmallUnitFactor(1.0);
                }
                else {
                    m_dialog.distanceUnits.setLargeUnitFactor(0.621371192);
                    m_dialog.distanceUnits.setSmallUnitFactor(3.280839895);
                    m_dialog.speedUnits.setLargeUnitFactor(0.621371192);
                    m_dialog.speedUnits.setSmallUnitFactor(0.621371192);
                    m_dialog.paceUnits.setLargeUnitFactor(0.621371192);
                    m_dialog.paceUnits.setSmallUnitFactor(1.0);
                }
                m_dialog.unitOptionChecked = ((CheckBox) m_data).isChecked();
                m_dialog.saveConfig();
                m_dialog.updateDisplay(true);
                break;

            case 2:
                ((EditText) m_view).setText(((String [])m_data)[which]);
                dialog.dismiss();
                break;

            case 3:
                m_dialog.sendCommand("gps", "disable", null);
                // Radio id 1 means an off time of 0; otherwise the value is parsed from the
                // EditText, with the current gpsOffTime passed as the second argument.
                if (((RadioGroup) m_view).getCheckedRadioButtonId()==1) {
                    m_dialog.gpsOffTime = 0;
                }
                else {
                    m_dialog.gpsOffTime = m_dialog.parseFloatValue(((EditText) m_data).getText(), m_dialog.gpsOffTime);
                }
                // The state is set to 1 and the last fix is cleared after the disable command and
                // before the status is refreshed.
                m_dialog.trackingState = 1;
                m_dialog.lastGpsFix = null;
                m_dialog.gpsMode = 1;

                m_dialog.updateStatus();
                dialog.dismiss();
                break;

            default:
                // start the camera to take a waypoint photo
                m_dialog.writeLog("Start Camera");
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The photo target is a fixed file name in photoDir, handed to the camera as a
                // FileProvider URI built with the app's authority; the result comes back under
                // request code 9000.
                File file = new File(m_dialog.photoDir, "waypoint.jpg");
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                    m_dialog.appContext, m_dialog.fileProviderAuthority, file));
                cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                m_dialog.startActivityForResult(cameraIntent, 9000);
                ((AppDialog) m_data).close();
                break;

        }
    }
}
