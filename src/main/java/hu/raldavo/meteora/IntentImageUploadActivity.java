/*
 * Receives images shared from other apps through a single or multiple send intent, shows how many
 * images will be uploaded, and on the send button copies each one into the device's image
 * collection before queueing background upload work. The send button is made visible once read
 * access to images is granted, either at start or from the permission result. All copies from one
 * share go into a single one-time work request that runs ImageUploadWorker and waits for a network
 * connection.
 */
package hu.raldavo.meteora;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class IntentImageUploadActivity extends Activity {

	/**
	 * Request code passed to requestPermissions and matched in onRequestPermissionsResult, so
	 * results of other requests are ignored.
	 */
	public static final int READ_STORAGE_PERMISSION_REQUEST = 50;
	/**
	 * Display-name prefix given to copies this activity creates; ImageUploadWorker deletes an
	 * uploaded URI only when its display name starts with this.
	 */
	public static final String SAFE_TO_DELETE_URI_PREFIX = "meteora_std_";

	Button sendButton = null;

	/**
	 * Permission that is checked and requested; onCreate replaces it with the media-images
	 * permission on API 33 and later, where image reads use that granular permission.
	 */
	String READ_STORAGE_PERMISSION = Manifest.permission.READ_EXTERNAL_STORAGE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setTheme(R.style.AboutDialog);
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			READ_STORAGE_PERMISSION = Manifest.permission.READ_MEDIA_IMAGES;
		}
		setContentView(R.layout.intent_image);
		sendButton = (Button)findViewById(R.id.buttonSend);
		Button cancelButton = (Button)findViewById(R.id.buttonCancel);
		TextView tvImgNum = (TextView)findViewById(R.id.textViewImgNum);

		ArrayList<String> permissionsList = new ArrayList<>();

		// check permission
		if (ContextCompat.checkSelfPermission (this, READ_STORAGE_PERMISSION) != PackageManager.PERMISSION_GRANTED) {
			permissionsList.add(READ_STORAGE_PERMISSION);
		}
		if (permissionsList.size()>0) {
	    	ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[0]), READ_STORAGE_PERMISSION_REQUEST);
		}
		else {
			sendButton.setVisibility(View.VISIBLE);
		}

		Intent intent = getIntent();
		String action = intent.getAction();
		String type = intent.getType();
		// The count mirrors the choice made in doHandleIntent: a single send of an image type
		// counts as 1, a multiple send counts the EXTRA_STREAM list, and anything else, including
		// a missing type, shows 0.
		if (Intent.ACTION_SEND.equals(action) && type != null) {
			if (type.startsWith("image/")) {
				tvImgNum.setText("Feltölteni kívánt képek száma: 1");
			}
			else {
				tvImgNum.setText("Feltölteni kívánt képek száma: 0");
			}
		} else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
			if (type.startsWith("image/")) {
				ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
				if (imageUris != null) {
					tvImgNum.setText("Feltölteni kívánt képek száma: "+imageUris.size());
				}
				else {
					tvImgNum.setText("Feltölteni kívánt képek száma: 0");
				}
			}
			else {
				tvImgNum.setText("Feltölteni kívánt képek száma: 0");
			}
		}
		else {
			tvImgNum.setText("Feltölteni kívánt képek száma: 0");
		}

		if (sendButton!=null) {
			sendButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The intent comes from onCreate; copying and enqueueing happen on the click,
					// then the activity closes whether or not any image was copied.
					doHandleIntent(intent);
					finish();
				}
			});
		}
		if (cancelButton!=null) {
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	@Override
	public void onRequestPermissionsResult (int requestCode, String permissions[], int[] grantResults) {
		if (requestCode==READ_STORAGE_PERMISSION_REQUEST) {
			Map<String, Integer> perms = new HashMap<String, Integer>();
			// An empty result array means the request was interrupted, and it is handled as a
			// refusal.
			if (grantResults.length > 0) {
				// Pairs each requested permission with its result, so the lookup below works
				// whatever the order of the arrays.
				for (int i = 0; i < permissions.length; i++)
					perms.put(permissions[i], grantResults[i]);
				if ((perms.get(READ_STORAGE_PERMISSION)!=null)&&
					(perms.get(READ_STORAGE_PERMISSION)==PackageManager.PERMISSION_GRANTED)) {
					sendButton.setVisibility(View.VISIBLE);
				}
				else if (ActivityCompat.shouldShowRequestPermissionRationale(this, READ_STORAGE_PERMISSION)) {
					showDialogOK("Az adattároló olvasására szükség van a fényképküldéshez, bekapcsolja mégis?",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										ArrayList<String> permissionsList = new ArrayList<>();
										permissionsList.add(READ_STORAGE_PERMISSION);
								    	// Asking again delivers a new result to this same method,
								    	// so the dialog can come back after each refusal.
								    	ActivityCompat.requestPermissions(IntentImageUploadActivity.this, permissionsList.toArray(new String[0]), READ_STORAGE_PERMISSION_REQUEST);
										break;
									case DialogInterface.BUTTON_NEGATIVE:
										Toast.makeText(IntentImageUploadActivity.this, "Az adattároló olvasása nélkül a fényképküldés nem működik!", Toast.LENGTH_LONG).show();
										break;
								}
							}
						});
				}
				else {
					Toast.makeText(this, "A kért engedély nélkül a fényképküldés nem működik!", Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, "A kért engedély nélkül a fényképküldés nem működik!", Toast.LENGTH_LONG).show();
			}
		}
	}

	private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton("Igen", okListener)
				.setNegativeButton("Nem", okListener)
				.create()
				.show();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Uses the same action and type checks as the count in onCreate; a non-image type or any other
	 * action enqueues nothing.
	 */
	public void doHandleIntent(Intent intent) {
		String action = intent.getAction();
		String type = intent.getType();

		if (Intent.ACTION_SEND.equals(action) && type != null) {
			if (type.startsWith("image/")) {
				handleSendImage(intent);
			}
		}
		else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
			if (type.startsWith("image/")) {
				handleSendMultipleImages(intent);
			}
		}
	}

	void handleSendImage(Intent intent) {
		Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
		// The shared URI is copied first so the upload reads this app's own copy; if the copy
		// fails, nothing is enqueued.
		Uri u = copyUri(imageUri);
		if (u!=null) {
			String[] suArray = new String[1];
			suArray[0] = u.toString();
			sendWithUri(suArray);
		}
	}

	/**
	 * Copies the content behind uri into the shared image collection and returns the new item's
	 * URI, or null when the byte copy fails; the source's display name and MIME type are reused
	 * for the copy.
	 */
	private Uri copyUri(Uri uri) {
		// copy the uri to the Pictures/meteora
		ContentResolver cr = getContentResolver();
		Cursor returnCursor = cr.query(uri, null, null, null, null);
		int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
		returnCursor.moveToFirst();
		String filename = returnCursor.getString(nameIndex);
		returnCursor.close();
		String mimetype = cr.getType(uri);

		Uri collection = null;
		Uri fileUri = null;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
		}
		else {
			collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		}
		// Example: a shared photo.jpg becomes meteora_std_photo.jpg.
		String newdisplayname = SAFE_TO_DELETE_URI_PREFIX+filename;
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, newdisplayname);
		values.put(MediaStore.Images.Media.MIME_TYPE, mimetype);
		// Up to API 28 the item is tied to an explicit file path in DATA and takes its display
		// name from that file; from API 29 a relative path places it, and IS_PENDING hides it from
		// other apps until the copy is complete.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
			File imageFile;
			try {
				imageFile = ARSaveImageAsyncTask.getOutputImageFile(this, newdisplayname);
				values.put(MediaStore.Images.Media.DATA, imageFile.getAbsolutePath());
				values.put(MediaStore.Images.Media.DISPLAY_NAME, imageFile.getName());
			} catch (IOException exc) {
				throw new RuntimeException(exc);
			}
		}
		else {
			values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, "Pictures/meteora");
			values.put(MediaStore.Images.ImageColumns.IS_PENDING, 1);
		}
		fileUri = cr.insert(collection, values);
		InputStream in = null;
		OutputStream out = null;
		// Set only after every byte is written and both streams are closed; any IOException leaves
		// it false.
		boolean copied = false;
		try {
			in = cr.openInputStream(uri);
			out = cr.openOutputStream(fileUri);
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			out.flush();
			out.close();
			in.close();
			copied = true;
		} catch (IOException e) {
		} finally {
			// Closes the streams again when the copy stopped midway; errors from closing are
			// ignored.
			try { if (out != null) out.close(); } catch (IOException e) { }
			try { if (in != null) in.close(); } catch (IOException e) { }
		}
		// Removes the inserted but incomplete item so that no partial image stays in the
		// collection.
		if (!copied) {
			cr.delete(fileUri, null, null);
			return null;
		}
		// Only API 29 and later set IS_PENDING, so only they need it cleared.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			// Now that we're finished, release the "pending" status, and allow other apps
			// to view the image.
			values.clear();
			values.put(MediaStore.Images.ImageColumns.IS_PENDING, 0);
			cr.update(fileUri, values, null, null);
		}
		return fileUri;
	}

	/**
	 * Packs all URIs of one share into one work request under the key that ImageUploadWorker
	 * reads; the network constraint holds the upload until a connection exists.
	 */
	void sendWithUri(String[] uriArray) {
		Data input = new Data.Builder()
		    .putStringArray("meteora_img_upload_key_array", uriArray)
		    .build();
		Constraints constraints = new Constraints.Builder()
		    .setRequiredNetworkType(NetworkType.CONNECTED)
		    .build();
		OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest.Builder(ImageUploadWorker.class)
			.setConstraints(constraints)
			.setInputData(input)
			.addTag(Downloader.work_tag_img_upload)
			.build();
		WorkManager.getInstance(this).enqueue(oneTimeWorkRequest);
	}

	void handleSendMultipleImages(Intent intent) {
		ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		if (imageUris != null) {
			// copy the list of uris to local storage
			ArrayList<String> uriarr = new ArrayList<String>();
			// Each URI is copied separately and failed copies are dropped, so fewer images can be
			// uploaded than the count shown in onCreate.
			for (int j=0; j<imageUris.size(); j++) {
				Uri u = copyUri(imageUris.get(j));
				if (u!=null) {
					uriarr.add(u.toString());
				}
			}
			// If no copy succeeded, no work is enqueued.
			if (uriarr.size()>0) {
				sendWithUri(uriarr.toArray(new String[uriarr.size()]));
			}
		}
	}
}
