/*
 * Runs as background work that asks the application instance to update with the last location,
 * then reports success; stopping it does nothing.
 */
package hu.raldavo.meteora;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class LastLocationSaverWorker extends Worker {

	public LastLocationSaverWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
		super(context, workerParams);
	}

	@Override
	public ListenableWorker.Result doWork() {
		MetApplication.getInstance().updateWithLastlocation();
		return ListenableWorker.Result.success();
	}

	@Override
	public void onStopped() {
	}
}
