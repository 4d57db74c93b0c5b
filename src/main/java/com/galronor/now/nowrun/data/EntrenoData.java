/*
 * Converts a training session between a JSON string and the app's stored Training and Track
 * records. saveEntrenoFromDrive parses JSON with Gson, stores a Training row under a number from
 * TrainingUtils together with the encoded DriveId, inserts the parsed track list under that same
 * number, then calls TrainingUtils.clearTraining. toJson goes the other way: it loads a Training
 * and its tracks by id, copies them into a new instance and serializes only the @Expose fields.
 */
package com.galronor.now.nowrun.data;

import android.content.Context;

import com.google.android.gms.drive.DriveId;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.galronor.now.nowrun.dao.NowRunDbHelper;
import com.galronor.now.nowrun.utilities.TrainingUtils;

import java.util.ArrayList;
import java.util.List;

public class EntrenoData {

    @Expose
    private String nombre;
    @Expose
    private long inicio;
    @Expose
    private long fin;
    @Expose
    private float distancia;
    @Expose
    private long duracion;
    @Expose
    private long duracionMovimiento;
    @Expose
    private int desnivelAcumuladoPositivo;
    @Expose
    private int desnivelAcumuladoNegativo;
    /**
     * Held as an int rather than a boolean, so the JSON carries a number; the boolean accessors
     * convert in both directions.
     */
    @Expose
    private int comprobarCobertura;
    @Expose
    private long frecuencia;
    @Expose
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
        // true becomes 1 and false becomes 0, the only values the setter writes.
        this.comprobarCobertura = comprobarCobertura ? 1 : 0;
        this.frecuencia = frecuencia;
        this.track = track;
    }

    /**
     * Returns false only when creating the Training row throws. A failure while inserting tracks
     * is printed but leaves the result true.
     */
    public static boolean saveEntrenoFromDrive(Context context, String entreno, DriveId driveId) {
        Training training;
        boolean saved = true;

        // The number is read once and reused for the Training and its tracks, so both records
        // share the same key.
        int idTraining = TrainingUtils.getTrainingNumber(context);
        Object parsed = new com.google.gson.Gson().fromJson(entreno, EntrenoData.class);
        // For a non-primitive class, Primitives.wrap returns the class unchanged, so this is a
        // checked cast to EntrenoData.
        EntrenoData entrenoData = (EntrenoData) com.google.gson.internal.Primitives.wrap(EntrenoData.class).cast(parsed);

            // A fin of -1 skips all storing and clearing, and the method returns true.
            if (entrenoData.getFin() != -1) {
                training = new Training(idTraining, entrenoData.getNombre(), entrenoData.getInicio(), entrenoData.getFin(),
                        entrenoData.getDistancia(), entrenoData.getDuracion(), entrenoData.getDuracionMovimiento(),
                        entrenoData.getDesnivelAcumuladoPositivo(), entrenoData.getDesnivelAcumuladoNegativo(),
                        driveId.encodeToString(), entrenoData.isComprobarCobertura(), entrenoData.getFrecuencia());

            try {
                // If this throws, saved becomes false, but the tracks are still inserted and
                // clearTraining still runs.
                Training.getDao(context, NowRunDbHelper.class).create(training);

            } catch (Exception e2) {
                e2.printStackTrace();
                saved = false;
            }

                List<Track> tracks = entrenoData.getTrack();

                try {
                    Track.insertarTrack(context,idTraining,tracks);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after both insert attempts, whatever their outcome.
                TrainingUtils.clearTraining(context);
            }

        return saved;
    }


    /**
     * Reads the Training by id and its track list through Track.getTrackTrack, then passes them to
     * the constructor in its parameter order.
     */
    public static String toJson(Context context,int id) {
        Training training = Training.getById(context, id);

        EntrenoData entrenoData = new EntrenoData(training.location,training.startTime,training.endTime,training.distance,training.totalTime,training.movingTime,
                training.descent,training.ascent,training.isFinished(),training.updateTime, Track.getTrackTrack(context,id));

        // Only the fields marked @Expose are written.
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(entrenoData);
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
     * Only the value 1 counts as true, so a parsed value such as 2 reads as false.
     */
    public boolean isComprobarCobertura() {
        return comprobarCobertura == 1;
    }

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
     * Takes an ArrayList, while the constructor and Gson accept any List.
     */
    public void setTrack(ArrayList<Track> track) {
        this.track = track;
    }
}
