/*
 * Parses one JSON payload into the data-holding fields it inherits, then drives the host
 * activity's display. process() reads the top-level arrays in a fixed order. First comes the first
 * object of "presw" into ujmapPreswData, then the first object of "lake" into currentLake. Next
 * come capped lists for "alert", "warning", "extrem" and "uv", then the optional "fcast", "sixh",
 * "oclim" and "clim" blocks. A failure stops parsing where it happens, so sections parsed earlier
 * keep their new values. postprocess() then handles a pending dialog and asks the activity to show
 * the data.
 */
package hu.raldavo.meteora;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalDataProcessor extends PreswAbstractDataProcessor {
  /**
   * Host activity, which may be null; then the constructor skips the view lookups and
   * postprocess() does nothing.
   */
  MetDroidActivity mda;

  LocalDataProcessor(MetDroidActivity mda) {
    super();
    this.mda = mda;
    datatype = TYPE_LOCAL;

    // Each view is looked up only while still null, so a reference already held is kept.
    if (parentlayout == null) {
      if (this.mda != null) {
        parentlayout = this.mda.findViewById(R.id.elorelayout);
      }
    }

    if (meteogramview == null) {
      if (this.mda != null) {
        meteogramview = this.mda.findViewById(R.id.bottom_meteogram_include);
      }
    }

  }

  /**
   * Any exception is printed and makes the result false. That includes a missing required key or a
   * value getInt cannot convert.
   */
  @Override
  protected boolean process(String rawjson) {
    boolean result = false;
    try {
      JSONObject jdata = new JSONObject(rawjson);
      JSONObject jobject;

      // Every field is reset first, so a key left out of this payload reads as PreswData.undefval
      // instead of the previous payload's value.
      ujmapPreswData._w = PreswData.undefval;
      ujmapPreswData._s = PreswData.undefval;
      ujmapPreswData._d = PreswData.undefval;
      ujmapPreswData._t = PreswData.undefval;
      ujmapPreswData._ra = PreswData.undefval;
      ujmapPreswData._cl = PreswData.undefval;
      ujmapPreswData._vi = PreswData.undefval;
      ujmapPreswData._ww = PreswData.undefval;
      ujmapPreswData._u = PreswData.undefval;
      ujmapPreswData._q = PreswData.undefval;
      // getJSONArray throws when the key is absent, so "presw" and the next five arrays are
      // required: a missing one ends parsing at that point.
      JSONArray jarray = jdata.getJSONArray("presw");
      if (jarray != null) {
        if (jarray.length() > 0) {
          // Only the first element is read, and each key in it is optional; a present key whose
          // value is not an integer throws.
          jobject = jarray.getJSONObject(0);
          if (jobject != null) {
            if (jobject.has("w")) ujmapPreswData._w = jobject.getInt("w");
            if (jobject.has("s")) ujmapPreswData._s = jobject.getInt("s");
            if (jobject.has("d")) ujmapPreswData._d = jobject.getInt("d");
            if (jobject.has("t")) ujmapPreswData._t = jobject.getInt("t");
            if (jobject.has("ra")) ujmapPreswData._ra = jobject.getInt("ra");
            if (jobject.has("cl")) ujmapPreswData._cl = jobject.getInt("cl");
            if (jobject.has("vi")) ujmapPreswData._vi = jobject.getInt("vi");
            if (jobject.has("ww")) ujmapPreswData._ww = jobject.getInt("ww");
            if (jobject.has("u")) ujmapPreswData._u = jobject.getInt("u");
            if (jobject.has("q")) ujmapPreswData._q = jobject.getInt("q");
          }
        }
      }

      jarray = jdata.getJSONArray("lake");
      if (jarray != null) {
        // currentLake becomes -1 first and keeps it when the array or its first object is empty.
        // Otherwise it takes the integer value of whichever key names() lists first; the key
        // itself is not checked.
        currentLake = -1;
        if (jarray.length() > 0) {
          jobject = jarray.getJSONObject(0);
          JSONArray names = jobject.names();
          if (names != null && names.length() > 0) {
            currentLake = jobject.getInt(names.getString(0));
          }
        }
      }

      jarray = jdata.getJSONArray("alert");
      if (jarray != null) {
        // Cleared and refilled in array order with at most Downloader.NUM_ALERT_DATA entries;
        // surplus entries are ignored, and each entry needs all six integer keys.
        currentAlertDataList.clear();
        for (int i = 0; i < Downloader.NUM_ALERT_DATA; i++) {
          if (jarray.length() > i) {
            jobject = jarray.getJSONObject(i);
            currentAlertDataList.add(new AlertData(jobject.getInt("r"), jobject.getInt("i"), jobject.getInt("b"), jobject.getInt("w"), jobject.getInt("t"), jobject.getInt("m")));
          }
        }
      }

      jarray = jdata.getJSONArray("warning");
      if (jarray != null) {
        // Same pattern as the alert list, capped at Downloader.NUM_WARNING_DATA.
        currentWarningDataList.clear();
        for (int i = 0; i < Downloader.NUM_WARNING_DATA; i++) {
          if (jarray.length() > i) {
            jobject = jarray.getJSONObject(i);
            currentWarningDataList.add(new AlertData(jobject.getInt("r"), jobject.getInt("i"), jobject.getInt("b"), jobject.getInt("w"), jobject.getInt("t"), jobject.getInt("m")));
          }
        }
      }

      jarray = jdata.getJSONArray("extrem");
      if (jarray != null) {
        // Capped at Downloader.NUM_EXTREM_DATA; each entry needs the seven keys f through l.
        currentExtremDataList.clear();
        for (int i = 0; i < Downloader.NUM_EXTREM_DATA; i++) {
          if (jarray.length() > i) {
            jobject = jarray.getJSONObject(i);
            currentExtremDataList.add(new ExtremData(jobject.getInt("f"), jobject.getInt("g"), jobject.getInt("h"), jobject.getInt("i"), jobject.getInt("j"), jobject.getInt("k"), jobject.getInt("l")));
          }
        }
      }


      jarray = jdata.getJSONArray("uv");
      if (jarray != null) {
        currentUVDataList.clear();
        for (int i = 0; i < Downloader.NUM_UV_DATA; i++) {
          if (jarray.length() > i) {
            jobject = jarray.getJSONObject(i);
            currentUVDataList.add(new UVData(jobject.getInt("v")));
          }
        }
      }


      // Cleared before the check, and isNull is true for an absent key and for a JSON null, so
      // either leaves the list empty without failing.
      currentFcastDataList.clear();
      if (!jdata.isNull("fcast")) {
        jarray = jdata.getJSONArray("fcast");
        if (jarray != null) {
          for (int i = 0; i < Downloader.NUM_FCAST_DATA; i++) {
            if (jarray.length() > i) {
              jobject = jarray.getJSONObject(i);
              currentFcastDataList.add(new FcastData(jobject.getInt("l"), jobject.getInt("h"), jobject.getInt("w"), jobject.getInt("p"), jobject.getInt("d"), jobject.getString("ds")));
            }
          }
        }

      }

      sixactionSixhDataList.clear();
      if (!jdata.isNull("sixh")) {
        jarray = jdata.getJSONArray("sixh");
        if (jarray != null) {
          for (int i = 0; i < Downloader.NUM_SIXH_DATA; i++) {
            if (jarray.length() > i) {
              jobject = jarray.getJSONObject(i);
              JSONArray jarrayx6 = null;
              int[] _t2x6 = null;
              // t2x6 is optional: a missing key leaves _t2x6 null. The array is allocated before
              // it is filled, so a non-integer element stops the copy and keeps zeros in the rest;
              // e.g. [5, "x", 7] gives {5, 0, 0}.
              try {
                jarrayx6 = jobject.getJSONArray("t2x6");
                if (jarrayx6 != null) {
                  _t2x6 = new int[jarrayx6.length()];
                  for (int j = 0; j < jarrayx6.length(); j++) {
                    _t2x6[j] = jarrayx6.getInt(j);
                  }
                }
              } catch (JSONException ignored) {
              }
              // The other seven keys are required; a missing one aborts the whole method, unlike a
              // bad t2x6.
              sixactionSixhDataList.add(new SixhData(jobject.getInt("w"), jobject.getInt("p"), jobject.getInt("wg"), jobject.getInt("wd"), jobject.getInt("pr"), jobject.getInt("t2"), jobject.getInt("ws"), _t2x6));
            }
          }
        }

      }

      // Old values are cleared even when no "oclim" arrives; a new object replaces oclimData only
      // when the array is non-empty.
      if (oclimData != null) {
        oclimData.clearValues();
      }
      if (!jdata.isNull("oclim")) {
        jarray = jdata.getJSONArray("oclim");
        if (jarray != null) {
          if (jarray.length() > 0) {
            jobject = jarray.getJSONObject(0);
            double _oth = OClimData.oth_undefval;
            String _othrmk = null;
            double _otl = OClimData.otl_undefval;
            String _otlrmk = null;
            double _oph = OClimData.oph_undefval;
            String _ophrmk = null;
            // Each field is read on its own, so a missing or mistyped one keeps its default: the
            // OClimData undef value for numbers, null for remarks.
            try {
              _oth = jobject.getDouble("oth");
            } catch (JSONException ignored) {
            }
            try {
              _othrmk = jobject.getString("othrmk");
            } catch (JSONException ignored) {
            }
            try {
              _otl = jobject.getDouble("otl");
            } catch (JSONException ignored) {
            }
            try {
              _otlrmk = jobject.getString("otlrmk");
            } catch (JSONException ignored) {
            }
            try {
              _oph = jobject.getDouble("oph");
            } catch (JSONException ignored) {
            }
            try {
              _ophrmk = jobject.getString("ophrmk");
            } catch (JSONException ignored) {
            }
            oclimData = new OClimData(_oth, _othrmk, _otl, _otlrmk, _oph, _ophrmk);

          }
        }

      }

      // Cleared up front like the forecast list; each entry needs integer "d" and numeric "th",
      // "tl" and "pa".
      climDataList.clear();
      if (!jdata.isNull("clim")) {
        jarray = jdata.getJSONArray("clim");
        if (jarray != null) {
          for (int i = 0; i < Downloader.NUM_CLIM_DATA; i++) {
            if (jarray.length() > i) {
              jobject = jarray.getJSONObject(i);
              climDataList.add(new ClimData(jobject.getInt("d"), jobject.getDouble("th"), jobject.getDouble("tl"), jobject.getDouble("pa")));
            }
          }
        }
      }


      result = true;
    } catch (Exception e) {
      e.printStackTrace();
    }

    return result;
  }

  /**
   * If the activity's pre_eszlelesDialog is showing, it is dismissed and the confirmation dialog
   * is shown in its place; the offsets pass straight to showNowData.
   */
  @Override
  protected void postprocess(float xPixelOffset, float yPixelOffset) {
    if (mda != null) {
      if ((mda.pre_eszlelesDialog != null) && mda.pre_eszlelesDialog.isShowing()) {
        mda.pre_eszlelesDialog.dismiss();
        // Built once and stored on the activity, so later calls only show it again.
        if (mda.eszlelesDialog == null) {
          AlertDialog tempdialog;
          DialogInterface.OnClickListener tempocl;
          tempdialog = (new AlertDialog.Builder(new ContextThemeWrapper(mda,
              R.style.AboutDialog))).setView(mda.megerositesView).create();
          mda.eszlelesDialog = tempdialog;
          tempdialog.setTitle("Megerősítés");
          tempdialog.setIcon(R.drawable.ic_menu_notifications);
          // One listener serves both buttons. Only the positive one calls sendMegerosites; the
          // negative one just closes through AlertDialog's default dismiss.
          tempocl = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              if (which == DialogInterface.BUTTON_POSITIVE) {
                mda.sendMegerosites();
              }
            }
          };
          mda.eszlelesDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", tempocl);
          mda.eszlelesDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Mégsem", tempocl);

        }
        mda.eszlelesDialog.show();
      }
      // Runs whether or not a dialog was shown.
      mda.showNowData(this, xPixelOffset, yPixelOffset);
    }
  }

}
