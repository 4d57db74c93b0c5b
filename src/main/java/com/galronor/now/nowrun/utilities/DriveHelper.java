/*
 * Uploads a training to a Drive folder and offers small Drive and account checks. uploadToDrive
 * starts a thread that requests new contents and writes the training's JSON into them. It then
 * creates a text file in the folder whose encoded DriveId is stored in preferences, and stores the
 * new file's encoded DriveId on the training through Training.setNote. Each step runs only if the
 * previous one reports success, and a failure ends the chain without any report.
 */
package com.galronor.now.nowrun.utilities;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.MetadataChangeSet;
import com.galronor.now.nowrun.dao.PreferencesManager;
import com.galronor.now.nowrun.data.EntrenoData;
import com.galronor.now.nowrun.data.Training;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

public final class DriveHelper {
	public static void uploadToDrive(final Context context, final GoogleApiClient client, final Training training) {
		// A null training does nothing and starts no thread.
		if (training != null) {
			(new Thread(new Runnable() {
				@Override
				public void run() {
					Drive.DriveApi.newDriveContents(client).setResultCallback(new ResultCallback() {
						@Override
						public void onResult(Result result) {
							DriveApi.DriveContentsResult contentsResult = (DriveApi.DriveContentsResult) result;
							if (contentsResult.getStatus().isSuccess()) {
								DriveHelper.writeContents(contentsResult.getDriveContents(), EntrenoData.toJson(context, training.trainingId));
								// The title joins the start time with a fixed suffix; for example,
								// a start time of 1500 gives "1500_nowruntrainning".
								MetadataChangeSet.Builder metadataBuilder = (new MetadataChangeSet.Builder()).setTitle(training.startTime + "_nowruntrainning");
								metadataBuilder.setMimeType("text/plain");
								MetadataChangeSet metadata = metadataBuilder.build();
								// The target folder comes from the encoded DriveId kept under the
								// drive folder preference key.
								DriveId driveId = DriveId.decodeFromString(PreferencesManager.getPreferences(context).getString("preferences.nowrun.drive_folder", ""));
								driveId.asDriveFolder().createFile(client, metadata, contentsResult.getDriveContents()).setResultCallback(new ResultCallback() {
									@Override
									public void onResult(Result result) {
										DriveFolder.DriveFileResult createResult = (DriveFolder.DriveFileResult) result;
										if (createResult.getStatus().isSuccess()) {
											Training.setNote(context, training, createResult.getDriveFile().getDriveId().encodeToString());
										}
									}
								});
							}
						}
					});
				}
			})).start();
		}
	}

	public static void trashFile(GoogleApiClient client, DriveId driveId) {
		// Requests the move to trash without waiting for or checking the result.
		Drive.DriveApi.getFile(client, driveId).trash(client);
	}

	/**
	 * True when a non-empty account value is stored under the drive account key.
	 */
	public static boolean hasDriveAccount(Context context) {
		return !PreferencesManager.getPreferences(context).getString("preferences.nowrun.drive_account", "").equals("");
	}

	/**
	 * The same check as hasDriveAccount, made against the separate aux account key.
	 */
	public static boolean hasDriveAccountAux(Context context) {
		return !PreferencesManager.getPreferences(context).getString("preferences.nowrun.drive_account_aux", "").equals("");
	}

	/**
	 * Writes the string in the platform default charset and closes the writer, which also closes
	 * the contents' stream. Returns false if writing or closing throws IOException.
	 */
	static boolean writeContents(DriveContents contents, String string) {
		OutputStream outputStream = contents.getOutputStream();
		Writer writer = new OutputStreamWriter(outputStream);
		try {
			writer.write(string);
			writer.close();
		} catch (IOException ioe) {
			return false;
		}
		return true;
	}
}
