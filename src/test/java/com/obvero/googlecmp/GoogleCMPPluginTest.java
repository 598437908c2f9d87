/*
 * Robolectric tests for the consent plug-in, in a locale inside the EEA and one outside it.
 * Plug-in state is static, so setup resets it for each test. The EEA test walks the whole flow:
 * the info update, the form, the player's consent and the callback carrying the stored TC string.
 */
package com.obvero.googlecmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;

import com.obvero.UnityMessages;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoogleCMPPluginTest {
    private Activity activity;

    @Before
    public void startGame() {
        // Each test is a fresh start of the game's process, whose plug-in state is static.
        ReflectionHelpers.setStaticField(GoogleCMPPlugin.class, "initialized", false);
        // Without this reset, a finished update from an earlier test would break the first
        // assertion of noFormWhereConsentIsNotRequired.
        ReflectionHelpers.setStaticField(GoogleCMPPlugin.class, "requestConsentInfoUpdateFinished", false);
        activity = Robolectric.setupActivity(UnityPlayerActivity.class);
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void consentIsAskedOnceInTheEea() {
        GoogleCMPPlugin.init(activity);
        // The second init must not start another update, so exactly one finished callback is sent.
        GoogleCMPPlugin.init(activity);
        assertEquals(1, UnityMessages.sent("GoogleCMPCallback", "OnRequestConsentInfoUpdateFinished").size());
        assertTrue(GoogleCMPPlugin.getRequestConsentInfoUpdateFinished());
        assertTrue(GoogleCMPPlugin.getConsentRequired());

        GoogleCMPPlugin.showCMPPopup();
        // Idles so the form's dialog is shown before it is clicked.
        UnityMessages.sent();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        List<String> finished = UnityMessages.sent("GoogleCMPCallback", "OnFormPresentationFinished");
        String tcString = PreferenceManager.getDefaultSharedPreferences(activity).getString("IABTCF_TCString", "");
        assertFalse(tcString.isEmpty());
        // The finished callback carries exactly the TC string saved to the default shared
        // preferences.
        assertEquals(List.of(tcString), finished);
        // Once the player has consented, consent is no longer required.
        assertFalse(GoogleCMPPlugin.getConsentRequired());
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void noFormWhereConsentIsNotRequired() {
        // Nothing has finished before init.
        assertFalse(GoogleCMPPlugin.getRequestConsentInfoUpdateFinished());
        GoogleCMPPlugin.init(activity);
        UnityMessages.sent();
        assertTrue(GoogleCMPPlugin.getRequestConsentInfoUpdateFinished());
        assertFalse(GoogleCMPPlugin.getConsentRequired());

        GoogleCMPPlugin.showCMPPopup();
        assertTrue(UnityMessages.sent("GoogleCMPCallback", "OnFormPresentationFinished").isEmpty());
        // Outside the EEA no form dialog is ever opened.
        assertNull(ShadowAlertDialog.getLatestDialog());
    }
}
