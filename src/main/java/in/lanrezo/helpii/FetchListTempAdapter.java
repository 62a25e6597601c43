/*
 * Builds one row per FetchTempList showing its heading, id and description, each prefixed by a
 * label such as "Heading : ". A fresh row layout is inflated for every position, and convertView
 * is not reused.
 */
package in.lanrezo.helpii;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

class FetchListTempAdapter extends ArrayAdapter<FetchTempList> {

    Context context;
    int groupid;
    ArrayList<FetchTempList> record;

    /**
     * groupid is the row layout inflated per position. id is passed to ArrayAdapter as its text
     * view resource.
     */
    public FetchListTempAdapter(Activity context, int groupid, int id, ArrayList<FetchTempList> record) {
        super(context, groupid, id, record);

        this.context = context;
        this.groupid = groupid;
        this.record = record;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(groupid, parent, false);

        TextView head = itemView.findViewById(R.id.listhead);
        TextView id = itemView.findViewById(R.id.listid);
        TextView description = itemView.findViewById(R.id.listdescription);

        // String concatenation turns a null value into the text "null" rather than throwing.
        head.setText("Heading : " + record.get(position).getheading());
        id.setText("Id : " + record.get(position).getid());
        description.setText("Description : " + record.get(position).getdescription());

        return itemView;
    }
}
