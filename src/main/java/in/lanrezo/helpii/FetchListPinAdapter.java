/*
 * Shows each FetchListPin as a row with the number, a "Last Update" date and its feedback. The
 * number is colored from the entry's label, using the same name-to-color mapping as
 * FetchListOperateAdapter. Each position inflates a new row, and convertView is unused.
 */
package in.lanrezo.helpii;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

class FetchListPinAdapter extends ArrayAdapter<FetchListPin> {
    Context context;
    int groupid;
    ArrayList<FetchListPin> record1;

    /**
     * The list is kept as record1, and getView reads entries from it by position.
     */
    public FetchListPinAdapter(Activity context, int groupid, int id, ArrayList<FetchListPin> record1) {
        super(context, groupid, id, record1);

        this.context = context;
        this.groupid = groupid;
        this.record1 = record1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(groupid, parent, false);

        TextView number = itemView.findViewById(R.id.listnumber);
        TextView listdate = itemView.findViewById(R.id.listdate);
        TextView listfeedback = itemView.findViewById(R.id.listfeedback);

        number.setText(record1.get(position).getnumber());
        listdate.setText("Last Update : " + record1.get(position).getdate());

        listfeedback.setText("Feedback : " + record1.get(position).getfeedback());
        // A null label throws on the first comparison below.
        String label = record1.get(position).getLabel();

        // Exact, case-sensitive matches only. Any unlisted label, such as "Green" or "", keeps the
        // layout's default text color.
        if (label.contentEquals("red")) {
            number.setTextColor(Color.parseColor("#FF6363"));
        } else if (label.contentEquals("green")) {
            number.setTextColor(Color.parseColor("#00BDAA"));
        } else if (label.contentEquals("orange")) {
            number.setTextColor(Color.parseColor("#FFA41B"));
        } else if (label.contentEquals("blue")) {
            number.setTextColor(Color.parseColor("#0000ff"));
        } else if (label.contentEquals("yellow")) {
            number.setTextColor(Color.parseColor("#ffff00"));
        } else if (label.contentEquals("cyan")) {
            number.setTextColor(Color.parseColor("#00ffff"));
        } else if (label.contentEquals("pink")) {
            number.setTextColor(Color.parseColor("#FFC0CB"));
        } else if (label.contentEquals("grey")) {
            number.setTextColor(Color.parseColor("#f1f1f1"));
        } else if (label.contentEquals("purple")) {
            number.setTextColor(Color.parseColor("#800080"));
        } else if (label.contentEquals("white")) {
            number.setTextColor(Color.parseColor("#f9f9f9"));
        } else if (label.contentEquals("0")) {
            number.setTextColor(Color.parseColor("#292946"));
        }

        return itemView;
    }
}
