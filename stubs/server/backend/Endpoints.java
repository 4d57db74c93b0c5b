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
        backend.on("/v3/obtener_banners_mapa.php", e::getMapBanners);
        backend.on("/v4/obtener_circuitos_evento.php", e::getEventCircuits);
        backend.on("/v1/obtener_participantes_evento.php", e::getEventParticipants);
        backend.on("/v1/obtener_geolocalizacion_participantes_evento.php", p -> e.locations(integer(p, "id_evento"), null));
        backend.on("/v2/obtener_geolocalizacion_participantes.php", p -> e.locations(integer(p, "id_evento"), "," + p.getOrDefault("ids_participantes", "") + ","));
        backend.on("/v2/obtener_geolocalizacion_participante.php", e::getParticipantLocation);
        backend.on("/private/obtener_info_participante.php", e::getParticipantInfo);
        backend.on("/private/advantage/es.php", e::advantageEs);
        backend.on("/v1/actualizar_geolocalizacion_participante.php", e::updateParticipantGeolocation);
        backend.on("/private/mover_participante.php", e::moveParticipant);
        backend.on("/private/borrar_participante.php", p -> e.deleteParticipant(p, true));
        backend.on("/private/ocultar_participante.php", p -> e.deleteParticipant(p, false));
        backend.on("/v3/participante/obtener_notificaciones_evento.php", e::getEventNotifications);
        backend.on("/v1/crono/crono.php", e::getChronometer);
        backend.on("/v2/accion_entreno.php", e::trainingAction);
        backend.on("/v4/update_firebase_token.php", p -> {
            JsonObject person = e.participantOf(p);
            person.addProperty("gcm", p.getOrDefault("firebase_token", ""));
            return null;
        });
        backend.on("/private/ping/ping.php", p -> {
            JsonObject person = e.participantOf(p);
            person.addProperty("ping_date", now());
            for (String field : new String[]{"ahorro_bateria", "location_mode", "logged"}) person.addProperty(field, p.getOrDefault(field, ""));
            return null;
        });
        backend.on("/v4/participante/obtener_eventos_participante.php", e::getParticipantEvents);
        // A Drive account registered from the app gets its own folder, given back at the next log in.
        backend.on("/v4/entreno/registrar_cuenta_drive.php", p -> {
            JsonObject person = e.participantOf(p);
            String account = p.getOrDefault("drive_account", "").trim();
            if (account.isEmpty()) throw new Backend.Refusal(1, null);
            if (!account.equals(text(person, "drive_account"))) person.addProperty("drive_folder", "DriveId:1:entrenos-" + account);
            person.addProperty("drive_account", account);
            return new JsonPrimitive(text(person, "drive_folder"));
        });
        backend.on("/v3/participante/actualizar_consumo_bateria.php", p -> {
            JsonObject participation = e.participationOf(p);
            if (participation == null) throw new Backend.Refusal(1, null);
            String when = "final".equals(p.get("valor")) ? "final" : "inicial";
            participation.addProperty("bateria_" + when, p.getOrDefault("bateria", ""));
            if (p.containsKey("battery_capacity")) participation.addProperty("battery_capacity", p.get("battery_capacity"));
            return null;
        });
        backend.on("/v3/participante/critical_low_battery.php", p -> {
            JsonObject participation = e.participationOf(p);
            if (participation == null) throw new Backend.Refusal(1, null);
            participation.addProperty("low_battery", "1");
            participation.addProperty("date_low_battery", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
            return null;
        });
        backend.on("/v3/participante/modificar_participante.php", e::modifyParticipant);
        backend.on("/v1/participante/actualizar_foto_perfil.php", e::updateProfilePhoto);
        backend.on("/v3/participante/eliminar_localizacion_participante.php", e::deleteParticipantLocation);
        backend.on("/v4/entreno/obtener_entreno_general.php", p -> e.liveTrainings(false));
        backend.on("/private/obtener_entreno_directo.php", p -> e.liveTrainings(true));
        backend.on("/v4/entreno/obtener_entreno_publico.php", e::getPublicTraining);
        backend.on("/v4/entreno/obtener_localizacion_entreno.php", e::getTrainingLocation);
        backend.on("/obtener_track_entreno.php", p -> e.session(integer(p, "id_participante")).getAsJsonArray("track").deepCopy());
        backend.on("/v4/entreno/obtener_id_participante.php", p -> {
            JsonObject person = e.trainer(p.getOrDefault("codigo_seguimiento", ""));
            if (person == null) throw new Backend.Refusal(1, null);
            return new JsonPrimitive(integer(person, "id"));
        });
        backend.on("/v4/seguidores/obtener_participantes_seguir.php", e::getFollowableParticipants);
        backend.on("/v4/seguidores/seguir_entreno_publico_participante.php", p -> e.follow(p, true));
        backend.on("/v4/seguidores/dejar_seguir_entreno_publico_participante.php", p -> e.follow(p, false));
        backend.on("/v4/entreno/actualizar_geolocalizacion_entreno.php", e::updateTrainingGeolocation);
        backend.on("/v2/guardar_track_entreno.php", p -> {
            JsonObject point = new JsonObject();
            point.addProperty("la", Double.parseDouble(p.getOrDefault("latitud", "0")));
            point.addProperty("lo", Double.parseDouble(p.getOrDefault("longitud", "0")));
            e.session(integer(p, "id_participante")).getAsJsonArray("track").add(point);
            return null;
        });
        backend.on("/v4/entreno/establecer_pass_entreno.php", e::setTrainingPassword);
        backend.on("/v4/entreno/establecer_telefono_emergencia_entreno.php", p -> {
            JsonObject person = e.participantOf(p);
            person.addProperty("telefono_emergencia", p.getOrDefault("telefono_emergencia", ""));
            return null;
        });
        backend.on("/v4/seguidores/notificar_entreno.php", p -> {
            e.push(3, integer(p, "id_participante_seguido"), p.getOrDefault("accion", ""));
            return null;
        });
        backend.on("/v3/organizador/envio_mensaje_sos.php", e::sendSosMessage);
        backend.on("/v3/organizador/obtener_mensajes_sos.php", p -> e.sosMessages(p.getOrDefault("codigo_organizacion", ""), false));
        backend.on("/v3/organizador/borrar_mensajes_sos.php", p -> e.sosMessages(p.getOrDefault("codigo_organizacion", ""), true));
        backend.on("/v5/participante/info_extra_participante.php", e::getParticipantExtraInfo);
        backend.on("/v3/consultar_estado_notificaciones_organizacion.php", p -> new JsonPrimitive(e.subscription(p).get("habilitar").getAsInt()));
        backend.on("/v3/habilitar_notificaciones_organizacion.php", p -> {
            e.subscription(p).addProperty("habilitar", integer(p, "habilitar"));
            return null;
        });
    }

    private JsonElement getMapBanners(Map<String, String> params) {
        JsonArray banners = new JsonArray();
        for (JsonElement item : backend.list("banners_mapa")) {
            if (integer(item.getAsJsonObject(), "id_evento") == integer(params, "id_evento")) banners.add(item.deepCopy());
        }
        return banners;
    }

    /** Each circuit that a modality of the event runs on, with its route and its points of interest. */
    private JsonElement getEventCircuits(Map<String, String> params) {
        JsonArray circuits = new JsonArray();
        for (JsonElement item : backend.list("modalidades")) {
            JsonObject modality = item.getAsJsonObject();
            if (integer(modality, "id_evento") != integer(params, "id_evento") || integer(modality, "id_circuito") == 0) continue;
            JsonObject circuit = find("circuitos", "id", integer(modality, "id_circuito"));
            if (circuit == null) continue;
            JsonObject entry = new JsonObject();
            JsonObject header = circuit.deepCopy();
            header.remove("recorrido");
            header.remove("pois");
            entry.add("circuito", header);
            JsonArray route = new JsonArray();
            JsonArray points = circuit.has("recorrido") ? circuit.getAsJsonArray("recorrido") : new JsonArray();
            for (int i = 0; i < points.size(); i++) {
                JsonObject point = new JsonObject();
                point.addProperty("id", i + 1);
                point.addProperty("lat", points.get(i).getAsJsonArray().get(0).getAsDouble());
                point.addProperty("lon", points.get(i).getAsJsonArray().get(1).getAsDouble());
                point.addProperty("id_circuito", integer(circuit, "id"));
                route.add(point);
            }
            entry.add("recorrido", route);
            JsonArray pois = new JsonArray();
            if (circuit.has("pois")) {
                for (JsonElement poi : circuit.getAsJsonArray("pois")) {
                    JsonObject copy = poi.deepCopy().getAsJsonObject();
                    copy.addProperty("id_modalidad", integer(modality, "id"));
                    pois.add(copy);
                }
            }
            entry.add("pois", pois);
            circuits.add(entry);
        }
        return circuits;
    }

    /** The event's broadcasts: those for everybody, and for its participants those for participants. */
    private JsonElement getEventNotifications(Map<String, String> params) {
        int event = integer(params, "id_evento");
        boolean enrolled = false;
        for (JsonObject p : participations(event)) enrolled |= integer(p, "id_participante") == integer(params, "id_participante");
        JsonArray messages = new JsonArray();
        for (JsonElement item : backend.list("notificaciones")) {
            JsonObject message = item.getAsJsonObject();
            if (integer(message, "id_evento") == event && (enrolled || !"0".equals(text(message, "ambito")))) {
                JsonObject served = message.deepCopy();
                served.remove("ambito");
                messages.add(served);
            }
        }
        return messages;
    }

    /** Whether the device (and participant) takes the organization's notifications of the event; on unless turned off. */
    private JsonObject subscription(Map<String, String> params) {
        for (JsonElement item : backend.list("suscripciones")) {
            JsonObject s = item.getAsJsonObject();
            if (text(s, "id").equals(params.getOrDefault("id", "")) && integer(s, "id_evento") == integer(params, "id_evento")) return s;
        }
        JsonObject s = new JsonObject();
        s.addProperty("id", params.getOrDefault("id", ""));
        s.addProperty("id_evento", integer(params, "id_evento"));
        s.addProperty("habilitar", 1);
        backend.list("suscripciones").add(s);
        return s;
    }

    /** The participation's pass time at each of the modality's checkpoints, 0 where not yet passed. */
    private static JsonArray times(JsonObject participation, JsonArray checkpoints) {
        JsonArray times = new JsonArray();
        for (int i = 0; i < checkpoints.size(); i++) {
            JsonArray passed = participation.has("tiempos") ? participation.getAsJsonArray("tiempos") : new JsonArray();
            times.add(i < passed.size() ? passed.get(i).getAsLong() : 0L);
        }
        return times;
    }

    /** Per modality of the event, its checkpoint names (null without crono) and everyone's pass times. */
    private JsonElement getChronometer(Map<String, String> params) {
        JsonArray modalities = new JsonArray();
        for (JsonElement item : backend.list("modalidades")) {
            JsonObject modality = item.getAsJsonObject();
            if (integer(modality, "id_evento") != integer(params, "id_evento")) continue;
            JsonArray checkpoints = modality.has("puntos_control") ? modality.getAsJsonArray("puntos_control") : new JsonArray();
            JsonObject entry = new JsonObject();
            entry.addProperty("id_modalidad", integer(modality, "id"));
            JsonArray names = new JsonArray();
            for (JsonElement checkpoint : checkpoints) names.add(text(checkpoint.getAsJsonObject(), "nombre"));
            entry.add("puntos_control", checkpoints.size() == 0 ? null : names);
            JsonArray cronos = new JsonArray();
            for (JsonObject p : participations(integer(modality, "id_evento"))) {
                if (integer(p, "id_modalidad") != integer(modality, "id")) continue;
                JsonObject crono = new JsonObject();
                crono.addProperty("id_participante", integer(p, "id_participante"));
                crono.add("tiempos", times(p, checkpoints));
                cronos.add(crono);
            }
            entry.add("cronos", cronos);
            modalities.add(entry);
        }
        return modalities;
    }

    /** A date as the app shows it, in the caller's offset ("+HHMM"). */
    private static String date(long millis, String gmt) {
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(java.util.TimeZone.getTimeZone("GMT" + (gmt.isEmpty() ? "+0000" : gmt)));
        return format.format(new java.util.Date(millis));
    }

    /** One participant in a modality: device, battery, last fix and their checkpoint times. */
    private JsonElement getParticipantExtraInfo(Map<String, String> params) {
        JsonObject p = null;
        for (JsonElement item : backend.list("participaciones")) {
            JsonObject candidate = item.getAsJsonObject();
            if (integer(candidate, "id_participante") == integer(params, "id_participante") && integer(candidate, "id_modalidad") == integer(params, "id_modalidad")) p = candidate;
        }
        if (p == null) throw new Backend.Refusal(1, null);
        JsonObject person = find("participantes", "id", integer(p, "id_participante"));
        String gmt = params.getOrDefault("gmt", "+0000");
        JsonObject info = new JsonObject();
        String last = p.has("ul") ? date(p.get("ul").getAsLong(), gmt) : "1970-01-01 01:00:00";
        info.addProperty("ultima_localizacion", last);
        info.addProperty("ultima_localizacion_estimada", last);
        info.addProperty("accuracy", decimal(p, "precision"));
        info.addProperty("battery_capacity", integer(p, "battery_capacity"));
        info.addProperty("bateria_inicial", integer(p, "bateria_inicial"));
        info.addProperty("sistema", person == null ? "" : text(person, "sistema"));
        info.addProperty("device_model", text(p, "dv"));
        info.addProperty("os_version", person == null ? "" : text(person, "os_version"));
        info.addProperty("muestras", String.valueOf(integer(p, "muestras")));
        info.addProperty("bateria", String.valueOf(integer(p, "bt")));
        info.addProperty("photo", person == null ? "" : text(person, "photo"));
        JsonObject modality = find("modalidades", "id", integer(p, "id_modalidad"));
        JsonArray checkpoints = modality != null && modality.has("puntos_control") ? modality.getAsJsonArray("puntos_control") : new JsonArray();
        JsonArray times = times(p, checkpoints);
        JsonArray cronos = new JsonArray();
        for (int i = 0; i < checkpoints.size(); i++) {
            JsonObject crono = new JsonObject();
            crono.addProperty("nombre", text(checkpoints.get(i).getAsJsonObject(), "nombre"));
            crono.addProperty("tiempo", times.get(i).getAsLong());
            cronos.add(crono);
        }
        info.add("cronos", cronos);
        return info;
    }

    /** A participant's SOS: 60 before their modality starts; kept with who sent it, and pushed to the organization. */
    private JsonElement sendSosMessage(Map<String, String> params) {
        JsonObject p = participationOf(params);
        JsonObject event = find("eventos", "id", integer(params, "id_evento"));
        if (p == null || event == null) throw new Backend.Refusal(1, null);
        JsonObject modality = find("modalidades", "id", integer(p, "id_modalidad"));
        String start = text(modality != null && modality.has("fecha_inicio") ? modality : event, "fecha_inicio");
        if (start.compareTo(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date())) > 0) throw new Backend.Refusal(60, null);
        JsonObject person = find("participantes", "id", integer(p, "id_participante"));
        JsonObject message = new JsonObject();
        message.addProperty("tipo_sos", params.getOrDefault("tipo_sos", ""));
        message.addProperty("latitud", Double.parseDouble(params.getOrDefault("latitud", "0")));
        message.addProperty("longitud", Double.parseDouble(params.getOrDefault("longitud", "0")));
        message.addProperty("precision", Double.parseDouble(params.getOrDefault("precision", "0")));
        for (String field : new String[]{"dni", "nombre", "apellidos", "telefono"}) message.addProperty(field, person == null ? "" : text(person, field));
        message.addProperty("dorsal", integer(p, "dorsal"));
        message.addProperty("evento", text(event, "denominacion"));
        message.addProperty("fecha_hora", Long.parseLong(params.getOrDefault("fecha_hora", String.valueOf(now()))));
        message.addProperty("id_evento", integer(event, "id"));
        backend.list("mensajes_sos").add(message);
        push(4, 0, params.getOrDefault("tipo_sos", ""));
        return null;
    }

    /** The SOS messages of the organization's events, or their deletion (answered with none). */
    private JsonElement sosMessages(String organizationCode, boolean delete) {
        JsonArray events = new JsonArray();
        for (JsonElement item : backend.list("organizaciones")) {
            if (text(item.getAsJsonObject(), "codigo").equals(organizationCode)) events = item.getAsJsonObject().getAsJsonArray("eventos");
        }
        JsonArray listed = new JsonArray(), kept = new JsonArray();
        for (JsonElement item : backend.list("mensajes_sos")) {
            boolean ours = events.contains(new JsonPrimitive(integer(item.getAsJsonObject(), "id_evento")));
            if (ours) {
                JsonObject served = item.deepCopy().getAsJsonObject();
                served.remove("id_evento");
                listed.add(served);
            }
            if (!ours || !delete) kept.add(item);
        }
        backend.state.add("mensajes_sos", kept);
        return delete ? new JsonArray() : listed;
    }

    /** New names and phone of the participant. */
    private JsonElement modifyParticipant(Map<String, String> params) {
        JsonObject person = participantOf(params);
        for (String field : new String[]{"nombre", "apellidos", "telefono"}) person.addProperty(field, params.getOrDefault(field, ""));
        return new JsonPrimitive(0);
    }

    /** Stores the Base64 picture as the participant's photo, served back at the URL answered; "" deletes it. */
    private JsonElement updateProfilePhoto(Map<String, String> params) {
        JsonObject person = participantOf(params);
        String photo = params.getOrDefault("photo", "");
        String url = "";
        if (!photo.isEmpty()) {
            String name = "foto_" + integer(person, "id") + "_" + now() + ".png";
            try {
                java.nio.file.Files.createDirectories(backend.files());
                java.nio.file.Files.write(backend.files().resolve(name), java.util.Base64.getMimeDecoder().decode(photo));
            } catch (java.io.IOException | IllegalArgumentException ex) {
                throw new Backend.Refusal(1, null);
            }
            url = backend.baseUrl() + "/ficheros/" + name;
        }
        person.addProperty("photo", url);
        return new JsonPrimitive(url);
    }

    /** Wipes the participant's event positions and training track; 70 when there is none. */
    private JsonElement deleteParticipantLocation(Map<String, String> params) {
        int id = integer(params, "id_participante");
        boolean found = false;
        JsonArray positions = new JsonArray();
        for (JsonElement fix : backend.list("posiciones")) {
            if (integer(fix.getAsJsonObject(), "id_participante") == id) found = true;
            else positions.add(fix);
        }
        backend.state.add("posiciones", positions);
        for (JsonElement item : backend.list("participaciones")) {
            JsonObject p = item.getAsJsonObject();
            if (integer(p, "id_participante") == id && p.has("lt")) {
                found = true;
                for (String field : new String[]{"lt", "ln", "al", "ul"}) p.remove(field);
            }
        }
        JsonObject session = session(id);
        found |= session.getAsJsonArray("track").size() > 0 || decimal(session, "lt") != 0;
        session.add("track", new JsonArray());
        session.remove("lt");
        session.remove("ln");
        if (!found) throw new Backend.Refusal(70, null);
        return null;
    }

    /** Everyone training now with a fix: the general map's form, or the live map's with names. */
    private JsonElement liveTrainings(boolean withNames) {
        JsonArray live = new JsonArray();
        for (JsonElement item : backend.list("entrenos")) {
            JsonObject session = item.getAsJsonObject();
            if (!session.get("en").getAsBoolean() || decimal(session, "lt") == 0) continue;
            JsonObject entry = new JsonObject();
            entry.addProperty("id", integer(session, "id_participante"));
            JsonObject person = find("participantes", "id", integer(session, "id_participante"));
            if (withNames) {
                entry.addProperty("latitud", decimal(session, "lt"));
                entry.addProperty("longitud", decimal(session, "ln"));
                entry.addProperty("nombre", person == null ? "" : text(person, "nombre") + " " + text(person, "apellidos"));
            } else {
                entry.addProperty("lt", decimal(session, "lt"));
                entry.addProperty("ln", decimal(session, "ln"));
                entry.addProperty("ac", decimal(session, "ac"));
            }
            live.add(entry);
        }
        return live;
    }

    /** Participants whose training is public, whether they train now or did within a day. */
    private JsonElement getPublicTraining(Map<String, String> params) {
        JsonArray list = new JsonArray();
        for (JsonObject entry : publicTrainers()) {
            JsonObject session = session(integer(entry, "id"));
            entry.addProperty("entrenando", session.get("en").getAsBoolean());
            entry.addProperty("hace_poco", session.has("ul") && now() - session.get("ul").getAsLong() < 86400000L);
            list.add(entry);
        }
        return list;
    }

    /** Each participant whose training is public: id, names and photo. */
    private java.util.List<JsonObject> publicTrainers() {
        java.util.List<JsonObject> trainers = new java.util.ArrayList<>();
        for (JsonElement item : backend.list("participantes")) {
            JsonObject person = item.getAsJsonObject();
            if (integer(person, "visibilidad") != 1) continue;
            JsonObject entry = new JsonObject();
            entry.addProperty("id", integer(person, "id"));
            entry.addProperty("nombre", text(person, "nombre"));
            entry.addProperty("apellidos", text(person, "apellidos"));
            entry.addProperty("photo", text(person, "photo"));
            trainers.add(entry);
        }
        return trainers;
    }

    /** The participant whose training code this is. */
    JsonObject trainer(String code) {
        for (JsonElement item : backend.list("participantes")) {
            if (!code.isEmpty() && code.equals(text(item.getAsJsonObject(), "pass"))) return item.getAsJsonObject();
        }
        return null;
    }

    /** Where a training is and how it goes, by training code (4 when unknown) or by participant. */
    private JsonElement getTrainingLocation(Map<String, String> params) {
        JsonObject person = params.containsKey("codigo_entreno") ? trainer(params.get("codigo_entreno"))
                : find("participantes", "id", integer(params, "id_participante"));
        if (person == null) throw new Backend.Refusal(4, null);
        JsonObject session = session(integer(person, "id"));
        JsonObject geo = new JsonObject();
        for (String field : new String[]{"lt", "ln", "ac", "di", "ve", "vv", "vx", "vm"}) geo.addProperty(field, decimal(session, field));
        for (String field : new String[]{"al", "ba", "bi", "dp", "dn", "am", "an"}) geo.addProperty(field, integer(session, field));
        long fes = integer(session, "fes");
        geo.addProperty("fes", fes);
        geo.addProperty("fe", fes + " s");
        geo.addProperty("ul", session.has("ul") ? session.get("ul").getAsLong() : 0);
        geo.addProperty("fi", session.has("fi") ? session.get("fi").getAsLong() : 0);
        geo.addProperty("du", session.has("fi") ? now() - session.get("fi").getAsLong() : 0);
        geo.addProperty("nn", text(person, "nombre") + " " + text(person, "apellidos"));
        geo.addProperty("en", session.get("en").getAsBoolean());
        return geo;
    }

    /** The public trainers, each marked when this follower follows them. */
    private JsonElement getFollowableParticipants(Map<String, String> params) {
        JsonArray list = new JsonArray();
        for (JsonObject entry : publicTrainers()) {
            boolean following = false;
            for (JsonElement follow : backend.list("seguimientos")) {
                following |= integer(follow.getAsJsonObject(), "id_participante_seguido") == integer(entry, "id")
                        && text(follow.getAsJsonObject(), "seguidor").equals(params.getOrDefault("mac_usuario_seguidor", ""));
            }
            entry.addProperty("siguiendo", following);
            list.add(entry);
        }
        return list;
    }

    /** Adds or removes a follower of a participant's trainings. */
    private JsonElement follow(Map<String, String> params, boolean start) {
        String follower = params.getOrDefault("mac_usuario_seguidor", "");
        int followed = integer(params, "id_participante_seguido");
        JsonArray kept = new JsonArray();
        for (JsonElement item : backend.list("seguimientos")) {
            JsonObject f = item.getAsJsonObject();
            if (integer(f, "id_participante_seguido") != followed || !text(f, "seguidor").equals(follower)) kept.add(f);
        }
        if (start) {
            JsonObject f = new JsonObject();
            f.addProperty("id_participante_seguido", followed);
            f.addProperty("seguidor", follower);
            f.addProperty("id_fcm", params.getOrDefault("id_fcm", ""));
            f.addProperty("sistema", params.getOrDefault("sistema", ""));
            kept.add(f);
        }
        backend.state.add("seguimientos", kept);
        return null;
    }

    /** The participant's live training session, made when missing. */
    JsonObject session(int participant) {
        for (JsonElement item : backend.list("entrenos")) {
            if (integer(item.getAsJsonObject(), "id_participante") == participant) return item.getAsJsonObject();
        }
        JsonObject session = new JsonObject();
        session.addProperty("id_participante", participant);
        session.addProperty("en", false);
        session.add("track", new JsonArray());
        backend.list("entrenos").add(session);
        return session;
    }

    /** "inicio" starts a new session (start time, start battery, no track); "pausa" ends the training. */
    private JsonElement trainingAction(Map<String, String> params) {
        JsonObject session = session(integer(params, "id_participante"));
        if ("inicio".equals(params.get("accion"))) {
            for (String stat : new String[]{"lt", "ln", "al", "ac", "ul", "ba", "di", "ve", "vv", "vx", "vm", "dp", "dn", "am", "an", "fes"}) session.remove(stat);
            session.addProperty("fi", now());
            session.addProperty("bi", integer(params, "bateria_inicial"));
            session.add("track", new JsonArray());
            session.addProperty("en", true);
        } else {
            session.addProperty("en", false);
        }
        return null;
    }

    /** A training fix with the stats the phone worked out; a zero latitude is the reset of a training that ended. */
    private JsonElement updateTrainingGeolocation(Map<String, String> params) {
        JsonObject session = session(integer(params, "id_participante"));
        double lat = Double.parseDouble(params.getOrDefault("latitud", "0"));
        session.addProperty("lt", lat);
        session.addProperty("ln", Double.parseDouble(params.getOrDefault("longitud", "0")));
        session.addProperty("ac", Double.parseDouble(params.getOrDefault("precision", "0")));
        session.addProperty("vm", Double.parseDouble(params.getOrDefault("velocidad_media", "0")));
        session.addProperty("di", Double.parseDouble(params.getOrDefault("distancia_recorrida", "0")));
        if (lat == 0) return null;
        // Altitudes come with decimals ("870.2"); the app reads them back in whole metres.
        int altitude = (int) Math.round(Double.parseDouble(params.getOrDefault("altitud", "0")));
        session.addProperty("al", altitude);
        session.addProperty("ve", Double.parseDouble(params.getOrDefault("velocidad", "0")));
        session.addProperty("vx", Math.max(decimal(session, "vx"), decimal(session, "ve")));
        session.addProperty("vv", Double.parseDouble(params.getOrDefault("velocidad_media_movimiento", "0")));
        session.addProperty("dp", integer(params, "desnivel_pos"));
        session.addProperty("dn", integer(params, "desnivel_neg"));
        session.addProperty("am", session.has("am") ? Math.max(integer(session, "am"), altitude) : altitude);
        session.addProperty("an", session.has("an") ? Math.min(integer(session, "an"), altitude) : altitude);
        if (integer(params, "bateria") > 0) session.addProperty("ba", integer(params, "bateria"));
        session.addProperty("fes", integer(params, "frecuencia_envio"));
        session.addProperty("ul", now());
        return null;
    }

    /** The training code that followers type: 90 when another participant has it. */
    private JsonElement setTrainingPassword(Map<String, String> params) {
        String code = params.getOrDefault("pass", "");
        for (JsonElement item : backend.list("participantes")) {
            JsonObject other = item.getAsJsonObject();
            if (integer(other, "id") != integer(params, "id_participante") && code.equals(text(other, "pass"))) throw new Backend.Refusal(90, null);
        }
        JsonObject person = participantOf(params);
        person.addProperty("pass", code);
        return null;
    }

    /** The participations of the event. */
    private java.util.List<JsonObject> participations(int event) {
        java.util.List<JsonObject> all = new java.util.ArrayList<>();
        for (JsonElement item : backend.list("participaciones")) {
            JsonObject p = item.getAsJsonObject();
            if (integer(p, "id_evento") == event && !p.has("borrado")) all.add(p);
        }
        return all;
    }

    private static double decimal(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsDouble() : 0;
    }

    /** Everyone enrolled in the event, with their last position. */
    private JsonElement getEventParticipants(Map<String, String> params) {
        JsonArray list = new JsonArray();
        for (JsonObject p : participations(integer(params, "id_evento"))) {
            JsonObject person = find("participantes", "id", integer(p, "id_participante"));
            JsonObject item = new JsonObject();
            item.addProperty("id", integer(p, "id_participante"));
            item.addProperty("id_evento", integer(p, "id_evento"));
            item.addProperty("id_modalidad", integer(p, "id_modalidad"));
            item.addProperty("nombre", person == null ? "" : text(person, "nombre"));
            item.addProperty("apellidos", person == null ? "" : text(person, "apellidos"));
            item.addProperty("photo", person == null ? "" : text(person, "photo"));
            item.addProperty("dorsal", integer(p, "dorsal"));
            item.addProperty("abandono", integer(p, "abandono"));
            if (p.has("lt")) {
                item.addProperty("latitud", decimal(p, "lt"));
                item.addProperty("longitud", decimal(p, "ln"));
            }
            item.addProperty("altitud", integer(p, "al"));
            item.addProperty("precison", decimal(p, "precision"));
            item.addProperty("ix", integer(p, "ix"));
            item.addProperty("dv", text(p, "dv"));
            item.addProperty("bt", integer(p, "bt"));
            item.addProperty("es", integer(p, "es"));
            item.addProperty("ul", p.has("ul") ? p.get("ul").getAsLong() : 0);
            item.addProperty("ule", 0);
            list.add(item);
        }
        return list;
    }

    /** A participation's last position as the location lists give it. */
    private static JsonObject position(JsonObject p) {
        JsonObject item = new JsonObject();
        item.addProperty("id", integer(p, "id_participante"));
        item.addProperty("lt", decimal(p, "lt"));
        item.addProperty("ln", decimal(p, "ln"));
        item.addProperty("al", integer(p, "al"));
        item.addProperty("precision", decimal(p, "precision"));
        item.addProperty("bt", integer(p, "bt"));
        item.addProperty("dv", text(p, "dv"));
        item.addProperty("ix", integer(p, "ix"));
        item.addProperty("ab", integer(p, "abandono"));
        item.addProperty("es", integer(p, "es"));
        item.addProperty("ul", p.has("ul") ? p.get("ul").getAsLong() : 0);
        item.addProperty("ule", 0);
        return item;
    }

    /** The positions of the event's participants, or of those listed ("," separated, with ids "," delimited). */
    JsonElement locations(int event, String ids) {
        JsonArray list = new JsonArray();
        for (JsonObject p : participations(event)) {
            if (ids == null || ids.contains("," + integer(p, "id_participante") + ",")) list.add(position(p));
        }
        return list;
    }

    private JsonElement getParticipantLocation(Map<String, String> params) {
        JsonObject p = participationOf(params);
        if (p == null) throw new Backend.Refusal(1, null);
        return position(p);
    }

    /** What an admin sees of a participant: device, battery, samples, abandon, last position. */
    private JsonElement getParticipantInfo(Map<String, String> params) {
        JsonObject p = participationOf(params);
        if (p == null) throw new Backend.Refusal(1, null);
        JsonObject person = find("participantes", "id", integer(params, "id_participante"));
        JsonObject info = new JsonObject();
        info.addProperty("id", integer(p, "id_participante"));
        info.addProperty("sistema", person == null ? "" : text(person, "sistema"));
        info.addProperty("bateria", String.valueOf(integer(p, "bt")));
        info.addProperty("muestras", String.valueOf(integer(p, "muestras")));
        info.addProperty("gcm", person == null ? "" : text(person, "gcm"));
        info.addProperty("accuracy", String.valueOf(decimal(p, "precision")));
        info.addProperty("logged", 1);
        info.addProperty("os_version", person == null ? "" : text(person, "os_version"));
        info.addProperty("app_version", person == null ? "" : text(person, "app_version"));
        info.addProperty("location_mode", person == null ? "" : text(person, "location_mode"));
        info.addProperty("velocidad_media", String.valueOf(decimal(p, "velocidad_media")));
        info.addProperty("bateria_inicial", text(p, "bateria_inicial"));
        info.addProperty("bateria_final", text(p, "bateria_final"));
        info.addProperty("battery_capacity", text(p, "battery_capacity"));
        info.addProperty("device_model", text(p, "dv"));
        info.addProperty("index_circuito", String.valueOf(integer(p, "ix")));
        info.addProperty("date_low_battery", text(p, "date_low_battery"));
        info.addProperty("date_abandono", text(p, "date_abandono"));
        info.addProperty("low_battery", String.valueOf(integer(p, "low_battery")));
        info.addProperty("abandono", String.valueOf(integer(p, "abandono")));
        info.addProperty("ultima_localizacion", p.has("ul")
                ? new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(p.get("ul").getAsLong())) : "1970-01-01 01:00:00");
        info.addProperty("ahorro_bateria", person == null ? 0 : integer(person, "ahorro_bateria"));
        info.addProperty("ping_date", person != null && person.has("ping_date") ? person.get("ping_date").getAsLong() : 7200000L);
        return info;
    }

    private JsonElement advantageEs(Map<String, String> params) {
        for (JsonElement item : backend.list("participaciones")) {
            JsonObject p = item.getAsJsonObject();
            if (integer(p, "id_participante") == integer(params, "id_participante")) p.addProperty("es", integer(params, "estima"));
        }
        return null;
    }

    /** The route points of the participation's modality, in order. */
    private JsonArray route(JsonObject p) {
        JsonObject modality = find("modalidades", "id", integer(p, "id_modalidad"));
        JsonObject circuit = modality == null ? null : find("circuitos", "id", integer(modality, "id_circuito"));
        return circuit != null && circuit.has("recorrido") ? circuit.getAsJsonArray("recorrido") : new JsonArray();
    }

    private static float meters(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return (float) (6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }

    /**
     * A participant's fix: the live state (position, battery, samples, mean speed), the route
     * point reached (never going back) and the crono time of each checkpoint whose radius holds it.
     */
    private JsonElement updateParticipantGeolocation(Map<String, String> params) {
        JsonObject p = participationOf(params);
        if (p == null) throw new Backend.Refusal(1, null);
        double lat = Double.parseDouble(params.getOrDefault("latitud", "0")), lon = Double.parseDouble(params.getOrDefault("longitud", "0"));
        long time = params.containsKey("time_stamp") ? Long.parseLong(params.get("time_stamp")) : now();
        int samples = integer(p, "muestras") + 1;
        double speed = Double.parseDouble(params.getOrDefault("velocidad", "0"));
        p.addProperty("velocidad_media", (decimal(p, "velocidad_media") * (samples - 1) + speed) / samples);
        p.addProperty("muestras", samples);
        p.addProperty("lt", lat);
        p.addProperty("ln", lon);
        // A value that the post doesn't carry is kept; an altitude with decimals is kept in whole metres.
        if (params.containsKey("altitud")) p.addProperty("al", Math.round(Double.parseDouble(params.get("altitud"))));
        if (params.containsKey("precision")) p.addProperty("precision", Double.parseDouble(params.get("precision")));
        if (integer(params, "bateria") > 0) p.addProperty("bt", integer(params, "bateria"));
        p.addProperty("ul", time);
        JsonArray route = route(p);
        int nearest = integer(p, "ix");
        float best = Float.MAX_VALUE;
        for (int i = 0; i < route.size(); i++) {
            float d = meters(lat, lon, route.get(i).getAsJsonArray().get(0).getAsDouble(), route.get(i).getAsJsonArray().get(1).getAsDouble());
            if (d < best) {
                best = d;
                if (i + 1 > nearest) nearest = i + 1;
            }
        }
        p.addProperty("ix", nearest);
        JsonObject modality = find("modalidades", "id", integer(p, "id_modalidad"));
        if (modality != null && modality.has("puntos_control")) {
            JsonArray checkpoints = modality.getAsJsonArray("puntos_control");
            if (!p.has("tiempos")) {
                JsonArray times = new JsonArray();
                for (int i = 0; i < checkpoints.size(); i++) times.add(0L);
                p.add("tiempos", times);
            }
            JsonArray times = p.getAsJsonArray("tiempos");
            for (int i = 0; i < checkpoints.size(); i++) {
                JsonObject c = checkpoints.get(i).getAsJsonObject();
                if (times.get(i).getAsLong() == 0 && meters(lat, lon, decimal(c, "latitud"), decimal(c, "longitud")) <= integer(c, "radio")) {
                    times.set(i, new JsonPrimitive(time));
                }
            }
        }
        JsonObject fix = new JsonObject();
        fix.addProperty("id_participante", integer(p, "id_participante"));
        fix.addProperty("id_evento", integer(p, "id_evento"));
        fix.addProperty("latitud", lat);
        fix.addProperty("longitud", lon);
        fix.addProperty("time_stamp", time);
        backend.list("posiciones").add(fix);
        return null;
    }

    /** Takes a participant to a point of their route. */
    private JsonElement moveParticipant(Map<String, String> params) {
        for (JsonElement item : backend.list("participaciones")) {
            JsonObject p = item.getAsJsonObject();
            if (integer(p, "id_participante") != integer(params, "id_participante")) continue;
            p.addProperty("ix", integer(params, "index"));
            p.addProperty("lt", Double.parseDouble(params.getOrDefault("latitud", "0")));
            p.addProperty("ln", Double.parseDouble(params.getOrDefault("longitud", "0")));
            p.addProperty("velocidad_media", Double.parseDouble(params.getOrDefault("velocidad", "0")));
            p.addProperty("ul", now());
        }
        return null;
    }

    /** Deletes the participant's participations and positions, or only hides them from the lists. */
    private JsonElement deleteParticipant(Map<String, String> params, boolean withRecord) {
        int id = integer(params, "id_participante");
        JsonArray kept = new JsonArray();
        for (JsonElement item : backend.list("participaciones")) {
            JsonObject p = item.getAsJsonObject();
            if (integer(p, "id_participante") != id) kept.add(p);
            else if (!withRecord) {
                p.addProperty("borrado", 1);
                kept.add(p);
            }
        }
        backend.state.add("participaciones", kept);
        if (withRecord) {
            JsonArray positions = new JsonArray();
            for (JsonElement fix : backend.list("posiciones")) if (integer(fix.getAsJsonObject(), "id_participante") != id) positions.add(fix);
            backend.state.add("posiciones", positions);
        }
        return null;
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

    /** A participant by email, else an organization by its code or email, which logs in as the organizer. */
    private JsonElement identify(Map<String, String> params) {
        String email = params.getOrDefault("email", "").trim();
        JsonObject participant = participantByEmail(email);
        if (participant != null) return identity(participant);
        for (JsonElement item : backend.list("organizaciones")) {
            JsonObject organization = item.getAsJsonObject();
            if (!email.equalsIgnoreCase(text(organization, "codigo")) && !email.equalsIgnoreCase(text(organization, "email"))) continue;
            JsonObject data = identity(organization);
            data.addProperty("dni", text(organization, "codigo"));
            data.addProperty("organizacion", true);
            return data;
        }
        throw new Backend.Refusal(1, null);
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

    /** The participant that the form names: 1 when there is none. */
    JsonObject participantOf(Map<String, String> params) {
        JsonObject person = find("participantes", "id", integer(params, "id_participante"));
        if (person == null) throw new Backend.Refusal(1, null);
        return person;
    }

    JsonObject participationOf(Map<String, String> params) {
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

    /** The events the participant is enrolled in, on their modality's dates, with its checkpoints as geofences. */
    private JsonElement getParticipantEvents(Map<String, String> params) {
        JsonArray events = new JsonArray();
        for (JsonElement item : backend.list("eventos")) {
            JsonObject event = item.getAsJsonObject().deepCopy();
            JsonObject participation = participation(integer(params, "id_participante"), integer(event, "id"));
            if (participation == null) continue;
            event.addProperty("dorsal", integer(participation, "dorsal"));
            event.addProperty("id_modalidad", integer(participation, "id_modalidad"));
            JsonObject modality = find("modalidades", "id", integer(participation, "id_modalidad"));
            JsonArray geofences = new JsonArray();
            if (modality != null) {
                for (String field : new String[]{"fecha_inicio", "fecha_fin", "frecuencia_loc"}) {
                    if (modality.has(field)) event.add(field, modality.get(field));
                }
                if (modality.has("puntos_control")) geofences = modality.getAsJsonArray("puntos_control").deepCopy();
            }
            event.add("geofences", geofences);
            events.add(event);
        }
        return events;
    }

    /** What the backend says of the app's version: up to date, optional or forced update. */
    private JsonElement getAppVersion(Map<String, String> params) {
        JsonObject version = backend.state.has("version") ? backend.state.getAsJsonObject("version").deepCopy() : new JsonObject();
        if (!version.has("codigo")) version.addProperty("codigo", 0);
        return version;
    }

    /** Keeps the version, device and time of the participant's last access. */
    private JsonElement updateLastAccess(Map<String, String> params) {
        JsonObject participant = participantOf(params);
        for (String field : new String[]{"app_version", "device_model", "os_version"}) {
            if (params.containsKey(field)) participant.addProperty(field, params.get(field));
        }
        participant.add("ultimo_acceso", new JsonPrimitive(System.currentTimeMillis()));
        return null;
    }
}
