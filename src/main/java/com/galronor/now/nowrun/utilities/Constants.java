/*
 * Supplies app-wide constants: a key string, two base URLs, and many server endpoint URLs built by
 * appending fixed paths to one of those bases. The key and both bases are decoded at class load
 * from Base64 text returned by native methods. The static block loads the native library before
 * the key field is initialized, because static initializers run in textual order and the native
 * call must already be linked. Endpoints and its nested url holders are initialized lazily on
 * first access. Endpoints calls Constants' native getters, so reaching any url first initializes
 * Constants and loads the library. The file also holds a two-value enum, small int constant groups
 * and a default tier.
 */
package com.galronor.now.nowrun.utilities;

import android.util.Base64;

public class Constants {

    // Loads the native library that provides the keys.
    static {
        // loadLibrary throws UnsatisfiedLinkError if the library cannot be found or linked, which
        // fails class initialization before any key is read.
        System.loadLibrary("keys1");
    }

    /**
     * Base64.DEFAULT accepts padding and line breaks. Input that is not valid Base64 makes decode
     * throw IllegalArgumentException, which surfaces as ExceptionInInitializerError. The decoded
     * bytes become a String in the platform default charset, which is UTF-8 on Android.
     */
    public static final String key = new String(Base64.decode(getNativeKey1(), Base64.DEFAULT));

    /**
     * Native methods implemented by the 'keys1' native library.
     */
    public static native String getNativeKey1();
    /**
     * The other two native getters feed the base URLs in Endpoints rather than a field of
     * Constants itself. They are therefore called only when Endpoints is first initialized.
     */
    public static native String getNativeKey2();
    public static native String getNativeKey3();

    /**
     * Two-value enum: its constants compare by identity, and ordinal() follows declaration order,
     * giving 0 and 1.
     */
    public enum MeasureType {
        DISTANCIA, DURACION
    }

    /**
     * Holds the int sort constants 1 and 2. The class is final, so its protected constructor only
     * lets code in this package or the class itself create an instance.
     */
    public final static class SortOrder {

        public static final int FIRST = 1;
        public static final int SECOND = 2;
        private static final int[] VALUES = {FIRST, SECOND};

        protected SortOrder() {
        }
    }

    /**
     * Every endpoint uses baseUrl except TrainingAction, GetTrainingTrack and SaveTrainingTrack,
     * which use altBaseUrl.
     */
    public final static class Endpoints {

        /**
         * These bases are not compile-time constants, so every url below is a runtime value rather
         * than an inlined literal. Reading X.url initializes that holder class, which reads
         * baseUrl and so initializes Endpoints first. A decode failure therefore shows up at the
         * first url access, not at app start.
         */
        private static final String baseUrl = new String(Base64.decode((getNativeKey2()), Base64.DEFAULT));
        private static final String altBaseUrl = new String(Base64.decode((getNativeKey3()), Base64.DEFAULT));

        /**
         * Each holder wraps exactly one url, and the path is appended to the decoded base as is. A
         * base that ended in '/' would yield a double slash, such as
         * '//private/obtener_entreno_directo.php'.
         */
        public final static class GetDirectTraining {
            /**
             * Paths under /private carry no version segment, unlike most of the paths further
             * down.
             */
            public static final String url = baseUrl + "/private/obtener_entreno_directo.php";
        }

        public final static class Ping {
            public static final String url = baseUrl + "/private/ping/ping.php";
        }

        public final static class GetParticipantInfo {
            public static final String url = baseUrl + "/private/obtener_info_participante.php";
        }

        public final static class AdvantageTe {
            public static final String url = baseUrl + "/private/advantage/te.php";
        }

        public final static class AdvantageEe {
            public static final String url = baseUrl + "/private/advantage/ee.php";
        }

        public final static class AdvantageBe {
            public static final String url = baseUrl + "/private/advantage/be.php";
        }

        public final static class AdvantageEs {
            public static final String url = baseUrl + "/private/advantage/es.php";
        }

        public final static class AdvantageBb {
            public static final String url = baseUrl + "/private/advantage/bb.php";
        }

        public final static class AdvantageAa {
            public static final String url = baseUrl + "/private/advantage/aa.php";
        }

        public final static class ActivateSending {
            public static final String url = baseUrl + "/private/activar_envio/activar_envio.php";
        }

        public final static class GetAppVersion {
            /**
             * This path sits under /cv rather than under /private or a version folder.
             */
            public static final String url = baseUrl + "/cv/version.php";
        }

