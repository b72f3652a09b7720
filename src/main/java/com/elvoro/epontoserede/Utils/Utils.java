/*
 * Static helpers for the local database's text dates and 0/1 booleans, for mapping clocking and
 * task codes to the app's statuses and labels, for GPS distance, and for opening a map through a
 * geo: intent. The date pair shares one pattern, so a value written by ParseStringFromDate reads
 * back through ParseDateFromString.
 */
package com.elvoro.epontoserede.Utils;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {

    /**
     * Format of the dates kept as TEXT in SQLite. ParseStringFromDate and ParseDateFromString must
     * both use it so that a stored date reads back unchanged.
     */
    private static final String FORMATO_DATA_BANCO = "yyyy-MM-dd HH:mm:ss";

    public static String ParseStringFromDate(Date data) {
        if (data == null) {
            return null;
        }
        // Formats in the default time zone. A date stored under one zone reads back shifted if the
        // device zone changes.
        return new SimpleDateFormat(FORMATO_DATA_BANCO).format(data);
    }

    public static Date ParseDateFromString(String data) {
        if (data == null || data.isEmpty()) {
            return null;
        }
        try {
            // Like DateFormat.parse(String), this may ignore trailing text after a valid prefix.
            return new SimpleDateFormat(FORMATO_DATA_BANCO).parse(data);
        } catch (ParseException e) {
            // Text that cannot be parsed gives null, the same as a missing value, so callers
            // cannot tell the two apart.
            return null;
        }
    }

    /**
     * Booleans are stored as 1 or 0 in INTEGER columns; null reads as false.
     */
    public static boolean ParseBooleanFromInt(Integer valor) {
        // Any non-zero value reads as true. For example, 2 gives true, 0 gives false and null
        // gives false.
        return valor != null && valor != 0;
    }

    /**
     * Maps a clocking type (IT, PD, RD, FT) to the status of the offline frequency record.
     */
    public static String ParseStatusOFFLineFromStatus(String tipo) {
        if (Constantes.INICIAR_TURNO.equals(tipo)) {
            return Constantes.STATUS_CHECKIN_INCIO_TURNO;
        } else if (Constantes.PAUSA_DESCANSO.equals(tipo)) {
            return Constantes.STATUS_CHECKIN_DESCANSANDO;
        } else if (Constantes.RETORNO_DESCANSO.equals(tipo)) {
            return Constantes.STATUS_CHECKOUT_DESCANSANDO;
        } else if (Constantes.FIM_EXPEDIENTE.equals(tipo)) {
            return Constantes.STATUS_CHECKOUT_FIM_TURNO;
        }
        // Any other code, including null, gives null, and callers must handle it.
        return null;
    }

    /**
     * Description shown for a task status code.
     */
    public static String ParseStatusDescricaoTarefaFromStatus(String status) {
        if (Constantes.STATUS_TAREFA_PENDENTE.equals(status)) {
            return "Pendente";
        } else if (Constantes.STATUS_TAREFA_EMATRASO.equals(status)) {
            return "Em Atraso";
        } else if (Constantes.STATUS_TAREFA_EMEXECUCAO.equals(status)) {
            return Constantes.STATUS_TAREFA_DESCRICAO_EMEXECUCAO;
        } else if (Constantes.STATUS_TAREFA_PAUSAPARAALMOCO.equals(status)) {
            return "Pausa para Almoço";
        } else if (Constantes.STATUS_TAREFA_RETORNODOALMOCO.equals(status)) {
            return "Retorno do Almoço";
        } else if (Constantes.STATUS_TAREFA_CONCLUIDASEMNOTIFICACAO.equals(status)) {
            return Constantes.STATUS_TAREFA_DESCRICAO_CONCLUIDA;
        } else if (Constantes.STATUS_TAREFA_CONCLUIDACOMPROBLEMA.equals(status)) {
            return "Concluída com Problema";
        } else if (Constantes.STATUS_TAREFA_CONCLUIDACOMALERTA.equals(status)) {
            return "Concluída com Alerta";
        }
        // An unknown status, or null, gives null instead of a label.
        return null;
    }

    /**
     * Distance in metres between two points given by latitude and longitude in degrees.
     */
    public static double getDistancia(double latitudeOrigem, double longitudeOrigem,
                                      double latitudeDestino, double longitudeDestino) {
        // distanceBetween writes the distance into element 0. A longer array would also receive
        // bearings, which are not needed here.
        float[] resultado = new float[1];
        Location.distanceBetween(latitudeOrigem, longitudeOrigem, latitudeDestino, longitudeDestino, resultado);
        // The float result is widened to double, and no precision is gained.
        return resultado[0];
    }

    /**
     * Opens the map at the device's last known GPS position, or at the map's own position of the
     * device when there is none yet.
     */
    public static void launchGoogleMaps(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is asked, so a fix known only to the network provider is not used.
        // The result is null when GPS has never had a fix.
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

        String uri = "geo:0,0";
        if (location != null) {
            String coordenadas = location.getLatitude() + "," + location.getLongitude();
            // Repeating the coordinates in q= places a marker at the point instead of only
            // centring the map there.
            uri = "geo:" + coordenadas + "?q=" + coordenadas;
        }

        // If no installed app handles geo: URIs, startActivity throws ActivityNotFoundException,
        // and nothing here catches it.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    /**
     * Opens the map at the given place, marked with the label.
     */
    public static void launchGoogleMaps(Context context, String latitude, String longitude, String label) {
        String coordenadas = latitude + "," + longitude;
        // The label is encoded so spaces or parentheses in it do not break the query. The
        // coordinate strings are used as given, without checks.
        String uri = "geo:" + coordenadas + "?q=" + coordenadas + "(" + Uri.encode(label) + ")";

        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }
}
