package hu.raldavo.meteora;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.OpenableColumns;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * Background worker that uploads every image URI in its input array in turn, reporting progress
 * and outcome through one shared status notification.
 */
public class ImageUploadWorker extends Worker {

	NotificationCompat.Builder builder = null;
	NotificationManager notificationManager = null;
	Context ctx = null;
	Bitmap smallbmp = null;

	public ImageUploadWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
		super(context, workerParams);
		ctx = context;
		builder = new NotificationCompat.Builder(ctx, ctx.getString(R.string.meteora_channel_other_id))
				.setSmallIcon(R.drawable.meteora994_alert_1)
				.setColor(0x2773DD)
				.setContentTitle("HungaroMet Meteora")
				.setContentText("Kép feltöltése...");
		builder.setPriority(NotificationCompat.PRIORITY_LOW);
		builder.setCategory(NotificationCompat.CATEGORY_STATUS);
        notificationManager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    }

	/**
	 * Decodes the full image, then shrinks it by a whole-number factor so the longer side ends
	 * near 128 px. For example, 4000x3000 gives factor 31 and a 129x96 thumbnail.
	 */
	public Bitmap getThumbnail(Uri uri) throws Exception {
		ContentResolver cr = ctx.getContentResolver();
		InputStream is = cr.openInputStream(uri);
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeStream(is);
		} finally {
			if (is != null) {
				is.close();
			}
		}
		final int dsize = 128;
		int sf = 1;
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int maxdim = w>h?w:h;
		sf = maxdim/dsize;
		// Integer division gives 0 when the longer side is under 128 px. Using 1 instead keeps the
		// original size and avoids dividing by zero.
		if (sf==0) {
			sf = 1;
		}
		Bitmap roundBitmap = Bitmap.createScaledBitmap(bitmap, w / sf, h / sf, false);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		roundBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		return roundBitmap;
	}

	@Override
	public Result doWork() {
		Data input = getInputData();
		String[] sa = input.getStringArray("meteora_img_upload_key_array");
		if (sa.length>0) {
			for (int i=0; i<sa.length && !isStopped(); i++) {
				Uri uri = Uri.parse(sa[i]);
				Intent intent = new Intent(ctx, UploadActivity.class);
				try {
					// If decoding fails, smallbmp is null and no thumbnail is shown.
					smallbmp = getThumbnail(uri);
				} catch (Exception e) {
					smallbmp = null;
				}
				builder.setLargeIcon(smallbmp);
				builder.setContentText("Kép feltöltése...");
				intent.putExtra("smallbmp", smallbmp);
				intent.putExtra("workerid", getId());
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				int flags = PendingIntent.FLAG_UPDATE_CURRENT;
				if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
					flags |= PendingIntent.FLAG_IMMUTABLE;
				}
				// Every image uses the same request code and FLAG_UPDATE_CURRENT, so there is one
				// pending intent, and it carries the latest image's extras.
				PendingIntent resultPendingIntent = PendingIntent.getActivity(ctx, Downloader.uploadintent_id, intent, flags);
				builder.setContentIntent(resultPendingIntent);
				// Every notify uses the same tag and id 0, so each image's status replaces the
				// previous one instead of stacking.
				notificationManager.notify(Downloader.tag_upload, 0, builder.build());
				String server = Downloader.methu_server_url;
				String uploadServlet = Downloader.methu_photo_servlet;
				// filename handling: if the file starts with the app default prefix, then we saved this file
				// into Pictures/meteora directory; this file can be deleted when we manage the file
				// upload. If the file starts with any other name, then we received it from some other
				// application as a picture to be uploaded; the sender app takes responsibility to delete
				// this file
				String uploadfilename = getFileNameFromUri(uri);
				String resp = Downloader.uploadData(ctx, server, uploadServlet, uri, uploadfilename);
				if (isStopped()) {
					// stopped meanwhile (UploadActivity): the stop text of onStopped stays
				}
				else if (resp!=null) {
					try {
						if (resp.length()>0) {
							JSONObject jo = new JSONObject(resp);
							String upload = jo.getString("upload");
							if (upload!=null) {
								// Success depends only on the "upload" field ending in "OK". Any
								// other value is appended to the failure text.
								if (upload.endsWith("OK")) {
									builder.setContentText("Kép feltöltése sikerült!").setProgress(0,0,false);
									Log.d("ImageUploadWorker", "success");
								}
								else {
									builder.setContentText("Kép feltöltése nem sikerült! "+upload).setProgress(0,0,false);
									Log.d("ImageUploadWorker", "failure");
								}
							}
							notificationManager.notify(Downloader.tag_upload, 0, builder.build());
						}
						else {
							builder.setContentText("Kép feltöltése nem sikerült! ").setProgress(0,0,false);
							notificationManager.notify(Downloader.tag_upload, 0, builder.build());
						}
					} catch (Exception e1) {
						builder.setContentText("Kép feltöltése nem sikerült! ").setProgress(0,0,false);
						notificationManager.notify(Downloader.tag_upload, 0, builder.build());
					}
				}
				else {
					builder.setContentText("Kép feltöltése nem sikerült! ").setProgress(0,0,false);
					notificationManager.notify(Downloader.tag_upload, 0, builder.build());
				}
				// Only copies made by IntentImageUploadActivity carry this prefix. They are
				// deleted whether or not the upload succeeded.
				if (uploadfilename.startsWith(IntentImageUploadActivity.SAFE_TO_DELETE_URI_PREFIX)) {
					ctx.getContentResolver().delete(uri, null, null);
				}
		    }
		}
		// Reports success even when uploads fail, so WorkManager does not retry this work.
		return Result.success();
	}

	/**
	 * Returns DISPLAY_NAME from the first row of the provider's query result.
	 */
	private String getFileNameFromUri(Uri uri) {
		String filename = "";
		Cursor returnCursor = ctx.getContentResolver().query(uri, null, null, null, null);
		try {
			int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
			returnCursor.moveToFirst();
			filename = returnCursor.getString(nameIndex);
		} finally {
			returnCursor.close();
		}
		return filename;
	}

	@Override
	public void onStopped() {
		// The stop message is shown only when the app cancelled this work (UploadActivity), not when
		// it stops for a lost network. The stop reason is read here: waiting on a WorkInfo future
		// would block the thread that runs the cancel.
		if (getStopReason() == WorkInfo.STOP_REASON_CANCELLED_BY_APP) {
			builder.setContentText("Kép feltöltése leállítva. ").setProgress(0,0,false);
			notificationManager.notify(Downloader.tag_upload, 0, builder.build());
		}
	}
}
