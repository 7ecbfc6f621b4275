/*
 * Lists a mix of directory header rows and file rows, driven by two parallel lists: paths gives
 * each row's text or file path, and rowTypes marks headers with 1. File rows show the name, a
 * rounded size and a delete button. A click on that button hands the position, both lists and this
 * adapter to FileSelectActivity.confirmDeleteFile, so the context must be that activity. Header
 * rows are disabled for clicks.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.activity.debug.FileSelectActivity;

public class FileListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> paths;
    /**
     * Same length and order as paths; 1 marks a header row, and any other value marks a file row.
     */
    private ArrayList<Integer> rowTypes;

    public FileListAdapter(Context context, ArrayList<String> paths, ArrayList<Integer> rowTypes) {
        this.context = context;
        this.paths = paths;
        this.rowTypes = rowTypes;
    }

    public int getCount() {
        return this.paths.size();
    }

    public Object getItem(int position) {
        return this.paths.get(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflates a fresh row on every call, so no state from an earlier row carries over.
        View inflate = LayoutInflater.from(this.context).inflate(R.layout.item_file_list, null);
        TextView textView = inflate.findViewById(R.id.path);
        RelativeLayout relativeLayout = inflate.findViewById(R.id.file_layout);
        ImageView imageView = inflate.findViewById(R.id.icon);
        TextView textView2 = inflate.findViewById(R.id.file_name);
        TextView textView3 = inflate.findViewById(R.id.file_size);
        RelativeLayout relativeLayout2 = inflate.findViewById(R.id.btn_delete_layout);
        ImageView imageView2 = inflate.findViewById(R.id.divider);
        relativeLayout2.setVisibility(View.VISIBLE);
        // Row type 1 is a directory header; other rows are files.
        if (this.rowTypes.get(position).intValue() == 1) {
            textView.setVisibility(View.VISIBLE);
            relativeLayout.setVisibility(View.GONE);
            imageView2.setVisibility(View.GONE);
            textView.setText(this.paths.get(position));
        } else {
            textView.setVisibility(View.GONE);
            relativeLayout.setVisibility(View.VISIBLE);
            // The divider under a file row is hidden only when the next row is a header; the last
            // row always shows it.
            if (position >= this.rowTypes.size() - 1 || this.rowTypes.get(position + 1).intValue() != 1) {
                imageView2.setVisibility(View.VISIBLE);
            } else {
                imageView2.setVisibility(View.GONE);
            }
            File file = new File(this.paths.get(position));
            textView2.setText(file.getName());
            imageView.setImageResource(R.mipmap.ic_launcher);
            // Sizes use integer division with 1024-based units: 1572864 bytes shows as 1MB, and
            // exactly 1048576 is not above the threshold, so it shows as 1024KB.
            if (file.length() > 1048576) {
                textView3.setText((file.length() / 1048576) + "MB");
            } else if (file.length() > 1024) {
                textView3.setText((file.length() / 1024) + "KB");
            } else {
                textView3.setText(file.length() + "bytes");
            }
            // The cast requires the constructor's context to be a FileSelectActivity. The position
            // is captured when the row is built, so it is this row's index at that moment.
            relativeLayout2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ((FileSelectActivity) FileListAdapter.this.context).confirmDeleteFile(position, FileListAdapter.this.paths, FileListAdapter.this.rowTypes, FileListAdapter.this);
                }
            });
        }
        return inflate;
    }

    /**
     * Header rows return false, so the list does not treat them as clickable items.
     */
    public boolean isEnabled(int position) {
        if (this.rowTypes.get(position).intValue() != 1) {
            return true;
        }
        return false;
    }
}
