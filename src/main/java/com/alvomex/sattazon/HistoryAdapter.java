/*
 * Turns the list of history maps built by History into site_list_item rows, reading each field by
 * History's KEY_ constants. It holds the same list object History passes in, so getCount reflects
 * that list's size at the time of the call. Rows alternate background colour by position, and the
 * credit/debit label is coloured by its value. A nested DownloadImageTask fetches a bitmap from a
 * URL in the background and places it in an ImageView.
 */
package com.alvomex.sattazon;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class HistoryAdapter extends BaseAdapter{
    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Static, so each new adapter overwrites the inflater shared by all instances.
     */
    private static LayoutInflater inflater=null;

    public HistoryAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data=d;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        // Returns the position itself rather than the row's map; rows are read directly from data
        // in getView.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    public int getItemViewType(int position) {
        // Position parity gives 0 for even rows and 1 for odd rows, which getView uses to pick the
        // background colour.
        return position % 2;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        // A recycled row is reused as is, so every field and the background are set again below to
        // drop the previous row's values.
        if(convertView==null) {
            vi = inflater.inflate(R.layout.site_list_item, null);
        }
        int viewType = getItemViewType(position);

        // alternate row background colours
        switch (viewType)
        {
            // Even positions, e.g. row 4, get the light blue-grey background, odd positions white.
            case 0:
                ((GridLayout) vi.findViewById(R.id.gri1)).setBackgroundColor(Color.parseColor("#E8F1F4"));
                break;

            case 1:
                ((GridLayout) vi.findViewById(R.id.gri1)).setBackgroundColor(Color.parseColor("#FFFFFF"));
                break;

            default:
                break;
        }
        TextView id1 = (TextView)vi.findViewById(R.id.id1);
        TextView particular = (TextView)vi.findViewById(R.id.pr1);
        TextView crdr = (TextView)vi.findViewById(R.id.crdr1);
        TextView point = (TextView)vi.findViewById(R.id.point1);
        TextView date = (TextView)vi.findViewById(R.id.date1);
        TextView balance = (TextView)vi.findViewById(R.id.bal1);
        TextView digit = (TextView)vi.findViewById(R.id.digit1); // digit
        TextView market = (TextView)vi.findViewById(R.id.market1); // market

        HashMap<String, String> contact = data.get(position);
        id1.setText(contact.get(History.KEY_ID));
        particular.setText(contact.get(History.KEY_PR));
        market.setText(contact.get(History.KEY_MARKET));
        digit.setText(contact.get(History.KEY_DIGIT));
        String cr =contact.get(History.KEY_CRDR);

        // "Credit" is shown in green and "Debit" in red; any other value leaves the text colour
        // unchanged.
        switch (cr) {
            case "Credit":

                crdr.setTextColor(Color.parseColor("#37B919"));
                break;
            case "Debit":
                crdr.setTextColor(Color.parseColor("#DE3126"));
                break;
        }
        crdr.setText(contact.get(History.KEY_CRDR));
        point.setText(contact.get(History.KEY_POINT));
        balance.setText(contact.get(History.KEY_BAL));
        date.setText(contact.get(History.KEY_DATE));


        return vi;
    }

    /**
     * Downloads an image on a background thread and sets it on the ImageView passed to the
     * constructor.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            try {
                InputStream in = new URL(urldisplay).openStream();
                mIcon11 = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return mIcon11;
        }

        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
        }
    }


}
