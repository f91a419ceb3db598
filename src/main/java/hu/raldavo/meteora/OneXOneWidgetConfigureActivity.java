/*
 * Configures a new 1x1 widget. The activity reads the widget id from the launching intent and
 * returns a cancelled result unless the user confirms. On OK it maps the checked radio button to a
 * TYPE constant and stores it under TYPE_1X1_KEY_ in a preferences file named after the widget id.
 * It then flags needs_widgetupdate in the default preferences, broadcasts to
 * MetAppWidgetAlarmReceiver, schedules the update alarm and returns RESULT_OK with the id.
 */
package hu.raldavo.meteora;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class OneXOneWidgetConfigureActivity extends Activity {
    private final String TAG="1x1 Widget.Conf.Act.";

    int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    /**
     * TYPE_NONE is never chosen by this screen, and TYPE_IDOKEP is both the fallback for an
     * unmatched button and the default when reading the stored type.
     */
    static final int TYPE_NONE    = -1;
    static final int TYPE_IDOKEP  = 0;
    static final int TYPE_TEMP    = 1;
    static final int TYPE_WIND    = 2;
    static final int TYPE_PARA    = 3;
    static final int TYPE_LEGNYOM = 4;
    static final int TYPE_LATASTAV= 5;
    static final int TYPE_ALERT   = 6;
    static final int TYPE_WARNING = 7;
    static final int TYPE_PRECI   = 8;

    static final String TYPE_1X1_KEY_ = "TYPE_1X1_KEY_";

    RadioGroup radioGroup_overlay = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            appWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);

        }

        Intent resultValue = new Intent()
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        // The cancelled result is set first, so leaving with back or through the invalid-id branch
        // tells the widget host the configuration failed and the widget is not placed.
        setResult(RESULT_CANCELED, resultValue);

        this.setContentView(R.layout.widget_1x1_conf_layout);

        View widget_buttonConfOK = findViewById(R.id.buttonConfOK_1x1);
        widget_buttonConfOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Context context = OneXOneWidgetConfigureActivity.this;

                radioGroup_overlay = findViewById(R.id.radioGroup_overlay);
                RadioButton variable_button =
                        OneXOneWidgetConfigureActivity.this.findViewById(
                                radioGroup_overlay.getCheckedRadioButtonId());

                int type_of;
                // Buttons without a case here, including the one meant for TYPE_IDOKEP, fall to
                // the default.
                switch (variable_button.getId()) {
                    case R.id.radioButton_1x1_temp:
                        type_of = TYPE_TEMP;
                        break;
                    case R.id.radioButton_1x1_wind:
                        type_of = TYPE_WIND;
                        break;
                    case R.id.radioButton_1x1_para:
                        type_of = TYPE_PARA;
                        break;
                    case R.id.radioButton_1x1_preci:
                        type_of = TYPE_PRECI;
                        break;
                    case R.id.radioButton_1x1_legnyom:
                        type_of = TYPE_LEGNYOM;
                        break;
                    case R.id.radioButton_1x1_latas:
                        type_of = TYPE_LATASTAV;
                        break;
                    case R.id.radioButton_1x1_alert:
                        type_of = TYPE_ALERT;
                        break;
                    case R.id.radioButton_1x1_warning:
                        type_of = TYPE_WARNING;
                        break;
                    default:
                        type_of = TYPE_IDOKEP;
                        break;
                }

                // Each widget instance gets its own preferences file, for example
                // MetDroidAppWidget_12 for id 12, so widgets on one screen can show different
                // variables.
                SharedPreferences widget_prefs = context.getSharedPreferences(
                        "MetDroidAppWidget_" + appWidgetId, Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = widget_prefs.edit();

                edit.putInt(TYPE_1X1_KEY_, type_of);
                // commit writes synchronously, so the stored type and the update flag are on disk
                // before the broadcast below asks for a widget refresh.
                edit.commit();

                SharedPreferences all_prefs = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor ed = all_prefs.edit();
                ed.putBoolean("needs_widgetupdate", true);
                ed.commit();

                Intent alarmintent = new Intent(OneXOneWidgetConfigureActivity.this, MetAppWidgetAlarmReceiver.class);
                // reschedule false asks the receiver for an update without rescheduling; the
                // separate scheduleWidgetUpdateAlarm call arranges later updates.
                alarmintent.putExtra("reschedule", false);
                context.sendBroadcast(alarmintent);

                StartWidgetUpdateOnBoot sut = new StartWidgetUpdateOnBoot();
                sut.scheduleWidgetUpdateAlarm(context, 50);

                // return appwidget id

                OneXOneWidgetConfigureActivity.this.setResult(RESULT_OK, resultValue);
                OneXOneWidgetConfigureActivity.this.finish();
            }
        });

        // Without a valid id there is no widget to configure, so the activity closes with the
        // cancelled result already set.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        } else {
            SharedPreferences widget_prefs = this.getSharedPreferences(
                    "MetDroidAppWidget_" + appWidgetId, Context.MODE_PRIVATE);
            int widget_type = widget_prefs.getInt(TYPE_1X1_KEY_, TYPE_IDOKEP);
        }
    }
}
