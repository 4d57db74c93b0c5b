/*
 * Lists the stored training sessions in a list with sticky headers, showing a message when there
 * are none. Tapping a row opens EntrenoHistorialItemActivity with that session's trainingId under
 * "id.entreno". The adapter is rebuilt on every resume, so the list reflects changes made while
 * another screen was open.
 */
package com.galronor.now.nowrun.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.proyecto.atoquedepito.R;
import com.galronor.now.nowrun.adapters.HistoryAdapter;
import com.galronor.now.nowrun.data.Training;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class EntrenoHistorialActivity extends ProgressDialogActivity implements AdapterView.OnItemClickListener{

	private TextView emptyMessage;
	private StickyListHeadersListView listView;
	private Toolbar toolbar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_historial_entreno);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		this.setSupportActionBar(toolbar);
		getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		emptyMessage = (TextView)findViewById(R.id.textViewSinEntrenos);
		listView = (StickyListHeadersListView)findViewById(R.id.list);
		listView.setOnItemClickListener(this);
		// The empty message is decided only once here, not on resume, so it does not update when
		// sessions are added or removed later.
		if(Training.getAll(this).size() == 0) {
			emptyMessage.setVisibility(View.VISIBLE);
		}
		else {
			emptyMessage.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the bar shows no menu items beyond the up
		// arrow.
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, EntrenoHistorialItemActivity.class);
		// Reads the item through the wrapped list, so the position is taken as that list reports
		// it.
		intent.putExtra("id.entreno", ((Training)(listView.list.getItemAtPosition(position))).trainingId);
		startActivity(intent);		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case android.R.id.home:
				this.finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Recreated on each resume so that sessions changed elsewhere appear on return.
		listView.setAdapter(new HistoryAdapter(this));
	}
}
