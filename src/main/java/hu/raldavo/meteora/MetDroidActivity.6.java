package hu.raldavo.meteora;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class MetDroidActivity extends AppCompatActivity implements ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener
{

    /**
     * Fills the meteogram inside adp.parentlayout: hour labels, graphs, day names and dates,
     * weather and wind icons, and per-slot click handlers. Each view is looked up by id and
     * skipped when absent, so a layout may leave any of them out.
     */
    void update_meteogram(PreswAbstractDataProcessor adp)
    {
        LinearLayout data_layout = (LinearLayout) adp.parentlayout.findViewById(R.id.data_layout);

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        int tzoffset=0;

        // Local time is the default; with the preference off tzoffset stays 0 and the labels show
        // the base hours 0, 6, 12, 18.
        if( sharedPrefs.getBoolean("meteora_meteogram_use_localtime", true) )
        {
            long mydate = System.currentTimeMillis();

            // The offset includes daylight saving as of now and is applied to every label of the
            // week, so a DST change inside the forecast range is not reflected.
            long minutes = TimeZone.getDefault().getOffset(mydate) / 1000 / 60;
            // Integer division truncates toward zero, so half-hour zones lose their minutes: +5:30
            // is 330 minutes and gives 5, -3:30 is -210 and gives -3.
            tzoffset = (int)(minutes/60);
        }

        TextView tv;
        tv = (TextView) adp.parentlayout.findViewById(R.id.time_textView_0);
        if(tv!=null)
            tv.setText( ""+ ((24+tzoffset)%24) );

        tv = (TextView) adp.parentlayout.findViewById(R.id.time_textView_1);
        if(tv!=null)
            tv.setText( ""+ ((30+tzoffset)%24) );

        tv = (TextView) adp.parentlayout.findViewById(R.id.time_textView_2);
        if(tv!=null)
            tv.setText( ""+ ((36+tzoffset)%24) );

        tv = (TextView) adp.parentlayout.findViewById(R.id.time_textView_3);
        if(tv!=null)
            tv.setText( ""+ ((42+tzoffset)%24) );


        tv = (TextView) adp.parentlayout.findViewById(R.id.time_textView_4);
        if(tv!=null)
            tv.setText( ""+ ((24+tzoffset)%24) );

        tv = (TextView) adp.parentlayout.findViewById(R.id.time_textView_5);
        if(tv!=null)
            tv.setText( ""+ ((30+tzoffset)%24) );

        tv = (TextView) adp.parentlayout.findViewById(R.id.time_textView_6);
        if(tv!=null)
            tv.setText( ""+ ((36+tzoffset)%24) );

        tv = (TextView) adp.parentlayout.findViewById(R.id.time_textView_7);
        if(tv!=null)
            tv.setText( ""+ ((42+tzoffset)%24) );

        tv = (TextView) adp.parentlayout.findViewById(R.id.time_textView_8);
        if(tv!=null)
            tv.setText( ""+ ((24+tzoffset)%24) );

        tv = (TextView) adp.parentlayout.findViewById(R.id.time_textView_9);
        if(tv!=null)
            tv.setText( ""+ ((30+tzoffset)%24) );

        tv = (TextView) adp.parentlayout.findViewById(R.id.time_textView_10);
        if(tv!=null)
            tv.setText( ""+ ((36+tzoffset)%24) );

        tv = (TextView) adp.parentlayout.findViewById(R.id.time_textView_11);
        if(tv!=null)
            tv.setText( ""+ ((42+tzoffset)%24) );


        tv = (TextView) adp.parentlayout.findViewById(R.id.time_textView_12);
        if(tv!=null)
            tv.setText( ""+ ((24+tzoffset)%24) );

        tv = (TextView) adp.parentlayout.findViewById(R.id.time_textView_13);
        if(tv!=null)
            tv.setText( ""+ ((30+tzoffset)%24) );

        tv = (TextView) adp.parentlayout.findViewById(R.id.time_textView_14);
        if(tv!=null)
            tv.setText( ""+ ((36+tzoffset)%24) );

        tv = (TextView) adp.parentlayout.findViewById(R.id.time_textView_15);
        if(tv!=null)
            tv.setText( ""+ ((42+tzoffset)%24) );


        tv = (TextView) adp.parentlayout.findViewById(R.id.time_textView_16);
        if(tv!=null)
            tv.setText( ""+ ((24+tzoffset)%24) );

        tv = (TextView) adp.parentlayout.findViewById(R.id.time_textView_17);
        if(tv!=null)
            tv.setText( ""+ ((30+tzoffset)%24) );

        tv = (TextView) adp.parentlayout.findViewById(R.id.time_textView_18);
        if(tv!=null)
            tv.setText( ""+ ((36+tzoffset)%24) );

        tv = (TextView) adp.parentlayout.findViewById(R.id.time_textView_19);
        if(tv!=null)
            tv.setText( ""+ ((42+tzoffset)%24) );

        tv = (TextView) adp.parentlayout.findViewById(R.id.time_textView_20);
        if(tv!=null)
            tv.setText( ""+ ((24+tzoffset)%24) );

        tv = (TextView) adp.parentlayout.findViewById(R.id.time_textView_21);
        if(tv!=null)
            tv.setText( ""+ ((30+tzoffset)%24) );

        tv = (TextView) adp.parentlayout.findViewById(R.id.time_textView_22);
        if(tv!=null)
            tv.setText( ""+ ((36+tzoffset)%24) );

        tv = (TextView) adp.parentlayout.findViewById(R.id.time_textView_23);
        if(tv!=null)
            tv.setText( ""+ ((42+tzoffset)%24) );


        tv = (TextView) adp.parentlayout.findViewById(R.id.time_textView_24);
        if(tv!=null)
            tv.setText( ""+ ((24+tzoffset)%24) );

        tv = (TextView) adp.parentlayout.findViewById(R.id.time_textView_25);
        if(tv!=null)
            tv.setText( ""+ ((30+tzoffset)%24) );

        tv = (TextView) adp.parentlayout.findViewById(R.id.time_textView_26);
        if(tv!=null)
            tv.setText( ""+ ((36+tzoffset)%24) );

        tv = (TextView) adp.parentlayout.findViewById(R.id.time_textView_27);
        if(tv!=null)
            tv.setText( ""+ ((42+tzoffset)%24) );


        List<SixhData> sixactionSixhDataList = adp.sixactionSixhDataList;

        // ww and wh size the precipitation and temperature graphs; hh is the height of the bottom
        // graph only.
        float ww = getApplicationContext().getResources().getDimension(R.dimen.widget_meteogra_p_graph_width);
        float wh = getApplicationContext().getResources().getDimension(R.dimen.widget_meteogra_p_graph_height);

        float hh = getApplicationContext().getResources().getDimension(R.dimen.widget_meteogra_pr_graph_height);

        // An empty list hides the whole data layout instead of drawing empty graphs.
        if( sixactionSixhDataList.size() > 0 )
        {

            if(data_layout!=null)                                 data_layout.setVisibility(View.VISIBLE);

            int snow_color = getApplicationContext().getResources().getColor(R.color.climgraph_preci_snow);

            int precipitation_color = getApplicationContext().getResources().getColor(R.color.climgraph_preci);

            // The measured view width replaces the dimension resource once layout has run. Every
            // bitmap below is drawn with ww, so this must come before the first graph.
            if(adp!=null && adp.meteogramview != null)
            {
                if (adp.meteogramview.getWidth()> 0)                // if > 0 width has been determined
                    ww = (float) adp.meteogramview.getWidth();
            }

            Bitmap gb = Graphmapper.getClimPBitmap(getApplicationContext(), precipitation_color, snow_color, (int)ww, (int)wh, sixactionSixhDataList);
            ImageView graphimage = (ImageView) adp.parentlayout.findViewById(R.id.pGraphImageView);
            if(graphimage!=null)                                 graphimage.setImageBitmap(gb);



            FcastData fcd0=new FcastData();
            FcastData fcd1=new FcastData();
            FcastData fcd2=new FcastData();
            FcastData fcd3=new FcastData();
            FcastData fcd4=new FcastData();
            FcastData fcd5=new FcastData();
            FcastData fcd6=new FcastData();
            FcastData fcd7=new FcastData();
            FcastData fcd8=new FcastData();

            // All nine entries are copied only when the list holds at least nine; with fewer,
            // every slot keeps a freshly constructed FcastData and none of the partial data is
            // used.
            if( adp.currentFcastDataList.size() > 8 )
            {
                fcd0 = adp.currentFcastDataList.get(0);
                fcd1 = adp.currentFcastDataList.get(1);
                fcd2 = adp.currentFcastDataList.get(2);
                fcd3 = adp.currentFcastDataList.get(3);
                fcd4 = adp.currentFcastDataList.get(4);
                fcd5 = adp.currentFcastDataList.get(5);
                fcd6 = adp.currentFcastDataList.get(6);
                fcd7 = adp.currentFcastDataList.get(7);
                fcd8 = adp.currentFcastDataList.get(8);
            }

            // Indexed directly by FcastData._d, so a defined _d must lie in 0..6 or the lookup
            // throws ArrayIndexOutOfBoundsException.
            String[] days = {"Hétfő","Kedd","Szerda","Csütörtök","Péntek","Szombat","Vasárnap"};
            String[] sdays = {"H","K","SZ","CS","P","SZ","V"};

            String dayname_00 = "";
            String dayname_01 = "";
            String dayname_02 = "";
            String dayname_03 = "";
            String dayname_04 = "";
            String dayname_05 = "";
            String dayname_06 = "";

            String day_0_month = "";
            String day_1_month = "";
            String day_2_month = "";
            String day_3_month = "";
            String day_4_month = "";
            String day_5_month = "";
            String day_6_month = "";

            String day_0_day = "";
            String day_1_day = "";
            String day_2_day = "";
            String day_3_day = "";
            String day_4_day = "";
            String day_5_day = "";
            String day_6_day = "";

            String wrong_dates = "";

            // Only fcd1..fcd7 feed the seven day columns; fcd0 and fcd8 are used only by the
            // temperature graph. If any one of the seven is undefined, the whole row of names is
            // blanked, not just that day.
            if (   fcd1._d != FcastData.undefval
                    && fcd2._d != FcastData.undefval
                    && fcd3._d != FcastData.undefval
                    && fcd4._d != FcastData.undefval
                    && fcd5._d != FcastData.undefval
                    && fcd6._d != FcastData.undefval
                    && fcd7._d != FcastData.undefval
            )
            {

                // These short day letters are written to the day_N_textView views below. The same
                // variables are overwritten with the day of month once the date strings are
                // parsed, so those text views must be filled before that step or they would show
                // digits instead of letters.
                day_0_day = sdays[ fcd1._d ];
                day_1_day = sdays[ fcd2._d ];
                day_2_day = sdays[ fcd3._d ];
                day_3_day = sdays[ fcd4._d ];
                day_4_day = sdays[ fcd5._d ];
                day_5_day = sdays[ fcd6._d ];
                day_6_day = sdays[ fcd7._d ];

                dayname_00 = days[ fcd1._d ];
                dayname_01 = days[ fcd2._d ];
                dayname_02 = days[ fcd3._d ];
                dayname_03 = days[ fcd4._d ];
                dayname_04 = days[ fcd5._d ];
                dayname_05 = days[ fcd6._d ];
                dayname_06 = days[ fcd7._d ];
            }
            else
            {
                day_0_day = wrong_dates;
                day_1_day = wrong_dates;
                day_2_day = wrong_dates;
                day_3_day = wrong_dates;
                day_4_day = wrong_dates;
                day_5_day = wrong_dates;
                day_6_day = wrong_dates;

                dayname_00 = wrong_dates;
                dayname_01 = wrong_dates;
                dayname_02 = wrong_dates;
                dayname_03 = wrong_dates;
                dayname_04 = wrong_dates;
                dayname_05 = wrong_dates;
                dayname_06 = wrong_dates;
            }


            int emphasize_color = getResources().getColor(R.color.weekend_text_color);
            TextView day_0_dd = (TextView) adp.parentlayout.findViewById(R.id.day_0_textView);
            if(day_0_dd!=null)
            {
                // Written here while day_0_day still holds the short day letter; moving this after
                // the date parsing would show the day of month instead.
                day_0_dd.setText(day_0_day);
                // The day arrays start on Monday, so _d runs from 0 = Monday to 6 = Sunday and _d
                // > 4 selects Saturday and Sunday for the weekend color.
                if(fcd1._d > 4)  day_0_dd.setTextColor(emphasize_color);
                else              day_0_dd.setTextColor(Color.BLACK);
            }

            TextView day_1_dd = (TextView) adp.parentlayout.findViewById(R.id.day_1_textView);
            if(day_1_dd!=null)
            {
                day_1_dd.setText(day_1_day);
                if(fcd2._d > 4)  day_1_dd.setTextColor(emphasize_color);
                else              day_1_dd.setTextColor(Color.BLACK);
            }

            TextView day_2_dd = (TextView) adp.parentlayout.findViewById(R.id.day_2_textView);
            if(day_2_dd!=null)
            {
                day_2_dd.setText(day_2_day);
                if(fcd3._d > 4)  day_2_dd.setTextColor(emphasize_color);
                else              day_2_dd.setTextColor(Color.BLACK);
            }

            TextView day_3_dd = (TextView) adp.parentlayout.findViewById(R.id.day_3_textView);
            if(day_3_dd!=null)
            {
                day_3_dd.setText(day_3_day);
                if(fcd4._d > 4)  day_3_dd.setTextColor(emphasize_color);
                else              day_3_dd.setTextColor(Color.BLACK);
            }

            TextView day_4_dd = (TextView) adp.parentlayout.findViewById(R.id.day_4_textView);
            if(day_4_dd!=null)
            {
                day_4_dd.setText(day_4_day);
                if(fcd5._d > 4)  day_4_dd.setTextColor(emphasize_color);
                else              day_4_dd.setTextColor(Color.BLACK);
            }

            TextView day_5_dd = (TextView) adp.parentlayout.findViewById(R.id.day_5_textView);
            if(day_5_dd!=null)
            {
                day_5_dd.setText(day_5_day);
                if(fcd6._d > 4)  day_5_dd.setTextColor(emphasize_color);
                else              day_5_dd.setTextColor(Color.BLACK);
            }

            TextView day_6_dd = (TextView) adp.parentlayout.findViewById(R.id.day_6_textView);
            if(day_6_dd!=null)
            {
                day_6_dd.setText(day_6_day);
                if(fcd7._d > 4)  day_6_dd.setTextColor(emphasize_color);
                else              day_6_dd.setTextColor(Color.BLACK);
            }

            // Compared by reference, so only the undefstring instance itself counts as missing.
            // Characters 5-6 are taken as month and 8-9 as day, which assumes a yyyy-MM-dd layout;
            // a defined string shorter than 10 characters throws StringIndexOutOfBoundsException.
            if (fcd1._ds != FcastData.undefstring
                    && fcd2._ds != FcastData.undefstring
                    && fcd3._ds != FcastData.undefstring
                    && fcd4._ds != FcastData.undefstring
                    && fcd5._ds != FcastData.undefstring
                    && fcd6._ds != FcastData.undefstring
                    && fcd7._ds != FcastData.undefstring
            )
            {
                day_0_month = fcd1._ds.substring(5, 7);
                day_1_month = fcd2._ds.substring(5, 7);
                day_2_month = fcd3._ds.substring(5, 7);
                day_3_month = fcd4._ds.substring(5, 7);
                day_4_month = fcd5._ds.substring(5, 7);
                day_5_month = fcd6._ds.substring(5, 7);
                day_6_month = fcd7._ds.substring(5, 7);

                day_0_day = fcd1._ds.substring(8, 10);
                day_1_day = fcd2._ds.substring(8, 10);
                day_2_day = fcd3._ds.substring(8, 10);
                day_3_day = fcd4._ds.substring(8, 10);
                day_4_day = fcd5._ds.substring(8, 10);
                day_5_day = fcd6._ds.substring(8, 10);
                day_6_day = fcd7._ds.substring(8, 10);
            }
            else
            {
                day_0_month = wrong_dates;
                day_1_month = wrong_dates;
                day_2_month = wrong_dates;
                day_3_month = wrong_dates;
                day_4_month = wrong_dates;
                day_5_month = wrong_dates;
                day_6_month = wrong_dates;

                day_0_day = wrong_dates;
                day_1_day = wrong_dates;
                day_2_day = wrong_dates;
                day_3_day = wrong_dates;
                day_4_day = wrong_dates;
                day_5_day = wrong_dates;
                day_6_day = wrong_dates;
            }


            // Seven entries each, one per day column, in column order; final so the click
            // listeners below can capture them.
            final ArrayList<String> day_x_name = new ArrayList();
            day_x_name.add(dayname_00);
            day_x_name.add(dayname_01);
            day_x_name.add(dayname_02);
            day_x_name.add(dayname_03);
            day_x_name.add(dayname_04);
            day_x_name.add(dayname_05);
            day_x_name.add(dayname_06);

            final ArrayList<Integer> day_x_namecolor = new ArrayList();
            // Colors are read back from the views so the click handler reuses the weekend/black
            // choice made above; a missing view falls back to black.
            if(day_0_dd!=null)  day_x_namecolor.add(day_0_dd.getCurrentTextColor());
            else                day_x_namecolor.add(Color.BLACK);

            if(day_1_dd!=null)  day_x_namecolor.add(day_1_dd.getCurrentTextColor());
            else                day_x_namecolor.add(Color.BLACK);

            if(day_2_dd!=null)  day_x_namecolor.add(day_2_dd.getCurrentTextColor());
            else                day_x_namecolor.add(Color.BLACK);

            if(day_3_dd!=null)  day_x_namecolor.add(day_3_dd.getCurrentTextColor());
            else                day_x_namecolor.add(Color.BLACK);

            if(day_4_dd!=null)  day_x_namecolor.add(day_4_dd.getCurrentTextColor());
            else                day_x_namecolor.add(Color.BLACK);

            if(day_5_dd!=null)  day_x_namecolor.add(day_5_dd.getCurrentTextColor());
            else                day_x_namecolor.add(Color.BLACK);

            if(day_6_dd!=null)  day_x_namecolor.add(day_6_dd.getCurrentTextColor());
            else                day_x_namecolor.add(Color.BLACK);

            final ArrayList<String> day_x_month_day = new ArrayList();

            // Yields "MM.dd"; when the dates are undefined both parts are empty and the entry is
            // just ".".
            day_x_month_day.add(day_0_month+"."+day_0_day);
            day_x_month_day.add(day_1_month+"."+day_1_day);
            day_x_month_day.add(day_2_month+"."+day_2_day);
            day_x_month_day.add(day_3_month+"."+day_3_day);
            day_x_month_day.add(day_4_month+"."+day_4_day);
            day_x_month_day.add(day_5_month+"."+day_5_day);
            day_x_month_day.add(day_6_month+"."+day_6_day);


            TextView day_0_month_txtview = (TextView) adp.parentlayout.findViewById(R.id.date_month_0_textView);
            if(day_0_month_txtview!=null)
            {
                day_0_month_txtview.setText(day_0_month);
            }
            TextView day_0_day_txtview = (TextView) adp.parentlayout.findViewById(R.id.date_day_0_textView);
            if(day_0_day_txtview!=null)
            {
                day_0_day_txtview.setText(day_0_day);
            }

            TextView day_1_month_txtview = (TextView) adp.parentlayout.findViewById(R.id.date_month_1_textView);
            if(day_1_month_txtview!=null)
            {
                day_1_month_txtview.setText(day_1_month);
            }
            TextView day_1_day_txtview = (TextView) adp.parentlayout.findViewById(R.id.date_day_1_textView);
            if(day_1_day_txtview!=null)
            {
                day_1_day_txtview.setText(day_1_day);
            }

            TextView day_2_month_txtview = (TextView) adp.parentlayout.findViewById(R.id.date_month_2_textView);
            if(day_2_month_txtview!=null)
            {
                day_2_month_txtview.setText(day_2_month);
            }
            TextView day_2_day_txtview = (TextView) adp.parentlayout.findViewById(R.id.date_day_2_textView);
            if(day_2_day_txtview!=null)
            {
                day_2_day_txtview.setText(day_2_day);
            }

            TextView day_3_month_txtview = (TextView) adp.parentlayout.findViewById(R.id.date_month_3_textView);
            if(day_3_month_txtview!=null)
            {
                day_3_month_txtview.setText(day_3_month);
            }
            TextView day_3_day_txtview = (TextView) adp.parentlayout.findViewById(R.id.date_day_3_textView);
            if(day_3_day_txtview!=null)
            {
                day_3_day_txtview.setText(day_3_day);
            }

            TextView day_4_month_txtview = (TextView) adp.parentlayout.findViewById(R.id.date_month_4_textView);
            if(day_4_month_txtview!=null)
            {
                day_4_month_txtview.setText(day_4_month);
            }
            TextView day_4_day_txtview = (TextView) adp.parentlayout.findViewById(R.id.date_day_4_textView);
            if(day_4_day_txtview!=null)
            {
                day_4_day_txtview.setText(day_4_day);
            }

            TextView day_5_month_txtview = (TextView) adp.parentlayout.findViewById(R.id.date_month_5_textView);
            if(day_5_month_txtview!=null)
            {
                day_5_month_txtview.setText(day_5_month);
            }
            TextView day_5_day_txtview = (TextView) adp.parentlayout.findViewById(R.id.date_day_5_textView);
            if(day_5_day_txtview!=null)
            {
                day_5_day_txtview.setText(day_5_day);
            }

            TextView day_6_month_txtview = (TextView) adp.parentlayout.findViewById(R.id.date_month_6_textView);
            if(day_6_month_txtview!=null)
            {
                day_6_month_txtview.setText(day_6_month);
            }
            TextView day_6_day_txtview = (TextView) adp.parentlayout.findViewById(R.id.date_day_6_textView);
            if(day_6_day_txtview!=null)
            {
                day_6_day_txtview.setText(day_6_day);
            }


            int[] cgs = new int[6];

            cgs[0] = getApplicationContext().getResources().getColor(R.color.climgraph_1);
            cgs[1] = getApplicationContext().getResources().getColor(R.color.climgraph_2);
            cgs[2] = getApplicationContext().getResources().getColor(R.color.climgraph_3);
            cgs[3] = getApplicationContext().getResources().getColor(R.color.climgraph_4);
            cgs[4] = getApplicationContext().getResources().getColor(R.color.climgraph_5);
            cgs[5] = getApplicationContext().getResources().getColor(R.color.climgraph_6);

            int hn = sharedPrefs.getInt("meteora_t2_values", 0);


            ArrayList<FcastData> fcts = new ArrayList();
            // legyen belőlük 9 elemű
            fcts.add(fcd0);
            fcts.add(fcd1);
            fcts.add(fcd2);
            fcts.add(fcd3);
            fcts.add(fcd4);
            fcts.add(fcd5);
            fcts.add(fcd6);
            fcts.add(fcd7);
            fcts.add(fcd8);

            // fcts passes fcd0..fcd8 in order; hn is the meteora_t2_values preference, 0 when
            // unset.
            gb = Graphmapper.getSixhTBitmap(getApplicationContext(), (int)ww, (int)wh, fcts, cgs, adp.climDataList, sixactionSixhDataList, hn, 160);
            graphimage = (ImageView) adp.parentlayout.findViewById(R.id.tGraphImageView);
            if(graphimage!=null)                                 graphimage.setImageBitmap(gb);


            // Only 0 and 1 are handled; any other value leaves prGraphImageView and the per-slot
            // wind images as the previous call left them.
            int bottom_region = sharedPrefs.getInt("meteora_bottom_region", 0);
            if(bottom_region == 0) // 0 = precipitation graph with wind barbs
            {
                gb = Graphmapper.getSixhPrBitmap(getApplicationContext(), (int)ww, (int)hh, false, false, sixactionSixhDataList);
                graphimage = (ImageView) adp.parentlayout.findViewById(R.id.prGraphImageView);
                if(graphimage!=null)                                 graphimage.setImageBitmap(gb);

                for (int itr=0;itr<sixactionSixhDataList.size();itr++)
                {
                    SixhData sixh = sixactionSixhDataList.get(itr);

                    // Slots with an undefined or zero weather code are skipped, so their wind
                    // image keeps whatever was set before.
                    if (sixh._w != SixhData.undefval && sixh._w!=0 )
                    {
                        // Views are resolved by name at run time, so the layout must declare
                        // wdg_imageView_N for each index of the list. _wd is used as an index into
                        // winddirlist_rot and must lie within that array.
                        int resid = getApplicationContext().getResources().getIdentifier("wdg_imageView_"+itr, "id", getApplicationContext().getPackageName());

                        // A null WindBarb leaves the slot's image unchanged.
                        WindBarb wb = Bitmapper.getWindBarb( MyMapFragment.winddirlist_rot[sixh._wd], sixh._wg, false );
                        if(wb!=null)
                        {
                            gb = wb.bitmap;
                            graphimage = (ImageView) adp.parentlayout.findViewById(resid);
                            if(graphimage!=null)                                 graphimage.setImageBitmap(gb);
                        }
                    }
                }
            }
            else if (bottom_region == 1) // 1 = wind speed and gust graph with wind arrows
            {
                int wscol = getApplicationContext().getResources().getColor(R.color.meteogram_ws_color);
                int wgcol = getApplicationContext().getResources().getColor(R.color.meteogram_wg_color);

                gb = Graphmapper.getSixhWsBitmap(getApplicationContext(), (int)ww, (int)hh, false, wscol, wgcol, false, sixactionSixhDataList);
                graphimage = (ImageView) adp.parentlayout.findViewById(R.id.prGraphImageView);
                if(graphimage!=null)                                 graphimage.setImageBitmap(gb);

                for (int itr=0;itr<sixactionSixhDataList.size();itr++)
                {
                    SixhData sixh = sixactionSixhDataList.get(itr);

                    if (sixh._w != SixhData.undefval && sixh._w!=0 )
                    {
                        int resid = getApplicationContext().getResources().getIdentifier("wdg_imageView_"+itr, "id", getApplicationContext().getPackageName());

                        // A null arrow bitmap leaves the slot's image unchanged.
                        gb = Bitmapper.getWindArrow( MyMapFragment.winddirlist_rot[sixh._wd], sixh._wg, false );
                        if(gb!=null)
                        {
                            graphimage = (ImageView) adp.parentlayout.findViewById(resid);
                            if(graphimage!=null)                                 graphimage.setImageBitmap(gb);
                        }
                    }
                }
            }

            for (int itr=0;itr<sixactionSixhDataList.size();itr++)
            {
                SixhData sixh = sixactionSixhDataList.get(itr);

                if (sixh._w != SixhData.undefval && sixh._w!=0 )
                {
                    int resid;

                    boolean isNight =false;
                    // Positions 0 and 3 of every group of four (indices 0, 3, 4, 7, 8, ...) get
                    // the night icon. This depends only on the slot index, not on tzoffset, so
                    // shifting the hour labels does not move the night icons.
                    if( (itr%4==0) || ((itr+1)%4==0) ) isNight=true;

                    String nights = "";
                    if(isNight) nights = "_n";

                    resid = getApplicationContext().getResources().getIdentifier("w_imageView_" + itr, "id", getApplicationContext().getPackageName());

                    graphimage = (ImageView) adp.parentlayout.findViewById(resid);

                    // The drawable name is pro_forecast_<code>, with _n appended for night slots;
                    // a code can occur in both day and night slots, so both variants get looked
                    // up.
                    if(graphimage!=null)   graphimage.setImageResource(getForecastDrawableId(getApplicationContext(), "pro_forecast_" + sixh._w + nights) );
                }
            }

            for (int itr=0;itr<sixactionSixhDataList.size();itr++)
            {
                final SixhData sixhData = sixactionSixhDataList.get(itr);

                if (sixhData._w != SixhData.undefval && sixhData._w!=0 )
                {
                    // Listeners are attached only for slots with a valid weather code; other click
                    // layouts keep any listener set by an earlier call.
                    int resid = getApplicationContext().getResources().getIdentifier("click_layout_" + itr, "id", getApplicationContext().getPackageName());

                    final LinearLayout click_layout = (LinearLayout) adp.parentlayout.findViewById(resid);
                    if (click_layout != null)
                    {
                        // Copies for capture in the anonymous listener. tzoffset is frozen at this
                        // call, so a changed local-time preference reaches the click handler only
                        // after update_meteogram runs again.
                        final int ind_i = itr;
                        final int offset_final = tzoffset;

                        View.OnClickListener ocl = new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                MetDroidActivity.this.ClickLayoutClick(sixhData, ind_i, click_layout, day_x_name, day_x_namecolor, day_x_month_day, offset_final);
                            }
                        };
                        click_layout.setOnClickListener(ocl);
                    }
                }
            }

        }
        else
        {
            if(data_layout!=null)                                 data_layout.setVisibility(View.INVISIBLE);

            // 28 matches the time labels time_textView_0..27: seven days of four six-hour slots.
            // Clearing the listeners stops taps from reaching ClickLayoutClick with data from an
            // earlier call while the layout is hidden.
            for (int itr=0;itr< 28; itr++)
            {
                int resid = getApplicationContext().getResources().getIdentifier("click_layout_" + itr, "id", getApplicationContext().getPackageName());

                LinearLayout click_layout = (LinearLayout) adp.parentlayout.findViewById(resid);
                if (click_layout != null)
                {
                    click_layout.setOnClickListener(null);
                }
            }
        }
    }


}
