/*
 * Builds one row view per FetchList. Each row shows the list's display name, its creation time,
 * and its number, called and WhatsApp counts. It also shows a pending count computed as total
 * minus called. A non-"0" notification value highlights the row. A fresh view is inflated for
 * every position and convertView is ignored, so no row state carries over between positions.
 */
package in.lanrezo.helpii;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

class FetchListAdapter extends ArrayAdapter<FetchList> {

    Context context;
    int groupid;
    ArrayList<FetchList> record;

    /**
     * groupid is the row layout inflated in getView. id goes to ArrayAdapter as the text view
     * resource, and record is the same list handed to the superclass.
     */
    public FetchListAdapter(Activity context, int groupid, int id, ArrayList<FetchList> record) {
        super(context, groupid, id, record);

        this.context = context;
        this.groupid = groupid;
        this.record = record;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(groupid, parent, false);

        TextView listname = itemView.findViewById(R.id.listname);
        TextView datetime = itemView.findViewById(R.id.datetime);

        TextView numbercount = itemView.findViewById(R.id.numbercount);
        TextView called = itemView.findViewById(R.id.called);
        TextView pending = itemView.findViewById(R.id.pending);
        TextView whatsapp = itemView.findViewById(R.id.whatsapp);
        TextView newnotify = itemView.findViewById(R.id.newnotify);
        RelativeLayout rl = itemView.findViewById(R.id.rl);
        // Read before any text is set. A null notification throws on contentEquals below.
        String notification = record.get(position).getnotification();

        // "0" hides the marker. Any other value shows it and swaps the row background to the
        // partially rounded drawable.
        if(notification.contentEquals("0")){
            newnotify.setVisibility(View.GONE);
        }else{
            rl.setBackgroundResource(R.drawable.drawable_round_partial);
            newnotify.setVisibility(View.VISIBLE);
        }

        // the displayed name is the part after the first "_"
        String storedlistname=record.get(position).getlistname();
        // Splits on "_" and shows element 1. For example, "12_Leads_May" shows "Leads". A name
        // with no underscore yields one element, and get(1) throws IndexOutOfBoundsException.
        String listnameparts[]=storedlistname.split("_");
        ArrayList<String> listnamepartlist=new ArrayList<String>(Arrays.asList(listnameparts));

        listname.setText(listnamepartlist.get(1));
        datetime.setText("Created : " + record.get(position).getdatetime());

        numbercount.setText("Numbers : " + record.get(position).getnumbercount());
        called.setText("Called : " + record.get(position).getcalled());
        whatsapp.setText("Whatsapp : " + record.get(position).getwhatsapp());


        String tn = record.get(position).getnumbercount();
        String ctd = record.get(position).getcalled();

        // Both strings must parse as int or NumberFormatException is thrown. For example, "50"
        // minus "18" shows "Pending : 32". Called greater than total gives a negative number.
        int pn = Integer.parseInt(tn) - Integer.parseInt(ctd);
        pending.setText("Pending : " + pn + "");

        return itemView;
    }
}
