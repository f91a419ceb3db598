/*
 * Loads an ARDataProvider on a background thread and hands it to the activity. In demo mode it
 * decodes a bundled PNG as RGBA into the provider's data array; otherwise it passes the first URL
 * to Downloader.
 */
package hu.raldavo.meteora;

import android.content.Context;
import android.os.AsyncTask;

import de.matthiasmann.twl.utils.PNGDecoder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class ARDownloadAsyncTask extends AsyncTask<String, Void, ARDataProvider> {

    /**
     * Any failure is stored here and not rethrown, and the provider is still returned.
     */
    private Exception exception;
    private Context mctx;
    private ARActivity maract;

    public ARDownloadAsyncTask(Context ctx, ARActivity aract)
    {
        mctx = ctx;
        maract = aract;
    }

    @Override
    protected ARDataProvider doInBackground(String... urls) {
    ARDataProvider ret_val = new ARDataProvider();
        // With no URL given, an empty provider is returned.
        if(urls.length > 0)
        {
            String url = urls[0];
            InputStream is = null;
            try {
                if(ARDataProvider.dodemo)
                {
                    is = mctx.getResources().openRawResource(R.raw.test_1);
                    PNGDecoder png3D = new PNGDecoder(is);
                    // Rows are written at width*4 bytes each, so data must already hold
                    // width*height*4 bytes.
                    png3D.decode(ByteBuffer.wrap(ret_val.data), png3D.getWidth()*4, PNGDecoder.Format.RGBA);
                }
                else {
                    Downloader downloader = new Downloader();
                    downloader.readOverlay(mctx, 0, "3D", url, ret_val);
                }
            } catch (Exception e) {
                exception = e;
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        return ret_val;
    }

    @Override
    protected void onPreExecute()
    {
        // The UI is only touched while the activity is neither finishing nor destroyed.
        if(maract != null && !maract.isFinishing() && !maract.destroyed) {
            //show loading screen
            maract.progressShow(true);
        }
    }

    @Override
    protected void onPostExecute(ARDataProvider feed)
    {
        if(maract != null && !maract.isFinishing() && !maract.destroyed) {
            maract.setARDataProvider(feed);
            //update gui here, using "feed"
            maract.progressShow(false);
        }
    }
}
