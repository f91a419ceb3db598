package hu.raldavo.meteora;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MetDroidActivity extends AppCompatActivity implements ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener {

	private CharSequence mTitle;

	private Toolbar toolbar;

	public int current_page_id;
	public HashMap<Integer,Integer> page_menutitle_map;

	LocalDataProcessor localDataProcessor=null;

	String forecastURL_0="/elorejelzes/ma";
	String forecastURL_1="/elorejelzes/holnap";
	String forecastURL_2="/elorejelzes/holnaputan";
	String forecastURL_3="/elorejelzes/hosszutav/3";


	/**
	 * Switches the four day columns between a selected view and a plain one, based on
	 * processor.six_action. A value of -1 or below means no day is selected. Then the 6-hour
	 * widgets are hidden and the max/min rows and the chart are shown again.
	 */
	private void onSixAction(final PreswAbstractDataProcessor processor) {

		int ujmap_nameall_bg=0;
		int ujmap_alertall_bg=0;
		int ujmap_normal_name_bg=0;
		int ujmap_normal_alert_bg=0;
		int ujmap_select_name_bg=0;
		int ujmap_select_alert_bg=0;
		int ujmap_cover_bg=0;
		int ujmap_select_cover_bg=0;


		// Any colour not read stays 0, which as an ARGB int is fully transparent. Views painted
		// with it will show what lies behind them.
		if (getResources() != null) {
			try {
				// getColor(int, Theme) exists only from API 23 (M). Older devices must use the
				// one-argument form.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
					ujmap_nameall_bg = getResources().getColor(R.color.ujmap_nameall_bg, null);
					ujmap_alertall_bg = getResources().getColor(R.color.ujmap_alertall_bg, null);
					ujmap_normal_name_bg = getResources().getColor(R.color.ujmap_normal_name_bg, null);
					ujmap_normal_alert_bg = getResources().getColor(R.color.ujmap_normal_alert_bg, null);
					ujmap_select_name_bg = getResources().getColor(R.color.ujmap_select_name_bg, null);
					ujmap_select_alert_bg = getResources().getColor(R.color.ujmap_select_alert_bg, null);
					ujmap_cover_bg = getResources().getColor(R.color.ujmap_cover_bg, null);
					ujmap_select_cover_bg = getResources().getColor(R.color.ujmap_select_cover_bg, null);
				} else {

					ujmap_nameall_bg = getResources().getColor(R.color.ujmap_nameall_bg);
					ujmap_alertall_bg = getResources().getColor(R.color.ujmap_alertall_bg);
					ujmap_normal_name_bg = getResources().getColor(R.color.ujmap_normal_name_bg);
					ujmap_normal_alert_bg = getResources().getColor(R.color.ujmap_normal_alert_bg);
					ujmap_select_name_bg = getResources().getColor(R.color.ujmap_select_name_bg);
					ujmap_select_alert_bg = getResources().getColor(R.color.ujmap_select_alert_bg);
					ujmap_cover_bg = getResources().getColor(R.color.ujmap_cover_bg);
					ujmap_select_cover_bg = getResources().getColor(R.color.ujmap_select_cover_bg);
				}
			}catch(Resources.NotFoundException ignored){
				// colours not yet read stay 0
			};
		}


		// Each of the four day checks below is a separate if, not an else-if. Every day therefore
		// gets exactly one of the two colour sets on each call.
		if (processor.six_action > -1) {

			updateSixAction(processor);

			// forecast URL of the selected day, empty if none is selected
			String param="";

			if (processor.six_action==0) {
				param = forecastURL_0;

				View v=processor.parentlayout.findViewById(R.id.napname_layout_0);
				if (v!=null) v.setBackgroundColor(ujmap_select_name_bg);
				v=processor.parentlayout.findViewById(R.id.layout_warning_nap_0);
				if (v!=null) v.setBackgroundColor(ujmap_select_alert_bg);
				v=processor.parentlayout.findViewById(R.id.opacity_filter_0);
				if (v!=null) v.setBackgroundColor(ujmap_select_cover_bg);


			}else{
				View v=processor.parentlayout.findViewById(R.id.napname_layout_0);
				if (v!=null) v.setBackgroundColor(ujmap_normal_name_bg);
				v=processor.parentlayout.findViewById(R.id.layout_warning_nap_0);
				if (v!=null) v.setBackgroundColor(ujmap_normal_alert_bg);
				v=processor.parentlayout.findViewById(R.id.opacity_filter_0);
				if (v!=null) v.setBackgroundColor(ujmap_cover_bg);

			}



			if (processor.six_action==1) {
				param = forecastURL_1;

				View v=processor.parentlayout.findViewById(R.id.napname_layout_1);
				if (v!=null) v.setBackgroundColor(ujmap_select_name_bg);
				v=processor.parentlayout.findViewById(R.id.layout_warning_nap_1);
				if (v!=null) v.setBackgroundColor(ujmap_select_alert_bg);
				v=processor.parentlayout.findViewById(R.id.opacity_filter_1);
				if (v!=null) v.setBackgroundColor(ujmap_select_cover_bg);


			}else{
				View v=processor.parentlayout.findViewById(R.id.napname_layout_1);
				if (v!=null) v.setBackgroundColor(ujmap_normal_name_bg);
				v=processor.parentlayout.findViewById(R.id.layout_warning_nap_1);
				if (v!=null) v.setBackgroundColor(ujmap_normal_alert_bg);
				v=processor.parentlayout.findViewById(R.id.opacity_filter_1);
				if (v!=null) v.setBackgroundColor(ujmap_cover_bg);

			}



			if (processor.six_action==2) {
				param = forecastURL_2;

				View v=processor.parentlayout.findViewById(R.id.napname_layout_2);
				if (v!=null) v.setBackgroundColor(ujmap_select_name_bg);
				v=processor.parentlayout.findViewById(R.id.layout_warning_nap_2);
				if (v!=null) v.setBackgroundColor(ujmap_select_alert_bg);
				v=processor.parentlayout.findViewById(R.id.opacity_filter_2);
				if (v!=null) v.setBackgroundColor(ujmap_select_cover_bg);


			}else{
				View v=processor.parentlayout.findViewById(R.id.napname_layout_2);
				if (v!=null) v.setBackgroundColor(ujmap_normal_name_bg);
				v=processor.parentlayout.findViewById(R.id.layout_warning_nap_2);
				if (v!=null) v.setBackgroundColor(ujmap_normal_alert_bg);
				v=processor.parentlayout.findViewById(R.id.opacity_filter_2);
				if (v!=null) v.setBackgroundColor(ujmap_cover_bg);

			}



			if (processor.six_action==3) {
				param = forecastURL_3;

				View v=processor.parentlayout.findViewById(R.id.napname_layout_3);
				if (v!=null) v.setBackgroundColor(ujmap_select_name_bg);
				v=processor.parentlayout.findViewById(R.id.layout_warning_nap_3);
				if (v!=null) v.setBackgroundColor(ujmap_select_alert_bg);
				v=processor.parentlayout.findViewById(R.id.opacity_filter_3);
				if (v!=null) v.setBackgroundColor(ujmap_select_cover_bg);


			}else{
				View v=processor.parentlayout.findViewById(R.id.napname_layout_3);
				if (v!=null) v.setBackgroundColor(ujmap_normal_name_bg);
				v=processor.parentlayout.findViewById(R.id.layout_warning_nap_3);
				if (v!=null) v.setBackgroundColor(ujmap_normal_alert_bg);
				v=processor.parentlayout.findViewById(R.id.opacity_filter_3);
				if (v!=null) v.setBackgroundColor(ujmap_cover_bg);

			}


			// Anonymous listeners can only capture final locals. The value is fixed at the time of
			// this call, so the listeners must be set again whenever the selection changes.
			final String passparam = param;

			View bottom_clone_include = processor.parentlayout.findViewById(R.id.bottom_clone_include);

			if (bottom_clone_include!=null) {

				// All four 6-hour widgets get the same URL, the one of the selected day, whichever
				// widget is tapped.
				LinearLayout widget6OrasNapLayout = bottom_clone_include.findViewById(R.id.widget_6oras_nap_0);
				if (widget6OrasNapLayout != null) {
					widget6OrasNapLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(final View view) {

							forecastClicked(view,passparam);

						}
					});
				}

				widget6OrasNapLayout = bottom_clone_include.findViewById(R.id.widget_6oras_nap_1);
				if (widget6OrasNapLayout != null) {
					widget6OrasNapLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(final View view) {

							forecastClicked(view,passparam);

						}
					});
				}

				widget6OrasNapLayout = bottom_clone_include.findViewById(R.id.widget_6oras_nap_2);
				if (widget6OrasNapLayout != null) {
					widget6OrasNapLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(final View view) {

							forecastClicked(view,passparam);

						}
					});
				}

				widget6OrasNapLayout = bottom_clone_include.findViewById(R.id.widget_6oras_nap_3);
				if (widget6OrasNapLayout != null) {
					widget6OrasNapLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(final View view) {

							forecastClicked(view,passparam);

						}
					});
				}

			}



			View v;
			v=processor.parentlayout.findViewById(R.id.widget_6oras_nap_0);
			if (v!=null) v.setVisibility(View.VISIBLE);
			v=processor.parentlayout.findViewById(R.id.widget_6oras_nap_1);
			if (v!=null) v.setVisibility(View.VISIBLE);
			v=processor.parentlayout.findViewById(R.id.widget_6oras_nap_2);
			if (v!=null) v.setVisibility(View.VISIBLE);
			v=processor.parentlayout.findViewById(R.id.widget_6oras_nap_3);
			if (v!=null) v.setVisibility(View.VISIBLE);

			v=processor.parentlayout.findViewById(R.id.max_es_min_linlayout_0);
			if (v!=null) v.setVisibility(View.GONE);
			v=processor.parentlayout.findViewById(R.id.max_es_min_linlayout_1);
			if (v!=null) v.setVisibility(View.GONE);
			v=processor.parentlayout.findViewById(R.id.max_es_min_linlayout_2);
			if (v!=null) v.setVisibility(View.GONE);
			v=processor.parentlayout.findViewById(R.id.max_es_min_linlayout_3);
			if (v!=null) v.setVisibility(View.GONE);

			// Reference comparison. The local processor's layout uses a pager with a circle
			// indicator where other processors show a chart image. Each kind hides only its own
			// view.
			if (processor==localDataProcessor) {
				v=processor.parentlayout.findViewById(R.id.pager);
				if (v!=null) v.setVisibility(View.GONE);
				v=processor.parentlayout.findViewById(R.id.circle_indicator_layout);
				if (v!=null) v.setVisibility(View.GONE);
			}else{
				v=processor.parentlayout.findViewById(R.id.widget_imageview_grafikon);
				if (v!=null) v.setVisibility(View.GONE);
			}


		}else{

			View v;
			v=processor.parentlayout.findViewById(R.id.widget_6oras_nap_0);
			if (v!=null) v.setVisibility(View.GONE);
			v=processor.parentlayout.findViewById(R.id.widget_6oras_nap_1);
			if (v!=null) v.setVisibility(View.GONE);
			v=processor.parentlayout.findViewById(R.id.widget_6oras_nap_2);
			if (v!=null) v.setVisibility(View.GONE);
			v=processor.parentlayout.findViewById(R.id.widget_6oras_nap_3);
			if (v!=null) v.setVisibility(View.GONE);

			// With no day selected, the covers become transparent rather than ujmap_cover_bg. This
			// differs from how unselected days look while another day is selected.
			v=processor.parentlayout.findViewById(R.id.opacity_filter_0);
			if (v!=null) v.setBackgroundColor(Color.TRANSPARENT);
			v=processor.parentlayout.findViewById(R.id.opacity_filter_1);
			if (v!=null) v.setBackgroundColor(Color.TRANSPARENT);
			v=processor.parentlayout.findViewById(R.id.opacity_filter_2);
			if (v!=null) v.setBackgroundColor(Color.TRANSPARENT);
			v=processor.parentlayout.findViewById(R.id.opacity_filter_3);
			if (v!=null) v.setBackgroundColor(Color.TRANSPARENT);


			v=processor.parentlayout.findViewById(R.id.napname_layout_0);
			if (v!=null) v.setBackgroundColor(ujmap_normal_name_bg);
			v=processor.parentlayout.findViewById(R.id.layout_warning_nap_0);
			if (v!=null) v.setBackgroundColor(ujmap_normal_alert_bg);


			v=processor.parentlayout.findViewById(R.id.napname_layout_1);
			if (v!=null) v.setBackgroundColor(ujmap_normal_name_bg);
			v=processor.parentlayout.findViewById(R.id.layout_warning_nap_1);
			if (v!=null) v.setBackgroundColor(ujmap_normal_alert_bg);

			v=processor.parentlayout.findViewById(R.id.napname_layout_2);
			if (v!=null) v.setBackgroundColor(ujmap_normal_name_bg);
			v=processor.parentlayout.findViewById(R.id.layout_warning_nap_2);
			if (v!=null) v.setBackgroundColor(ujmap_normal_alert_bg);

			v=processor.parentlayout.findViewById(R.id.napname_layout_3);
			if (v!=null) v.setBackgroundColor(ujmap_normal_name_bg);
			v=processor.parentlayout.findViewById(R.id.layout_warning_nap_3);
			if (v!=null) v.setBackgroundColor(ujmap_normal_alert_bg);


			v=processor.parentlayout.findViewById(R.id.max_es_min_linlayout_0);
			if (v!=null) v.setVisibility(View.VISIBLE);
			v=processor.parentlayout.findViewById(R.id.max_es_min_linlayout_1);
			if (v!=null) v.setVisibility(View.VISIBLE);
			v=processor.parentlayout.findViewById(R.id.max_es_min_linlayout_2);
			if (v!=null) v.setVisibility(View.VISIBLE);
			v=processor.parentlayout.findViewById(R.id.max_es_min_linlayout_3);
			if (v!=null) v.setVisibility(View.VISIBLE);


			if (processor==localDataProcessor) {
				v=processor.parentlayout.findViewById(R.id.pager);
				if (v!=null) v.setVisibility(View.VISIBLE);
				v=processor.parentlayout.findViewById(R.id.circle_indicator_layout);
				if (v!=null) v.setVisibility(View.VISIBLE);
			}else{
				v=processor.parentlayout.findViewById(R.id.widget_imageview_grafikon);
				if (v!=null) v.setVisibility(View.VISIBLE);
			}

		}

	}


	@Override
	public void setTitle(CharSequence title) {
		mTitle = title;
		// getSupportActionBar() returns null when no action bar or toolbar has been set. This call
		// relies on one being present.
		getSupportActionBar().setTitle(mTitle);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		if (menu!=null) {
			// Matched on the simple class name only, so any class named MenuBuilder qualifies.
			// setOptionalIconsVisible is not public, which is why it is reached by reflection to
			// show icons in the overflow menu.
			if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
				try {
					Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
					m.setAccessible(true);
					m.invoke(menu, true);
				} catch (NoSuchMethodException e) {
					// menu icons are optional
				} catch (Exception e) {
					// Apart from the method being missing, a failure here (access or invocation)
					// ends in an unchecked exception.
					throw new RuntimeException(e);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}


	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}


	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {


		// Only the action bar's menu gets the icon treatment. Other panel menus pass through
		// unchanged.
		if(featureId == Window.FEATURE_ACTION_BAR && menu != null){
			if(menu.getClass().getSimpleName().equals("MenuBuilder")){
				try{
					Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
					m.setAccessible(true);
					m.invoke(menu, true);
				}
				catch(NoSuchMethodException e){
					// menu icons are optional
				}
				catch(Exception e){
					throw new RuntimeException(e);
				}
			}
		}
		return super.onMenuOpened(featureId, menu);
	}



	/**
	 * Each entry must be the id of a TextView, or the cast inside findViewById throws
	 * ClassCastException. Ids not found in the layout are skipped. color is a colour resource id,
	 * resolved once per found view.
	 */
	private void setTextViewColor(ArrayList<Integer> views,int color) {

		int c;
		for (int i=0;i<views.size();i++){
			TextView v=findViewById(views.get(i));
			if (v!=null){
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
					c=getResources().getColor(color,null);
				else
					c=getResources().getColor(color);

				v.setTextColor(c);
			}
		}

	}


	/**
	 * The checkbox state comes only from whether a stored email exists. The stored password is not
	 * checked. When an email is stored, both fields are filled and locked. Otherwise the fields
	 * are left as they are.
	 */
	private void init_emails() {

		final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		EditText emailEditText=findViewById(R.id.emailEditText);
		EditText jelszoEditText=findViewById(R.id.jelszoEditText);
		CheckBox meteszCheckBox=findViewById(R.id.meteszCheckBox);

		if (meteszCheckBox!=null&&emailEditText!=null&&jelszoEditText!=null) {

			// setChecked below does not fire an OnClickListener. Only a user tap saves the config,
			// never the restore of the stored state.
			meteszCheckBox.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					boolean on = ((CheckBox) v).isChecked();
					saveMeteszConfig(on);
				}
			});

			String email = sharedPref.getString("metesz_email", "");
			String jelszo = sharedPref.getString("metesz_password", "");
			if (email.length() == 0) {
				meteszCheckBox.setChecked(false);
			} else {
				meteszCheckBox.setChecked(true);
				emailEditText.setText(email);
				jelszoEditText.setText(jelszo);
				emailEditText.setEnabled(false);
				emailEditText.setFocusable(false);
				jelszoEditText.setEnabled(false);
				jelszoEditText.setFocusable(false);
			}
		}
	}


	/**
	 * Notification channels exist only from API 26 (O); older versions need none. Creating a
	 * channel whose id already exists does not change its importance, lights or vibration.
	 * Changing those needs a new id from the string resources.
	 */
	private void createNotificationChannels()
	{
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
		{
			final List<NotificationChannel> channelList = new ArrayList<>();


			final String alertName = getString(R.string.meteora_channel_alert_name);
			final String alertDescription = getString(R.string.meteora_channel_alert_description);
			final int alertImportance = NotificationManager.IMPORTANCE_HIGH;

			NotificationChannel alertChannel =
					new NotificationChannel(getString(R.string.meteora_channel_alert_id), alertName, alertImportance);

			alertChannel.setDescription(alertDescription);
			alertChannel.enableLights(true);
			alertChannel.enableVibration(true);
			// The pattern alternates off and on times in milliseconds, starting with a wait. Six
			// values of 500 give three 500 ms buzzes after a 500 ms delay, about 3 s in all.
			alertChannel.setVibrationPattern(new long[]{500, 500, 500, 500, 500, 500});
			channelList.add(alertChannel);



			final String lakeName = getString(R.string.meteora_channel_lake_name);
			final String lakeDescription = getString(R.string.meteora_channel_lake_description);
			final int lakeImportance = NotificationManager.IMPORTANCE_HIGH;

			NotificationChannel lakeChannel =
					new NotificationChannel(getString(R.string.meteora_channel_lake_id), lakeName, lakeImportance);

			lakeChannel.setDescription(lakeDescription);
			lakeChannel.enableLights(true);
			lakeChannel.enableVibration(true);
			// Same layout with 250 ms steps. This gives three shorter buzzes over about 1.5 s, so
			// this channel feels different from the alert channel.
			lakeChannel.setVibrationPattern(new long[]{250, 250, 250, 250, 250, 250});
			channelList.add(lakeChannel);



			final String warningName = getString(R.string.meteora_channel_warning_name);
			final String warningDescription = getString(R.string.meteora_channel_warning_description);
			// No lights or vibration are set for this channel or the two after it, so they keep
			// the system defaults for their importance.
			final int warningImportance = NotificationManager.IMPORTANCE_DEFAULT;
			NotificationChannel warningChannel =
					new NotificationChannel(getString(R.string.meteora_channel_warning_id), warningName, warningImportance);
			warningChannel.setDescription(warningDescription);
			channelList.add(warningChannel);



			final String customName = getString(R.string.meteora_channel_custom_name);
			final String customDescription = getString(R.string.meteora_channel_custom_description);
			final int customImportance = NotificationManager.IMPORTANCE_HIGH;
			NotificationChannel customChannel =
					new NotificationChannel(getString(R.string.meteora_channel_custom_id), customName, customImportance);
			customChannel.setDescription(customDescription);
			channelList.add(customChannel);



			final String otherName = getString(R.string.meteora_channel_other_name);
			final String otherDescription = getString(R.string.meteora_channel_other_description);
			final int otherImportance = NotificationManager.IMPORTANCE_LOW;
			NotificationChannel otherChannel =
					new NotificationChannel(getString(R.string.meteora_channel_other_id), otherName, otherImportance);
			otherChannel.setDescription(otherDescription);
			channelList.add(otherChannel);


			final NotificationManager notificationManager =
					getSystemService(NotificationManager.class);

			/*
			 * Creates all of the channels.
			 */
			notificationManager.createNotificationChannels(channelList);
		}
	}


	public void updateToolbar() {
		// page_menutitle_map must hold current_page_id. get returns an Integer that is unboxed to
		// select setTitle(int). A missing entry throws NullPointerException.
		toolbar.setTitle(page_menutitle_map.get(current_page_id));
		// Rebuilds the options menu, which runs onPrepareOptionsMenu again.
		invalidateOptionsMenu();
	}

	/**
	 * resid must be a string resource id. The toolbar's menu items are removed before the title is
	 * set.
	 */
	public void clearMenuAndSetTitle(int resid) {
		toolbar.getMenu().clear();
		toolbar.setTitle(resid);
	}

}
