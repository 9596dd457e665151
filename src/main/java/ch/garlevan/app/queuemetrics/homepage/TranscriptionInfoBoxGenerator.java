/*
 * Builds the transcription home-page box, which has no links and only a destination pointing at
 * the transcription load page, with the caller's filter applied before it is returned.
 */
package ch.garlevan.app.queuemetrics.homepage;

public class TranscriptionInfoBoxGenerator  extends GenericInfoBoxGenerator
{
    
  public TranscriptionInfoBoxGenerator ()
  {
    
  }

  @Override
  public InfoBox createInfoBox(String pInfoBoxFilter)
  {
    InfoBox oIB = new InfoBox(InfoBoxType.TRANSCRIPTION, 
                              oDec.k("home_transcription_title"), 
                              oDec.k("home_transcription_subtitle"), 
                              30, false);
            
    // The destination is set before filtering so that filterInfoBox sees the finished box.
    oIB.setDestination(new InfoBoxDestination ("./qm_transcription_load.do"));
    
    // Filter and return
    oIB.filterInfoBox(pInfoBoxFilter);
    return oIB;
  }  
  
}
