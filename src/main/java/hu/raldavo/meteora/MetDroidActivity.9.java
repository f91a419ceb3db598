package hu.raldavo.meteora;
import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MetDroidActivity extends AppCompatActivity
        implements ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener
{
	String meteszURL_1 = "https://m_met-esz.raldavo.hu/auth?username=";
	String meteszURL_2 = "&password=";

	String WRITE_STORAGE_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;

	Menu appmenu = null;

	private String mCurrentPhotoUriString = null;
	List<PreswAbstractDataProcessor> myplaces_list = new ArrayList<PreswAbstractDataProcessor>();

	public HashMap<Integer, Integer> page_menu_map;
	public int current_page_id;

	//My places
	BalatonWDataProcessor balatonWDataProcessor;
	BalatonCDataProcessor balatonCDataProcessor;
	BalatonEDataProcessor balatonEDataProcessor;
	VelenceiDataProcessor velenceiDataProcessor;
	TiszaDataProcessor tiszaDataProcessor;
	public AlertDialog fontos_alertDialog = null;
	public PlatformMapPlacesHelper platformMapPlacesHelper;

	private void dispatchTakePictureIntent(int actionCode)
	{
		try
		{
			if (Build.VERSION.SDK_INT < 30)
			{
				if (ContextCompat.checkSelfPermission(this, WRITE_STORAGE_PERMISSION) != PackageManager.PERMISSION_GRANTED)
				{
					Toast.makeText(this, "A tárhelyhez engedélyezni kell a hozzáférést ahhoz, hogy a fényképet lementhessük és elküldhessük.", Toast.LENGTH_LONG).show();
					return;
				}
			}

			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri uri_empty_mediastore = null;
			try
			{
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
				String file_timestamp_portion = sdf.format(new Date());
				uri_empty_mediastore = ARSaveImageAsyncTask.getEmptyMediaStoreUri(this, file_timestamp_portion, "photo", null, false);
				if (uri_empty_mediastore != null)
					mCurrentPhotoUriString = uri_empty_mediastore.toString();
			}
			catch (Exception e)
			{
				Toast.makeText(this, "Sajnos nem éri el a program a kamerát.", Toast.LENGTH_LONG).show();
			}

			if (uri_empty_mediastore != null)
			{
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri_empty_mediastore);

				if (takePictureIntent.resolveActivity(getPackageManager()) != null)
				{
					startActivityForResult(takePictureIntent, actionCode);
				}
				else
				{
					Toast.makeText(this, "Sajnos nem találja a program a kamerát.", Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, "Sajnos nem éri el a program a kamerát.", Toast.LENGTH_LONG).show();
			}
		}
		catch (ActivityNotFoundException e)
		{
			Toast.makeText(this, "Sajnos nem találja a program a kamera appot.", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == 43)
		{
			if (resultCode != RESULT_OK)
			{
				Toast.makeText(MetDroidActivity.this, "A kért helymeghatározási beállítások nélkül a riasztás és egyéb adatszolgáltatási funkciók nem fognak működni!", Toast.LENGTH_LONG).show();
			}
		}
		else if (requestCode == 51)
		{
			if (resultCode == RESULT_OK)
			{
				MetApplication metapp = (MetApplication) getApplicationContext();
				metapp.locationUpdateRequest(this);
			}
			else
			{
				Toast.makeText(MetDroidActivity.this, "A kért helymeghatározási beállítások nélkül a riasztás és egyéb adatszolgáltatási funkciók nem fognak működni!", Toast.LENGTH_LONG).show();
			}
		}
		else if (requestCode == 2)
		{
			//Visszatertek, talan modosult az e-mail cim
			if (resultCode == RESULT_OK && appmenu != null)
			{
				SharedPreferences shared_prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				MenuItem metesz_menu_item = appmenu.findItem(R.id.menu_metesz);
				if (shared_prefs.getString("metesz_email", "").length() == 0)
				{
					metesz_menu_item.setVisible(false);
					metesz_menu_item.setEnabled(false);
				}
				else
				{
					metesz_menu_item.setVisible(true);
					metesz_menu_item.setEnabled(true);
				}
			}
		}
		else if (requestCode == 1)
		{
			if (resultCode == RESULT_OK && mCurrentPhotoUriString != null)
			{
				Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri uri = Uri.parse(mCurrentPhotoUriString);
				mediaScanIntent.setData(uri);
				sendBroadcast(mediaScanIntent);

				String[] mCurrentPhotoUriStringArray = new String[1];
				mCurrentPhotoUriStringArray[0] = mCurrentPhotoUriString;

				Data myData = new Data.Builder()
						.putStringArray("meteora_img_upload_key_array", mCurrentPhotoUriStringArray)
						.build();
				Constraints myConstraints = new Constraints.Builder()
						.setRequiredNetworkType(NetworkType.CONNECTED)
						.build();
				OneTimeWorkRequest imageUploadWorkRequest =
						new OneTimeWorkRequest.Builder(ImageUploadWorker.class)
								.setConstraints(myConstraints)
								.setInputData(myData)
								.addTag(Downloader.work_tag_img_upload)
								.build();
				WorkManager workManager = WorkManager.getInstance();
				workManager.enqueue(imageUploadWorkRequest);
			}
		}
		else if (requestCode == 4422)
		{
			TextView nameText = (TextView) fontos_alertDialog.findViewById(R.id.nameText);
			Button button = (Button) fontos_alertDialog.findViewById(R.id.button);
			if (resultCode == RESULT_OK)
			{
				platformMapPlacesHelper.autoCompleteHandler(resultCode, data, nameText, button);
			}
		}
		else
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case 0:
				return true;

			case R.id.menu_about:
				onAbout();
				return true;

			case R.id.menu_metesz:
				openMetesz();
				return true;

			case R.id.menu_help:
				layoutEnable(false);
				if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("meteora_show_composite_fcast", true))
					show_ho(R.id.ho_fcast_0_layout);
				else
					show_ho(R.id.ho_0_layout);
				return true;

			case R.id.menu_photo:
				onPhoto();
				return true;

			case R.id.fontos_add:
				if (fontos_alertDialog == null)
				{
					//Get the app's layout inflater.
					LayoutInflater adInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

					//Inflate the custom layout/view
					View radioLayout = adInflater.inflate(R.layout.fontos_add_dialog, null);

					//Builds a dialog with a custom view that matches the theme of your app.
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setView(radioLayout);

					fontos_alertDialog = builder.create();

					platformMapPlacesHelper.fontosAddHMapHandler();

					RadioButton balaton = (RadioButton) radioLayout.findViewById(R.id.balatonRadio);
					RadioButton velence = (RadioButton) radioLayout.findViewById(R.id.velenceiRadio);
					RadioButton tisza = (RadioButton) radioLayout.findViewById(R.id.tiszaRadio);
					RadioButton fontos = (RadioButton) radioLayout.findViewById(R.id.fontosRadio);
					TextView nameText = (TextView) radioLayout.findViewById(R.id.nameText);
					Button button = (Button) radioLayout.findViewById(R.id.button);

					button.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Boolean name_is_duplicated = false;
							if (tisza.isChecked())
							{
								if (tiszaDataProcessor == null)
								{
									tiszaDataProcessor = new TiszaDataProcessor(MetDroidActivity.this); //load
								}
							}

							if (velence.isChecked())
							{
								if (velenceiDataProcessor == null)
								{
									velenceiDataProcessor = new VelenceiDataProcessor(MetDroidActivity.this); //load
								}
							}

							if (balaton.isChecked())
							{
								if (balatonWDataProcessor == null)
								{
									balatonWDataProcessor = new BalatonWDataProcessor(MetDroidActivity.this); //load
									balatonCDataProcessor = new BalatonCDataProcessor(MetDroidActivity.this, balatonWDataProcessor.parentlayout); //csak egyszer kell hivni
									balatonEDataProcessor = new BalatonEDataProcessor(MetDroidActivity.this, balatonWDataProcessor.parentlayout);
								}
							}

							if (fontos.isChecked())
							{
								String name_ = nameText.getText().toString();
								if (name_.length() <= 0)
								{
									name_ = "?";
									nameText.setText(name_);
								}

								List<String> duplicate_list = new ArrayList<String>();
								for (int i = 0; i < myplaces_list.size(); i++)
								{
									PreswAbstractDataProcessor current = myplaces_list.get(i);
									if (current.datatype == PreswAbstractDataProcessor.TYPE_FONTOS)
									{
										MyplaceDataProcessor mdp = (MyplaceDataProcessor) current;
										duplicate_list.add(mdp.name);
									}
								}
								if (duplicate_list.contains(name_))
								{
									name_is_duplicated = true;
								}
								else
								{
									new MyplaceDataProcessor(MetDroidActivity.this
											, platformMapPlacesHelper.fontosAddMap.getCameraPosition().target.latitude
											, platformMapPlacesHelper.fontosAddMap.getCameraPosition().target.longitude
											, 1.6f
											, name_
											, "F");
								}
							}
							if (name_is_duplicated)
							{
								Toast.makeText(MetDroidActivity.this, "Ez a név már szerepel, válasszon másikat!", Toast.LENGTH_SHORT).show();
							}
							else
							{
								saveMyPlacesToPrefs();
								sendRequestChangeToServer();
								refreshMyplaces();
								fontos_alertDialog.dismiss();
							}
						}
					});

					FloatingActionButton fontosAddButton = (FloatingActionButton) radioLayout.findViewById(R.id.floatingActionButton);
					Intent fontosAddIntent = platformMapPlacesHelper.addFontosAutocompleteIntent();
					fontosAddButton.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							balaton.setChecked(false);
							velence.setChecked(false);
							tisza.setChecked(false);
							fontos.setChecked(true);
							nameText.setEnabled(true);
							button.setEnabled(true);

							startActivityForResult(fontosAddIntent, 4422);
						}
					});

					View.OnClickListener ocl_balaton = new View.OnClickListener()
					{
						@Override
						public void onClick(View newRadioButton)
						{
							velence.setChecked(false);
							tisza.setChecked(false);
							fontos.setChecked(false);
							nameText.setEnabled(false);
							nameText.setText("Balaton");
							button.setEnabled(true);
						}
					};
					balaton.setOnClickListener(ocl_balaton);

					velence.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View newRadioButton)
						{
							balaton.setChecked(false);
							tisza.setChecked(false);
							fontos.setChecked(false);
							nameText.setEnabled(false);
							nameText.setText("Velencei-tó");
							button.setEnabled(true);
						}
					});

					tisza.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View newRadioButton)
						{
							velence.setChecked(false);
							balaton.setChecked(false);
							fontos.setChecked(false);
							nameText.setEnabled(false);
							nameText.setText("Tisza-tó");
							button.setEnabled(true);
						}
					});

					fontos.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View newRadioButton)
						{
							velence.setChecked(false);
							tisza.setChecked(false);
							balaton.setChecked(false);
							nameText.setEnabled(true);
							nameText.setText(null);
							button.setEnabled(true);
						}
					});

				} // end of if(fontos_alertDialog == null)

				fontos_alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss(DialogInterface iDialog)
					{
						platformMapPlacesHelper.fontosDialogDismissed();
						fontos_alertDialog = null;
					}
				});

				//Click listener-ek beallitasa utan lesz a dialog babus
				fontos_alertDialog.show();

				return true;
			case R.id.menu_home:
				homeClick();
				return true;
			case R.id.menu_ar:
				Boolean showActiveTime = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean(ARActivity.fiducial_key, false);
				ArrayList<String> permlist = new ArrayList<>();
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
				{
					permlist.add(Manifest.permission.CAMERA);
				}
				if (Build.VERSION.SDK_INT < 30)
				{
					if (ContextCompat.checkSelfPermission(this, WRITE_STORAGE_PERMISSION) != PackageManager.PERMISSION_GRANTED)
					{
						permlist.add(WRITE_STORAGE_PERMISSION);
					}
				}

				if (!hasPermissions(this, permlist))
				{
					ActivityCompat.requestPermissions(this, permlist.toArray(new String[0]), 48);
				}
				else
				{
					try
					{
						Intent intent = new Intent(this, ARActivity.class);
						Bundle b = new Bundle();
						b.putBoolean(ARActivity.fiducial_key, showActiveTime);
						intent.putExtras(b);
						startActivity(intent);
					}
					catch (ActivityNotFoundException e)
					{
						//Handle app not installed or other problems here
						Toast.makeText(this, "Az AR radar programot nem lehet elindítani!", Toast.LENGTH_LONG)
								.show();
					}
				}
				return true;
			case R.id.menu_eszlel:
				onEszlel();
				return true;
			case R.id.menu_hu:
				platformMapPlacesHelper.menuHuHandler();
				return true;
			case R.id.menu_wwwmethu:
				try
				{
					String url = "https://raldavo.hu/idojaras/aktualis_idojaras/";
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(browserIntent);
				}
				catch (ActivityNotFoundException e)
				{
					//Handle app not installed or other problems here
					Toast.makeText(this, "A kapcsolódó weboldalt nem lehetett megnyitni.", Toast.LENGTH_LONG)
							.show();
				}
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private void openMetesz()
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String metesz_email = settings.getString("metesz_email", "");
		String metesz_password = settings.getString("metesz_password", "");
		float current_lat = settings.getFloat("meteora_lat", 0.0f);
		float current_lon = settings.getFloat("meteora_lon", 0.0f);

		String url = meteszURL_1 + metesz_email + meteszURL_2 + metesz_password + "&lat=" + current_lat + "&lon=" + current_lon;

		try
		{
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(browserIntent);
		}
		catch (ActivityNotFoundException e)
		{
			//Handle app not installed or other problems here
			Toast.makeText(this, "Az MET-ÉSZ weboldalt nem lehetett megnyitni.", Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(page_menu_map.get(current_page_id), menu);

		appmenu = menu;

		if (current_page_id == 1)
		{
			MenuItem metesz_menu_item = menu.findItem(R.id.menu_metesz);
			if (settings.getString("metesz_email", "").length() == 0)
			{
				metesz_menu_item.setVisible(false);
				metesz_menu_item.setEnabled(false);
			}
		}

		return true;
	}

	public void onPhoto()
	{
		SharedPreferences shared_prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		boolean show_photo_warning = shared_prefs.getBoolean("show_photo_warning", true);
		if (show_photo_warning)
		{
			//Get the app's layout inflater.
			LayoutInflater adInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			//Inflate the custom layout/view
			View radioLayout = adInflater.inflate(R.layout.photo_dialog, null);

			//Builds a dialog with a custom view that matches the theme of your app.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(radioLayout);

			final AlertDialog alertDialog = builder.create();

			alertDialog.setTitle("Figyelem!");

			Button ok_button = (Button) radioLayout.findViewById(R.id.ok_button);
			Button ok_button_forever = (Button) radioLayout.findViewById(R.id.ok_button_forever);
			Button cancel_button = (Button) radioLayout.findViewById(R.id.cancel_button);

			View.OnClickListener ocl_ok = new View.OnClickListener()
			{
				@Override
				public void onClick(View newRadioButton)
				{
					alertDialog.dismiss();
					doOnPhoto();
				}
			};
			ok_button.setOnClickListener(ocl_ok);

			ok_button_forever.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View newRadioButton)
				{
					//Rendszerbeallitas mentes
					SharedPreferences shared_prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					SharedPreferences.Editor ed = shared_prefs.edit();
					ed.putBoolean("show_photo_warning", false);
					ed.commit();

					alertDialog.dismiss();
					doOnPhoto();
				}
			});

			cancel_button.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					alertDialog.dismiss();
				}
			});

			//Click listener-ek beallitasa utan lesz a dialog babus
			alertDialog.show();
		}
		else
		{
			doOnPhoto();
		}
	}

	private void doOnPhoto()
	{
		ArrayList<String> permlist = new ArrayList<>();
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
		{
			permlist.add(Manifest.permission.ACCESS_COARSE_LOCATION);
			permlist.add(Manifest.permission.ACCESS_FINE_LOCATION);
		}

		if (Build.VERSION.SDK_INT < 30)
			if (ContextCompat.checkSelfPermission(this, WRITE_STORAGE_PERMISSION) != PackageManager.PERMISSION_GRANTED)
				permlist.add(WRITE_STORAGE_PERMISSION);

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
			permlist.add(Manifest.permission.CAMERA);

		if (!hasPermissions(this, permlist))
		{
			ActivityCompat.requestPermissions(this, permlist.toArray(new String[0]), 49);
		}
		else
		{
			dispatchTakePictureIntent(1);
		}
	}

	public void onAbout()
	{
		//Get the app's layout inflater.
		LayoutInflater adInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		//Inflate the custom layout/view
		View aboutLayout = adInflater.inflate(R.layout.about_dialog, null);

		// Build time of the app
		Date buildDate = new Date(1726236654640L);
		SimpleDateFormat buildDateFormat = new SimpleDateFormat("(yyyy.MM.dd)");
		TextView buildTimeText = aboutLayout.findViewById(R.id.buildTimeText);
		if (buildTimeText != null)
		{
			buildTimeText.setText(buildDateFormat.format(buildDate));
		}

		//Builds a dialog with a custom view that matches the theme of your app.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(aboutLayout);

		final AlertDialog alertDialog = builder.create();

		alertDialog.setTitle("Névjegy");

		Button ok_button = (Button) aboutLayout.findViewById(R.id.OKbutton);
		View.OnClickListener ocl_ok = new View.OnClickListener()
		{
			@Override
			public void onClick(View newRadioButton)
			{
				alertDialog.dismiss();
			}
		};
		ok_button.setOnClickListener(ocl_ok);

		//Click listener-ek beallitasa utan lesz a dialog babus
		alertDialog.show();
	}

	public int getVersionCode()
	{
		int versionCode = 0;
		try
		{
			PackageInfo pInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
			versionCode = pInfo.versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}
		return versionCode;
	}
}