        public final static class GetFollowableParticipants {
            /**
             * Here the version folder is followed by a feature folder (v4/seguidores), as with
             * v4/entreno and v3/participante below.
             */
            public static final String url = baseUrl + "/v4/seguidores/obtener_participantes_seguir.php";
        }

        public final static class StopFollowTraining {
            public static final String url = baseUrl + "/v4/seguidores/dejar_seguir_entreno_publico_participante.php";
        }

        public final static class StartFollowTraining {
            public static final String url = baseUrl + "/v4/seguidores/seguir_entreno_publico_participante.php";
        }

        public final static class NotifyTraining {
            public static final String url = baseUrl + "/v4/seguidores/notificar_entreno.php";
        }

        public final static class RegisterDriveAccount {
            public static final String url = baseUrl + "/v4/entreno/registrar_cuenta_drive.php";
        }

        /**
         * Uses altBaseUrl, so this request goes to the host decoded from getNativeKey3 instead of
         * the one from getNativeKey2.
         */
        public final static class TrainingAction {
            public static final String url = altBaseUrl + "/v2/accion_entreno.php";
        }

        public final static class GetParticipantId {
            public static final String url = baseUrl + "/v4/entreno/obtener_id_participante.php";
        }

        public final static class GetTrainingTrack {
            /**
             * Also on altBaseUrl, but with no version folder, unlike the /v2 path of
             * SaveTrainingTrack.
             */
            public static final String url = altBaseUrl + "/obtener_track_entreno.php";
        }

        public final static class SaveTrainingTrack {
            public static final String url = altBaseUrl + "/v2/guardar_track_entreno.php";
        }

        public final static class GetPublicTraining {
            public static final String url = baseUrl + "/v4/entreno/obtener_entreno_publico.php";
        }

        public final static class GetGeneralTraining {
            public static final String url = baseUrl + "/v4/entreno/obtener_entreno_general.php";
        }

        public final static class UpdateTrainingVisibility {
            public static final String url = baseUrl + "/v4/entreno/actualizar_visibilidad_entreno.php";
        }

        public final static class SetEmergencyPhone {
            public static final String url = baseUrl + "/v4/entreno/establecer_telefono_emergencia_entreno.php";
        }

        public final static class SetTrainingPassword {
            public static final String url = baseUrl + "/v4/entreno/establecer_pass_entreno.php";
        }

        public final static class GetTrainingLocation {
            public static final String url = baseUrl + "/v4/entreno/obtener_localizacion_entreno.php";
        }

        public final static class UpdateTrainingGeolocation {
            /**
             * The full URL equals UpdatePosition.url. The two holders are independent strings, so
             * editing one path leaves the other unchanged.
             */
            public static final String url = baseUrl + "/v4/entreno/actualizar_geolocalizacion_entreno.php";
        }

        public final static class GetChronometer {
            public static final String url = baseUrl + "/v1/crono/crono.php";
        }

        public final static class UpdateFirebaseToken {
            public static final String url = baseUrl + "/v4/update_firebase_token.php";
        }

        public final static class GetMapBanners {
            public static final String url = baseUrl + "/v3/obtener_banners_mapa.php";
        }

        public final static class GetBanners {
            public static final String url = baseUrl + "/v3/obtener_banners.php";
        }

        public final static class GetSplashBanners {
            public static final String url = baseUrl + "/v3/obtener_banners_splash.php";
        }

        public final static class CountSpectators {
            public static final String url = baseUrl + "/v1/cuenta_espectadores.php";
        }

        public final static class RegisterGcm {
            public static final String url = baseUrl + "/v3/participante/registrar_gcm.php";
        }

        public final static class GetOrganizationNotificationStatus {
            public static final String url = baseUrl + "/v3/consultar_estado_notificaciones_organizacion.php";
        }

        public final static class EnableOrganizationNotifications {
            public static final String url = baseUrl + "/v3/habilitar_notificaciones_organizacion.php";
        }

        public final static class GetEventParticipants {
            public static final String url = baseUrl + "/v1/obtener_participantes_evento.php";
        }

        public final static class GetEventParticipantLocations {
            public static final String url = baseUrl + "/v1/obtener_geolocalizacion_participantes_evento.php";
        }

        public final static class GetParticipantsLocations {
            public static final String url = baseUrl + "/v2/obtener_geolocalizacion_participantes.php";
        }

        public final static class GetParticipantLocation {
            public static final String url = baseUrl + "/v2/obtener_geolocalizacion_participante.php";
        }

        public final static class GetEventCircuits {
            public static final String url = baseUrl + "/v4/obtener_circuitos_evento.php";
        }

