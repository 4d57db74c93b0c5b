/*
 * Shows the stored log entries as a list. onCreate loads all entries once through
 * LogEntry.getAllLogs and binds them to listViewLog with a LogAdapter.
 */
package com.galronor.now.nowrun.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.proyecto.atoquedepito.R;
import com.galronor.now.nowrun.adapters.LogAdapter;
import com.galronor.now.nowrun.data.LogEntry;

public class LogActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_log);

        ListView listViewLogs = (ListView) findViewById(R.id.listViewLog);

        LogAdapter logAdapter = new LogAdapter(this, LogEntry.getAllLogs(this));

        listViewLogs.setAdapter(logAdapter);
    }
}
