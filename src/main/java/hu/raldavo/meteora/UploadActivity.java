package hu.raldavo.meteora;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.util.UUID;

/**
 * Opened by a tap on ImageUploadWorker's upload notification, with the extras "smallbmp" (the
 * thumbnail of the image being sent, may be null) and "workerid" (the work's UUID). Shows the
 * image and the state of that work, and lets the user stop it; the worker then reports the stop
 * in its notification.
 */
public class UploadActivity extends Activity {

	private UUID workerid = null;
	private LiveData<WorkInfo> workInfoLiveData = null;
	private TextView stateTextView = null;
	private Button stopButton = null;

	private final Observer<WorkInfo> workInfoObserver = new Observer<WorkInfo>() {
		@Override
		public void onChanged(WorkInfo workInfo) {
			showState(workInfo);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setTheme(R.style.AboutDialog);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_activity);
		ImageView imageView = (ImageView)findViewById(R.id.imageViewUpload);
		stateTextView = (TextView)findViewById(R.id.textViewUploadState);
		stopButton = (Button)findViewById(R.id.buttonStopUpload);
		Button closeButton = (Button)findViewById(R.id.buttonCancel);

		Bitmap smallbmp = getIntent().getParcelableExtra("smallbmp");
		if (smallbmp != null) {
			imageView.setImageBitmap(smallbmp);
		}
		workerid = (UUID) getIntent().getSerializableExtra("workerid");

		stopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// the state shown follows through the observer
				WorkManager.getInstance(getApplicationContext()).cancelWorkById(workerid);
				stopButton.setEnabled(false);
			}
		});
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		if (workerid != null) {
			workInfoLiveData = WorkManager.getInstance(getApplicationContext()).getWorkInfoByIdLiveData(workerid);
			workInfoLiveData.observeForever(workInfoObserver);
		}
		else {
			showState(null);
		}
	}

	@Override
	protected void onDestroy() {
		if (workInfoLiveData != null) {
			workInfoLiveData.removeObserver(workInfoObserver);
		}
		super.onDestroy();
	}

	/**
	 * The stop button works only while the work is waiting or running. The worker returns success
	 * whatever the server said, so a finished work is reported as finished; its notification tells
	 * the result.
	 */
	private void showState(WorkInfo workInfo) {
		String text;
		boolean stoppable = false;
		if (workInfo == null) {
			text = "A feltöltés nem található.";
		}
		else {
			switch (workInfo.getState()) {
				case ENQUEUED:
				case BLOCKED:
					text = "A kép feltöltésre vár...";
					stoppable = true;
					break;
				case RUNNING:
					text = "Kép feltöltése...";
					stoppable = true;
					break;
				case SUCCEEDED:
					text = "A kép feltöltése befejeződött.";
					break;
				case CANCELLED:
					text = "Kép feltöltése leállítva.";
					break;
				default:
					text = "Kép feltöltése nem sikerült!";
					break;
			}
		}
		stateTextView.setText(text);
		stopButton.setEnabled(stoppable);
	}
}
