package hu.raldavo.meteora;

/**
 * Balaton card, western basin. It inflates the Balaton card that the middle (BalatonC) and
 * eastern (BalatonE) processors colour too; deleting the card removes all three. The level
 * parsing and the colouring of the western row (taviTV, taviSzintTV) are the Velencei-tó card's.
 */
public class BalatonWDataProcessor extends VelenceiDataProcessor
{
  BalatonWDataProcessor(final MetDroidActivity mda_f)
  {
    // with no activity the Velencei constructor sets only the fields (rad 0.6)
    super(null);
    mda = mda_f;

    // the western basin's point of the lake overlay (MeteoraGroundOverlay.getBalatonWCoordinate)
    lat = 46.76965f;
    lon = 17.24813f;

    datatype= TYPE_BALATON;

    if(mda_f!=null)
      addLakeCard(mda_f, R.layout.balaton_place_cardview, "Törlés után csak akkor kap értesítést a balatoni viharjelzésről, ha a tó közelében tartózkodik! Biztosan törölni szeretné?",
        new Runnable() {
          @Override
          public void run()
          {
            // removes the W, C and E processors and the shared card
            mda_f.removeBalaton();
          }
        });
  }
}
