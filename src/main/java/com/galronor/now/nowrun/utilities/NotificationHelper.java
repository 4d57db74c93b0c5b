/*
 * Builds and posts the app's notifications. buildNotification makes an ongoing notification and
 * creates its channel where the platform needs one. The GPS and energy-saver alerts post a
 * notification and also open a warning activity at once. A comma-terminated list of subscribed
 * event ids is kept in preferences, and every change to it rebuilds one persistent notification
 * under id -1. A second list records the ids of posted alerts.
 */
package com.galronor.now.nowrun.utilities;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.app.NotificationCompat.Builder;

import com.proyecto.atoquedepito.R;
import com.galronor.now.nowrun.MainActivity;
import com.galronor.now.nowrun.activities.AvisoDesactivarEnergySaverActivity;
import com.galronor.now.nowrun.activities.AvisoGpsActivity;
import com.galronor.now.nowrun.dao.PreferencesManager;
import com.galronor.now.nowrun.data.usedinresponse.Evento;

import java.util.List;

public final class NotificationHelper {
	public static Notification buildNotification(Context context, String channelId, String channelName) {
		// Channels exist only from API 26, so the channel is created there and older versions get
		// an empty channel id. The result is an ongoing notification with default priority (0).
		Builder builder = new Builder(context, Build.VERSION.SDK_INT >= 26 ? createChannel(context, channelId, channelName) : "");
		builder.setOngoing(true);
		builder.mPriority = 0;
		return builder.build();
	}

