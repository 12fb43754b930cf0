/*
 * Lists recorded audio files in a RecyclerView, showing each file's name and last-modified time,
 * with a popup per row to play, rename, share or delete the file. Row taps go to the ItemClick set
 * through setItemClick, and the popup's play entry reuses that path by clicking the row. Rename
 * opens a dialog, renames the file inside the recordings folder and then calls the Valuechange set
 * with myclick. Delete removes the file and its entry from the list passed in, which is held and
 * changed in place, and then calls ActivityRecord.changeText.
 */
package com.welriren.hamronepaliradio.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.welriren.hamronepaliradio.R;
import com.welriren.hamronepaliradio.activities.ActivityRecord;
import com.welriren.hamronepaliradio.utils.Constant;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class RecordAdapter extends RecyclerView.Adapter<RecordAdapter.Myvieholder> {

    /**
     * Held by reference, so deleting here also changes the caller's list.
     */
    private final ArrayList<File> mRecordList;
    Valuechange valuechange;
    private ItemClick itemClick;


    private final Context mContext;


    public RecordAdapter(Context mContext, ArrayList<File> mRecordList) {
        this.mContext = mContext;
        this.mRecordList = mRecordList;
    }

    @NonNull
    @Override
    public Myvieholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_record, parent, false);


        return new Myvieholder(v);


    }

    @Override
    public void onBindViewHolder(final Myvieholder holder, final int position) {


        holder.item_name.setText(mRecordList.get(position).getName());

        // File.lastModified returns 0 for a missing file, so such a row would show the epoch start
        // as its date.
        File file = new File(mRecordList.get(position).getAbsolutePath());

        Date lastModDate = new Date(file.lastModified());
        // Day, short month name, four-digit year and 24-hour time, in the default locale; a new
        // formatter is made on each bind.
        DateFormat formatter = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");

        String date_modify = formatter.format(lastModDate);
        holder.date.setText(date_modify);


        holder.menu.setOnClickListener(view -> {
            PopupMenu popupMenu = new PopupMenu(mContext, holder.menu);
            MenuInflater inflater = popupMenu.getMenuInflater();
            inflater.inflate(R.menu.popup_record, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(item -> {
                switch (item.getItemId()) {
                    case R.id.play:
                        // Runs Myvieholder.onClick, so play takes the same route as tapping the
                        // row.
                        holder.itemView.callOnClick();
                        popupMenu.dismiss();
                        break;

                    case R.id.rename:
                        // Passes the file name with its extension and the full path.
                        setFileName(mRecordList.get(position).getName(), mRecordList.get(position).getAbsolutePath());
                        popupMenu.dismiss();
                        break;

                    case R.id.send:
                        String sound = mRecordList.get(position).getAbsolutePath();
                        // Other apps read the file through the app's FileProvider.
                        Uri soundFileUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", new File(sound));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("audio/*");
                            intent.putExtra(Intent.EXTRA_STREAM, soundFileUri);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            mContext.startActivity(Intent.createChooser(intent, "Share Sound File"));

                        } else {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"email@example.com"});
                            intent.putExtra(Intent.EXTRA_SUBJECT, "subject here");
                            File myFile = new File(sound);
                            if (myFile.exists()) {
                                myFile.canRead();
                            }
                            intent.setType("audio/*");
                            intent.putExtra(Intent.EXTRA_STREAM, soundFileUri);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.putExtra(Intent.EXTRA_STREAM, soundFileUri);
                            mContext.startActivity(Intent.createChooser(intent, "Share File by"));
                        }
                        popupMenu.dismiss();
                        break;

                    case R.id.delete:

                        String fpath = mRecordList.get(position).getAbsolutePath();

                        File recording = new File(fpath);
                        // A path that is no longer a regular file only gets the "already deleted"
                        // message, and the list is left as it is.
                        if (recording.isFile()) {
                            recording.delete();

                            // On KitKat and above the media scanner rescans the path so media
                            // listings drop the deleted file, and the callback only logs the
                            // result. Older versions send a media-mounted broadcast for the path
                            // instead.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                MediaScannerConnection.scanFile(mContext, new String[]
                                                {fpath},
                                        null, (path, uri) -> {
                                            Log.i("ExternalStorage", "Scanned " + path + ":");
                                            Log.i("ExternalStorage", "-> uri=" + uri);
                                        });
                            } else {

                                Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED,
                                        Uri.parse(fpath));
                                mContext.sendBroadcast(intent);

                            }


                            // Removes the entry at the bind-time position. notifyDataSetChanged
                            // then rebinds every row, so later rows get listeners holding their
                            // new positions.
                            mRecordList.remove(position);
                            notifyItemChanged(position);

                            notifyDataSetChanged();
                            Toast.makeText(mContext, "delete success", Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(mContext, "already deleted", Toast.LENGTH_SHORT).show();
                        }
                        // Runs after both branches, so ActivityRecord is told to update even when
                        // nothing was deleted; the context must be an ActivityRecord.
                        popupMenu.dismiss();
                        ((ActivityRecord) mContext).changeText();
                        break;
                }
                return true;
            });
            popupMenu.show();
        });


    }

    /**
     * Name is the current file name with extension. The file is looked up by name in the
     * recordings folder, not at the given path.
     */
    private void setFileName(String name, String path) {


        // Keeps the text from the last slash and then drops the slash, so "/x/rec.mp3" gives
        // "rec.mp3". The result is only logged.
        String oldpath = path.substring(path.lastIndexOf("/"));
        oldpath = oldpath.substring(1);

        Log.i("Current file name", "" + oldpath);

        Dialog dialog = new Dialog(mContext, R.style.CustomAlertDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_record_popup);

        EditText textView = dialog.findViewById(R.id.editname);
        // Every ".mp3" in the name is removed, so the user edits only the base name.
        textView.setText(name.replace(".mp3", ""));
        Button button = dialog.findViewById(R.id.submitname);
        button.setOnClickListener(view -> {
            String newName = textView.getText().toString().trim();
            // A blank or spaces-only name is rejected and the dialog stays open.
            if (newName.equalsIgnoreCase("")) {
                Toast.makeText(mContext, "Enter valid name", Toast.LENGTH_SHORT).show();
            } else {
                File dir;
                // From Android Q the folder is under the app's external files directory, and
                // before that under the external storage root, with RADIO_PATH appended in both
                // cases.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    dir = new File(mContext.getExternalFilesDir(null) + Constant.RADIO_PATH);
                } else {
                    dir = new File(Environment.getExternalStorageDirectory().toString() + Constant.RADIO_PATH);
                }

                if (!dir.exists()) {
                    dir.mkdirs();
                }

                File from = new File(dir, name);
                // ".mp3" is added back, so entering "morning" renames the file to "morning.mp3".
                File to = new File(dir, newName + ".mp3");
                // Another existing recording is never replaced. Valuechange has to be set through
                // myclick before a rename, or this throws.
                if ((to.exists() && !to.equals(from)) || !from.renameTo(to)) {
                    Toast.makeText(mContext, "Rename failed", Toast.LENGTH_SHORT).show();
                }
                // Called with "true" and the dialog closes whether or not the rename succeeded.
                valuechange.myvalues("true");
                dialog.dismiss();
            }
        });
        dialog.show();


    }

    public void setItemClick(ItemClick itemClick) {
        this.itemClick = itemClick;
    }

    /**
     * Sets the callback that setFileName calls after each rename attempt.
     */
    public void myclick(Valuechange onUpdateValuechange) {
        this.valuechange = onUpdateValuechange;
    }

    @Override
    public int getItemCount() {
        return mRecordList.size();
    }

    /**
     * Receives the clicked row view and its current adapter position.
     */
    public interface ItemClick {
        void onItemClick(View view, int position);

    }

    /**
     * Notified with the string "true" after a rename attempt.
     */
    public interface Valuechange {
        void myvalues(String s);
    }

    /**
     * Holds one row's views and sends taps on the whole row to ItemClick.
     */
    public class Myvieholder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView item_name, date;
        public View layout;
        ImageView menu, image;

        public Myvieholder(View v) {
            super(v);
            layout = v;
            item_name = v.findViewById(R.id.tital);
            date = v.findViewById(R.id.recordTextDate);
            menu = v.findViewById(R.id.menu);
            image = v.findViewById(R.id.image);
            // The whole row is the click target, so the popup's play entry can trigger it through
            // callOnClick.
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the position at tap time, which is RecyclerView.NO_POSITION
            // (-1) while a layout update is pending.
            if (v == itemView && itemClick != null)
                itemClick.onItemClick(v, getAdapterPosition());
        }
    }


}
