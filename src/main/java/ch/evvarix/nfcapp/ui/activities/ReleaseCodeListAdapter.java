/*
 * Lists release codes as rows showing code, title, description and expiry date, each with a delete
 * icon. setReleaseCodes replaces the list and refreshes the view. A delete click hands that row's
 * code to the listener set through setDeleteListener, if one is set. The adapter only reports
 * deletions and never removes entries itself, so the list changes only when setReleaseCodes is
 * called again.
 */
package ch.evvarix.nfcapp.ui.activities;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ch.evvarix.nfcapp.R;

import java.util.Collections;
import java.util.List;

public class ReleaseCodeListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    /**
     * Starts empty, so getCount is 0 before the first setReleaseCodes.
     */
    private List<app.release.ReleaseCode> releaseCodes = Collections.emptyList();
    private ReleaseCodeDeleteListener buttonSource;

    public ReleaseCodeListAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    private Context getContext() {
        return inflater.getContext();
    }

    private String formatReleaseCode(app.release.ReleaseCode releaseCode) {
        // Codes without an expiry date show "-"; dates use the device's medium date format.
        final String expiryDate = releaseCode.hasExpiryDate() ? DateFormat.getMediumDateFormat(getContext()).format(releaseCode.getExpiryDate()) : "-";
        // %n inserts the platform line separator, giving four lines: "[code]", the title, the
        // description, and "caption: date" with the localized expiry caption.
        return String.format("[%s]%n%s%n%s%n%s: %s", releaseCode.getCode(), releaseCode.getTitle(), releaseCode.getDescription(), getContext().getString(R.string.settings_release_code_expiry_date), expiryDate);
    }

    public void setDeleteListener(ReleaseCodeDeleteListener buttonSource) {
        this.buttonSource = buttonSource;
    }

    public void setReleaseCodes(List<app.release.ReleaseCode> releaseCodes) {
        this.releaseCodes = releaseCodes;
        // Without this call the list view keeps showing the old rows.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return releaseCodes.size();
    }

    @Override
    public app.release.ReleaseCode getItem(int position) {
        return releaseCodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a null convertView is inflated; recycled rows are rebound below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.release_code_list_item, parent, false);
        }
        final app.release.ReleaseCode item = getItem(position);
        TextView descriptionView = ((TextView) convertView.findViewById(R.id.descriptionTextView));
        descriptionView.setText(formatReleaseCode(item));
        // The listener is replaced on every bind, so a recycled row deletes its current item, not
        // the one it first showed.
        convertView.findViewById(R.id.deleteImageView).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicks made before a listener is set are ignored.
                        if (buttonSource != null) {
                            buttonSource.onDelete(item);
                        }
                    }
                });
        return convertView;
    }

    /**
     * Listener to whom button clicks can be delegated for further processing.
     */
    public interface ReleaseCodeDeleteListener {
        void onDelete(app.release.ReleaseCode releaseCode);
    }
}
