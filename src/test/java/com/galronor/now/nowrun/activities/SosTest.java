/*
 * Covers the emergency flow end to end under Robolectric: a participant's SOS sent by text message
 * and to the backend, a training SOS that waits for the SMS permission, the organizer's inbox of
 * SOS messages, and the automatic position reply to an invite text. Event data is derived from
 * EventoActivityTest's JSON by string edits and downloaded through the home screen so local
 * storage matches the backend. Positions are injected through the shadow LocationManager, outgoing
 * texts are read back from the shadow SmsManager, and server effects are read from the backend's
 * JSON state.
 */
package com.galronor.now.nowrun.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.widget.ListView;

import com.galronor.now.nowrun.AppReset;
import com.galronor.now.nowrun.MainActivity;
import com.galronor.now.nowrun.TestBackend;
import com.galronor.now.nowrun.dao.PreferencesManager;
import com.galronor.now.nowrun.receivers.SmsReceiver;
import com.galronor.now.nowrun.services.LocalizacionServiceSos;
import com.proyecto.atoquedepito.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import backend.Backend;

/** J28 participant SOS, J29 organizer SOS inbox, J30 SMS position reply. */
@RunWith(RobolectricTestRunner.class)
public class SosTest {
    @Rule
    public final AppReset appReset = new AppReset();

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The map's event 2, in progress, with two organization phones, Ana enrolled in it, and organization ORG-1 running it. */
    private static String data(String modalityStart) {
        // String.replace edits every "estado":1, occurrence, while replaceFirst only rewrites the
        // first 10K modality, whose old start date the [^"]* pattern matches up to its closing
        // quote. The phone list keeps an empty entry between its two numbers.
        return EventoActivityTest.data()
                .replace("\"estado\":1,", "\"estado\":1,\"tel_organizacion\":\"600111222,,600333444\",")
                .replaceFirst("\"denominacion\":\"10K\",\"frecuencia_estimas\":1,\"fecha_inicio\":\"[^\"]*\"",
                        "\"denominacion\":\"10K\",\"frecuencia_estimas\":1,\"fecha_inicio\":\"" + modalityStart + "\"")
                .replace("\"participantes\":[", "\"organizaciones\":[{\"codigo\":\"ORG-1\",\"password\":\"clave\",\"eventos\":[2]}],\"participantes\":[");
    }

    private static void logIn(String dni, String id) {
        PreferencesManager.getInstance(app()).editor.putString("preferences.nowrun.dni_participante", dni)
                .putString("preferences.nowrun.id_participante", id).putString("preferences.nowrun.nombre", "Ana García").commit();
    }

    /** The home screen's download of the events, as at the start. */
    private static void home(String data) throws Exception {
        // Seeds the backend, opens the home screen and presses refresh, settling after each step
        // so the events are stored locally before an SOS screen looks them up.
        TestBackend.with(data);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestBackend.settle();
        shadowOf(home).clickMenuItem(R.id.action_refresh);
        TestBackend.settle();
    }

