package com.galronor.now.nowrun.data;

import android.content.Context;

import com.google.android.gms.drive.DriveId;
import com.google.gson.DefaultDateTypeAdapter;
import com.google.gson.internal.Excluder;
import com.google.gson.internal.bind.TreeTypeAdapter;
import com.google.gson.s;
import com.google.gson.t;
import com.galronor.now.nowrun.dao.NowRunDbHelper;
import com.galronor.now.nowrun.utilities.TrainingUtils;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * JSON form of one training plus its track points, written and read with Gson.
 */
public class EntrenoData {

    @com.google.gson.a.a_2
    private String nombre;
    @com.google.gson.a.a_2
    private long inicio;
    @com.google.gson.a.a_2
    private long fin;
    @com.google.gson.a.a_2
    private float distancia;
    @com.google.gson.a.a_2
    private long duracion;
    @com.google.gson.a.a_2
    private long duracionMovimiento;
    @com.google.gson.a.a_2
    private int desnivelAcumuladoPositivo;
    @com.google.gson.a.a_2
    private int desnivelAcumuladoNegativo;
    /**
     * Kept as an int so the JSON carries 1 or 0 rather than a boolean.
     */
    @com.google.gson.a.a_2
    private int comprobarCobertura;
    @com.google.gson.a.a_2
    private long frecuencia;
    @com.google.gson.a.a_2
    private List<Track> track;


    public EntrenoData(String nombre, long inicio, long fin, float distancia, long duracion, long duracionMovimiento,
                              int desnivelAcumuladoPositivo, int desnivelAcumuladoNegativo, boolean comprobarCobertura,
                              long frecuencia, List<Track> track) {
        this.nombre = nombre;
        this.inicio = inicio;
        this.fin = fin;
        this.distancia = distancia;
        this.duracion = duracion;
        this.duracionMovimiento = duracionMovimiento;
        this.desnivelAcumuladoPositivo = desnivelAcumuladoPositivo;
        this.desnivelAcumuladoNegativo = desnivelAcumuladoNegativo;
        this.comprobarCobertura = comprobarCobertura ? 1 : 0;
        this.frecuencia = frecuencia;
        this.track = track;
    }

