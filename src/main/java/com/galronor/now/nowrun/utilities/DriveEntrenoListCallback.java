/*
 * Downloads every file listed in a Drive metadata query result and saves each file's text as a
 * training entry. onResult copies the listed entries and then opens each file asynchronously. Each
 * open callback reads the whole stream into one string, releases the contents and passes the text,
 * with the file's DriveId, to the saver. The listener gets setLoading(false) when the query fails
 * or lists nothing. It gets setLoading(true) from the callback of the last listed file once that
 * file has been read.
 */
package com.galronor.now.nowrun.utilities;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;
import com.galronor.now.nowrun.callbacks.LoadingListener;
import com.galronor.now.nowrun.dao.PreferencesManager;
import com.galronor.now.nowrun.data.EntrenoData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class DriveEntrenoListCallback implements ResultCallback {
	final Context context;
	final GoogleApiClient client;
	final LoadingListener listener;

	public DriveEntrenoListCallback(LoadingListener listener, Context context, GoogleApiClient client) {
		this.listener = listener;
		this.context = context;
		this.client = client;
	}

	@Override
	public final void onResult(Result result) {
		DriveApi.MetadataBufferResult metadataResult = (DriveApi.MetadataBufferResult) result;
		if (metadataResult.getStatus().isSuccess()) {
			// The metadata entries are copied into a plain list, so the count and positions are
			// fixed before any file is opened.
			List driveIds = new ArrayList();
			for (Iterator iterator = metadataResult.getMetadataBuffer().iterator(); iterator.hasNext(); ) {
				Metadata metadata = (Metadata) iterator.next();
				driveIds.add(metadata);
			}

			if (driveIds.size() == 0) {
				listener.setLoading(false);
			}

			for (int i = 0; i < driveIds.size(); i++) {
				// size and index are captured for each iteration, so each callback knows whether
				// its file was last in the list. This depends on list position, not on which
				// result arrives last.
				final int size = driveIds.size();
				final int index = i;
				final DriveId driveId = ((Metadata) driveIds.get(i)).getDriveId();
				// A folder entry throws IllegalStateException here, which stops the loop and
				// leaves any later files unopened.
				if (driveId.resourceType == 1) {
					throw new IllegalStateException("This DriveId corresponds to a folder. Call asDriveFolder instead.");
				}
				(new DriveFile(driveId)).open(client).setResultCallback(new ResultCallback() {
					@Override
					public void onResult(Result driveContentsResult) {
						DriveApi.DriveContentsResult metadataResult = (DriveApi.DriveContentsResult) driveContentsResult;
						if (metadataResult.getStatus().isSuccess()) {
							DriveContents contents = metadataResult.getDriveContents();
							BufferedReader reader = new BufferedReader(new InputStreamReader(contents.getInputStream()));
							StringBuilder strBuilder = new StringBuilder();

							// Lines are joined without separators, so the text loses its line
							// breaks; for example, "{" and "}" on two lines become "{}".
							while (true) {
								String line;
								try {
									line = reader.readLine();
									if (line == null) {
										break;
									}
									strBuilder.append(line);
								} catch (IOException ioe) {
									// A read error ends this entry without saving it and without
									// the final setLoading call; its contents are let go.
									contents.discard(client);
									return;
								}
							}

							contents.discard(client);

							String json = strBuilder.toString();
							// The download flag is set only when the saver reports success; a
							// failed save leaves the flag as it was.
							if (EntrenoData.saveEntrenoFromDrive(context, json, driveId)) {
								PreferencesManager prefs = PreferencesManager.getInstance(context);
								prefs.editor.putBoolean("preferences.nowrun.drive_entrenos_descargados", true).commit();
							}

							// callbacks comprobando drive
							if (size - 1 == index) {
								// Only a successful read of the last listed file reports the end.
								// If that file's open or read fails, setLoading(true) is not
								// called.
								DriveEntrenoListCallback.this.listener.setLoading(true);
							}
						}
					}
				});
			}

		} else {
			this.listener.setLoading(false);
		}
	}
}
