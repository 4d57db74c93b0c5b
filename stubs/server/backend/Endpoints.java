// Part of the backend stand-in: the endpoints, each doing what notes/server-api.md describes, on
// the backend's in-memory state.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

final class Endpoints {
    private final Backend backend;

    private Endpoints(Backend backend) {
        this.backend = backend;
    }

    static void register(Backend backend) {
        Endpoints e = new Endpoints(backend);
        backend.on("/v5/obtener_eventos.php", e::getEvents);
        backend.on("/v3/obtener_banners_splash.php", p -> backend.list("banners_splash").deepCopy());
        backend.on("/v3/obtener_banners.php", p -> backend.list("banners").deepCopy());
        backend.on("/cv/version.php", e::getAppVersion);
        backend.on("/v4/participante/actualizar_ultimo_acceso_participante.php", e::updateLastAccess);
        backend.on("/v3/participante/identificacion_sistema_email.php", e::identify);
        backend.on("/v4/participante/insertar_participante_email.php", e::insertParticipant);
        backend.on("/v4/participante/insertar_participacion.php", e::insertParticipation);
        backend.on("/v3/participante/eliminar_participacion.php", e::deleteParticipation);
        backend.on("/v3/participante/registrar_dorsal_participante_evento.php", e::registerBib);
        backend.on("/v3/participante/abandonar_evento.php", e::leaveEvent);
        backend.on("/v4/organizador/envio_notificacion.php", e::sendNotification);
        backend.on("/private/advantage/ee.php", p -> e.toggle(p, "estimas"));
        backend.on("/private/advantage/te.php", p -> e.toggle(p, "tomar_estimas"));
        backend.on("/private/activar_envio/activar_envio.php", e::activateSending);
        backend.on("/v1/cuenta_espectadores.php", e::countSpectators);
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static String text(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : "";
    }

    /** A push the real backend would send, kept in the outbox. */
    void push(int type, int participant, String message) {
        JsonObject push = new JsonObject();
        push.addProperty("tipo_notificacion", type);
        push.addProperty("id_participante", participant);
        push.addProperty("mensaje", message);
        push.addProperty("fecha_hora", now());
        backend.list("outbox").add(push);
    }

    /** What the app stores of a participant when it logs in. */
    private static JsonObject identity(JsonObject participant) {
        JsonObject data = new JsonObject();
        data.addProperty("id", String.valueOf(integer(participant, "id")));
        for (String field : new String[]{"email", "dni", "nombre", "apellidos", "telefono", "telefono_emergencia", "photo", "pass", "drive_account", "drive_folder"}) {
            data.addProperty(field, text(participant, field));
        }
        data.addProperty("visibilidad", integer(participant, "visibilidad"));
        return data;
    }

    private JsonObject participantByEmail(String email) {
        for (JsonElement item : backend.list("participantes")) {
            JsonObject participant = item.getAsJsonObject();
            if (email.equalsIgnoreCase(text(participant, "email")) || email.equalsIgnoreCase(text(participant, "dni"))) return participant;
        }
        return null;
    }

    private JsonElement identify(Map<String, String> params) {
        JsonObject participant = participantByEmail(params.getOrDefault("email", "").trim());
        if (participant == null) throw new Backend.Refusal(1, null);
        return identity(participant);
    }

    /** Creates the participant of an email the backend doesn't know; a known one is returned as it is. */
    private JsonElement insertParticipant(Map<String, String> params) {
        String email = params.getOrDefault("email", "").trim();
        if (email.isEmpty()) throw new Backend.Refusal(1, null);
        JsonObject participant = participantByEmail(email);
        if (participant == null) {
            participant = new JsonObject();
            int id = 1;
            for (JsonElement item : backend.list("participantes")) id = Math.max(id, integer(item.getAsJsonObject(), "id") + 1);
            participant.addProperty("id", id);
            participant.addProperty("email", email);
            participant.addProperty("dni", email);
            participant.addProperty("nombre", params.getOrDefault("nombre", ""));
            participant.addProperty("apellidos", params.getOrDefault("apellidos", ""));
            participant.addProperty("telefono", params.getOrDefault("telefono", ""));
            participant.addProperty("pass", "");
            participant.addProperty("photo", "");
            backend.list("participantes").add(participant);
        }
        return identity(participant);
    }

    /** Enrols the participant: 40 already enrolled, 41 the event is full. */
    private JsonElement insertParticipation(Map<String, String> params) {
        int participant = integer(params, "id_participante"), event = integer(params, "id_evento"), modality = integer(params, "id_modalidad");
        JsonObject eventRecord = find("eventos", "id", event);
        if (eventRecord == null || find("participantes", "id", participant) == null) throw new Backend.Refusal(1, null);
        if (participation(participant, event) != null) throw new Backend.Refusal(40, null);
        int enrolled = 0;
        for (JsonElement item : backend.list("participaciones")) if (integer(item.getAsJsonObject(), "id_evento") == event) enrolled++;
        if (eventRecord.has("max_participantes") && enrolled >= integer(eventRecord, "max_participantes")) throw new Backend.Refusal(41, null);
        JsonObject record = new JsonObject();
        record.addProperty("id_participante", participant);
        record.addProperty("id_evento", event);
        record.addProperty("id_modalidad", modality);
        record.addProperty("dorsal", 0);
        record.addProperty("abandono", 0);
        backend.list("participaciones").add(record);
        JsonObject modalityRecord = find("modalidades", "id", modality);
        JsonObject data = new JsonObject();
        data.addProperty("dorsal", 0);
        data.addProperty("gmt", "+0000");
        data.add("geofences", modalityRecord != null && modalityRecord.has("puntos_control") ? modalityRecord.get("puntos_control").deepCopy() : new JsonArray());
        return data;
    }

    private JsonObject participationOf(Map<String, String> params) {
        return participation(integer(params, "id_participante"), integer(params, "id_evento"));
    }

    /** Cancels the enrolment: 50 not enrolled. */
    private JsonElement deleteParticipation(Map<String, String> params) {
        JsonObject record = participationOf(params);
        if (record == null) throw new Backend.Refusal(50, null);
        backend.list("participaciones").remove(record);
        return null;
    }

    private JsonElement registerBib(Map<String, String> params) {
        JsonObject record = participationOf(params);
        if (record == null || integer(params, "dorsal") <= 0) throw new Backend.Refusal(1, null);
        record.addProperty("dorsal", integer(params, "dorsal"));
        return null;
    }

    private JsonElement leaveEvent(Map<String, String> params) {
        JsonObject record = participationOf(params);
        if (record == null) throw new Backend.Refusal(1, null);
        record.addProperty("abandono", 1);
        record.addProperty("date_abandono", now());
        return null;
    }

    /**
     * An organization's message to its event in progress, else its next one: 80 messaging not
     * contracted, 81 wrong password.
     */
    private JsonElement sendNotification(Map<String, String> params) {
        JsonObject organization = null;
        for (JsonElement item : backend.list("organizaciones")) {
            if (text(item.getAsJsonObject(), "codigo").equals(params.getOrDefault("dni_organizador", ""))) organization = item.getAsJsonObject();
        }
        if (organization == null) throw new Backend.Refusal(1, null);
        if (!organization.has("mensajeria") || !organization.get("mensajeria").getAsBoolean()) throw new Backend.Refusal(80, null);
        if (!text(organization, "password").equals(params.getOrDefault("password", ""))) throw new Backend.Refusal(81, null);
        JsonObject chosen = null;
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
        for (JsonElement id : organization.getAsJsonArray("eventos")) {
            JsonObject event = find("eventos", "id", id.getAsInt());
            if (event == null || text(event, "fecha_fin").compareTo(today) < 0) continue;
            boolean running = text(event, "fecha_inicio").compareTo(today) <= 0;
            if (chosen == null || running || text(event, "fecha_inicio").compareTo(text(chosen, "fecha_inicio")) < 0) chosen = event;
            if (running) break;
        }
        if (chosen == null) throw new Backend.Refusal(1, null);
        JsonObject message = new JsonObject();
        message.addProperty("id_evento", integer(chosen, "id"));
        message.addProperty("fecha_hora", Long.parseLong(params.getOrDefault("fecha_hora", String.valueOf(now()))));
        message.addProperty("mensaje", params.getOrDefault("mensaje", ""));
        message.addProperty("ambito", params.getOrDefault("ambito", "1"));
        backend.list("notificaciones").add(message);
        push(1, 0, params.getOrDefault("mensaje", ""));
        return null;
    }

    /** Switches an event's flag; the answer is 0 when it is now on. */
    private JsonElement toggle(Map<String, String> params, String flag) {
        JsonObject event = find("eventos", "id", integer(params, "id_evento"));
        if (event == null) throw new Backend.Refusal(1, null);
        boolean on = !(event.has(flag) && event.get(flag).getAsBoolean());
        event.addProperty(flag, on);
        return new JsonPrimitive(on ? 0 : 1);
    }

    /** Asks every participant of the event to report now. */
    private JsonElement activateSending(Map<String, String> params) {
        int event = integer(params, "id_evento");
        if (find("eventos", "id", event) == null) throw new Backend.Refusal(1, null);
        for (JsonElement item : backend.list("participaciones")) {
            if (integer(item.getAsJsonObject(), "id_evento") == event) push(2, integer(item.getAsJsonObject(), "id_participante"), "");
        }
        return null;
    }

    /** A spectator joins (accion 1) or leaves (2) the event's map. */
    private JsonElement countSpectators(Map<String, String> params) {
        JsonObject event = find("eventos", "id", integer(params, "id_evento"));
        if (event == null) throw new Backend.Refusal(1, null);
        int now = integer(event, "espectadores");
        if ("1".equals(params.get("accion"))) {
            now++;
            event.addProperty("espectadores_totales", integer(event, "espectadores_totales") + 1);
            event.addProperty("espectadores_max", Math.max(now, integer(event, "espectadores_max")));
        } else if ("2".equals(params.get("accion"))) {
            now = Math.max(0, now - 1);
        }
        event.addProperty("espectadores", now);
        return null;
    }

    static int integer(Map<String, String> params, String name) {
        try {
            return Integer.parseInt(params.getOrDefault(name, "").trim());
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    static int integer(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsInt() : 0;
    }

    /** The item of the state's list whose field has the value. */
    JsonObject find(String list, String field, int value) {
        for (JsonElement item : backend.list(list)) {
            if (integer(item.getAsJsonObject(), field) == value) return item.getAsJsonObject();
        }
        return null;
    }

    /** The participant's participation in the event, if any. */
    JsonObject participation(int participant, int event) {
        for (JsonElement item : backend.list("participaciones")) {
            JsonObject p = item.getAsJsonObject();
            if (integer(p, "id_participante") == participant && integer(p, "id_evento") == event) return p;
        }
        return null;
    }

    /** Every event (of the type, unless 0), with the user's bib and modality, and their modalities. */
    private JsonElement getEvents(Map<String, String> params) {
        int participant = integer(params, "id_participante");
        int type = integer(params, "tipo");
        JsonArray events = new JsonArray();
        JsonArray modalities = new JsonArray();
        for (JsonElement item : backend.list("eventos")) {
            JsonObject event = item.getAsJsonObject().deepCopy();
            if (type != 0 && integer(event, "tipo") != type) continue;
            JsonObject participation = participation(participant, integer(event, "id"));
            event.addProperty("dorsal", participation == null ? -1 : integer(participation, "dorsal"));
            event.addProperty("id_modalidad", participation == null ? 0 : integer(participation, "id_modalidad"));
            events.add(event);
            for (JsonElement modality : backend.list("modalidades")) {
                if (integer(modality.getAsJsonObject(), "id_evento") == integer(event, "id")) modalities.add(modality.deepCopy());
            }
        }
        JsonObject data = new JsonObject();
        data.add("eventos", events);
        data.add("modalidades", modalities);
        return data;
    }

    /** What the backend says of the app's version: up to date, optional or forced update. */
    private JsonElement getAppVersion(Map<String, String> params) {
        JsonObject version = backend.state.has("version") ? backend.state.getAsJsonObject("version").deepCopy() : new JsonObject();
        if (!version.has("codigo")) version.addProperty("codigo", 0);
        return version;
    }

    /** Keeps the version, device and time of the participant's last access. */
    private JsonElement updateLastAccess(Map<String, String> params) {
        JsonObject participant = find("participantes", "id", integer(params, "id_participante"));
        if (participant == null) throw new Backend.Refusal(1, null);
        for (String field : new String[]{"app_version", "device_model", "os_version"}) {
            if (params.containsKey(field)) participant.addProperty(field, params.get(field));
        }
        participant.add("ultimo_acceso", new JsonPrimitive(System.currentTimeMillis()));
        return null;
    }
}
