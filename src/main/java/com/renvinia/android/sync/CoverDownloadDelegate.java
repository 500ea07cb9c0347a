/*
 * Reads the image URLs for one item from the XML element a VTD bookmark points at and packs them
 * into a CoreSearchImageUrls. Plain child texts give the front, back, poster and backdrop URLs,
 * with a missing tag read as an empty string; two child lists give sized backdrop and preview-art
 * URLs. The cursor is put back on the bookmarked element after each list walk, and subclasses only
 * add the backdrop decision.
 */
package com.renvinia.android.sync;

import com.renvinia.android.util.VTDHelp;
import com.ximpleware.BookMark;
import com.ximpleware.NavException;
import com.ximpleware.VTDNav;

import org.apache.commons.lang3.StringUtils;

public abstract class CoverDownloadDelegate
{
  public CoreSearchImageUrls parseCoverUrls(BookMark bookMark)
  {
    try {
      return parseCoverUrlsAtBookMark(bookMark);
    } catch (NavException e) {
      // NavException is checked, so it is wrapped to let callers use the public method without
      // handling it.
      throw new RuntimeException(e);
    }
  }

  private CoreSearchImageUrls parseCoverUrlsAtBookMark(BookMark bookMark) throws NavException
  {
    VTDNav navigator = VTDHelp.getNavigatorAtBookMark(bookMark);
    String s = VTDHelp.textForTag(navigator, "coverfront");
    if (s == null) {
      s = "";
    }

    String coverUrlFront = s;

    long coverModified = VTDHelp.attributeLongForNameAtChild(navigator, "coverfront","modified");

    s = VTDHelp.textForTag(navigator, "coverback");
    if (s == null) {
      s = "";
    }
    String coverUrlBack = s;

    // An empty or missing coverback falls back to coverback2, so coverback wins when both are
    // present.
    if (coverUrlBack.length() == 0)
    {
      s = VTDHelp.textForTag(navigator, "coverback2");
      coverUrlBack = s == null ? "" : s;
    }

    s = VTDHelp.textForTag(navigator, "poster");
    if (s == null) {
      s = "";
    }

    String posterUrl = s;

    s = VTDHelp.textForTag(navigator, "backdropurl");
    if (s == null) {
      s = "";
    }

    String backdropUrl = s;
    String largeBackdropUrl = "";
    String mediumBackdropUrl = "";

    String previewArtUrl = "";
    // Moves to the first backdropimage child, then to its first url child; toElement(4) steps to
    // each next sibling element. A later url with the same size overwrites an earlier one.
    if ((navigator.toElement(2, "backdropimage")) && (navigator.toElement(2, "url"))){
      do {

        int ai = navigator.getAttrVal("size");
        if (ai != -1)
        {
          String tmpText = navigator.toString(ai);
          if (StringUtils.equals(tmpText, "large"))
          {
            ai = navigator.getText();
            if (ai != -1) {
              largeBackdropUrl = navigator.toString(ai);
            }
          }
          else if (StringUtils.equals(tmpText, "medium"))
          {
            ai = navigator.getText();
            if (ai != -1) {
              mediumBackdropUrl = navigator.toString(ai);
            }
          }
        }
      } while (navigator.toElement(4));
    }

    // Return to the bookmarked element before searching the next child
    bookMark.setCursorPosition();
    if ((navigator.toElement(2, "previewartimage")) && (navigator.toElement(2, "url"))){
      do {

        int ai = navigator.getAttrVal("size");
        if (ai != -1)
        {
          String tmpText = navigator.toString(ai);
          if (StringUtils.equals(tmpText, "large"))
          {
            ai = navigator.getText();
            if (ai != -1) {
              previewArtUrl = navigator.toString(ai);
            }
          }
        }
      } while (navigator.toElement(4));
    }

    // Leaves the cursor on the bookmarked element for whoever reads it next.
    bookMark.setCursorPosition();

    return new CoreSearchImageUrls(coverUrlFront, posterUrl, backdropUrl, largeBackdropUrl, mediumBackdropUrl, previewArtUrl, coverUrlBack, coverModified);
  }

  public abstract boolean shouldDownloadBackdropForSyncXML(BookMark bookMark);
}
