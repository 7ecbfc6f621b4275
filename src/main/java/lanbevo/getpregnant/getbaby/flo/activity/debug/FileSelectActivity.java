/*
 * Lists backup files passed in by the launching intent and returns the one the user picks.
 * setupToolbar reads two parallel extras, "folder_list" with paths and "mark_list" with an integer
 * per row, where 1 marks a header row, and hands both to FileListAdapter. Tapping a row opens a
 * confirmation dialog, and confirming it puts that row's path under "file" and finishes with
 * RESULT_OK. confirmDeleteFile works on the same two lists, so every removal is made in both at
 * the same index to keep them aligned.
 */
package lanbevo.getpregnant.getbaby.flo.activity.debug;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import app.ui.adapter.FileListAdapter;

import java.io.File;
import java.util.ArrayList;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.base.ThemedAlertDialog;
import lanbevo.getpregnant.getbaby.flo.base.ToolbarActivity;

/**
 * 备份文件选择Activity
 */
public class FileSelectActivity extends ToolbarActivity
{
	private ListView fileList;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_restore_file_list);

		setupToolbar();
	}

	/**
	 * Asks before deleting the file at position and, once it is gone, drops its row from both
	 * lists. position must be at least 1, because the row before it is read to see whether it is a
	 * header.
	 */
	public void confirmDeleteFile(final int position, ArrayList<String> list, ArrayList<Integer> markList, FileListAdapter adapter)
	{
		try
		{
			AlertDialog.Builder builder = new ThemedAlertDialog.ThemedBuilder(this);

			final ArrayList<String> folders = list;
			final ArrayList<Integer> rowTypes = markList;
			// The File is built before the dialog appears, so the path deleted is the one at
			// position when the dialog opened.
			final File target = new File(folders.get(position));

			builder.setTitle(getString(R.string.tip));
			builder.setMessage(getString(R.string.delete_backup_files_tip, target.getName()));
			builder.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					// Only an existing regular file is deleted; a directory or a missing path
					// leaves both lists and the view as they were.
					if (null != target && target.exists() && target.isFile())
					{
						// If delete returns false, the rows stay, so the list never drops a file
						// that still exists.
						if (target.delete())
						{
							// a header row left without files is removed too
							if (rowTypes.get(position - 1) == 1)
							{
								// Last row under a header: the file row is removed first so that
								// the header is still at position - 1 for the second removal.
								// Example: paths [H, A] with marks [1, 0] and position 1 give size
								// 2 == 1 + 1, and both lists end empty.
								if (folders.size() == position + 1)
								{
									folders.remove(position);
									rowTypes.remove(position);
									folders.remove(position - 1);
									rowTypes.remove(position - 1);
								}
								else
								{
									// The next row starts another group, so this file was the only
									// one under its header and the header goes too.
									if (rowTypes.get(position + 1) == 1)
									{
										folders.remove(position);
										rowTypes.remove(position);
										folders.remove(position - 1);
										rowTypes.remove(position - 1);
									}
									else
									{
										// More files follow under the same header, so only this
										// row is removed.
										folders.remove(position);
										rowTypes.remove(position);
									}
								}
							}
							else
							{
								folders.remove(position);
								rowTypes.remove(position);
							}
							// Redraws the list only after both lists have changed.
							adapter.notifyDataSetChanged();
						}
					}
				}
			});
			builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					dialog.dismiss();
				}
			});

			builder.create();
			builder.show();
		}
		catch (java.lang.Exception ex)
		{
			// A failure while building the dialog is only logged, and nothing is deleted.
			ex.printStackTrace();
		}
	}

	@Override
	public void setScreenName() {
		screenName = "文件选择界面";
	}

	@Override
	public void setupToolbar()
	{
		super.setupToolbar();
		setTitle(getString(R.string.restore));

		fileList = findViewById(R.id.file_list);

		Intent intent = getIntent();
		ArrayList<String> folders = (ArrayList<String>) intent.getSerializableExtra("folder_list");
		ArrayList<Integer> markList = (ArrayList<Integer>) intent.getSerializableExtra("mark_list");

		// If either extra is missing, no adapter or click listener is set and the list stays
		// empty.
		if (null != folders && null != markList)
		{
			FileListAdapter adapter = new FileListAdapter(this, folders, markList);
			fileList.setAdapter(adapter);
			fileList.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
				{
					try
					{
						AlertDialog.Builder builder = new ThemedAlertDialog.ThemedBuilder(FileSelectActivity.this);
						builder.setTitle(getString(R.string.tip));
						builder.setMessage(getString(R.string.is_cover_data_tip));
						builder.setPositiveButton(getString(R.string.restore), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int whichButton)
							{
								Intent intent = new Intent();
								// position comes from the ListView and indexes folders directly,
								// so the adapter rows must match folders one to one.
								intent.putExtra("file", folders.get(position));
								setResult(RESULT_OK, intent);

								finish();

								dialog.dismiss();
							}
						});
						builder.setNegativeButton(getString(R.string.cancel), null);

						builder.create();
						builder.show();
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}
			});
		}
	}

}
