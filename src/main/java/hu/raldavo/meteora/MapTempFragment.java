/*
 * Shows map_temp_layout and, on every resume, has the host activity refresh its forecast,
 * temperature graph and meteogram from its localDataProcessor.
 */
package hu.raldavo.meteora;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public class MapTempFragment extends Fragment {

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout resource that'll be returned
    ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.map_temp_layout, container, false);

    return rootView;
  }

  @Override
  public void onResume() {
    super.onResume();
    FragmentActivity act = getActivity();
    if (act != null) {
      // Assumes the host is a MetDroidActivity; any other activity makes this cast throw.
      MetDroidActivity mda = (MetDroidActivity) act;
      mda.updateFcast(mda.localDataProcessor);
      mda.updateTempGraph(mda.localDataProcessor);
      mda.update_meteogram(mda.localDataProcessor);
    }

  }
}
