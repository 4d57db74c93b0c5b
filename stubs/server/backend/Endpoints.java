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
