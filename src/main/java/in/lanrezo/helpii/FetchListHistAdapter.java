/*
 * Builds one history row per FetchListHist, showing the number, a "Dialed On" time and the list
 * name. It picks an icon and tint from the entry's activity code. Each call inflates a new row and
 * ignores convertView.
 */
package in.lanrezo.helpii;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

class FetchListHistAdapter extends ArrayAdapter<FetchListHist> {
    Context context;
    int groupid;
    ArrayList<FetchListHist> record;

    /**
     * groupid is the row layout inflated per position, and id is passed to ArrayAdapter as its
     * text view resource.
     */
    public FetchListHistAdapter(Activity context, int groupid, int id, ArrayList<FetchListHist> record) {
        super(context, groupid, id, record);

        this.context = context;
        this.groupid = groupid;
        this.record = record;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(groupid, parent, false);

        TextView tvnumber = itemView.findViewById(R.id.listnumber);
        TextView tvdatetime = itemView.findViewById(R.id.listdatetime);
        TextView tvlistname = itemView.findViewById(R.id.listname1);
        ImageView iactivityicon = itemView.findViewById(R.id.activityicon);

        tvnumber.setText(record.get(position).getListnumber());

        tvdatetime.setText("Dialed On : " + record.get(position).getDatetime());

        tvlistname.setText(record.get(position).getListname());


        // A null activity throws on the first contentEquals.
        String activity = record.get(position).getactivity();
        if (activity.contentEquals("1")) {
            // data modified: the layout's default icon stays
        } else if (activity.contentEquals("2")) {
            // Code "2" uses the phone icon tinted colorPrimaryDark.
            iactivityicon.setImageResource(R.drawable.ic_local_phone_black_24dp);
            iactivityicon.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
        } else if (activity.contentEquals("3")) {
            // Code "3" uses the WhatsApp icon tinted colorPrimary.
            iactivityicon.setImageResource(R.drawable.ic_whatsapp);
            iactivityicon.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        } else {
            // Any code other than "1", "2" or "3", including "", uses the phone icon tinted
            // colorAccent.
            iactivityicon.setImageResource(R.drawable.ic_local_phone_black_24dp);
            iactivityicon.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorAccent));
        }

        return itemView;
    }
}