	public static void showGpsNotification(Context context) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra("aviso.activar.gps", true);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
		Builder notifBuilder = (new Builder(context)).setSmallIcon(R.mipmap.ic_launcher).setContentTitle(context.getString(R.string.geo_sport)).setContentText(context.getString(R.string.activa_el_gps));
		notifBuilder.mContentIntent = pendingIntent;
		notifBuilder.setAutoCancel(true);
		// The pattern waits 500 ms and then alternates one-second vibrations with 500 ms pauses,
		// which gives four vibrations.
		notifBuilder.setVibrate(new long[]{500, 1000, 500, 1000, 500, 1000, 500, 1000});
		notifBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The id is recorded before the notification is posted under the same fixed id 69. A
		// repeat call replaces the earlier notification but adds 69 to the list again.
		addPushId(context, 69);
		manager.notify(69, notifBuilder.build());
		Intent gpsIntent = new Intent(context, AvisoGpsActivity.class);
		// Besides posting the notification, the warning screen is opened right away.
		gpsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(gpsIntent);
	}

	public static void cancelNotification(Context context, int notification) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notification);
	}

	public static boolean hasNotificationType(Bundle bundle) {
		// A null bundle throws NullPointerException; a missing key or an empty value gives false.
		String notificationType = bundle.getString("tipo_notificacion");
		return notificationType != null && !notificationType.equals("");
	}

	private static String createChannel(Context context, String id, String name) {
		// Only buildNotification calls this, and only on API 26 and later. It returns the id so
		// the caller can pass it straight to the builder.
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationChannel notificationChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
		notificationManager.createNotificationChannel(notificationChannel);
		return id;
	}

	public static void showEnergySaverNotification(Context context) {
		Intent intent = new Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
		Builder notifBuilder = (new Builder(context)).setSmallIcon(R.mipmap.ic_launcher).setContentTitle(context.getString(R.string.geo_sport)).setContentText(context.getString(R.string.desactiva_energy_saver));
		notifBuilder.mContentIntent = pendingIntent;
		notifBuilder.setAutoCancel(true);
		notifBuilder.setVibrate(new long[]{500, 1000, 500, 1000, 500, 1000, 500, 1000});
		notifBuilder.setSound(RingtoneManager.getDefaultUri(2));
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Follows the same order as the GPS alert, under the fixed id 10001.
		addPushId(context, 10001);
		manager.notify(10001, notifBuilder.build());
		Intent intentEnergySaver = new Intent(context, AvisoDesactivarEnergySaverActivity.class);
		// Required when starting an activity from a context that is not an activity.
		intentEnergySaver.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intentEnergySaver);
	}

	public static void addEventSubscription(Context context, int idEvento) {
		// The list holds each id followed by a comma; for example, "3,5," plus id 8 becomes
		// "3,5,8,". No duplicate check is made, so adding an id twice stores it twice.
		String ids = PreferencesManager.getPreferences(context).getString("preferences.nowrun.ids_push_notification_eventos_inscrito", "");
		ids += idEvento + ",";
		PreferencesManager.getInstance(context).editor.putString("preferences.nowrun.ids_push_notification_eventos_inscrito", ids).commit();
		updateSubscriptionNotification(context);
	}

	public static void refreshSubscriptions(Context context) {
		// Rebuilds the list from the subscribed events, keeping only those not finished. A null
		// result leaves both the stored list and the notification untouched.
		List eventos = Evento.getEventosInscrito(context);
		if (eventos != null) {
			String ids = "";
			for (int i = 0; i < eventos.size(); i++) {
				if (!((Evento) eventos.get(i)).terminado()) {
					ids += ((Evento) eventos.get(i)).getId() + ",";
				}
			}
			PreferencesManager.getInstance(context).editor.putString("preferences.nowrun.ids_push_notification_eventos_inscrito", ids).commit();
			updateSubscriptionNotification(context);
		}
	}

	public static void removeEventSubscription(Context context, int idEvento) {
		// leading comma so only whole ids are matched
		String ids = "," + PreferencesManager.getPreferences(context).getString("preferences.nowrun.ids_push_notification_eventos_inscrito", "");
		// For example, removing 3 from stored "3,3,5," gives ",3,3,5,". The first replace matches
		// only the first ",3,", because the second shares its comma, giving ",3,5,". A second pass
		// gives ",5,", and substring drops the leading comma to leave "5,". An id that is not in
		// the list leaves it unchanged.
		String idToRemove = "," + idEvento + ",";
		while (ids.contains(idToRemove)) {
			ids = ids.replace(idToRemove, ",");
		}
		ids = ids.substring(1);
		PreferencesManager.getInstance(context).editor.putString("preferences.nowrun.ids_push_notification_eventos_inscrito", ids).commit();
		updateSubscriptionNotification(context);
	}

	private static void updateSubscriptionNotification(Context context) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(-1);
		String ids = PreferencesManager.getPreferences(context).getString("preferences.nowrun.ids_push_notification_eventos_inscrito", "");
		if (!ids.equals("")) {
			// split drops the trailing empty piece, so "3,5," gives two ids. Each id is parsed
			// with Integer.valueOf, so a non-numeric piece throws NumberFormatException.
			String[] idsEvento = ids.split(",");
			Intent intent = new Intent(context, MainActivity.class);
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
			stackBuilder.addParentStack(new ComponentName(stackBuilder.sourceContext, MainActivity.class));
			stackBuilder.addNextIntent(intent);
			Notification notification;
			Builder notifBuilder;
			// With one id, the notification names that event and shows either its start date or an
			// in-progress text. It uses generic texts if the event is not found.
			if (idsEvento.length == 1) {
				Evento evento = Evento.getEventId(context, Integer.valueOf(idsEvento[0]));
				notifBuilder = new Builder(context);
				notifBuilder.mContentIntent = stackBuilder.getPendingIntent();
				notifBuilder = notifBuilder.setSmallIcon(R.mipmap.ic_launcher).setContentTitle(evento == null ? context.getString(R.string.notificacion_carrera) : evento.getDenominacion());
				String texto;
				if (evento == null) {
					texto = context.getString(R.string.notificacion_proximamente);
				} else if (!evento.enCurso()) {
					texto = String.format(context.getString(R.string.un_proximamente), new Object[]{evento.getFechaDiaYHora(context, evento.getFechaInicio())});
				} else {
					texto = context.getString(R.string.un_Encurso);
				}
				notification = notifBuilder.setContentText(texto).build();
			} else if (Build.VERSION.SDK_INT >= 16) {
				Notification.Builder builder = (new Notification.Builder(context)).setContentIntent(stackBuilder.getPendingIntent()).setSmallIcon(R.mipmap.ic_launcher).setContentTitle(context.getString(R.string.app_name)).setContentText(String.format(context.getString(R.string.un_estas_inscrito), new Object[]{idsEvento.length}));
				Notification.InboxStyle inboxStyle = new Notification.InboxStyle(builder);
				int n = 0;

				while (true) {
					if (n >= idsEvento.length) {
						notification = inboxStyle.build();
						break;
					}
					Evento evento = Evento.getEventId(context, Integer.valueOf(idsEvento[n]));
					if (evento != null) {
						String estadoEvento = evento.enCurso() ? context.getString(R.string.un_encurso) : String.format(context.getString(R.string.un_proximamente), new Object[]{evento.getFechaDiaYHora(context, evento.getFechaInicio())});
						inboxStyle.addLine(String.format(context.getString(R.string.un_evento_more), new Object[]{evento.getDenominacion(), estadoEvento}));
					}
					n++;
				}
			} else {
				// Older versions show only the summary text with the count.
				notifBuilder = new Builder(context);
				notifBuilder.mContentIntent = stackBuilder.getPendingIntent();
				notification = notifBuilder.setSmallIcon(R.mipmap.ic_launcher).setContentTitle(context.getString(R.string.app_name)).setContentText(String.format(context.getString(R.string.un_estas_inscrito), new Object[]{idsEvento.length})).build();
			}

			// The flag is assigned rather than combined, so it replaces any flags the builder set,
			// and the user's clear-all action does not remove the notification.
			notification.flags = Notification.FLAG_NO_CLEAR;
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.notify(-1, notification);
		}
	}

	/**
	 * Appends "id," to the list of posted alert ids; for example, "69," plus 10001 becomes
	 * "69,10001,". Duplicates are kept.
	 */
	public static void addPushId(Context context, int idPush) {
		String ids = PreferencesManager.getPreferences(context).getString("preferences.nowrun.ids_push_notification", "");
		ids = ids + idPush + ",";
		PreferencesManager.getInstance(context).editor.putString("preferences.nowrun.ids_push_notification", ids).commit();
	}
}
