/*
 * Saves a camera bitmap in the background as a JPEG in the shared image collection, stamped with a
 * text line and a logo, and passes the resulting Uri, or null, to the activity. saveToMediaStore
 * builds the row values, inserts an empty row, opens it for writing, draws the watermark and
 * compresses into it, then clears the pending flag and broadcasts a media scan. Below Android Q
 * the row points at a real file under Pictures/meteora. From Q on it uses a relative path, and the
 * pending flag hides the row until it is written. A failure after the row is inserted deletes that
 * row.
 */
package hu.raldavo.meteora;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ARSaveImageAsyncTask extends AsyncTask<Bitmap, Void, Uri> {

	private Context mctx;
	private ARActivity maract;
	
	private String mtimestr;
	private String mpostfix;
	private String mlatlon;
	private String mheading;
	private String mcomment;

	public ARSaveImageAsyncTask (Context ctx, ARActivity aract, String timestr, String postfix, String latlon, String heading, String comment) {
		mctx = ctx;
		maract = aract;
		mtimestr = timestr;
		mpostfix = postfix;
		mlatlon = latlon;
		mheading = heading;
		mcomment = comment;
	}
	
	
    @Override
    protected Uri doInBackground(Bitmap... param) {
    	// Only the first bitmap is used; with no bitmap the result is null.
    	Uri ret = null;
    	if (param.length > 0) {
    		ret = saveToMediaStore(param[0], mtimestr, mpostfix, mlatlon, mheading, mcomment, true);
    	}
    	
    	return ret;
    }
 

	
	/**
	 * Copies the source into a new bitmap of the same size and config, then draws the text at (10,
	 * 35) and the logo over it.
	 */
	private Bitmap addWaterMarkDateLatlonHeadingComment(Bitmap src, String ts, String loc, String head, String comment) {
	    int w = src.getWidth();
	    int h = src.getHeight();
	    Bitmap result = Bitmap.createBitmap(w, h, src.getConfig());
	    Canvas canvas = new Canvas(result);
	    canvas.drawBitmap(src, 0, 0, null);
	    // Parts are joined as comment, heading, time, location, each followed by ", " and skipped
	    // when null. For example comment "x", heading "N", no time and location "47,19" give "x,
	    // N, 47,19".
	    String str = "";
	    if (comment != null) {
	    	str += comment+", ";
	    }
	    if (head != null) {
	    	str += head+", ";
	    }
	    if (ts != null) {
	    	str += ts+", ";
	    }
	    if (loc != null) {
	    	str += loc;
	    }
	    Paint paint = new Paint();
	    paint.setColor(Color.LTGRAY);
	    paint.setTextSize(25);
	    canvas.drawText(str, 10, 35, paint);
	    

	    // watermark logo in the bottom right corner
	    Bitmap bmp=BitmapFactory.decodeResource(mctx.getResources(), R.drawable.meteora_ar_vizjel);
	    int hh=bmp.getHeight();
	    int ww=bmp.getWidth();
	    // The margin is 5% of the logo's own size. A 200x100 logo gives x 10 and y 5, so it is
	    // drawn at (w-210, h-105).
	    int x = (int)(ww * 0.05);
	    int y = (int)(hh * 0.05);
	    Paint p = new Paint();
	    canvas.drawBitmap(bmp, w - ww - x, h - hh - y, p);

	    
	    return result;
	}
	
	
	public static File getOutputImageFile(final Context context, final String fileName) throws IOException {
		
		// Returns null when the directory cannot be created; createNewFile makes an empty file
		// only if none exists.
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "meteora");
		
		if (!dir.exists()) {
	        if (!dir.mkdirs()) {
	            return null;
	        }
		}
		File filename = new File(dir.getPath() + File.separator + fileName);
		filename.createNewFile();
		return filename;
	}
	
	public static ContentValues getPictureDetails(final Context context, final String ts,
	        final String dateoffset, final boolean addpendingflag) {
	    ContentValues contentValues = new ContentValues();
	    contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
	    // File names are meteorav1_<ts>_<dateoffset>.jpg below Q and
	    // meteorav2_<ts>_<dateoffset>.jpg from Q on. An IOException is rethrown unchecked.
	    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
	        try {
	            File file = getOutputImageFile(context, "meteorav1_"+ts+"_"+dateoffset+".jpg");
	            String currentPhotoPath = file.getAbsolutePath();
	            contentValues.put(MediaStore.Images.Media.DATA, currentPhotoPath);
	            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
	        } catch (IOException e) {
	            throw new RuntimeException(e);

	        }
	    } else {
	        String fname = "meteorav2_"+ts+"_"+dateoffset+".jpg";
	        contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/meteora");
	        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fname);
	        if (addpendingflag) {
	            contentValues.put(MediaStore.Images.Media.IS_PENDING, 1);
	        }
	    }
	    return contentValues;
	}	
	
	public static Uri getEmptyMediaStoreUri(final Context context, final String ts,
	        final String dateoffset, final ContentValues contentValues, final boolean makeemptytoo) {
	    Uri uri;
	    // Q and later address the primary external volume explicitly.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
	        uri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
	    } else {
	        uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	    }
	    ContentValues cv = contentValues;
	    // Values are built here only when the caller passes none.
	    if (cv == null) {
	        cv = ARSaveImageAsyncTask.getPictureDetails(context, ts, dateoffset, makeemptytoo);
	    }
	    return context.getContentResolver().insert(uri, cv);
	}	
	
	
	private static void deleteRow(ContentResolver resolver, Uri uri) {
		// A null Uri means no row was inserted, so nothing is deleted. Delete errors are printed,
		// not thrown, so cleanup cannot replace the original failure.
		if (uri == null) {
			return;
		}
		try {
			resolver.delete(uri, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	Uri saveToMediaStore(Bitmap bmp, String ts, String dateoffset, String loc, String head, String comment,
	        boolean addpendingflag) {
	    ContentResolver resolver = mctx.getContentResolver();
	    Uri uri = null;
	    ParcelFileDescriptor pfd = null;
	    try {
	        ContentValues contentValues = ARSaveImageAsyncTask.getPictureDetails(mctx, ts, dateoffset, addpendingflag);
	        uri = ARSaveImageAsyncTask.getEmptyMediaStoreUri(mctx, ts, dateoffset, contentValues, addpendingflag);
	        pfd = resolver.openFileDescriptor(uri, "w", null);
	        FileOutputStream fos = new FileOutputStream(pfd.getFileDescriptor());
	        Boolean posted = false;
	        // ts is expected as yyyyMMdd_HHmmss and is reformatted to yyyy-MM-dd HH:mm:ss for the
	        // stamp. An unparsable ts leaves the time blank.
	        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
	        String myts = "";
	        try {
	        	Date date = sdf.parse(ts);
	        	SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    	    myts = sdf2.format(date);
	        	    	    
	        } catch (ParseException e) {
	        }
	    	Bitmap dstBmp = addWaterMarkDateLatlonHeadingComment(bmp, myts, loc, head, comment);
	        
	        // Quality 90. compress returns false when nothing usable was written.
	        posted = dstBmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
	        fos.flush();
	        fos.close();
	        // IS_PENDING is cleared before posted is checked; a row whose compression failed is
	        // deleted below.
	        if (addpendingflag) {
	        	// The flag is present in the values only when it was set at creation, which
	        	// happens on Q and later with addpendingflag.
	        	Object v = contentValues.get(MediaStore.Images.Media.IS_PENDING);
	        	if ((v != null) && (((Integer)v).intValue() == 1)) {
	        		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
	        			contentValues.clear();
	        			contentValues.put(MediaStore.Images.Media.IS_PENDING, 0);
	        			resolver.update(uri, contentValues, null, null);
	        		}
	        	}
	        }
	        if (!posted) {
	        	deleteRow(resolver, uri);
		        return null;
	        }
	        try {
		        /*
		         * media provider database updated, now scan file for regular apps access
		         */
		        Context context = mctx;
		        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		        mediaScanIntent.setData(uri);
		        context.sendBroadcast(mediaScanIntent);
	        } catch (Exception ee) {
				ee.printStackTrace();
				// The image is already written and registered, so a failed scan broadcast still
				// counts as success.
				return uri;
			}
	        return uri;
	    } catch (IOException e) {
	        // Reached, for example, when the descriptor cannot be opened; the half-made row is
	        // removed.
	        deleteRow(resolver, uri);
	        return null;
	    } catch (Exception ed) {
			ed.printStackTrace();
			deleteRow(resolver, uri);
			return null;
		} finally {
			// Runs on every path, so the descriptor is released even after a failure.
			if (pfd != null) {
				try {
					pfd.close();
				} catch (IOException e) {
				}
			}
		}
	    
	}

    @Override
    protected void onPostExecute(Uri returnedUri) {
    	// Runs on the UI thread with the saved Uri, or null on failure.
    	maract.setSaveImageResult(returnedUri);
    }

}
