/*
 * Binds a list of withdrawal records, each a string map, to rows inflated from withdraw_list. Row
 * backgrounds alternate by position, and the status text is coloured by its raw status value.
 * getItemViewType returns the position's parity, and getView uses it to pick the tint. A nested
 * AsyncTask can fetch a bitmap from a URL off the main thread and set it into an ImageView.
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

public class WithdrawAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Static, so every constructor call replaces the inflater shared by all instances.
     */
    private static LayoutInflater inflater=null;
    private ArrayList<HashMap<String, String>> data;

    public WithdrawAdapter(Activity act, ArrayList<HashMap<String, String>> data1) {
        activity = act;
        data=data1;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position itself, not the record map.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 0 for even positions and 1 for odd ones. For example, position 3 gives 1, and
        // getView paints that row white.
        return position % 2;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null)
            convertView = inflater.inflate(R.layout.withdraw_list, null);

        int itemType = getItemViewType(position);
        switch (itemType) {
            // The background is set on every call because a recycled row may still carry the other
            // tint.
            case 0:
                GridLayout gridloy = (GridLayout) convertView.findViewById(R.id.gri1);
                gridloy.setBackgroundColor(Color.parseColor("#E8F1F4"));
                break;
            case 1:
                GridLayout gridloy2 = (GridLayout) convertView.findViewById(R.id.gri1);
                gridloy2.setBackgroundColor(Color.parseColor("#FFFFFF"));
                break;
        }

       TextView pid = (TextView)convertView.findViewById(R.id.pid1);
       TextView pmethod = (TextView)convertView.findViewById(R.id.pmethod);
       TextView pstatus = (TextView)convertView.findViewById(R.id.status1);
       TextView pdate = (TextView)convertView.findViewById(R.id.date1);
       TextView pamount = (TextView)convertView.findViewById(R.id.amount1);

        // Each map is read under the keys id, pmethod, date, amount, status and status2.
        HashMap<String, String> contact = data.get(position);
        pid.setText(contact.get("id"));
        pmethod.setText(contact.get("pmethod"));
        pdate.setText(contact.get("date"));
        pamount.setText(contact.get("amount"));

         String status = contact.get("status");

         // status must be non-null, since a switch on a null String throws NullPointerException.
         // Values other than the three listed leave the text colour as it is.
         switch (status) {
             case "pending":
                 pstatus.setTextColor(Color.parseColor("#DE3126"));
                 break;
             case "paid":
                 pstatus.setTextColor(Color.parseColor("#37B919"));
                 break;
             case "cancelled":
                 pstatus.setTextColor(Color.parseColor("#DE3126"));
                 break;
         }
         // The visible text comes from status2, while status only chooses the colour.
         pstatus.setText(contact.get("status2"));

        return convertView;
    }

    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        /**
         * Only the first URL is used. On any failure the error is logged and null is returned, so
         * onPostExecute passes null to setImageBitmap.
         */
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