    private static void fix(double latitude, double longitude) {
        // The position carries both wall-clock time and elapsed-realtime nanos, as a real GPS
        // location does, and idling one second lets listeners posted on the main looper receive
        // it.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Shared between sendAccident and the test that feeds the abort screen's result back, because
     * receiveResult needs the very intent that was started for result.
     */
    private static Intent requested;

    /** The accident SOS of the participant, sent from a fix. */
    private static AbortarSosActivity sendAccident(SosActivity sos) throws Exception {
        // Both permissions and the telephony feature are set up before the click, unlike the
        // training test, which withholds SEND_SMS to see the send wait.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.SEND_SMS);
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        sos.findViewById(R.id.buttonSosAccidente).performClick();
        requested = shadowOf(sos).getNextStartedActivityForResult().intent;
        // The abort screen is built from the intent the SOS screen started, so it sees the SOS
        // type that screen chose; sending then waits for the position 40.02, -3.0.
        AbortarSosActivity abort = Robolectric.buildActivity(AbortarSosActivity.class, requested).setup().get();
        abort.findViewById(R.id.enviarSos).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        fix(40.02, -3.0);
        TestBackend.settle();
        return abort;
    }

    @Test
    @Config(qualifiers = "es-rES")
    public void anAccidentSosTextsEachOrganizationPhoneAndReachesTheOrganizer() throws Exception {
        logIn("ana@correo.es", "5");
        // The modality started 3600000 ms, one hour, before now, so the SOS is accepted; the
        // not-started test passes the opposite offset.
        Backend backend = TestBackend.with(data(EventoActivityTest.date(-3600000)));
        home(data(EventoActivityTest.date(-3600000)));
        SosActivity sos = Robolectric.buildActivity(SosActivity.class).setup().get();

        AbortarSosActivity abort = sendAccident(sos);
        assertTrue(abort.isFinishing());
        // Of the two organization numbers, the last text goes to the second; the coordinates carry
        // six decimals with a dot even under the es-rES qualifiers.
        assertEquals("600333444", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertTrue(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText().contains("40.020000,-3.000000"));
        assertEquals("accidente", backend.state().getAsJsonArray("mensajes_sos").get(0).getAsJsonObject().get("tipo_sos").getAsString());

        shadowOf(sos).receiveResult(requested, Activity.RESULT_OK, shadowOf(abort).getResultIntent());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aTrainingSosWaitsForTheSmsPermissionThenTextsItsPhoneAndCloses() throws Exception {
        // A training SOS reads its phone from the default preferences, not from event data, and
        // only location is granted at first.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("key_telefono_sos", "600999888").commit();
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        Intent training = new Intent(app(), AbortarSosActivity.class).putExtra("tipo.sos", "tipo.sos.accidente").putExtra("entreno", true);
        AbortarSosActivity abort = Robolectric.buildActivity(AbortarSosActivity.class, training).setup().get();
        abort.findViewById(R.id.enviarSos).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        fix(40.02, -3.0);
        // With SEND_SMS still missing, a position alone must not send anything.
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());

        shadowOf(app()).grantPermissions(Manifest.permission.SEND_SMS);
        // Granting the permission and then delivering the grant callback resumes the waiting send
        // to 600999888 and closes the screen.
        abort.onRequestPermissionsResult(1, new String[]{Manifest.permission.SEND_SMS}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("600999888", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertTrue(abort.isFinishing());
    }

    @Test
    public void aLostLocationConnectionSaysTheSosWasNotSent() throws Exception {
        Intent training = new Intent(app(), AbortarSosActivity.class).putExtra("tipo.sos", "tipo.sos.averia").putExtra("entreno", true);
        AbortarSosActivity abort = Robolectric.buildActivity(AbortarSosActivity.class, training).setup().get();
        abort.findViewById(R.id.enviarSos).performClick();
        // Losing the location connection after send was pressed, before any position arrived, must
        // end in the not-sent message.
        abort.onConnectionSuspended(1);
        assertEquals(app().getString(R.string.mensaje_sos_no_enviado), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void anSosBeforeMyModalityStartsSaysItHasNotStarted() throws Exception {
        logIn("ana@correo.es", "5");
        // An offset of plus one hour puts the modality start after now, so the SOS is refused with
        // the not-started message.
        TestBackend.with(data(EventoActivityTest.date(3600000)));
        home(data(EventoActivityTest.date(3600000)));
        SosActivity sos = Robolectric.buildActivity(SosActivity.class).setup().get();

        sendAccident(sos);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app().getString(R.string.mensaje_sos_sin_comenzar), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void theOrganizerReadsTheSosMessagesOpensThePlaceAndDeletesThem() throws Exception {
        String messages = "\"mensajes_sos\":[{\"tipo_sos\":\"averia\",\"latitud\":40.02,\"longitud\":-3.0,\"precision\":8,\"dni\":\"ana@correo.es\",\"nombre\":\"Ana\","
                + "\"apellidos\":\"García\",\"telefono\":\"600\",\"dorsal\":7,\"evento\":\"Carrera en curso\",\"fecha_hora\":1000,\"id_evento\":2}],";
        // substring(1) drops the opening brace of the event data, so the messages fragment, which
        // ends in a comma, is spliced in as the first key.
        Backend backend = TestBackend.with("{" + messages + data(EventoActivityTest.date(-3600000)).substring(1));
        PreferencesManager.getInstance(app()).editor.putString("preferences.nowrun.dni_participante", "ORG-1")
                .putBoolean("preferences.nowrun.is_organizacion", true).commit();
        SosActivity sos = Robolectric.buildActivity(SosActivity.class).setup().get();
        TestBackend.settle();

        ListView list = sos.findViewById(R.id.listViewMensajesSos);
        assertEquals(1, list.getAdapter().getCount());
        // The host has a maps app that views geo: places.
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        // Registers an activity that handles geo: views with the default category, so the place
        // intent has somewhere to resolve.
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(maps);
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addDataScheme("geo");
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(maps, geo);
        list.performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(sos).getNextStartedActivity().getDataString().startsWith("geo:40.02,-3.0"));

        assertNotNull(((android.widget.Toolbar) sos.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_delete_sos));
        // The delete item shows only while messages exist; after confirming, the backend list is
        // empty and the rebuilt menu no longer has the item.
        shadowOf(sos).clickMenuItem(R.id.action_delete_sos);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestBackend.settle();
        assertEquals(0, backend.state().getAsJsonArray("mensajes_sos").size());
        assertNull(((android.widget.Toolbar) sos.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_delete_sos));
    }

    /** An SMS as the network delivers it, from the number with the text. */
    private static Intent sms(String from, String text) {
        // Builds a single PDU byte by byte: the sender's digit count, the digits packed two per
        // byte with the second digit in the high nibble, then a UTF-16 body preceded by its byte
        // length. It is delivered as the pdus extra with the 3gpp format.
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);
        pdu.write(0x04);
        pdu.write(from.length());
        pdu.write(0x81);
        // An odd digit count is padded with F so the digits pair up; 600444555 becomes 600444555F,
        // and its first pair, 6 and 0, packs to 0x06.
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) pdu.write(Character.digit(digits.charAt(i + 1), 16) << 4 | Character.digit(digits.charAt(i), 16));
        pdu.write(0x00);
        pdu.write(0x08);
        pdu.writeBytes(new byte[]{0x62, 0x21, 0x51, 0x71, 0x00, 0x00, 0x00});
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        // The length is written as one byte, so a body must stay below 256 bytes; the invite
        // text's 39 characters give 78.
        pdu.write(body.length);
        pdu.writeBytes(body);
        return new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[]{pdu.toByteArray()}).putExtra("format", "3gpp");
    }

    @Test
    public void anInviteSmsIsAnsweredWithMyPosition() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        new SmsReceiver().onReceive(app(), sms("600444555", "Now Run quiere transmitirte su posicion"));
        Intent started = shadowOf(app()).getNextStartedService();
        // The receiver starts a service carrying the sender's number under tel, which is where the
        // reply is sent.
        assertEquals("600444555", started.getStringExtra("tel"));

        // Asked twice before it answers.
        org.robolectric.android.controller.ServiceController<LocalizacionServiceSos> reply = Robolectric.buildService(LocalizacionServiceSos.class, started).create().startCommand(0, 1).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        fix(40.5, -3.5);
        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("600444555", sent.getDestinationAddress());
        // This reply writes the coordinates without fixed decimals, unlike the accident text,
        // followed by a space and more text.
        assertTrue(sent.getText().startsWith("40.5,-3.5 "));
        reply.destroy();
        // Once the service is destroyed, the latest wake lock created must no longer be held.
        assertFalse(org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void anSmsWithoutTheInviteStartsNothing() throws Exception {
        new SmsReceiver().onReceive(app(), sms("600444555", "Hola"));
        assertNull(shadowOf(app()).getNextStartedService());
    }
}
