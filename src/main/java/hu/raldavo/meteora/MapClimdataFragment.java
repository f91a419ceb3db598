package hu.raldavo.meteora;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Page 1 of the map pager: the national records of the day (highest and lowest temperature,
 * most precipitation, each with its remark).
 */
public class MapClimdataFragment extends Fragment {

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.map_climdata_layout, container, false);

    return rootView;
  }

  @Override
  public void onResume() {
    // The views are filled from the local processor's records on every resume. The cast requires
    // the host to be MetDroidActivity.
    super.onResume();
    FragmentActivity act = getActivity();
    if (act != null) {
      MetDroidActivity mda = (MetDroidActivity) act;
      mda.updateOClimdata(mda.localDataProcessor);
    }
  }
}
