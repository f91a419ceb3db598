package hu.raldavo.meteora;

/**
 * Tisza-tó card: the storm warning level of Lake Tisza on its own card. Only the point, the card
 * and its delete button differ from the Velencei-tó card, whose level parsing and colouring (taviTV,
 * taviSzintTV) it uses.
 */
public class TiszaDataProcessor extends VelenceiDataProcessor
{
  TiszaDataProcessor(final MetDroidActivity mda_f)
  {
    // with no activity the Velencei constructor sets only the fields (rad 0.6)
    super(null);
    mda = mda_f;

    // the lake's point of the lake overlay (MeteoraGroundOverlay.getTiszaCoordinate)
    lat = 47.646944f;
    lon = 20.651944f;

    datatype= TYPE_TISZA;

    if(mda_f!=null)
      addLakeCard(mda_f, R.layout.tisza_place_cardview, "Törlés után csak akkor kap értesítést a tisza-tavi viharjelzésről, ha a tó közelében tartózkodik! Biztosan törölni szeretné?",
        new Runnable() {
          @Override
          public void run()
          {
            mda_f.removeMyplace(TiszaDataProcessor.this);
            mda_f.tiszaDataProcessor=null;
          }
        });
  }
}
