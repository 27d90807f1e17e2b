package com.galmefen.super2048;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;

/**
 * Picks a file. It lists the folder given as the intent's data, with the title in the extra
 * "explorer_title": ".." goes up, a folder opens, and a file tapped is returned as the result's
 * data. ContributionActivity supplies the night mode overlay and the Flurry session.
 */
public class ExDialog extends ContributionActivity implements AdapterView.OnItemClickListener {
	private File mDir;
	private ArrayAdapter<String> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("explorer_title"));
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView list = new ListView(this);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(this);
		setContentView(list);
		showDir(new File(getIntent().getData().getPath()));
	}

	/** A folder that does not exist lists nothing but "..". */
	private void showDir(File dir) {
		mDir = dir;
		mAdapter.clear();
		mAdapter.add("..");
		String[] names = dir.list();
		if (names != null) {
			Arrays.sort(names);
			for (String name : names) {
				mAdapter.add(new File(dir, name).isDirectory() ? name + "/" : name);
			}
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		File file = position == 0 ? mDir.getParentFile() : new File(mDir, mAdapter.getItem(position));
		if (file == null) {
			return;
		}
		if (file.isDirectory()) {
			showDir(file);
		} else {
			setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
			finish();
		}
	}
}