        public final static class GetEvents {
            /**
             * Each path carries its own version folder, so related features can sit on different
             * versions, as GetEvents on v5 beside GetEventCircuits on v4.
             */
            public static final String url = baseUrl + "/v5/obtener_eventos.php";
        }

        public final static class DeleteSosMessages {
            public static final String url = baseUrl + "/v3/organizador/borrar_mensajes_sos.php";
        }

        public final static class GetSosMessages {
            public static final String url = baseUrl + "/v3/organizador/obtener_mensajes_sos.php";
        }

        public final static class SendNotification {
            public static final String url = baseUrl + "/v4/organizador/envio_notificacion.php";
        }

        public final static class SendSosMessage {
            public static final String url = baseUrl + "/v3/organizador/envio_mensaje_sos.php";
        }

        public final static class UpdateProfilePhoto {
            public static final String url = baseUrl + "/v1/participante/actualizar_foto_perfil.php";
        }

        public final static class GetParticipantExtraInfo {
            public static final String url = baseUrl + "/v5/participante/info_extra_participante.php";
        }

        public final static class GetEventNotifications {
            public static final String url = baseUrl + "/v3/participante/obtener_notificaciones_evento.php";
        }

        public final static class DeleteParticipantLocation {
            public static final String url = baseUrl + "/v3/participante/eliminar_localizacion_participante.php";
        }

        public final static class LeaveEvent {
            public static final String url = baseUrl + "/v3/participante/abandonar_evento.php";
        }

        public final static class CriticalLowBattery {
            public static final String url = baseUrl + "/v3/participante/critical_low_battery.php";
        }

        public final static class GetParticipantEvents {
            public static final String url = baseUrl + "/v4/participante/obtener_eventos_participante.php";
        }

        public final static class IdentifyBySystemEmail {
            public static final String url = baseUrl + "/v3/participante/identificacion_sistema_email.php";
        }

        public final static class UpdateParticipantGeolocation {
            public static final String url = baseUrl + "/v1/actualizar_geolocalizacion_participante.php";
        }

        public final static class UpdateBatteryConsumption {
            public static final String url = baseUrl + "/v3/participante/actualizar_consumo_bateria.php";
        }

        public final static class RegisterBibNumber {
            public static final String url = baseUrl + "/v3/participante/registrar_dorsal_participante_evento.php";
        }

        public final static class DeleteParticipation {
            public static final String url = baseUrl + "/v3/participante/eliminar_participacion.php";
        }

        public final static class InsertParticipation {
            public static final String url = baseUrl + "/v4/participante/insertar_participacion.php";
        }

        public final static class UpdateLastAccess {
            public static final String url = baseUrl + "/v4/participante/actualizar_ultimo_acceso_participante.php";
        }

        public final static class ModifyParticipant {
            public static final String url = baseUrl + "/v3/participante/modificar_participante.php";
        }

        public final static class InsertParticipantEmail {
            public static final String url = baseUrl + "/v4/participante/insertar_participante_email.php";
        }

        /** Clears the live training position: the training update with every figure at 0. */
        public final static class UpdatePosition {
            /**
             * Same string as UpdateTrainingGeolocation.url, so both names reach the same script.
             */
            public static final String url = baseUrl + "/v4/entreno/actualizar_geolocalizacion_entreno.php";
        }

        /** Admin tools on a participant: move to a route point, delete with the record, hide. */
        public final static class MoveParticipant {
            public static final String url = baseUrl + "/private/mover_participante.php";
        }

        public final static class DeleteParticipant {
            public static final String url = baseUrl + "/private/borrar_participante.php";
        }

        public final static class SoftDeleteParticipant {
            public static final String url = baseUrl + "/private/ocultar_participante.php";
        }

    }

    /**
     * A compile-time constant equal to Tier.FIRST (1), so javac inlines it into callers. Callers
     * must be recompiled to pick up a change to Tier.FIRST.
     */
    public final static int defaultTier = Tier.FIRST;

    public final static class Tier {

        public static final int FIRST = 1;
        public static final int SECOND = 2;
        public static final int THIRD = 3;
        private static final int[] VALUES = {FIRST, SECOND, THIRD};

        /**
         * Returns a fresh copy {1, 2, 3} on each call, so a caller that writes into the array
         * cannot alter VALUES or what later callers see.
         */
        public static int[] getValues() {
            return VALUES.clone();
        }

        /**
         * Only code in this package or in Tier itself can call this constructor.
         */
        protected Tier() {
        }
    }

}