    /**
     * Stores a training read from JSON under the next training number. Returns false only when
     * creating the training row throws; a fin of -1 saves nothing and returns true.
     */
    public static boolean saveEntrenoFromDrive(Context context, String entreno, DriveId driveId) {
        Training training;
        boolean return_value = true;

        // One id is used for both the training row and its tracks, so the tracks link to that
        // training.
        int idTraining = TrainingUtils.getTrainingNumber(context);
        Object parsed = new com.google.gson.e().a(entreno, EntrenoData.class);
        EntrenoData entrenoData = (EntrenoData) com.google.gson.internal.h.a(EntrenoData.class).cast(parsed);

            // A fin of -1 skips the training row, the tracks and the clearing step.
            if (entrenoData.getFin() != -1) {
                training = new Training(idTraining, entrenoData.getNombre(), entrenoData.getInicio(), entrenoData.getFin(),
                        entrenoData.getDistancia(), entrenoData.getDuracion(), entrenoData.getDuracionMovimiento(),
                        entrenoData.getDesnivelAcumuladoPositivo(), entrenoData.getDesnivelAcumuladoNegativo(),
                        driveId.b(), entrenoData.isComprobarCobertura(), entrenoData.getFrecuencia());

            try {
                Training.getDao2(context, NowRunDbHelper.class).create(training);

            } catch (Exception e2) {
                e2.printStackTrace();
                return_value = false;
            }

                // Tracks are inserted even when the training row failed. A failure here is printed
                // only and does not change the returned value.
                List<Track> tracks = entrenoData.getTrack();

                try {
                    Track.insertarTrack(context,idTraining,tracks);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after both inserts, whatever their outcome.
                TrainingUtils.clearTraining(context);
            }

        return return_value;
    }


    /**
     * Builds the JSON for the stored training with this id, including its track points.
     */
    public static String toJson(Context context,int id) {
        Training training = Training.getById(context, id);

        EntrenoData entrenoData = new EntrenoData(training.location,training.startTime,training.endTime,training.distance,training.totalTime,training.movingTime,
                training.descent,training.ascent,training.isFinished(),training.updateTime, Track.getTrackTrack(context,id));

        com.google.gson.f builder = new com.google.gson.f();
        Excluder excluder = builder.a.a();
        excluder.e = true;
        builder.a = excluder;
        List<t> factories = new ArrayList<>();
        factories.addAll(builder.e);
        Collections.reverse(factories);
        factories.addAll(builder.f);
        String datePattern = builder.h;
        int dateStyle = builder.i;
        int timeStyle = builder.j;
        DefaultDateTypeAdapter dateAdapter;
        // A pattern of only spaces trims to "", so the style check decides instead. When neither
        // branch applies, no date adapter is added.
        if (datePattern != null && !"".equals(datePattern.trim())) {
            dateAdapter = new DefaultDateTypeAdapter(datePattern);
            factories.add(TreeTypeAdapter.a(com.google.gson.b.a_2.a(Date.class), dateAdapter));
            factories.add(TreeTypeAdapter.a(com.google.gson.b.a_2.a(Timestamp.class), dateAdapter));
            factories.add(TreeTypeAdapter.a(com.google.gson.b.a_2.a(java.sql.Date.class), dateAdapter));
        } else if (dateStyle != 2 && timeStyle != 2) {
            dateAdapter = new DefaultDateTypeAdapter(dateStyle, timeStyle);
            factories.add(TreeTypeAdapter.a(com.google.gson.b.a_2.a(Date.class), dateAdapter));
            factories.add(TreeTypeAdapter.a(com.google.gson.b.a_2.a(Timestamp.class), dateAdapter));
            factories.add(TreeTypeAdapter.a(com.google.gson.b.a_2.a(java.sql.Date.class), dateAdapter));
        }
        com.google.gson.e gson = new com.google.gson.e(builder.a, builder.c, builder.d, builder.g, builder.k, builder.o,
                builder.m, builder.n, builder.p, builder.l, builder.b, factories);
        Class cls = entrenoData.getClass();

        StringWriter writer = new StringWriter();
        try {
            Writer sw = writer;
            // This prefix goes into the same writer, so it appears at the very start of the
            // returned string.
            if (gson.c) {
                sw.write(")]}'\n");
            }
            com.google.gson.c.c_2 jsonWriter = new com.google.gson.c.c_2(sw);
            if (gson.d) {
                // The indent is fixed at two spaces, so the else branch sets the separator to ":
                // ".
                String indent = "  ";
                if (indent.length() == 0) {
                    jsonWriter.c = null;
                    indent = ":";
                } else {
                    jsonWriter.c = indent;
                    indent = ": ";
                }
                jsonWriter.d = indent;
            }
            jsonWriter.g = gson.a;
            s typeAdapter = gson.a(com.google.gson.b.a_2.a((Type) cls));
            // Writer flags are restored after serialization
            boolean wasLenient = jsonWriter.e;
            jsonWriter.e = true;
            boolean wasHtmlSafe = jsonWriter.f;
            jsonWriter.f = gson.b;
            boolean wasSerializeNulls = jsonWriter.g;
            jsonWriter.g = gson.a;
            try {
                typeAdapter.a(jsonWriter, entrenoData);
            } catch (IOException e) {
                // toJson declares no checked exceptions, so write failures leave as
                // com.google.gson.k.
                throw new com.google.gson.k(e);
            } finally {
                jsonWriter.e = wasLenient;
                jsonWriter.f = wasHtmlSafe;
                jsonWriter.g = wasSerializeNulls;
            }

        } catch (IOException e) {
            throw new com.google.gson.k(e);
        }

        return writer.toString();
    }



    public int getDesnivelAcumuladoNegativo() {
        return desnivelAcumuladoNegativo;
    }

    public int getDesnivelAcumuladoPositivo() {
        return desnivelAcumuladoPositivo;
    }

    public float getDistancia() {
        return distancia;
    }

    public long getDuracion() {
        return duracion;
    }

    public long getDuracionMovimiento() {
        return duracionMovimiento;
    }

    public long getFin() {
        return fin;
    }

    public long getFrecuencia() {
        return frecuencia;
    }

    public long getInicio() {
        return inicio;
    }

    public String getNombre() {
        return nombre;
    }

    public List<Track> getTrack() {
        return track;
    }

    /**
     * Only exactly 1 reads as true; any other number from the JSON reads as false.
     */
    public boolean isComprobarCobertura() {
        return comprobarCobertura == 1;
    }

    /**
     * Keeps the 1/0 encoding used by the constructor.
     */
    public void setComprobarCobertura(boolean comprobarCobertura) {
        this.comprobarCobertura = comprobarCobertura ? 1 : 0;
    }

    public void setDesnivelAcumuladoNegativo(int desnivelAcumuladoNegativo) {
        this.desnivelAcumuladoNegativo = desnivelAcumuladoNegativo;
    }

    public void setDesnivelAcumuladoPositivo(int desnivelAcumuladoPositivo) {
        this.desnivelAcumuladoPositivo = desnivelAcumuladoPositivo;
    }

    public void setDistancia(float distancia) {
        this.distancia = distancia;
    }

    public void setDuracion(long duracion) {
        this.duracion = duracion;
    }

    public void setDuracionMovimiento(long duracionMovimiento) {
        this.duracionMovimiento = duracionMovimiento;
    }

    public void setFin(long fin) {
        this.fin = fin;
    }

    public void setFrecuencia(long frecuencia) {
        this.frecuencia = frecuencia;
    }

    public void setInicio(long inicio) {
        this.inicio = inicio;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    /**
     * Takes an ArrayList, while the constructor and getter use List.
     */
    public void setTrack(ArrayList<Track> track) {
        this.track = track;
    }
}
